/*
 * Lists products on the home screen with name, image and a shop button, using the same bind and
 * navigation flow as the bookmark list but its own row layout. The shop button passes only the
 * product id and name to a new ProductDetailFragment. That fragment's bookmark changes are relayed
 * through this adapter's BookmarkListener. The context used for Glide is a static field, so it is
 * shared by all instances.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.notify.FragmentNavigator;
import app.sample.R;
import app.sample.fragments.ProductDetailFragment;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import models.ProductItem;

public class ProductHomeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Object> items;
    /**
     * Static, so each constructor call overwrites it, and every instance loads images with the
     * context of the adapter constructed most recently.
     */
    public static Context context;
    private boolean loading = false;

    private FragmentNavigator navigator;

    /**
     * Shared by all instances; the latest setClickListener call applies to every adapter's rows,
     * and taps call it without a null check.
     */
    private static ItemClickListener clickListener;

    public ProductHomeAdapter(Context context, ArrayList<Object> items) {


        this.context = context;
        this.items   = items;
        this.navigator          = new FragmentNavigator(context);

    }


    /**
     * Must be set before a detail screen reports a bookmark change, since the relay calls it
     * without a null check.
     */
    public BookmarkListener bookmarkListener;

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Always 1, so onCreateViewHolder never reaches its null return.
        return 1;
    }


    /**
     * Adds to the same list the caller passed in and redraws every row.
     */
    public void addAll(List<Object> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    public String getProductId(int position) {
        return ((ProductItem) items.get(position)).getProductId();
    }

    public String getProductName(int position) {
        return ((ProductItem) items.get(position)).getProductName();
    }

    public void setBookmarkListener(BookmarkListener listener) {
        this.bookmarkListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == 1) {
            viewHolder = createRow(parent, inflater);
        }

        return viewHolder;

    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        int viewType = getItemViewType(position);

        if (viewType == 1) {

            int row_position = position;

            ProductItem productItem = (ProductItem) items.get(row_position);

            ProductViewHolder productViewHolder = (ProductViewHolder) holder;

            productViewHolder.title.setText(productItem.getProductName());


            Glide.with(context).load(productItem.getImageUrl())
                    .placeholder(R.drawable.gradient_grey).error(R.drawable.gradient_grey)
                    .transition(DrawableTransitionOptions.withCrossFade())
                    .transform(new CenterCrop(), new RoundedCorners(25))
                    .into(productViewHolder.image);


            // Rebuilt on each bind. The captured position is looked up in the list at tap time, so
            // a list change without a rebind can send another product's data.
            productViewHolder.shopButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    // Only id and name go to the detail screen here, unlike the bookmark list,
                    // which also sends copy id, images and the video flag.
                    bundle.putString("view_product_id", getProductId(position));
                    bundle.putString("view_product_name", getProductName(position));

                    ProductDetailFragment fragment = new ProductDetailFragment();
                    fragment.setArguments(bundle);

                    navigator.replaceWithAnimation(fragment, R.id.nav_frame);


                    fragment.setBookmarkListener(new ProductDetailFragment.BookmarkListener() {
                        @Override
                        public void onBookmarkChanged(Boolean isBookmarked, Boolean bookmarkUpdated, Object data) {

                            // Either flag true is relayed as true; a change with both false is
                            // dropped.
                            if (isBookmarked || bookmarkUpdated) {
                                bookmarkListener.onBookmarkChanged(true);
                            }

                        }
                    });

                }
            });

        }
    }


    private RecyclerView.ViewHolder createRow(ViewGroup parent, LayoutInflater inflater) {

        // The home-screen layout must carry the same view ids the holder looks up:
        // product_img_row, product_title_tv_row and shop_detail_btn_row.
        View row = inflater.inflate(R.layout.list_row_product_home_layout, parent, false);

        return new ProductViewHolder(row);
    }





    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


    public interface ItemClickListener {

        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }




    public interface BookmarkListener {

        void onBookmarkChanged(Boolean isBookmark);
    }



    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView title;

        private ImageView image;

        private Button shopButton;

        ProductViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            image = (ImageView) itemView.findViewById(R.id.product_img_row);

            title = (TextView) itemView.findViewById(R.id.product_title_tv_row);

            shopButton = (Button) itemView.findViewById(R.id.shop_detail_btn_row);



        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition may be -1 while the row is being removed; the listener receives
            // it unchanged.
            clickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(), view);
            return true;
        }
    }






}
