/*
 * Displays bookmarked products in a RecyclerView, each row showing a title, cover image, image
 * count and video icon, plus a bookmark icon that removes the row. onCreateViewHolder inflates a
 * product row or a loading row by view type, and onBindViewHolder fills the row and attaches
 * separate click handlers to the bookmark icon, the image and the video icon. Tapping the bookmark
 * deletes the matching LocalStore record and drops the row. Tapping the image opens
 * ProductDetailFragment and passes any bookmark change back through resultListener, and tapping
 * the video icon opens VideoFragment. Whole-row clicks go to the static itemListener, and each row
 * plays its entry animation once, tracked by lastAnimatedPosition.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.sample.R;
import app.sample.fragments.ProductDetailFragment;
import app.sample.fragments.VideoFragment;
import app.cart.LocalStore;
import app.notify.AnimationPlayer;
import app.notify.FragmentNavigator;
import app.notify.UserPrefs;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import models.ProductItem;

import java.util.ArrayList;
import java.util.List;

public class BookmarkProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, so appending, clearing and removing here change that
     * same list; every index-based getter below reads from it.
     */
    ArrayList<ProductItem> products;
    private RecyclerView recyclerView;
    /**
     * Only getItemViewType reads this flag, and while it is false every row is a product row.
     */
    private boolean loading = false;
    private String fairStandId;
    private String fairId;
    /**
     * Static, so one listener is shared by every instance of this adapter and the last
     * setItemListener call wins; row clicks call it without a null check.
     */
    private static ItemClickListener itemListener;
    /**
     * Highest position that has already animated; starting at -1 lets position 0 animate on its
     * first bind.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Per instance. The image loads and row animations use it.
     */
    public Context appContext;
    /**
     * Replaced by the instance that open() returns each time a bookmark icon is tapped.
     */
    private LocalStore bookmarkStore;
    private UserPrefs productStore;
    int columnCount;
    Fragment fragment;
    FragmentNavigator fragmentNavigator;
    AnimationPlayer animationPlayer;
    /**
     * Called without a null check when a detail page reports a bookmark change, so it must be set
     * before an image is tapped.
     */
    public ResultListener resultListener;

    /**
     * The navigator, store, preferences and animation player are built once from the given context
     * and shared by all rows.
     */
    public BookmarkProductAdapter(Context context, ArrayList<ProductItem> list, int columnNum, String fairId, String fairStandId, RecyclerView recyclerView, Fragment hostFragment) {
        appContext = context;
        products = list;
        columnCount = columnNum;
        this.fairId = fairId;
        this.fairStandId = fairStandId;
        this.recyclerView = recyclerView;
        fragment = hostFragment;
        fragmentNavigator = new FragmentNavigator(appContext);
        bookmarkStore = new LocalStore(appContext);
        productStore = new UserPrefs(appContext);
        animationPlayer = new AnimationPlayer(appContext);
    }

    public interface ResultListener {
        void onResult(Boolean isChanged);
    }

    public void setResultListener(ResultListener resultListener) {
        this.resultListener = resultListener;
    }

    /**
     * Looks up its views once at creation and forwards taps and long presses on the whole row,
     * with the holder's current adapter position, to itemListener.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView  titleView, countView;
        private ImageView videoIconView, bookmarkView, imageView;

        ProductViewHolder(View alphaView) {
            super(alphaView);

            alphaView.setOnClickListener(this);
            alphaView.setOnLongClickListener(this);

            titleView = (TextView) alphaView.findViewById(R.id.product_title_tv_row);
            imageView = (ImageView) alphaView.findViewById(R.id.product_img_row);
            countView = (TextView) alphaView.findViewById(R.id.product_image_count_row);
            videoIconView = (ImageView) alphaView.findViewById(R.id.product_video_iv_row);
            bookmarkView = (ImageView) alphaView.findViewById(R.id.product_bookmark_iv_row);
        }

      @Override
        public void onClick(View view) {
            itemListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            itemListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    public class ProductLoadingViewHolder extends RecyclerView.ViewHolder {
        ProductLoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * New items go to the end of the shared list, and the whole list is redrawn rather than only
     * the inserted range.
     */
    public void appendProducts(List<ProductItem> moreProducts) {
        products.addAll(moreProducts);
        notifyDataSetChanged();
    }

    public void clearProducts() {
        products.clear();
        notifyDataSetChanged();
    }

    public ArrayList<String> getImageUrls(int productIndex) {
        return products.get(productIndex).getImageUrls();
    }

    public String getProductCopyId(int productIndex) {
        return products.get(productIndex).getCopyId();
    }

    public String getHasVideo(int productIndex) {
        return products.get(productIndex).getHasVideo();
    }

    public String getProductId(int productIndex) {
        return products.get(productIndex).getId();
    }

    public String getProductName(int productIndex) {
        return products.get(productIndex).getName();
    }

    /**
     * The item is removed before notifying so both notifications see the new size; the full
     * refresh rebinds the visible rows, which gives their click handlers their new positions.
     */
    public void removeProduct(int position) {
        products.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * -1 is below every position, so the next bind of each row animates again; for example, after
     * rows 0 to 5 have animated, scrolling back shows no animation until this is called.
     */
    public void resetAnimation() {
        lastAnimatedPosition = -1;
    }

    public void setItemListener(ItemClickListener clickListener) {
        itemListener = clickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, View alphaView);

        void onItemLongClick(int position, View alphaView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows, so the RecyclerView can lay out before data is set.
        return (products == null) ? 0 : products.size();
    }

    // view type 0 is the loading row, 1 a product row
    @Override
    public int getItemViewType(int position) {
        // For example, with loading true and 5 products, position 4 returns 0 and positions 0 to 3
        // return 1.
        return (loading && position == products.size() - 1) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint({"RecyclerView"}) final int position) {

        // A loading row has no views to fill, so binding does nothing for it.
        if (getItemViewType(position) != 0) {
            final ProductItem product = products.get(position);
            RecyclerView.ViewHolder productHolder = holder;

            ((ProductViewHolder) productHolder).titleView.setText(product.getName());
            // getImageUrls must not return null, since size() is called on it directly.
            int imageCount = product.getImageUrls().size();

            // The count badge is hidden only when there is exactly one image; zero or several show
            // the number, so 3 images show "3".
            if (imageCount == 1) {
                ((ProductViewHolder) productHolder).countView.setVisibility(View.GONE);
            } else {
                ((ProductViewHolder) productHolder).countView.setVisibility(View.VISIBLE);
            }

            // removes the product from the local bookmarks and from the list
            ((ProductViewHolder) productHolder).bookmarkView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The store is opened on each tap, not when the adapter is built.
                    bookmarkStore = bookmarkStore.open();
                    try {
                        // The bookmark is found by the product id and copy id at the row's bound
                        // position.
                        Cursor bookmarkProduct = bookmarkStore.getBookmarkProduct(getProductId(position), getProductCopyId(position));
                        // The row is deleted only when exactly one bookmark matches; no match or a
                        // duplicate leaves the store and the list unchanged. Column 0 of the
                        // matched row is taken as the bookmark id.
                        if (bookmarkProduct.getCount() == 1) {
                            bookmarkProduct.moveToFirst();
                            String bookMarkId = bookmarkProduct.getString(0);
                            bookmarkStore.deleteBookmarkProduct(bookMarkId);
                            removeProduct(position);
                        }
                        bookmarkProduct.close();
                    } catch (Exception _e) {

                    }
                }
            });

            // Names built from the position stay unique per row so shared-element transitions can
            // pair views; row 3 gets "product_image3" and "product_title3".
            String imageTransitionName = "product_image" + position;
            androidx.core.view.ViewCompat.setTransitionName(((ProductViewHolder) productHolder).imageView, imageTransitionName);

            String titleTransitionName = "product_title" + position;
            androidx.core.view.ViewCompat.setTransitionName(((ProductViewHolder) productHolder).titleView, titleTransitionName);

            ((ProductViewHolder) productHolder).imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The detail page gets id, copy id, name, image list and video flag under
                    // these keys, read through the position getters at tap time.
                    Bundle bundle = new Bundle();
                    bundle.putString("view_product_id", getProductId(position));
                    bundle.putString("view_product_copy_id", getProductCopyId(position));
                    bundle.putString("view_product_name", getProductName(position));
                    bundle.putStringArrayList("view_product_image_list", getImageUrls(position));
                    bundle.putString("view_product_has_video", getHasVideo(position));

                    ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                    productDetailFragment.setArguments(bundle);
                    fragmentNavigator.replaceWithAnimation(productDetailFragment, R.id.nav_frame);

                    // The listener is attached after the fragment is handed to the navigator. A
                    // change either way reports true, so the host only learns that something
                    // changed, not which direction.
                    productDetailFragment.setBookmarkListener(new ProductDetailFragment.BookmarkListener() {
                        @Override
                        public void onBookmarkChanged(Boolean toBookmarked, Boolean toUnBookmarked, Object view) {
                            if (toBookmarked || toUnBookmarked) {
                                resultListener.onResult(true);
                            }
                        }
                    });

                }
            });

            ((ProductViewHolder) productHolder).countView.setText(String.valueOf(imageCount));
            ((com.bumptech.glide.RequestBuilder) ((com.bumptech.glide.RequestBuilder) com.bumptech.glide.Glide.with(appContext).load(product.getImageUrl())
                    .placeholder(R.drawable.gradient_grey)).error(R.drawable.gradient_grey)).transition(DrawableTransitionOptions.withCrossFade()).into(((ProductViewHolder) productHolder).imageView);

            // Only the exact string "1" shows the video icon; a null flag would throw here.
            if (product.getHasVideo().equals("1")) {
                ((ProductViewHolder) productHolder).videoIconView.setVisibility(View.VISIBLE);
            } else {
                ((ProductViewHolder) productHolder).videoIconView.setVisibility(View.GONE);
            }

            ((ProductViewHolder) productHolder).videoIconView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The video screen uses the product captured at bind time rather than looking
                    // it up again by position.
                    Fragment videoFragment = new VideoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("product_id", product.getId());
                    bundle.putString("product_name", product.getName());
                    videoFragment.setArguments(bundle);

                    fragmentNavigator.replaceWithAnimation(videoFragment, R.id.nav_frame);
                }
            });

            // The animation starts after the row's content is bound, so the row appears already
            // filled.
            animateItem(holder.itemView, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewAlpha, int viewType) {
        // The inflater comes from the parent's context, so rows pick up the parent's theme.
        LayoutInflater inflater = LayoutInflater.from(viewAlpha.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // View type 0 gets the loading layout and any other value a product row.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_loading, viewAlpha, false);
            viewHolder = new ProductLoadingViewHolder(view);
        } else {
            viewHolder = createProductViewHolder(viewAlpha, inflater);
        }

        return viewHolder;
    }

    private RecyclerView.ViewHolder createProductViewHolder(ViewGroup viewAlpha, LayoutInflater inflater) {
        // attachToRoot is false because RecyclerView adds the view itself; the parent is passed
        // only so layout params are built from it.
        View view = inflater.inflate(R.layout.list_row_bookmark_product_layout, viewAlpha, false);
        return new ProductViewHolder(view);
    }

    // animates each row only the first time it is shown
    private void animateItem(View belpha, int position) {
        // Positions at or below the mark are skipped, so scrolling back up does not replay the
        // animation; binding 0, 1, 2 and then 1 again animates three times.
        if (position > lastAnimatedPosition) {
            belpha.startAnimation(AnimationUtils.loadAnimation(appContext, R.anim.item_anim));
            lastAnimatedPosition = position;
        }
    }
}
