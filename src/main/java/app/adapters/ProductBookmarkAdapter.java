/*
 * Lists bookmarked products, each row with its name, image and a shop button. The shop button
 * builds a Bundle from the ProductItem at the row's position and opens a ProductDetailFragment
 * through the navigator. It also attaches a bookmark listener to that fragment, which reports
 * upward through this adapter's BookmarkListener as onBookmarkChanged(true). Every element of the
 * list must be a ProductItem, since binding and all the per-position getters cast to it.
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

public class ProductBookmarkAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    ArrayList<Object> items;
    public Context context;
    private boolean loading = false;

    private FragmentNavigator navigator;

    /**
     * Static, so all instances share one click listener and each setClickListener call replaces it
     * for every adapter. Row taps call it without a null check.
     */
    private static ItemClickListener clickListener;

    /**
     * context is held per adapter, and each instance passes its own context to Glide.
     */
    public ProductBookmarkAdapter(Context context, ArrayList<Object> items) {


        this.context = context;
        this.items = items;
        this.navigator          = new FragmentNavigator(context);
    }


    /**
     * Public and also set through setBookmarkListener. It must be set before a detail screen
     * reports a change, or the forwarding call throws.
     */
    public BookmarkListener bookmarkListener;

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Single row type; onCreateViewHolder and onBindViewHolder still test for 1, so any other
        // value would produce a null holder.
        return 1;
    }


    /**
     * Appends to the list shared with the caller and redraws every row.
     */
    public void addAll(List<Object> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }


    /**
     * Each getter reads the element at the given position when called, not when the row was bound,
     * and throws ClassCastException for a non-ProductItem.
     */
    public String getHasVideo(int position) {
        return ((ProductItem) items.get(position)).getHasVideo();
    }

    public ArrayList<String> getImageList(int position) {
        return ((ProductItem) items.get(position)).getImageList();
    }

    public String getCopyId(int position) {
        return ((ProductItem) items.get(position)).getCopyId();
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


            // A fresh listener on each bind captures the bind-time position. The getters it calls
            // read the list at tap time, so if the list changes without a rebind the bundle may
            // describe another product.
            productViewHolder.shopButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {

                    Bundle bundle = new Bundle();
                    // The detail fragment receives id, name, copy id, image list and video flag
                    // under these keys.
                    bundle.putString("view_product_id", getProductId(position));
                    bundle.putString("view_product_name", getProductName(position));

                    bundle.putString("view_product_name", getProductName(position));
                    bundle.putString("view_product_copy_id", getCopyId(position));
                    bundle.putStringArrayList("view_product_image_list", getImageList(position));
                    bundle.putString("view_product_has_video", getHasVideo(position));

                    ProductDetailFragment fragment = new ProductDetailFragment();
                    fragment.setArguments(bundle);

                    // The listener below is attached to the same fragment instance handed to the
                    // navigator.
                    navigator.replaceWithAnimation(fragment, R.id.nav_frame);


                    fragment.setBookmarkListener(new ProductDetailFragment.BookmarkListener() {
                        @Override
                        public void onBookmarkChanged(Boolean isBookmarked, Boolean bookmarkUpdated, Object data) {

                            // Either flag being true is reported as true; a change with both flags
                            // false is not passed on, and the data object is never forwarded.
                            if (bookmarkUpdated || isBookmarked) {
                                bookmarkListener.onBookmarkChanged(true);
                            }

                        }
                    });

                }
            });

        }
    }


    private RecyclerView.ViewHolder createRow(ViewGroup parent, LayoutInflater inflater) {

        View row = inflater.inflate(R.layout.list_row_product_bookmark_home_layout, parent, false);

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

        /**
         * Whole-row taps go to the static click listener with getAdapterPosition; the shop button
         * has its own listener set at bind time.
         */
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
            clickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(), view);
            return true;
        }
    }






}
