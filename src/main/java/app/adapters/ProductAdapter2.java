/*
 * Backs a RecyclerView of products, each shown with its title, thumbnail, an image-count badge and
 * a video marker, and can show a loading row at the end. Items arrive as a list of Object, but
 * every access casts them to ProductItem, so the list must hold only ProductItem instances.
 * showLoading appends a placeholder and sets loadingShown, which makes getItemViewType give the
 * last position type 0, and hideLoading removes the last item. Every other position gets type 2
 * and binds through RelatedViewHolder. Clicks on any product row go to one listener shared by all
 * instances.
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

import app.cart.LocalStore;
import models.ProductItem;
import app.notify.FragmentNavigator;
import app.notify.UserPrefs;
import app.sample.R;

import java.util.List;

public class ProductAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference and changed in place by addItems, clearItems and the loading methods.
     */
    List<Object> items;
    private boolean loadingShown = false;
    private String label;
    /**
     * Static, so every instance shares one context; it holds the application context.
     */
    public static Context appContext;
    FragmentNavigator fragmentSwitcher;
    /**
     * Static, so calling setClickListener on any ProductAdapter2 replaces the listener used by the
     * rows of every instance.
     */
    private static ProductClickListener clickListener;
    private LocalStore favoriteStore;
    private UserPrefs sessionStore;

    public ProductAdapter2(Context context, List<Object> product, String label)
    {
        // Only the application context goes into the static field, so the field never holds an
        // activity; the Glide loads in onBindViewHolder use it.
        appContext = context.getApplicationContext();
        this.items = product;
        this.label = label;
        // The navigator and the two stores get the context exactly as passed in.
        fragmentSwitcher = new FragmentNavigator(context);
        favoriteStore = new LocalStore(context);
        sessionStore = new UserPrefs(context);
    }

    /**
     * Appends after the current last item, so hideLoading has to come first for the placeholder to
     * stay last; notifyDataSetChanged then rebinds all rows.
     */
    public void addItems(List<Object> products) {
        this.items.addAll(products);
        notifyDataSetChanged();
    }

    public void showLoading() {
        this.loadingShown = true;
        // Example: with 20 products the placeholder sits at index 20, and getItemViewType(20)
        // returns 0 while loadingShown stays true.
        this.items.add(new ProductItem());
        notifyItemInserted(this.items.size() - 1);
    }

    public void clearItems() {
        // Empties the list the caller passed in as well, since the adapter shares that object.
        this.items.clear();
        notifyDataSetChanged();
    }

    ProductItem getProduct(int position) {
        // Throws ClassCastException if the element at that position is not a ProductItem; the key
        // and link getters below use the same cast.
        return (ProductItem)this.items.get(position);
    }

    public String getProductKey(int position) {
        return ((ProductItem)this.items.get(position)).getKey();
    }

    public String getProductLink(int position) {
        return ((ProductItem)this.items.get(position)).getLink();
    }

    public void hideLoading() {
        this.loadingShown = false;
        // Removes the last element without checking that it is the placeholder, so it belongs
        // right after showLoading; on an empty list the lookup at index -1 throws.
        int item = this.items.size() - 1;
        ProductItem product = this.getProduct(item);
        if (product != null) {
            this.items.remove(item);
            notifyItemRemoved(item);
        }
    }

    public void setClickListener(ProductClickListener clickListener) {
        ProductAdapter2.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.items == null ? 0 : this.items.size();
    }

    // 0 is the loading row shown as the last item, 2 a normal product row
    @Override
    public int getItemViewType(int position) {
        // Every non-loading position gets type 2, so each product uses the normal related-product
        // layout.
        if (this.loadingShown && position == this.items.size() - 1) {
            return 0;
        }
        return 2;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint(value={"RecyclerView"}) final int position) {
        switch (this.getItemViewType(position)) {
            case 0: {
                // The loading row binds nothing; its layout is static.
                return;
            }
            case 1: {
                ProductItem product = (ProductItem)this.items.get(position);
                GridViewHolder view = (GridViewHolder)holder;
                view.titleView.setText(product.getTitle());
                int image_count = product.getImages().size();
                if (image_count == 1) {
                    view.imageCountView.setVisibility(View.GONE);
                } else {
                    view.imageCountView.setVisibility(View.VISIBLE);
                }
                view.imageCountView.setText(String.valueOf(image_count));
                ((com.bumptech.glide.RequestBuilder)((com.bumptech.glide.RequestBuilder)((com.bumptech.glide.RequestBuilder)com.bumptech.glide.Glide.with(appContext).load(product.getThumbnail()).placeholder(R.drawable.gradient_grey)).error(R.drawable.gradient_grey)).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(25))).into(view.thumbView);
                if (product.getVideoFlag().equals("1")) {
                    view.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    view.videoIcon.setVisibility(View.GONE);
                }
                return;
            }
            case 2: {
                ProductItem product = (ProductItem)this.items.get(position);
                RelatedViewHolder view = (RelatedViewHolder)holder;
                view.titleView.setText(product.getTitle());
                // Badge rule: exactly one image hides the count and any other size shows it. For
                // example, 3 images shows "3" and 0 images shows "0".
                int image_count = product.getImages().size();
                // Both branches set visibility because holders are recycled; a badge hidden for
                // one product would otherwise stay hidden for the next.
                if (image_count == 1) {
                    view.imageCountView.setVisibility(View.GONE);
                } else {
                    view.imageCountView.setVisibility(View.VISIBLE);
                }
                // The text is set even when the badge is hidden, so it is current once the view
                // shows again.
                view.imageCountView.setText(String.valueOf(image_count));
                ((com.bumptech.glide.RequestBuilder)((com.bumptech.glide.RequestBuilder)((com.bumptech.glide.RequestBuilder)com.bumptech.glide.Glide.with(appContext).load(product.getThumbnail()).placeholder(R.drawable.gradient_grey)).error(R.drawable.gradient_grey)).transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(25))).into(view.thumbView);
                // Only the exact string "1" shows the video icon and any other value hides it; it
                // is set both ways for the same recycling reason as the badge.
                if (product.getVideoFlag().equals("1")) {
                    view.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    view.videoIcon.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType yields only 0 and 2, and each of those has its own layout case here.
        switch (type) {
            case 0: {
                View v = inflater.inflate(R.layout.item_loading, parent, false);
                holder = new ProductLoadingViewHolder(v);
                break;
            }
            case 1: {
                View v = inflater.inflate(R.layout.list_row_product_grid_layout, parent, false);
                holder = new GridViewHolder(v);
                break;
            }
            case 2: {
                View v = inflater.inflate(R.layout.list_row_related_product_normal_layout, parent, false);
                holder = new RelatedViewHolder(v);
                break;
            }
        }
        return holder;
    }

    public class GridViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleView;
        private TextView imageCountView;
        private TextView priceView;
        private ImageView thumbView;
        private ImageView videoIcon;

        GridViewHolder(View view) {
            super(view);
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.thumbView = (ImageView)view.findViewById(R.id.product_img_row);
            this.imageCountView = (TextView)view.findViewById(R.id.product_image_count_row);
            this.priceView = (TextView)view.findViewById(R.id.price_tv_row);
            this.titleView = (TextView)view.findViewById(R.id.product_title_tv_row);
            this.videoIcon = (ImageView)view.findViewById(R.id.product_video_iv_row);
        }

        @Override
        public void onClick(View v) {
            ProductAdapter2.clickListener.onItemClick(this.getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(this.getAdapterPosition(), v);
            return true;
        }
    }

    public class ProductLoadingViewHolder extends RecyclerView.ViewHolder {
        ProductLoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Holder for the normal product row bound in case 2; unlike the grid holder it has no price
     * view.
     */
    public class RelatedViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleView;
        private TextView imageCountView;
        private ImageView thumbView;
        private ImageView videoIcon;

        RelatedViewHolder(View view) {
            super(view);
            // The whole row forwards both gestures to the static clickListener.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.titleView = (TextView)view.findViewById(R.id.product_title_tv_row);
            this.thumbView = (ImageView)view.findViewById(R.id.product_img_row);
            this.imageCountView = (TextView)view.findViewById(R.id.product_image_count_row);
            this.videoIcon = (ImageView)view.findViewById(R.id.product_video_iv_row);
        }

        @Override
        public void onClick(View v) {
            // The position is read when the click happens, not captured at bind time.
            ProductAdapter2.clickListener.onItemClick(this.getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(this.getAdapterPosition(), v);
            // Returning true consumes the long press so no click follows.
            return true;
        }
    }

    /**
     * Registered through setClickListener and shared by all adapters of this class; both methods
     * receive the adapter position and the clicked row view.
     */
    public interface ProductClickListener {
        public void onItemClick(int position, View view);

        public void onItemLongClick(int position, View view);
    }
}
