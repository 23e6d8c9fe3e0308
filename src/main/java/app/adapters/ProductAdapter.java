/*
 * Shows a list of products in a RecyclerView, in one of several row layouts picked by a
 * layout-style string, with an optional loading row at the end. getItemViewType turns the style
 * and the loading flag into a view type number. onCreateViewHolder inflates the layout for that
 * number into a holder, and onBindViewHolder fills the holder from the item at that position. Bind
 * also wires taps that open detail, video or zoom screens through FragmentNavigator into
 * nav_frame. The products list is held by reference and changed by addProducts, addLoadingItem,
 * removeLoadingItem and clearProducts, each of which notifies the RecyclerView.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.LocalStore;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import models.ProductItem;
import app.notify.AnimationPlayer;
import app.notify.EnglishNumberFormatter;
import app.notify.FragmentNavigator;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.fragments.ProductDetailFragment;
import app.sample.fragments.VideoFragment;
import app.sample.fragments.ZoomFragment;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.bumptech.glide.Glide;
import com.google.android.material.carousel.CarouselLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * View type numbers: 0 is the loading row, 2 grid, 3 slide, 4 image carousel only, 5 landscape,
 * and 1 or any other number is the default product row. onCreateViewHolder and onBindViewHolder
 * must agree on each number, because bind casts the holder by the number it gets again from
 * getItemViewType.
 */
public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The other view types are plain literals from 1 to 5, so a new row type must not reuse 0, or
     * its rows would be bound as loading rows and get no content.
     */
    private static final int TYPE_LOADING = 0;
    /**
     * Set per instance by setClickListener, so each ProductAdapter keeps its own listener.
     * Every holder calls it on click without a null check, so it must be set before rows can be
     * tapped.
     */
    private ProductClickListener clickListener;
    /**
     * Set by the constructor; each instance uses its own context for animations, images and
     * sliders.
     */
    public Context appContext;
    /**
     * Built in the constructor from the same context as the other helpers.
     */
    AnimationPlayer animationPlayer;
    /**
     * Performs every screen change started from a row, always into R.id.nav_frame, using
     * replaceWithAnimation.
     */
    FragmentNavigator fragmentNavigator;
    /**
     * The outer list this adapter fills. The slider touch listeners call
     * requestDisallowInterceptTouchEvent on it, so slide and image-carousel rows need it to be
     * non-null.
     */
    private RecyclerView recyclerView;
    Fragment parentFragment;
    /**
     * The same list object the caller passed in, not a copy. Changes made here show in the
     * caller's list and the other way round, so any change made outside must be followed by a
     * notify call on this adapter.
     */
    ArrayList<ProductItem> products;
    int maxItems;
    /**
     * Read by getItemViewType for every position, so it must not be null. "grid", "slide" and
     * "landscape" pick types 2, 3 and 5, and any other value gives 1.
     */
    private String layoutStyle;
    private String category;
    /**
     * While true, the last position is always the loading row, whatever item is stored there.
     */
    private boolean hasLoadingItem = false;
    private LocalStore sessionManager;
    /**
     * Highest position that has already played the entry animation. It starts at -1 so that
     * position 0 animates on its first bind.
     */
    private int lastAnimatedPosition = -1;
    private UserPrefs prefsHelper;
    /**
     * Where the last ACTION_DOWN landed, shared by the touch listeners of every slider row in this
     * adapter. Each gesture starts with a DOWN that overwrites these values, so a MOVE is measured
     * from the latest touch.
     */
    private float touchDownX = 0f;
    private float touchDownY = 0f;


    /**
     * Stores the arguments by reference and builds the navigator and helper objects from the given
     * context. The list and the layout style are read straight away by getItemCount and
     * getItemViewType, so both must be set before the adapter is attached.
     */
    public ProductAdapter(Context context, ArrayList<ProductItem> productList, int maxItems, String category, String layout, RecyclerView recyclerView, Fragment parentFragment) {

        this.appContext = context;
        this.products = productList;
        this.maxItems = maxItems;
        this.category = category;
        this.layoutStyle = layout;
        this.recyclerView = recyclerView;
        this.parentFragment = parentFragment;
        this.fragmentNavigator = new FragmentNavigator(context);
        sessionManager = new LocalStore(context);
        prefsHelper = new UserPrefs(context);
        animationPlayer = new AnimationPlayer(context);
    }


    /**
     * Inflates the default row without attaching it, because RecyclerView adds the returned view
     * to the parent itself.
     */
    private RecyclerView.ViewHolder createProductRowHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.list_row_product_layout, parent, false);
        return new ProductRowHolder(view);
    }

    /**
     * Animates a position only when it is beyond every position animated so far, so scrolling back
     * up does not replay the animation. For example, binding 0, 1 and 2 animates each and leaves
     * lastAnimatedPosition at 2; binding 1 again after a scroll does nothing until resetAnimation.
     */
    private void playEntryAnimation(View view, int position) {
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.item_anim);
            view.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }

    /**
     * Appends to the shared list and redraws everything with notifyDataSetChanged. While a loading
     * row is showing, call removeLoadingItem first: otherwise the new items land after the
     * placeholder, and the last new item is then drawn as the loading row.
     */
    public void addProducts(List<ProductItem> productList) {
        products.addAll(productList);
        notifyDataSetChanged();
    }

    /**
     * Appends an empty ProductItem as the placeholder and sets the flag, so getItemViewType maps
     * the last index to the loading type. With 10 products, the placeholder goes in at index 10,
     * notifyItemInserted(10) is called, and the size becomes 11.
     */
    public void addLoadingItem() {
        hasLoadingItem = true;
        products.add(new ProductItem());
        notifyItemInserted(products.size() - 1);
    }

    /**
     * Empties the shared list and redraws. It does not change hasLoadingItem or
     * lastAnimatedPosition; use resetAnimation for the second.
     */
    public void clearProducts() {
        products.clear();
        notifyDataSetChanged();
    }

    /**
     * This getter and the four after it index straight into products, so a position outside 0 to
     * size-1 throws IndexOutOfBoundsException. The click handlers call them with the position
     * captured when the row was bound.
     */
    public ArrayList<String> getImageUrls(int position) {
        return products.get(position).getImageUrls();
    }

    ProductItem getProduct(int position) {
        return products.get(position);
    }

    public String getProductCopyId(int position) {
        return products.get(position).getCopyId();
    }

    public String getHasVideo(int position) {
        return products.get(position).getHasVideo();
    }

    public String getProductId(int position) {
        return products.get(position).getId();
    }

    public String getProductName(int position) {
        return products.get(position).getName();
    }

    /**
     * Clears the flag and then removes whatever element is last; it assumes that element is the
     * placeholder added by addLoadingItem. On an empty list the index is -1, and getProduct throws
     * before anything is removed.
     */
    public void removeLoadingItem() {
        hasLoadingItem = false;
        int position = products.size() - 1;
        ProductItem item = getProduct(position);
        if (item != null) {
            products.remove(position);
            notifyItemRemoved(position);
        }
    }

    /**
     * Rewinds the animation counter to -1, so every position animates again the next time it is
     * bound, for example after clearProducts and a fresh load.
     */
    public void resetAnimation() {
        lastAnimatedPosition = -1;
    }

    public void setClickListener(ProductClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows instead of throwing.
        return products == null ? 0 : products.size();
    }

    /**
     * Returns only 0, 1, 2, 3 or 5. For example, 5 items plus a loading row in "grid" style give 2
     * for positions 0 to 4 and 0 for position 5. Without the flag, position 5 would get the
     * style's type and be bound as a product row.
     */
    @Override
    public int getItemViewType(int position) {
        if (hasLoadingItem) {
            return position == products.size() - 1 ? TYPE_LOADING :
                    layoutStyle.equals("grid") ? 2 :
                            layoutStyle.equals("slide") ? 3 :
                                    layoutStyle.equals("landscape") ? 5 :
                                            1;
        } else {
            return layoutStyle.equals("grid") ? 2 :
                    layoutStyle.equals("slide") ? 3 :
                            layoutStyle.equals("landscape") ? 5 :
                                    1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Works out the type again here instead of reading it from the holder; the casts below are
        // correct only because onCreateViewHolder built the holder class for this same number.
        int viewType = getItemViewType(position);

        switch (viewType) {
            case TYPE_LOADING:
                // Loading rows have nothing to bind, and returning here also skips the entry
                // animation.
                return;
            case 2: {
                final ProductItem item = products.get(position);
                GridRowHolder itemHolder = (GridRowHolder) holder;
                itemHolder.titleView.setText(item.getName());

                // An empty price or the literal text "null" shows "0". Any other value is trimmed
                // and parsed as a double before formatting, so " 1500 " becomes 1500.0, and text
                // that is not a number throws NumberFormatException.
                if (item.getPrice().equals("") || item.getPrice().equals("null")) {
                    itemHolder.priceView.setText("0");
                } else {
                    double dPrice = Double.parseDouble(item.getPrice().trim());
                    String price = EnglishNumberFormatter.format(dPrice);
                    itemHolder.priceView.setText(price);
                }

                // The image-count badge is hidden only when there is exactly one image; it shows
                // for zero images or for two or more. The count text is set in every case, so a
                // reused holder never keeps an old number.
                int imagesCount = item.getImageUrls().size();
                if (imagesCount == 1) {
                    itemHolder.countView.setVisibility(View.GONE);
                } else {
                    itemHolder.countView.setVisibility(View.VISIBLE);
                }
                itemHolder.countView.setText(String.valueOf(imagesCount));

                // Loads the main image with a grey gradient as placeholder and as error image,
                // cross-fades it in, and center-crops it before rounding its corners by 25 pixels.
                // In this order the rounding applies to the cropped bitmap.
                Glide.with(appContext)
                        .load(item.getImageUrl())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(new CenterCrop(), new RoundedCorners(25))
                        .into(itemHolder.imageView);

                // Only the exact string "1" shows the video icon. Every other value hides it, and
                // a null value would throw.
                if (item.getHasVideo().equals("1")) {
                    itemHolder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.videoIcon.setVisibility(View.GONE);
                }

                // Opens VideoFragment with the item's id and name, taken from the item captured at
                // bind time.
                itemHolder.videoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create and navigate
                        Fragment fragment = new VideoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("product_id", item.getId());
                        bundle.putString("product_name", item.getName());
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });

                // Set unique transition name for product image
                String transitionImageName = "product_image" + position;
                // Adding the position makes the names differ from row to row; position 7 gives
                // "product_image7" and "product_title7".
                androidx.core.view.ViewCompat.setTransitionName(itemHolder.imageView, transitionImageName);

                // Set unique transition name for product title
                String transitionTitleName = "product_title" + position;
                androidx.core.view.ViewCompat.setTransitionName(itemHolder.titleView, transitionTitleName);

                // This replaces the click listener that GridRowHolder set in its constructor, so a
                // tap on a grid row opens the detail screen and never reaches
                // clickListener.onItemClick. Long presses still go to the holder.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create and navigate to ProductDetailFragment
                        Bundle bundle = new Bundle();
                        // Reads id, copy id, name, image list and video flag at tap time, using
                        // the position captured when the row was bound.
                        bundle.putString("view_product_id", getProductId(position));
                        bundle.putString("view_product_copy_id", getProductCopyId(position));
                        bundle.putString("view_product_name", getProductName(position));
                        bundle.putStringArrayList("view_product_image_list", getImageUrls(position));
                        bundle.putString("view_product_has_video", getHasVideo(position));

                        Fragment fragment = new ProductDetailFragment();
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                        ((ProductDetailFragment) fragment).setBookmarkListener(new ProductDetailFragment.BookmarkListener() {
                            @Override
                            public void onBookmarkChanged(Boolean isBookmarked, Boolean previous, Object data) {
                            }
                        });
                    }
                });
                break;
            }
            case 3: {
                // In slide rows, the price view and the title both open the detail screen. The
                // price view is given no text in this branch.
                final ProductItem item = products.get(position);
                SlideRowHolder itemHolder = (SlideRowHolder) holder;
                itemHolder.titleView.setText(item.getName());
                itemHolder.priceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create and navigate to ProductDetailFragment
                        Bundle bundle = new Bundle();
                        bundle.putString("view_product_id", getProductId(position));
                        bundle.putString("view_product_copy_id", getProductCopyId(position));
                        bundle.putString("view_product_name", getProductName(position));
                        bundle.putStringArrayList("view_product_image_list", getImageUrls(position));
                        bundle.putString("view_product_has_video", getHasVideo(position));
                        Fragment fragment = new ProductDetailFragment();
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                        ((ProductDetailFragment) fragment).setBookmarkListener(new ProductDetailFragment.BookmarkListener() {
                            @Override
                            public void onBookmarkChanged(Boolean isBookmarked, Boolean previous, Object data) {
                            }
                        });
                    }
                });

                // Same badge rule as in grid rows: hidden only at exactly one image.
                int imagesCount = item.getImageUrls().size();
                if (imagesCount == 1) {
                    itemHolder.countView.setVisibility(View.GONE);
                } else {
                    itemHolder.countView.setVisibility(View.VISIBLE);
                }
                itemHolder.countView.setText(String.valueOf(imagesCount));

                // Every bind builds a new slider adapter and a new CarouselLayoutManager for this
                // row's images, so a reused holder never shows the previous item's images. The
                // "ViewShopProduct" string is passed as it stands.
                MultiImageSliderAdapter adapter = new MultiImageSliderAdapter(appContext, item.getImageUrls(), "ViewShopProduct");
                CarouselLayoutManager layoutManager = new CarouselLayoutManager();
                itemHolder.imagesRecycler.setLayoutManager(layoutManager);
                itemHolder.imagesRecycler.setAdapter(adapter);
                itemHolder.imagesRecycler.setHasFixedSize(true);
                // Inside this callback, position is the tapped image's index within the carousel,
                // not the row position. ZoomFragment gets the whole image list and starts at that
                // index.
                adapter.setListener(new MultiImageSliderAdapter.OnImageClickListener() {
                    @Override
                    public void onImageClick(ImageView imageView, String imageUrl, int position) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("zoom_imageurl_list", item.getImageUrls());
                        bundle.putInt("zoom_current_position", position);
                        Fragment fragment = new ZoomFragment();
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });
                // Splits a drag by its main direction. For example, a move of 40 pixels across and
                // 10 down makes deltaX greater, so the outer list is told not to intercept and the
                // carousel keeps the swipe. A move of 10 across and 40 down, or equal deltas, lets
                // the outer list intercept and scroll.
                itemHolder.imagesRecycler.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchDownX = event.getX();
                                touchDownY = event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float currentX = event.getX();
                                float currentY = event.getY();

                                float deltaX = Math.abs(currentX - touchDownX);
                                float deltaY = Math.abs(currentY - touchDownY);

                                ViewParent parent = v.getParent();

                                // Horizontal swipes go to the image slider, vertical ones to the list
                                if (deltaX > deltaY) {
                                    parent.requestDisallowInterceptTouchEvent(false);
                                    recyclerView.requestDisallowInterceptTouchEvent(true);
                                } else {
                                    parent.requestDisallowInterceptTouchEvent(true);
                                    recyclerView.requestDisallowInterceptTouchEvent(false);
                                }
                                break;
                        }
                        // Returning false leaves the event unconsumed, so the carousel still does
                        // its own scrolling and clicks.
                        return false;
                    }
                });

                // Set unique transition name for product image
                String transitionImageName = "product_image" + position;
                // In this layout the shared-element image name goes on the carousel, because there
                // is no single image view.
                androidx.core.view.ViewCompat.setTransitionName(itemHolder.imagesRecycler, transitionImageName);

                // Set unique transition name for product title
                String transitionTitleName = "product_title" + position;
                androidx.core.view.ViewCompat.setTransitionName(itemHolder.titleView, transitionTitleName);

                // A title tap opens the detail screen without attaching a bookmark listener,
                // unlike the price tap above.
                itemHolder.titleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create and navigate to ProductDetailFragment
                        Bundle bundle = new Bundle();
                        bundle.putString("view_product_id", getProductId(position));
                        bundle.putString("view_product_copy_id", getProductCopyId(position));
                        bundle.putString("view_product_name", getProductName(position));
                        bundle.putStringArrayList("view_product_image_list", getImageUrls(position));
                        bundle.putString("view_product_has_video", getHasVideo(position));
                        Fragment fragment = new ProductDetailFragment();
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });

                if (item.getHasVideo().equals("1")) {
                    itemHolder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.videoIcon.setVisibility(View.GONE);
                }

                itemHolder.videoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create and navigate
                        Fragment fragment = new VideoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("product_id", item.getId());
                        bundle.putString("product_name", item.getName());
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });
                break;
            }
            case 4: {
                // A row with only the image carousel and no title, price or video icon. Its bind
                // sets up the same slider, zoom and touch handling as the slide rows.
                final ProductItem item = products.get(position);
                ImagesRowHolder itemHolder = (ImagesRowHolder) holder;
                MultiImageSliderAdapter adapter = new MultiImageSliderAdapter(appContext, item.getImageUrls(), "ViewShopProduct");
                CarouselLayoutManager layoutManager = new CarouselLayoutManager();
                itemHolder.imagesRecycler.setLayoutManager(layoutManager);
                itemHolder.imagesRecycler.setAdapter(adapter);
                itemHolder.imagesRecycler.setHasFixedSize(true);
                adapter.setListener(new MultiImageSliderAdapter.OnImageClickListener() {
                    @Override
                    public void onImageClick(ImageView imageView, String imageUrl, int position) {
                        Bundle bundle = new Bundle();
                        bundle.putStringArrayList("zoom_imageurl_list", item.getImageUrls());
                        bundle.putInt("zoom_current_position", position);
                        Fragment fragment = new ZoomFragment();
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });
                itemHolder.imagesRecycler.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                touchDownX = event.getX();
                                touchDownY = event.getY();
                                break;
                            case MotionEvent.ACTION_MOVE:
                                float currentX = event.getX();
                                float currentY = event.getY();

                                float deltaX = Math.abs(currentX - touchDownX);
                                float deltaY = Math.abs(currentY - touchDownY);

                                ViewParent parent = v.getParent();

                                // Horizontal swipes go to the image slider, vertical ones to the list
                                if (deltaX > deltaY) {
                                    parent.requestDisallowInterceptTouchEvent(false);
                                    recyclerView.requestDisallowInterceptTouchEvent(true);
                                } else {
                                    parent.requestDisallowInterceptTouchEvent(true);
                                    recyclerView.requestDisallowInterceptTouchEvent(false);
                                }
                                break;
                        }
                        return false;
                    }
                });

                // Set unique transition name for product image
                String sharedImageName = "product_image" + position;
                // Only an image transition name is set, since this row has no title view.
                androidx.core.view.ViewCompat.setTransitionName(itemHolder.imagesRecycler, sharedImageName);

                break;
            }

            case 5: {
                // Landscape rows load the image without center-crop or rounded corners and show no
                // price.
                final ProductItem item = products.get(position);
                LandscapeRowHolder itemHolder = (LandscapeRowHolder) holder;
                itemHolder.titleView.setText(item.getName());

                int imagesCount = item.getImageUrls().size();
                if (imagesCount == 1) {
                    itemHolder.countView.setVisibility(View.GONE);
                } else {
                    itemHolder.countView.setVisibility(View.VISIBLE);
                }

                // Set unique transition name for product image
                String transitionImageName = "product_image" + position;
                androidx.core.view.ViewCompat.setTransitionName(itemHolder.imageView, transitionImageName);

                // Set unique transition name for product title
                String transitionTitleName = "product_title" + position;
                androidx.core.view.ViewCompat.setTransitionName(itemHolder.titleView, transitionTitleName);

                // As in grid rows, this replaces the holder's own row click, so taps open the
                // detail screen instead of calling clickListener.
                itemHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create and navigate to ProductDetailFragment
                        Bundle bundle = new Bundle();
                        bundle.putString("view_product_id", getProductId(position));
                        bundle.putString("view_product_copy_id", getProductCopyId(position));
                        bundle.putString("view_product_name", getProductName(position));
                        bundle.putStringArrayList("view_product_image_list", getImageUrls(position));
                        bundle.putString("view_product_has_video", getHasVideo(position));
                        Fragment fragment = new ProductDetailFragment();
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });

                // The count text is set after the click listener, but still on every bind, so
                // reused holders stay correct.
                itemHolder.countView.setText(String.valueOf(imagesCount));
                Glide.with(appContext)
                        .load(item.getImageUrl())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(itemHolder.imageView);

                if (item.getHasVideo().equals("1")) {
                    itemHolder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.videoIcon.setVisibility(View.GONE);
                }

                itemHolder.videoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create and navigate
                        Fragment fragment = new VideoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("product_id", item.getId());
                        bundle.putString("product_name", item.getName());
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });
                break;
            }

            default: {
                // The default row attaches its detail-screen click to the image only. A tap
                // elsewhere on the row still reaches the holder's onClick and so
                // clickListener.onItemClick.
                final ProductItem item = products.get(position);
                ProductRowHolder itemHolder = (ProductRowHolder) holder;
                itemHolder.titleView.setText(item.getName());

                int imagesCount = item.getImageUrls().size();
                if (imagesCount == 1) {
                    itemHolder.countView.setVisibility(View.GONE);
                } else {
                    itemHolder.countView.setVisibility(View.VISIBLE);
                }

                // Set unique transition name for product image
                String transitionImageName = "product_image" + position;
                androidx.core.view.ViewCompat.setTransitionName(itemHolder.imageView, transitionImageName);
                //Set unique transition name for product title
                String transitionTitleName = "product_title" + position;
                androidx.core.view.ViewCompat.setTransitionName(itemHolder.titleView, transitionTitleName);
                itemHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create and navigate to ProductDetailFragment
                        Bundle bundle = new Bundle();
                        bundle.putString("view_product_id", getProductId(position));
                        bundle.putString("view_product_copy_id", getProductCopyId(position));
                        bundle.putString("view_product_name", getProductName(position));
                        bundle.putStringArrayList("view_product_image_list", getImageUrls(position));
                        bundle.putString("view_product_has_video", getHasVideo(position));
                        Fragment fragment = new ProductDetailFragment();
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                        ((ProductDetailFragment) fragment).setBookmarkListener(new ProductDetailFragment.BookmarkListener() {
                            @Override
                            public void onBookmarkChanged(Boolean isBookmarked, Boolean previous, Object data) {
                            }
                        });
                    }
                });

                itemHolder.countView.setText(String.valueOf(imagesCount));
                Glide.with(appContext)
                        .load(item.getImageUrl())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .into(itemHolder.imageView);

                if (item.getHasVideo().equals("1")) {
                    itemHolder.videoIcon.setVisibility(View.VISIBLE);
                } else {
                    itemHolder.videoIcon.setVisibility(View.GONE);
                }

                itemHolder.videoIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Create and navigate
                        Fragment fragment = new VideoFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("product_id", item.getId());
                        bundle.putString("product_name", item.getName());
                        fragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                    }
                });
                break;
            }

        }

        // Runs after every non-loading branch, so each product row can animate on its first bind.
        playEntryAnimation(holder.itemView, position);

    }

    /**
     * Inflates with the parent's context. An unknown view type falls back to the default product
     * row, which matches how onBindViewHolder handles unknown types.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_LOADING: {
                View view = inflater.inflate(R.layout.item_loading, parent, false);
                holder = new LoadingHolder(view);
                break;
            }
            case 2: {
                View view = inflater.inflate(R.layout.list_row_product_grid_layout, parent, false);
                GridRowHolder gridRowHolder = new GridRowHolder(view);
                holder = gridRowHolder;
                break;
            }
            case 3: {
                View view = inflater.inflate(R.layout.list_row_product_slide_layout, parent, false);
                holder = new SlideRowHolder(view);
                break;
            }
            case 4: {
                // The layout names do not match the holder names here: type 4 uses
                // list_row_product_landscape with ImagesRowHolder, and type 5 below uses
                // list_row_product_landscape2. Keep each type number tied to the layout its
                // holder's view ids come from.
                View view = inflater.inflate(R.layout.list_row_product_landscape, parent, false);
                holder = new ImagesRowHolder(view);
                break;
            }
            case 5: {
                View view = inflater.inflate(R.layout.list_row_product_landscape2, parent, false);
                holder = new LandscapeRowHolder(view);
                break;
            }
            default:
                holder = createProductRowHolder(parent, inflater);
                break;
        }

        return holder;
    }

    /**
     * Gets the adapter position and the tapped view for row taps and long presses that reach the
     * holders. Row taps replaced at bind time in grid and landscape rows never arrive here.
     */
    public interface ProductClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    /**
     * Default row holder: it looks up its views once and sends row taps and long presses to
     * clickListener.
     */
    public class ProductRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleView;
        private ImageView imageView;
        private TextView countView;
        private ImageView videoIcon;

        ProductRowHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            titleView = (TextView) view.findViewById(R.id.product_title_tv_row);
            imageView = (ImageView) view.findViewById(R.id.product_img_row);
            countView = (TextView) view.findViewById(R.id.product_image_count_row);
            videoIcon = (ImageView) view.findViewById(R.id.product_video_iv_row);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is passed through as it is, so it can be RecyclerView.NO_POSITION
            // (-1) while the row is being removed or its data is changing.
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no click follows it.
            return true;
        }

    }

    /**
     * Holder for type 4 rows, which hold only the nested image RecyclerView. A tap on the row
     * outside the carousel reaches clickListener.
     */
    public class ImagesRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private RecyclerView imagesRecycler;


        ImagesRowHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            imagesRecycler = (RecyclerView) view.findViewById(R.id.product_images_rv);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }

    }

    /**
     * Holder for slide rows. Taps on the price, the title, the carousel images and the video icon
     * are handled by their own listeners set at bind; taps elsewhere on the row reach
     * clickListener.
     */
    public class SlideRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private RecyclerView imagesRecycler;
        private TextView priceView;
        private TextView titleView;
        private TextView countView;
        private ImageView videoIcon;

        SlideRowHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            imagesRecycler = (RecyclerView) view.findViewById(R.id.product_rv_row);
            countView = (TextView) view.findViewById(R.id.product_image_count_row);
            priceView = (TextView) view.findViewById(R.id.price_tv_row);
            titleView = (TextView) view.findViewById(R.id.product_title_tv_row);
            videoIcon = (ImageView) view.findViewById(R.id.product_video_iv_row);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }

    }

    /**
     * Holder for grid rows. Its row click is replaced at bind time by the detail-screen listener,
     * so only its long press reaches clickListener.
     */
    public class GridRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView imageView;
        private TextView priceView;
        private TextView titleView;
        private TextView countView;
        private ImageView videoIcon;

        GridRowHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            imageView = (ImageView) view.findViewById(R.id.product_img_row);
            countView = (TextView) view.findViewById(R.id.product_image_count_row);
            priceView = (TextView) view.findViewById(R.id.price_tv_row);
            titleView = (TextView) view.findViewById(R.id.product_title_tv_row);
            videoIcon = (ImageView) view.findViewById(R.id.product_video_iv_row);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }

    }

    /**
     * Holder for landscape rows. Like grid rows, its row click is replaced at bind time, while
     * long presses still go to clickListener.
     */
    public class LandscapeRowHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView imageView;
        private TextView titleView;
        private TextView countView;
        private ImageView videoIcon;

        LandscapeRowHolder(View view) {
            super(view);

            view.setOnClickListener(this);
            view.setOnLongClickListener(this);

            titleView = (TextView) view.findViewById(R.id.product_title_tv_row);
            imageView = (ImageView) view.findViewById(R.id.product_img_row);
            countView = (TextView) view.findViewById(R.id.product_image_count_row);
            videoIcon = (ImageView) view.findViewById(R.id.product_video_iv_row);
        }

        @Override
        public void onClick(View v) {
            clickListener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }

    }

    /**
     * Holder for the loading row. It has no fields and no listeners, because onBindViewHolder
     * returns before touching it.
     */
    public class LoadingHolder extends RecyclerView.ViewHolder {
        LoadingHolder(View view) {
            super(view);
        }
    }

}
