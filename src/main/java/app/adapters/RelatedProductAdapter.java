/*
 * Shows related products as image cards in a RecyclerView backed by a List<Object> whose entries
 * are cast to ProductItem whenever they are read. Each row shows the product title, an image-count
 * badge hidden when the product has exactly one image, and the main image loaded through Glide
 * with a centre crop and rounded corners. addLoading and removeLoading append and drop an empty
 * ProductItem that the loading flag turns into a footer row. Row taps and long presses go with
 * their position to this instance's ProductClickListener.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sample.R;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import models.ProductItem;

import java.util.List;

public class RelatedProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public Context context;
    /**
     * Typed as Object, but getItem, getTitle, removeLoading and binding all cast entries to
     * ProductItem, so any other type throws ClassCastException there.
     */
    List<Object> items;

    private boolean loading = false;
    /**
     * Held per instance, so setListener affects only this adapter. Row clicks before it
     * is set throw NullPointerException.
     */
    private ProductClickListener listener;

    public RelatedProductAdapter(Context context, List<Object> items) {

        this.context = context;
        this.items = items;
    }

    public void addAll(List<Object> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addLoading() {
        loading = true;
        // The footer placeholder is a ProductItem too, so the casts in getItem and removeLoading
        // accept it.
        items.add(new ProductItem());
        notifyItemInserted(items.size() - 1);
    }

    public ProductItem getItem(int position) {
        return (ProductItem) items.get(position);
    }

    public String getTitle(int position) {
        // The name comes from getName here, while bound rows display getTitle.
        return ((ProductItem)items.get(position)).getName();
    }


    public void removeLoading() {
        loading = false;
        // Assumes the last element is the placeholder from addLoading; on an empty list
        // getItem(-1) throws IndexOutOfBoundsException.
        int position = items.size() - 1;
        ProductItem item = getItem(position);
        // The check only skips removal when the stored element is null; it does not guard an empty
        // list.
        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setListener(ProductClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Every row that is not the loading footer is shown as a product row
        if (loading) {
            // Example: with 9 entries and loading set, position 8 is the footer and positions 0 to
            // 7 are product rows.
            return (position == items.size() - 1 ? VIEW_TYPE_LOADING
                            : (items.get(position) instanceof ProductItem ? VIEW_TYPE_ITEM : VIEW_TYPE_ITEM));
        } else {
            return (items.get(position) instanceof ProductItem ? VIEW_TYPE_ITEM : VIEW_TYPE_ITEM);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM:
                // The cast happens only for item rows, so footer rows never read the placeholder's
                // fields.
                final ProductItem item = (ProductItem) items.get(position);
                final RelatedProductViewHolder productViewHolder = (RelatedProductViewHolder) holder;
                productViewHolder.titleText.setText(item.getTitle());

                // getImages must not return null. For example, 3 images show the badge with "3", 1
                // image hides it, and 0 images show "0".
                int imageCount = item.getImages().size();
                if (imageCount == 1){
                    productViewHolder.imageCountText.setVisibility(View.GONE);
                }else {
                    productViewHolder.imageCountText.setVisibility(View.VISIBLE);
                }
                productViewHolder.imageCountText.setText(String.valueOf(imageCount));


                Glide.with(context)
                        .load(item.getImage())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(new CenterCrop(), new RoundedCorners(25))
                        .into(productViewHolder.image);
                break;
            case VIEW_TYPE_LOADING:
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                final View viewLoading = inflater.inflate(R.layout.item_loading, parent, false);
                holder = new RelatedProductLoadingViewHolder(viewLoading);
                break;
            case VIEW_TYPE_ITEM:
                // Every product row uses this one layout; the footer uses item_loading.
                final View viewItem = inflater.inflate(R.layout.list_row_related_product_land_layout, parent, false);
                holder = new RelatedProductViewHolder(viewItem);
                break;
        }

        return holder;
    }


    public class RelatedProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private ImageView image;
        private TextView imageCountText;
        private TextView titleText;


        RelatedProductViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            image = itemView.findViewById(R.id.product_img_row);
            imageCountText = itemView.findViewById(R.id.product_image_count_row);
            titleText = itemView.findViewById(R.id.product_title_tv_row);

        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) during removal; an unset
            // listener throws NullPointerException here.
            listener.onItemClick(getAdapterPosition(), v);
        }


        @Override
        public boolean onLongClick(View v) {

            listener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }

    }
    public class RelatedProductLoadingViewHolder extends RecyclerView.ViewHolder {

        RelatedProductLoadingViewHolder(View itemView) {
            super(itemView);
        }

    }




    public interface ProductClickListener {

        void onItemClick(int position, View v);

        void onItemLongClick(int position, View itemView);
    }


}
