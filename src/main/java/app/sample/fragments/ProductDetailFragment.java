/*
 * Shows one product's detail screen, with one set of views for portrait and another for landscape,
 * and rebuilds that screen whenever the orientation changes. loadProduct posts to the detail
 * endpoint and copies the reply into the public fields. It then wraps them in a ProductItem and
 * selects it into productModel, whose observer in onCreateView draws the screen: the bookmark icon
 * from LocalStore, and either the text, video row and cart label (portrait) or the image/video
 * tabs (landscape). Video data flows the same way: loadVideoStatus selects a Destination into
 * videoModel. Landscape adds a paged related-products list, whose pages are saved in relatedModel
 * so a rebind can restore them. onCreateView must create the view models before calling bindViews,
 * because bindViews reads productModel straight away.
 */
package app.sample.fragments;

import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import app.adapters.MultiImageSliderAdapter;
import app.adapters.RelatedProductAdapter;
import app.adapters.PagerFragmentAdapter;
import app.cart.LocalStore;
import app.notify.CarouselLoadMoreListener;
import app.notify.DebouncedClickListener;
import app.notify.FragmentNavigator;
import app.notify.MenuVisibilityHelper;
import app.notify.ShareHelper;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.sample.utils.VerticalScrollView;
import app.viewmodel.HistoryViewModel;
import app.viewmodel.ItemSelectionViewModel;
import app.viewmodel.ObjectListState;
import app.viewmodel.SelectionViewModel;

import com.bumptech.glide.Glide;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import interfaces.BackHandler;
import models.Destination;
import models.ProductItem;

/**
 * The BackHandler role is switched on by setMenuFragment, which registers this instance with
 * MenuActivity so onBackPressed runs goBack. It is switched off by clearMenuFragment before the
 * screen is popped.
 */
public  class ProductDetailFragment extends Fragment implements BackHandler {
    private View rootView;
    private Button tryAgainButton;
    private ImageView backIV,shareIV,bookmarkIV,filterMenuIV,backArrowIV,homeIV,arrowOpenIV,shopCartIV;
    private RecyclerView imagesRecycler,relatedRecycler;
    private ImageView videoIV,fullScreenIV,bottomCartIV;
    private TextView titleTV,categoryTV,explainTV,errorTv, cartTv, relatedTv;
    private LinearLayout videoLll,addToCartLayout,arrowOpenLayout;
    private ProgressBar progressBar;
    private View connectionBlock;
    private TabLayout topTabs;
    private RelatedProductAdapter relatedAdapter;
    /**
     * Set to false by setOrientationMode. It becomes true the first time the sensor listener sees
     * the awaited position, so later sensor readings cannot post a second delayed unlock.
     */
    private Boolean orientationLocked;
    /**
     * Current product data. onCreateView resets every field to "" and then fills some from the
     * arguments. Each loadProduct reply and each productModel delivery overwrites them, and the
     * click handlers read them at click time.
     */
    public String productId,productCopyId,videoUrl,videoScreenshotUrl,
            productName,
            productPicUrl,
            productExplain,
            categoryTitle,
            categoryId,
            storeId,
            productCode,
            subCategoryId,
            middleCategoryId;
    /**
     * Whether this list is empty when bindViews runs decides the start path. A non-empty list
     * draws the images at once and loads with mode "". An empty list loads with "refresh_images",
     * so loadProduct builds the images when the reply arrives.
     */
    public ArrayList<String> imageUrls;
    /**
     * Only the exact value "1" shows the portrait video row or adds the video tab. Any other
     * value, including the default "0", hides them.
     */
    public String hasVideo;
    public ViewPager2 topPager;
    /**
     * All four view models are obtained with ViewModelProvider(this), so they belong to this
     * fragment and keep their values when the view is rebuilt.
     */
    public SelectionViewModel videoModel;
    public ObjectListState relatedModel;
    public HistoryViewModel navigationModel;

    /**
     * Set to "front" when a related product is opened and to "back" when goBack steps to an
     * earlier product instead of leaving.
     */
    public String pageSide = "front";
    /**
     * Position of the related row tapped last, written by the landscape row listener.
     */
    public int selectedIndex=0;
    public BookmarkListener bookmarkListener;
    private MenuVisibilityHelper menuVisibilityHelper;
    public VerticalScrollView scrollView;
    private float startYY,startYX;
    private int relatedIndex = 0;
    /**
     * Page number of the related products last asked for, starting at 1. loadMore increments it
     * before sending the request, so showRelatedItems sees the new page when the reply arrives.
     */
    private int relatedPage = 1;
    private RelativeLayout relatedView;
    private String productDetailUrl,relatedUrl,videoStatusUrl;
    /**
     * relatedFinished turns true once relatedPage has reached relatedPageCount. relatedLoading
     * stays true from loadMore until showRelatedItems runs. The scroll listener reads both to
     * decide whether another page may be requested.
     */
    private boolean relatedFinished = false,relatedLoading;
    /**
     * relatedPageCount comes from the reply's "page" field. pageSize is the item count sent with
     * every related request.
     */
    private int relatedPageCount = 0,pageSize = 20;

    /**
     * Non-null only while setOrientationMode waits for the device to be turned. It is disabled and
     * set to null once that wait ends, when auto-rotate is switched off, and in setOrientationMode
     * itself before a new wait starts.
     */
    private OrientationEventListener orientationListener;
    /**
     * All related items fetched so far, kept in relatedModel so a landscape rebind can show them
     * without new requests.
     */
    private ArrayList<Object> relatedItems;

    /**
     * Both bookmark handlers call this: (true, false, null) after a bookmark is deleted and
     * (false, true, product) after one is inserted. It must be set through setBookmarkListener
     * before the bookmark icon is tapped.
     */
    public interface BookmarkListener {
        void onBookmarkChanged(Boolean status,Boolean watchStatus, Object object);
    }

    /**
     * Mirrors whether the landscape pager may be swiped. onTabSelected makes it true only while
     * the video tab is selected, and bindViews and setupTabs start it as false.
     */
    public Boolean userInputEnabled = false;
    private PagerFragmentAdapter tabAdapter;
    private FragmentNavigator navigator;
    private LocalStore database;
    private UserPrefs userPrefs;
    private ContentObserver rotationObserver;
    /**
     * autoRotate follows the system auto-rotate setting. firstLoad stays true until the first
     * successful loadProduct reply; that reply starts the first related request in landscape, and
     * until then bindViews skips restoring related items. pendingRefresh is true until the product
     * observer has run once, so the first delivery does not rebuild images or tabs that bindViews
     * or a "refresh_images" load already built.
     */
    private Boolean autoRotate = true, firstLoad = true,pendingRefresh = true;
    /**
     * Set to true by the full-screen button and back to false by the delayed unlock in
     * setOrientationMode.
     */
    private Boolean fullScreen = false;
    private ItemSelectionViewModel productModel;
    /**
     * Created on first use by getRequestQueue and shared by all three requests until onDestroy
     * stops it.
     */
    private com.android.volley.RequestQueue requestQueue;
    private MultiImageSliderAdapter imageAdapter;

    /**
     * Only sets the endpoint URLs and builds the rotation observer. Registering the observer waits
     * for onCreateView, where a context is available.
     */
    public ProductDetailFragment() {
        relatedUrl = "https://app.store.example/sample/getRelatedProductList.php";
        videoStatusUrl = "https://app.store.example/sample/getVideoStatus.php";
        productDetailUrl = "https://app.store.example/sample/getProductDetail.php";

        // new Handler() is bound to the looper of the thread that constructs the fragment, and
        // onChange is delivered on that thread.
        rotationObserver = new ContentObserver(new Handler()) {
            @Override
            public void onChange(boolean selfChange) {
                // The setting is read again on each change, with 0 as the default when it is
                // absent. Turning auto-rotate on releases any orientation lock. Turning it off
                // drops a pending sensor wait, so the screen stays in the orientation last
                // requested.
                if(Settings.System.getInt(requireContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
                    autoRotate = true;
                    requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }else {
                    autoRotate = false;
                    if (orientationListener != null) {
                        orientationListener.disable();
                        orientationListener = null;
                    }
                }

            }
        };
    }

    /**
     * Rebuilds field references and listeners for whichever layout is inflated in view. It runs
     * from onCreateView and again after every onConfigurationChanged. Child fragments such as tab
     * pages and open sheets are removed first because their containers belong to the replaced
     * layout. commitAllowingStateLoss lets that removal go through even if the activity state has
     * already been saved.
     */
    private void bindViews(int orientation, View view){
        FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
        List<Fragment> fragmentList = getChildFragmentManager().getFragments();
        if (fragmentList.size() > 0) {
            for (Fragment fragment : fragmentList) {
                fragmentTransaction.remove(fragment);
            }
            fragmentTransaction.commitAllowingStateLoss();
        }
        // Tabs are rebuilt in a state where swiping is off, matching setupTabs.
        userInputEnabled = false;

        // Each branch looks up only the views of its own layout. Fields that belong only to the
        // other orientation keep pointing at views from the previous layout.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            imagesRecycler = view.findViewById(R.id.product_images_rv);
            fullScreenIV = view.findViewById(R.id.full_screen_iv);

            videoLll = (LinearLayout) view.findViewById(R.id.product_video_ll);
            videoIV = (ImageView) view.findViewById(R.id.product_video_iv) ;

            titleTV = (TextView) view.findViewById(R.id.product_title_tv);
            categoryTV = view.findViewById(R.id.product_category_tv);
            explainTV = view.findViewById(R.id.product_explain_tv);
            relatedTv = view.findViewById(R.id.related_product_bottom_tv);
            addToCartLayout = view.findViewById(R.id.bottom_add_to_cart_ll);
            cartTv = view.findViewById(R.id.bottom_cart_tv);
            bottomCartIV = view.findViewById(R.id.bottom_cart_iv);
            tryAgainButton = (Button) view.findViewById(R.id.try_again_btn);
            connectionBlock = view.findViewById(R.id.connection_block);
            progressBar = (ProgressBar) view.findViewById(R.id.product_progress_bar);

            backIV = view.findViewById(R.id.back_iv);
            shareIV = view.findViewById(R.id.share_iv);
            bookmarkIV = view.findViewById(R.id.bookmark_iv);

            errorTv = view.findViewById(R.id.error_tv);

            homeIV = view.findViewById(R.id.home_iv);
            scrollView =  (VerticalScrollView) view.findViewById(R.id.scrollable);
            shopCartIV = view.findViewById(R.id.shopping_cart_iv);

            // Text is blanked so nothing from the old layout state shows before the product
            // observer fills it.
            titleTV.setText("");
            explainTV.setText("");
            categoryTV.setText("");

            // Stays hidden until the product observer has checked the bookmark state.
            bookmarkIV.setVisibility(View.GONE);

            if (videoLll.getVisibility() == View.VISIBLE) {
                videoLll.setVisibility(View.GONE);
            }

            // If a product is already held, for example after a rotation, it is sent out again so
            // the observer redraws the new views without a network call. Otherwise the product is
            // fetched, and the image-list check picks the mode as described for imageUrls.
            if (productModel.getLiveSelection().getValue() != null) {
                ProductItem data = productModel.getLiveSelection().getValue();
                productModel.setSelection(data);
            } else {
                if (imageUrls.size() > 0) {
                    setupImageList();
                    loadProduct(productCopyId, productId, "");
                } else {
                    loadProduct(productCopyId, productId, "refresh_images");
                }
            }

            // Opens the player with the video URL and screenshot that the video observer stored
            // last. These are blank until videoModel has delivered a Destination.
            videoIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    VideoFragment fragment = new VideoFragment();

                    Bundle bundle = new Bundle();
                    bundle.putString("product_id", productId);
                    bundle.putString("product_name", productName);
                    bundle.putString("video_url", videoUrl);
                    bundle.putString("video_screenshot_url", videoScreenshotUrl);

                    fragment.setArguments(bundle);
                    navigator.replaceWithAnimation(fragment,R.id.nav_frame);
                }
            });

            // Requests landscape straight away. With mode2 set to 1, setOrientationMode then waits
            // until the device is physically held sideways before it releases the lock and clears
            // fullScreen.
            fullScreenIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    setFullScreen(true);
                    setOrientationMode(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, 1);
                }
            });

            // The tag lookup keeps a second related-products sheet from opening while one with the
            // same tag is still attached.
            relatedTv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("product_id", productId);
                    bundle.putString("product_category_id", categoryId);
                    bundle.putString("product_store_id", storeId);

                    RelatedProductsFragment relatedProductsFragment = new RelatedProductsFragment();
                    relatedProductsFragment.setArguments(bundle);

                    ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                    Fragment relatedProductsFragment_fragment = getChildFragmentManager().findFragmentByTag("productRelatedFragment");
                    if(relatedProductsFragment_fragment == null){
                        relatedProductsFragment.show(getChildFragmentManager(),"productRelatedFragment");
                    }
                }
            });

            // Marks the menu item at index 2 as checked, then replaces the nav_frame content with
            // the cart and shows the bottom menu again.
            shopCartIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    MenuActivity.navMenu.getItem(2).setChecked(true);
                    CartFragment fragment = new CartFragment();
                    navigator.replace(fragment,R.id.nav_frame);
                    menuVisibilityHelper.showMenuIfPortrait();
                }
            });

            // Opens the price-list sheet for the current product copy, unless one with that tag is
            // already shown. The listener updates the bottom cart label and icon whenever the
            // sheet reports a cart change.
            addToCartLayout.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onSingleClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("product_copy_id", productCopyId);
                    bundle.putString("product_id", productId);
                    bundle.putString("product_name", productName);
                    bundle.putString("product_pic_url", productPicUrl);
                    bundle.putString("product_store_id", storeId);

                    PriceListBottomSheet priceListFragment = new PriceListBottomSheet();
                    priceListFragment.setArguments(bundle);

                    ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                    Fragment priceListFragment_fragment = getChildFragmentManager().findFragmentByTag("productPriceListFragment");
                    if (priceListFragment_fragment == null) {
                        priceListFragment.show(getChildFragmentManager(),"productPriceListFragment");
                    }

                    priceListFragment.setCartListener(new PriceListBottomSheet.CartUpdateListener() {
                        @Override
                        public void onCartChanged(boolean canAdd, boolean isCartEmpty) {
                            // isCartEmpty true sets the edit-in-cart label and cart icon, and
                            // canAdd true sets the add label and add icon. When both are false the
                            // label is left as it is.
                            if (isCartEmpty) {
                                cartTv.setText(getContext().getResources().getString(R.string.edit_in_cart2));
                                bottomCartIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_baseline_shopping_cart_24));
                            } else if (canAdd) {
                                cartTv.setText(getContext().getResources().getString(R.string.add_to_cart));
                                bottomCartIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_baseline_add_shopping_cart_24));
                            } else {
                                return;
                            }
                        }
                    });
                }
            });

            homeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goHome();
                }
            });

            backIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });

            shareIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareHelper shareHelper = new ShareHelper(getContext());
                    shareHelper.shareImage(productPicUrl,productName);

                }
            });

            // Toggles the bookmark. Exactly one stored row for this id pair is deleted using that
            // row's first column. Otherwise a new row is inserted from the held product, but only
            // if productModel has one. Any exception is logged, and the store is closed after the
            // try in both cases.
            bookmarkIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    database = database.open();
                    Cursor data;
                    try {
                        data = database.getBookmarkProduct(productId, productCopyId);
                        if (data.getCount() == 1) {
                            data.moveToFirst();
                            String id = data.getString(0);
                            database.deleteBookmarkProduct(id);
                            bookmarkIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_no_bookmark));
                            bookmarkListener.onBookmarkChanged(true, false,null);
                        } else if (productModel.getLiveSelection().getValue() != null) {
                            ProductItem product = productModel.getLiveSelection().getValue();

                            // These locals shadow the fields on purpose, so the row is built from
                            // the product held in productModel and not from field values that may
                            // have changed since.
                            String productId = product.getProductId();
                            String productCopyId = product.getProductCopyId();
                            String productName = product.getProductName();
                            String productExplain = product.getProductExplain();

                            String videoUrl = "",videoScreenshotUrl = "";
                            // The list must hold at least eight entries, because
                            // insertBookmarkProduct takes exactly eight image columns.
                            ArrayList<String> imageUrls = new ArrayList<String>(8);
                            imageUrls.addAll(product.getImageUrls());
                            String hasVideo = product.getHasVideo();
                            String productCategoryId = product.getCategoryId();
                            String productCategoryTitle = product.getCategoryTitle();
                            String productMiddleCategoryId = product.getMiddleCategoryId();
                            String productSubCategoryId = product.getSubCategoryId();

                            Destination videoObject;
                            // Video columns are filled only when videoModel holds a Destination.
                            // Otherwise they are stored as "".
                            if(videoModel.getLiveSelection().getValue() != null){
                                videoObject = videoModel.getLiveSelection().getValue();
                                videoUrl = videoObject.getVideoUrl();
                                videoScreenshotUrl = videoObject.getScreenshotUrl();
                            }

                            // Pads with "" up to eight. With 3 URLs, neededImages is 5, so indices
                            // 0 to 7 all exist. With more than 8, the count is negative, the loop
                            // does not run, and only the first eight are stored.
                            int neededImages = 8 - imageUrls.size();
                            for (int i = 0; i < neededImages; i++) {
                                imageUrls.add("");
                            }
                            database.insertBookmarkProduct(productId, productCopyId, productName, productExplain,
                                    imageUrls.get(0),
                                    imageUrls.get(1),
                                    imageUrls.get(2),
                                    imageUrls.get(3),
                                    imageUrls.get(4),
                                    imageUrls.get(5),
                                    imageUrls.get(6),
                                    imageUrls.get(7),
                                    hasVideo, videoUrl,videoScreenshotUrl, productCategoryId,productCategoryTitle,productSubCategoryId,productMiddleCategoryId);

                            bookmarkIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark));
                            bookmarkListener.onBookmarkChanged(false, true, product);
                        }
                        // The cursor is closed only when no exception was thrown before this
                        // point.
                        data.close();
                    } catch (Exception e) {
                        Log.d("error", e.toString());
                    }
                    database.close();
                }
            });

            // Retries with the same mode rule as the first load, based on whether image URLs are
            // already known.
            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageUrls.size() > 0) {
                        loadProduct(productCopyId, productId, "");
                    } else {
                        loadProduct(productCopyId, productId, "refresh_images");
                    }
                }
            });

            // Snaps the horizontal image list so that after a fling one image settles in the
            // centre.
            new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(imagesRecycler);

        } else{ //LANDSCAPE MODE STARTS

            tryAgainButton = (Button) view.findViewById(R.id.try_again_btn);
            connectionBlock = view.findViewById(R.id.connection_block);
            progressBar = (ProgressBar) view.findViewById(R.id.product_progress_bar);

            topPager = (ViewPager2) view.findViewById(R.id.top_viewpager2);
            topTabs = (TabLayout) view.findViewById(R.id.top_tabs);

            arrowOpenLayout = (LinearLayout) view.findViewById(R.id.arrow_open_ll);
            arrowOpenIV = (ImageView) view.findViewById(R.id.arrow_open_iv);
            relatedRecycler = (RecyclerView) view.findViewById(R.id.related_list_rv);
            relatedView = (RelativeLayout) view.findViewById(R.id.related_view);

            backArrowIV = view.findViewById(R.id.back_arrow_iv);
            homeIV = view.findViewById(R.id.home_iv);
            filterMenuIV = view.findViewById(R.id.filter_menu_iv);
            shareIV = view.findViewById(R.id.share_iv);
            bookmarkIV = view.findViewById(R.id.bookmark_iv);

            // The related-panel toggle stays hidden until showRelatedItems finds at least one row.
            arrowOpenLayout.setVisibility(View.GONE);

            bookmarkIV.setVisibility(View.GONE);

            // Same restore-or-fetch rule as in portrait. Here setupTabs builds the image and video
            // pager instead of the image list.
            if (productModel.getLiveSelection().getValue() != null) {
                ProductItem data = productModel.getLiveSelection().getValue();
                productModel.setSelection(data);
            } else {
                if (imageUrls.size() > 0) {
                    setupTabs(topPager, topTabs);
                    loadProduct(productCopyId, productId, "");
                } else {
                    loadProduct(productCopyId, productId, "refresh_images");
                }
            }

            // Shows the title and full description in a dialog, because the landscape layout has
            // no text views for them. The tag check keeps a second copy from opening.
            filterMenuIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("product_title", productName);
                    bundle.putString("product_explain", productExplain);
                    ProductExplainDialog productExplainDialog = new ProductExplainDialog();
                    productExplainDialog.setArguments(bundle);

                    ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                    Fragment productExplainDialog_fragment = getChildFragmentManager().findFragmentByTag("productExplainLandFragment");
                    if (productExplainDialog_fragment == null) {
                        productExplainDialog.show(getChildFragmentManager(), "productExplainLandFragment");
                    }
                }
            });

            homeIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goHome();
                }
            });

            backArrowIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    goBack();
                }
            });

            // A fresh, empty adapter is made on every landscape bind. Rows are filled either from
            // relatedModel or from the network further down.
            relatedAdapter = new RelatedProductAdapter(getContext(), new ArrayList<Object>());
            relatedAdapter.setListener(new RelatedProductAdapter.ProductClickListener() {
                @Override
                public void onItemClick(int position, View view) {
                    setSelectedIndex(position);
                    setPageSide("front");
                    ProductItem currentObject = relatedAdapter.getItem(position);
                    // The row's product id and copy id open that product in place.
                    openRelatedProduct(currentObject.getProductId(), currentObject.getProductCopyId());
                }

                @Override
                public void onItemLongClick(int position, View view) {

                }
            });

            androidx.recyclerview.widget.LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), androidx.recyclerview.widget.LinearLayoutManager.VERTICAL, false);
            relatedRecycler.setLayoutManager(layoutManager);
            relatedRecycler.setItemAnimator(new DefaultItemAnimator());
            relatedRecycler.setAdapter(relatedAdapter);

            // The overrides give the scroll listener the finished and loading flags. loadMore sets
            // relatedLoading before requesting the next page, so further scroll events do not
            // request that page again before showRelatedItems resets the flag.
            relatedRecycler.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
                @Override
                public boolean isLastPage() {
                    return relatedFinished;
                }

                @Override
                public boolean isLoading() {
                    return relatedLoading;
                }

                @Override
                protected void loadMore() {
                    relatedLoading = true;
                    relatedPage += 1;
                    loadRelatedProducts(productId, storeId, categoryId, "sub", "", String.valueOf(relatedPage), String.valueOf(pageSize));
                }
            });

            // Only runs on a rebind after the first product reply. Before that, loadProduct starts
            // the related list itself. Saved items are shown with relatedPage forced to 1 so
            // showRelatedItems does not remove a loading row from an empty adapter. After that the
            // saved page is put back. Example: with 3 pages and page 3 saved, a loading row is
            // added because 1 < 3, then removed because 3 >= 3, and relatedFinished becomes true.
            if (!firstLoad) {
                if (relatedModel.getObjects() != null){
                    if (relatedModel.getObjects().size() > 0) {

                        relatedItems = relatedModel.getObjects();
                        relatedPageCount = relatedModel.getPageSize();
                        relatedPage = 1;
                        showRelatedItems(relatedItems);
                        relatedPage = relatedModel.getPageIndex();
                        // The > 1 test covers one-page lists. With relatedPageCount 1,
                        // showRelatedItems has already set relatedFinished and added no loading
                        // row, so there is nothing to remove.
                        if (relatedPage >= relatedPageCount && relatedPageCount > 1) {
                            relatedAdapter.removeLoading();
                            relatedFinished = true;
                        }
                    }else {
                        loadRelatedProducts(productId, storeId, categoryId, "sub", "", String.valueOf(relatedPage), String.valueOf(pageSize));
                    }
                }else{
                    loadRelatedProducts(productId, storeId, categoryId, "sub", "", String.valueOf(relatedPage), String.valueOf(pageSize));
                }
            }

            // Shows or hides the related panel. The arrow points right while the panel is hidden
            // and left while it is open.
            arrowOpenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (relatedView.getVisibility() == View.VISIBLE) {
                        arrowOpenIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_right));
                        relatedView.setVisibility(View.GONE);
                    } else {
                        arrowOpenIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_left_black));
                        relatedView.setVisibility(View.VISIBLE);
                    }
                }
            });

            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (imageUrls.size() > 0) {
                        loadProduct(productCopyId, productId, "");
                    } else {
                        loadProduct(productCopyId, productId, "refresh_images");
                    }
                }
            });

            shareIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ShareHelper shareHelper = new ShareHelper(getContext());
                    shareHelper.shareImage(productPicUrl,productName);

                }
            });

            bookmarkIV.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    database = database.open();
                    Cursor data;
                    try {
                        data = database.getBookmarkProduct(productId, productCopyId);
                        if (data.getCount() == 1) {
                            data.moveToFirst();
                            String id = data.getString(0);
                            database.deleteBookmarkProduct(id);
                            bookmarkIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_no_bookmark));
                            bookmarkListener.onBookmarkChanged(true, false, null);
                        } else if (productModel.getLiveSelection().getValue() != null) {

                            ProductItem product = productModel.getLiveSelection().getValue();

                            String productId = product.getProductId();
                            String productCopyId = product.getProductCopyId();
                            String productName = product.getProductName();
                            String productExplain = product.getProductExplain();

                            String videoUrl = "",videoScreenshotUrl = "";
                            ArrayList<String> imageUrls = new ArrayList<String>(8);
                            imageUrls.addAll(product.getImageUrls());
                            String hasVideo = product.getHasVideo();
                            String productCategoryId = product.getCategoryId();
                            String productCategoryTitle = product.getCategoryTitle();
                            String productMiddleCategoryId = product.getMiddleCategoryId();
                            String productSubCategoryId = product.getSubCategoryId();

                            Destination videoObject;
                            if(videoModel.getLiveSelection().getValue() != null){
                                videoObject = videoModel.getLiveSelection().getValue();
                                videoUrl = videoObject.getVideoUrl();
                                videoScreenshotUrl = videoObject.getScreenshotUrl();
                            }

                            int neededImages = 8 - imageUrls.size();
                            for (int i = 0; i < neededImages; i++) {
                                imageUrls.add("");
                            }
                            database.insertBookmarkProduct(productId, productCopyId, productName, productExplain,
                                    imageUrls.get(0),
                                    imageUrls.get(1),
                                    imageUrls.get(2),
                                    imageUrls.get(3),
                                    imageUrls.get(4),
                                    imageUrls.get(5),
                                    imageUrls.get(6),
                                    imageUrls.get(7),
                                    hasVideo, videoUrl,videoScreenshotUrl,productCategoryId,productCategoryTitle,productSubCategoryId,productMiddleCategoryId);

                            bookmarkIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark));
                            bookmarkListener.onBookmarkChanged(false, true, product);
                        }
                        data.close();
                    } catch (Exception e) {
                        Log.d("error", e.toString());
                    }
                    database.close();
                }
            });

        }
        // Registers this fragment with MenuActivity as the back handler again after every bind.
        // This requires the host activity to be a MenuActivity.
        setMenuFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Every field is reset here, so a recreated view starts from the arguments and not from
        // values left by an earlier view.
        rootView = inflater.inflate(R.layout.fragment_product_detail, container, false);

        navigator = new FragmentNavigator(getContext());
        database = new LocalStore(getContext());
        userPrefs = new UserPrefs(getContext());

        videoUrl = "";
        videoScreenshotUrl = "";
        productName = "";
        productPicUrl = "";
        productExplain = "";
        categoryTitle = "";
        categoryId = "";
        storeId = "";
        productCode = "";
        middleCategoryId = "";
        subCategoryId = "";
        imageUrls = new ArrayList<String>();
        relatedIndex = 0;
        hasVideo = "0";
        productCopyId = "";
        productId = "";

        menuVisibilityHelper = new MenuVisibilityHelper(getContext(),getActivity());
        menuVisibilityHelper.hideMenuAfterRotation();

        // Only the five known keys are read, and any other key is ignored. A key that is absent
        // leaves its field at the default set above.
        Bundle bundle = getArguments();
        if (bundle != null) {
            for (String key : getArguments().keySet()) {

                switch (key) {
                    case "view_product_id":
                        productId = bundle.getString(key);
                        break;
                    case "view_product_copy_id":
                        productCopyId = bundle.getString(key);
                        break;
                    case "view_product_name":
                        productName = bundle.getString(key);
                        break;
                    case "view_product_image_list":
                        imageUrls = bundle.getStringArrayList(key);
                        break;
                    case "view_product_has_video":
                        hasVideo = bundle.getString(key);
                        break;
                }
            }
        }

        // The view models must exist before bindViews, which reads productModel. The observers are
        // registered after bindViews. A value set by bindViews is still delivered, because
        // LiveData passes the latest value to an observer once its lifecycle owner becomes
        // started.
        videoModel=   new ViewModelProvider(this).get(SelectionViewModel.class);
        relatedModel =  new ViewModelProvider(this).get(ObjectListState.class);
        navigationModel =  new ViewModelProvider(this).get(HistoryViewModel.class);
        productModel = new ViewModelProvider(this).get(ItemSelectionViewModel.class);

        // Unregistered again in onDestroyView.
        requireContext().getContentResolver().registerContentObserver(Settings.System.getUriFor(Settings.System.ACCELEROMETER_ROTATION), true, rotationObserver);

        bindViews(getResources().getConfiguration().orientation, rootView);

        // Only acts in portrait, where the video row exists. It also overwrites productId with the
        // Destination's id. The screenshot is cropped to the centre with 25-pixel rounded corners,
        // and the grey gradient is shown while it loads or if loading fails.
        videoModel.getLiveSelection().observe(getViewLifecycleOwner(), new Observer<Destination>() {
            @Override
            public void onChanged(Destination destination) {
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                    productId = destination.getProductId();
                    videoUrl = destination.getVideoUrl();
                    videoScreenshotUrl = destination.getScreenshotUrl();
                    Glide.with(getContext())
                            .load(videoScreenshotUrl)
                            .placeholder(R.drawable.gradient_grey)
                            .error(R.drawable.gradient_grey)
                            .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                            .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(25))
                            .into(videoIV);
                }
            }
        });

        // Redraws the screen for the product that was selected or re-emitted. Every field is taken
        // from the item, except storeId, which comes from MenuActivity.shopId.
        productModel.getLiveSelection().observe(getViewLifecycleOwner(), new Observer<ProductItem>() {
            @Override
            public void onChanged(ProductItem product) {

                productId = product.getProductId();
                productCopyId = product.getProductCopyId();
                productName = product.getProductName();
                productExplain = product.getProductExplain();
                categoryId = product.getCategoryId();
                categoryTitle = product.getCategoryTitle();
                productPicUrl = product.getProductPicUrl();
                hasVideo = product.getHasVideo();
                imageUrls = new ArrayList<String>();
                imageUrls = product.getImageUrls();
                productCode = product.getProductCode();
                middleCategoryId = product.getMiddleCategoryId();
                subCategoryId = product.getSubCategoryId();
                storeId = MenuActivity.shopId;

                progressBar.setVisibility(View.GONE);
                connectionBlock.setVisibility(View.GONE);

                Cursor bookmarkData;
                // The icon is made visible here because bindViews hides it until the bookmark
                // state is known.
                if (bookmarkIV.getVisibility() == View.GONE) {
                    bookmarkIV.setVisibility(View.VISIBLE);
                }
                database = database.open();
                try {
                    bookmarkData = database.getBookmarkProduct(productId, productCopyId);
                    // Exactly one stored row shows the filled bookmark icon. Zero rows, several
                    // rows or a failed query show the empty one.
                    if (bookmarkData.getCount() == 1) {
                        bookmarkIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_bookmark));
                    } else {
                        bookmarkIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_no_bookmark));
                    }
                    bookmarkData.close();
                } catch (Exception ignored) {}
                database.close();

                // Portrait shows the video row only for hasVideo "1". The image list is rebuilt
                // unless this is the first delivery.
                if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
                    if (hasVideo.equals("1")){
                        if (videoLll.getVisibility() == View.GONE) {
                            videoLll.setVisibility(View.VISIBLE);
                        }
                    }else{
                        if (videoLll.getVisibility() == View.VISIBLE) {
                            videoLll.setVisibility(View.GONE);
                        }
                    }

                    if(!pendingRefresh){
                        setupImageList();
                    }

                    titleTV.setText(productName);
                    explainTV.setText(productExplain);
                    categoryTV.setText(categoryTitle);
                    try {
                        database = database.open();
                        String userId = userPrefs.getStoreId();

                        Cursor cartProduct = null;
                        // Any cart row for this product copy and the stored id switches the bottom
                        // label to edit-in-cart. No row shows add-to-cart. If the query throws,
                        // the label is left as it was.
                        cartProduct = database.getCartItemByPrice(productCopyId,userId,"");
                        if( cartProduct.getCount() > 0 ) {
                            cartTv.setText(getContext().getResources().getString(R.string.edit_in_cart2));

                            bottomCartIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_baseline_shopping_cart_24));

                        }else{
                            cartTv.setText(getContext().getResources().getString(R.string.add_to_cart));

                            bottomCartIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_baseline_add_shopping_cart_24));
                        }
                        cartProduct.close();
                        database.close();

                    } catch (Exception e) {

                    }

                }else{ //LANDSCAPE MODE
                    // In landscape the image and video tabs are rebuilt on every delivery after
                    // the first, so the video tab follows the new hasVideo value.
                    if(!pendingRefresh){
                        setupTabs(topPager, topTabs);
                    }
                }

                // From now on every delivery rebuilds images or tabs itself.
                pendingRefresh = false;
            }
        });

        setMenuFragment();
        return rootView;
    }

    /**
     * The sensor wait is stopped and the rotation observer unregistered before the view goes away.
     * If auto-rotate is off, portrait is requested again.
     */
    @Override
    public void onDestroyView() {

        if (orientationListener != null) {
            orientationListener.disable();
        }
        requireContext().getContentResolver().unregisterContentObserver(rotationObserver);
        if(!autoRotate){
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The fragment that is now in nav_frame gets its own menu or navigation hook called,
        // chosen by its type. Any other type gets no call.
        menuVisibilityHelper.showMenuIfPortrait();
        Fragment fragmentParent = ((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if(fragmentParent instanceof YourOrderDetailFragment) {
            YourOrderDetailFragment theFragment = (YourOrderDetailFragment) fragmentParent;
            theFragment.attachToMenu();
        } else if (fragmentParent instanceof ProductListFragment) {
            ProductListFragment theFragment = (ProductListFragment) fragmentParent;
            theFragment.updateNavigation();
        } else if(fragmentParent instanceof InvoiceDetailFragment) {
            InvoiceDetailFragment theFragment = (InvoiceDetailFragment) fragmentParent;
            theFragment.registerMenuListener();
        }

        super.onDestroyView();

    }

    /**
     * Releases any orientation request once the fragment leaves its activity.
     */
    @Override
    public void onDetach() {
        super.onDetach();
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    /**
     * Leaves the screen when productModel.goBack() returns true: the back handler is unregistered
     * and one back-stack entry is popped, if there is one. Otherwise pageSide becomes "back" and
     * productModel.restore() runs. The video and navigation models each call restore only when
     * their own goBack returns false.
     */
    private void goBack(){

        if(productModel.goBack()) {
            clearMenuFragment();
            if (getParentFragmentManager().getBackStackEntryCount() > 0) {
                getParentFragmentManager().popBackStack();
            }
        }else{
            setPageSide("back");
            productModel.restore();
            if(!videoModel.goBack()){
                videoModel.restore();
            }
            if(!navigationModel.goBack()){
                navigationModel.restore();
            }
        }
    }

    /**
     * Same exit as goBack's leaving path, without consulting any model history.
     */
    private void goHome(){
        clearMenuFragment();
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        }
    }

    public void popBackStack(){
        if (getParentFragmentManager().getBackStackEntryCount() > 0) {
            getParentFragmentManager().popBackStack();
        }
    }

    /**
     * Unregisters the back handler so MenuActivity no longer routes back presses here. It requires
     * the host activity to be a MenuActivity.
     */
    public void clearMenuFragment(){
        MenuActivity activity = (MenuActivity) getActivity();
        activity.setBackPressHandler(null);
    }

    /**
     * Sends the held product out again without a history entry, so the product observer redraws
     * the screen, the bottom cart label included, after the price sheet changed the cart.
     */
    public void refresh(){
        if (productModel.getLiveSelection().getValue() != null) {
            productModel.setSelection(productModel.getLiveSelection().getValue());
        }
    }

    public void setPageSide(String view) {
        pageSide = view;
    }

    /**
     * Requests mode1 at once. If auto-rotate is on, it then waits until the device is physically
     * turned to match. mode2 2 waits for a portrait reading and mode2 1 waits for a landscape
     * reading. Once the awaited reading arrives, after 1000 ms, fullScreen is cleared and the
     * orientation is released to UNSPECIFIED, so the sensor takes over again. Any earlier wait is
     * cancelled first.
     */
    public void setOrientationMode(int mode1, int mode2) {

        orientationLocked = false;
        if (orientationListener != null) {
            orientationListener.disable();
            orientationListener = null;
        }

        requireActivity().setRequestedOrientation(mode1);

        if(Settings.System.getInt(requireContext().getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 0) == 1) {
            orientationListener = new OrientationEventListener(getContext()) {
                @Override
                public void onOrientationChanged(int orientation) {

                    // Readings of 0 to 45, 135 to 225 and 315 to 360 degrees count as upright or
                    // upside down. With mode2 2, the first such reading ends the wait.
                    if ((orientation >= 0 && orientation <= 45) || (orientation >= 135 && orientation <= 225) || (orientation >= 315 && orientation <= 360)) {
                        if (mode2 == 2) {
                            if (!orientationLocked) {
                                orientationLocked = true;
                                orientationListener.disable();
                                // The listener is disabled and dropped before the delayed unlock
                                // is posted, so no more readings arrive. The getActivity check
                                // skips the unlock if the fragment has left its activity during
                                // the second of waiting.
                                orientationListener = null;
                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    public void run() {
                                        if (getActivity() == null) return;
                                        setFullScreen(false);
                                        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                    }
                                }, 1000);
                            }
                            return;
                        }
                    } else {
                        // This test holds for readings of 46 to 134 and 226 to 314, which count as
                        // sideways. It is false for ORIENTATION_UNKNOWN (-1), which the listener
                        // reports when the device lies flat. Example: a reading of 90 with mode2 1
                        // ends the wait, while -1 is ignored.
                        if (!((orientation <= 45 || orientation >= 135) && (orientation <= 225 || orientation >= 315))) {
                            if (mode2 == 1) {
                                if (!orientationLocked) {
                                    orientationLocked = true;
                                    orientationListener.disable();
                                    orientationListener = null;
                                    Handler handler = new Handler();
                                    handler.postDelayed(new Runnable() {
                                        public void run() {
                                            if (getActivity() == null) return;
                                            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                                            setFullScreen(false);
                                        }
                                    }, 1000);
                                }
                                return;
                            }
                        }

                    }
                }
            };

            // Without a usable sensor the listener is never enabled. The screen then stays at
            // mode1 until the rotation observer or onDestroyView/onDetach change it.
            if (orientationListener.canDetectOrientation()) {
                orientationListener.enable();
            }
        }
    }

    /**
     * Written by the landscape related-row listener.
     */
    public void setSelectedIndex(int index) {
        selectedIndex = index;
    }

    public void setFullScreen(Boolean screen) {
        fullScreen = screen;
    }

    /**
     * Requires topPager, which only the landscape branch of bindViews assigns.
     */
    public void setUserInputEnabled(Boolean status) {
        userInputEnabled = status;
        topPager.setUserInputEnabled(status);
        Log.d("userInputEnabled", String.valueOf(userInputEnabled));
    }

    /**
     * Posts product_id and selects into videoModel. "exist-video" selects a Destination carrying
     * the reply's video and screenshot URLs. "dont-exist-video" selects one with blank URLs under
     * the fragment's current productId, which the local parameter would otherwise shadow. Any
     * other status, a JSON error or a network error leaves videoModel unchanged.
     */
    public void loadVideoStatus(String productId){
        com.android.volley.Request<String> request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, videoStatusUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            final JSONObject jObj = new JSONObject(response);
                            String errorMessage = jObj.getString("m_status");
                            if (errorMessage.equals("exist-video")) {
                                String localVideoUrl = jObj.getString("m_video_url");
                                String localVideoScreenshotUrl = jObj.getString("m_screenshot_url");

                                Destination videoObject = new Destination(productId,localVideoUrl,localVideoScreenshotUrl);
                                videoModel.select(videoObject);
                            } else {
                                if (errorMessage.equals("dont-exist-video")) {
                                    Destination videoObject = new Destination(ProductDetailFragment.this.productId,"","");
                                    videoModel.select(videoObject);
                                }
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
            }
        }

        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", productId);
                return params;
            }
        };

        // Volley's policy here is a 20,000 ms timeout with one retry. With a backoff multiplier of
        // 1.0, the retry's timeout grows by its own length, so the second attempt waits up to
        // 40,000 ms.
        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(20 * 1000, 1,
                (float) 1.0);
        request.setRetryPolicy(policy);
        getRequestQueue().add(request);
    }

    /**
     * Instead of recreating the fragment, the existing root is emptied and the same layout is
     * inflated into it. Resource selection then picks the variant for the new orientation. Because
     * a root is passed in, inflate attaches the views and returns the root itself, which bindViews
     * then rebinds.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup root = (ViewGroup) getView();
        root.removeAllViewsInLayout();

        rootView = inflater.inflate(R.layout.fragment_product_detail, root);
        bindViews(getResources().getConfiguration().orientation, rootView);
    }

    /**
     * Builds the portrait image strip from the current imageUrls. The full-screen button appears
     * only when there is at least one image. Tapping an image opens the zoom screen with the whole
     * list and the tapped index.
     */
    private void setupImageList(){

        if (imageUrls.size() > 0) {
            fullScreenIV.setVisibility(View.VISIBLE);
        } else {
            fullScreenIV.setVisibility(View.GONE);
        }

        imageAdapter = new MultiImageSliderAdapter(getContext(), imageUrls, "ProductImage");
        androidx.recyclerview.widget.LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), androidx.recyclerview.widget.LinearLayoutManager.HORIZONTAL, false);
        imagesRecycler.setLayoutManager(layoutManager);
        imagesRecycler.setAdapter(imageAdapter);

        imageAdapter.setListener(new MultiImageSliderAdapter.OnImageClickListener() {
            @Override
            public void onImageClick(ImageView imageView, String imageUrl, int imageIndex) {
                Bundle bundle = new Bundle();
                bundle.putStringArrayList("zoom_imageurl_list", imageUrls);
                bundle.putInt("zoom_current_position", imageIndex);

                ZoomFragment zoomImageFragment = new ZoomFragment();
                zoomImageFragment.setArguments(bundle);
                navigator.replaceWithAnimation(zoomImageFragment,R.id.nav_frame);
            }
        });

        // A held video for a different product, for example after opening a related product, is
        // fetched again. A video for the same product is sent out again so the observer redraws
        // the screenshot, and no held video triggers a fetch.
        Destination videoObject;
        if(videoModel.getLiveSelection().getValue() != null){
            videoObject = videoModel.getLiveSelection().getValue();
            if(!videoObject.getProductId().equals(productId)){
                loadVideoStatus(productId);
            }else{
                videoModel.setSelection(videoObject);
            }
        }else{
            loadVideoStatus(productId);
        }
    }

    /**
     * The image tab is always the first page. The video tab is added second, and only when
     * hasVideo is "1". The mediator titles tabs by position, so position 1 can only be the video
     * tab.
     */
    private void setupTabs(ViewPager2 viewPager , TabLayout tabs) {

        // setting up the adapter
        tabAdapter = new PagerFragmentAdapter(getChildFragmentManager(), getLifecycle());
        tabAdapter.addFragment(new ProductImageFragment3(), getResources().getString(R.string.image));
        if(hasVideo.equals("1")) {
            tabAdapter.addFragment(new ProductVideoFragment(), getResources().getString(R.string.video));
        }
        viewPager.setAdapter(tabAdapter);

        // attaching tab mediator
        new TabLayoutMediator(tabs, viewPager, true,new TabLayoutMediator.TabConfigurationStrategy() {
            @Override
            public void onConfigureTab(TabLayout.Tab tab, int position) {
                switch (position) {
                    case 0:
                        tab.setText(getResources().getString(R.string.image));
                        break;
                    case 1:
                        tab.setText(getResources().getString(R.string.video));
                        break;
                }
            }
        }).attach();
        tabs.setTabMode(TabLayout.MODE_SCROLLABLE);
        // tsbs is the normal tab text colour and txt the selected one. Portrait uses grey 600 and
        // black, landscape grey 100 and red 500. The theme overload of getColor is used only on
        // API 23 (M) and above.
        int tsbs = 0,txt=0;

        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tsbs = getResources().getColor(R.color.grey_600, getContext().getTheme());
                txt = getResources().getColor(R.color.black, getContext().getTheme());
            }else{
                tsbs = getResources().getColor(R.color.grey_600);
                txt = getResources().getColor(R.color.black);
            }
        }else{
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                tsbs = getResources().getColor(R.color.grey_100, getContext().getTheme());
                txt = getResources().getColor(R.color.red_500, getContext().getTheme());
            }else{
                tsbs = getResources().getColor(R.color.grey_100);
                txt = getResources().getColor(R.color.red_500);
            }
        }
        tabs.setTabTextColors(tsbs, txt);
        tabs.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                // Leaving the video tab pauses the first ProductVideoFragment found among the
                // child fragments.
                if(tab.getText().equals(getResources().getString(R.string.video))){
                    List fragmentList = getChildFragmentManager().getFragments();
                    for (Object fragment:fragmentList) {
                        if(fragment instanceof ProductVideoFragment){
                            ((ProductVideoFragment)fragment).pausePlayback();
                            return;
                        }
                    }
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Swiping is allowed only while the video tab is selected. Selecting the video tab
                // also resumes the first ProductVideoFragment found among the child fragments.
                if(tab.getText().equals(getResources().getString(R.string.video))){
                    userInputEnabled = true;
                    topPager.setUserInputEnabled(true);
                }else{
                    userInputEnabled = false;
                    topPager.setUserInputEnabled(false);
                }
                Log.d("userInputEnabled", "tab " + userInputEnabled);

                if(tab.getText().equals(getResources().getString(R.string.video))){
                    List fragmentList = getChildFragmentManager().getFragments();
                    for (Object fragment:fragmentList) {
                        if(fragment instanceof ProductVideoFragment){
                            ((ProductVideoFragment)fragment).resumePlayback();
                            return;
                        }
                    }
                }


            }
        });

        // Swiping always starts off, whatever tab the mediator shows first.
        topPager.setUserInputEnabled(false);
        // An offscreen limit of 1 keeps the neighbouring page created. With at most two tabs, the
        // video fragment stays in the child list and can be paused and resumed from the tab
        // listener.
        viewPager.setOffscreenPageLimit(1);
    }

    /**
     * Pauses only the first ProductVideoFragment among the child fragments.
     */
    public void pauseVideoTab(){
        List fragmentList = getChildFragmentManager().getFragments();
        for (Object fragment:fragmentList) {
            if(fragment instanceof ProductVideoFragment){
                ((ProductVideoFragment)fragment).pausePlayback();
                break;
            }
        }
    }

    /**
     * In landscape, the related panel is closed and any playing video paused before the new
     * product loads. The load uses mode "video", which is neither "" nor "refresh_images", so
     * loadProduct builds nothing itself. The product observer, past its first delivery by then,
     * rebuilds the tabs.
     */
    public void openRelatedProduct(String relatedProductId, String relatedProductCopyId){

        if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
            arrowOpenIV.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_right));
            relatedView.setVisibility(View.GONE);
            pauseVideoTab();
            relatedIndex = 0;
        }

        productCopyId = relatedProductCopyId;
        productId = relatedProductId;
        loadProduct(relatedProductCopyId, relatedProductId, "video");

    }

    /**
     * The error block is hidden and the spinner shown until the reply or error arrives. The
     * request sends the copy id as product_id and the product id as product_orginal_id, and
     * getParams reads the parameters, not the fields.
     */
    public void loadProduct(String productCopyId, String productId, String mode){
        progressBar.setVisibility(View.VISIBLE);
        connectionBlock.setVisibility(View.GONE);

        final String finalMode = mode;

        com.android.volley.Request<String> request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, productDetailUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply that arrives after the fragment has left its context is dropped
                        // before any view is touched.
                        if (getContext() == null) return;
                        try {
                            final JSONObject jObj = new JSONObject(response);
                            int errorCode = jObj.getInt("success");
                            // Only success == 1 counts as success. Any other value, a JSON parse
                            // failure or a network error hides the spinner and shows the
                            // connection block with its try-again button.
                            if (errorCode == 1) {// success =1 //

                                progressBar.setVisibility(View.GONE);

                                ProductDetailFragment.this.productId = jObj.getString("m_product_id");
                                ProductDetailFragment.this.productCopyId = jObj.getString("m_product_copy_id");
                                productName = jObj.getString("m_title");
                                productExplain = jObj.getString("m_full_text");
                                categoryId = jObj.getString("m_menu_category_id");
                                categoryTitle = jObj.getString("m_menu_category_title");

                                String imgFrontUrl = jObj.getString("m_pic_url");
                                String imgBackUrl = jObj.getString("m_pic_url1");
                                String imgLeftUrl = jObj.getString("m_pic_url2");
                                String imgRightUrl = jObj.getString("m_pic_url3");
                                String imgAngelFrontUrl = jObj.getString("m_pic_url4");
                                String imgAngelBackUrl = jObj.getString("m_pic_url5");
                                String imgAngelLeftUrl = jObj.getString("m_pic_url6");
                                String imgAngelRightUrl = jObj.getString("m_pic_url7");

                                hasVideo = jObj.getString("m_has_video");
                                subCategoryId = jObj.getString("m_sub_category_id");
                                middleCategoryId = jObj.getString("m_middle_category_id");

                                // The eight picture slots are read in a fixed order and empty ones
                                // are skipped. Example: if only m_pic_url and m_pic_url3 are set,
                                // the list becomes those two, in that order.
                                imageUrls = new ArrayList<String>();
                                if (!imgFrontUrl.equals(""))
                                    imageUrls.add(imgFrontUrl);
                                if (!imgBackUrl.equals(""))
                                    imageUrls.add(imgBackUrl);
                                if (!imgLeftUrl.equals(""))
                                    imageUrls.add(imgLeftUrl);
                                if (!imgRightUrl.equals(""))
                                    imageUrls.add(imgRightUrl);
                                if (!imgAngelFrontUrl.equals(""))
                                    imageUrls.add(imgAngelFrontUrl);
                                if (!imgAngelBackUrl.equals(""))
                                    imageUrls.add(imgAngelBackUrl);
                                if (!imgAngelLeftUrl.equals(""))
                                    imageUrls.add(imgAngelLeftUrl);
                                if (!imgAngelRightUrl.equals(""))
                                    imageUrls.add(imgAngelRightUrl);

                                // The front picture becomes the share and cart image, even when it
                                // is "".
                                productPicUrl = imgFrontUrl;
                                storeId = MenuActivity.shopId;

                                int orientation = getResources().getConfiguration().orientation;
                                if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                                    // Covers the start where no image URLs were known. The images
                                    // are built once here, and the first observer delivery then
                                    // skips its own rebuild because pendingRefresh is still true.
                                    if (finalMode.equals("refresh_images") && pendingRefresh) {
                                        setupImageList();
                                    }
                                } else {
                                    if (finalMode.equals("refresh_images") && pendingRefresh) {
                                        setupTabs(topPager, topTabs);
                                    }
                                }

                                // The request mode is passed through as the item's last argument.
                                ProductItem productItem = new ProductItem(ProductDetailFragment.this.productId, ProductDetailFragment.this.productCopyId,imgFrontUrl, productName, productExplain, subCategoryId,middleCategoryId, storeId, categoryId,categoryTitle,"","","","",imageUrls, "", hasVideo, finalMode);
                                productModel.select(productItem);

                                // The first successful reply in landscape starts the related list
                                // at the current relatedPage. Later binds restore the list from
                                // relatedModel instead.
                                if(firstLoad && orientation == Configuration.ORIENTATION_LANDSCAPE) {
                                    loadRelatedProducts(ProductDetailFragment.this.productId, storeId, categoryId, "sub", "", String.valueOf(relatedPage), String.valueOf(pageSize));
                                }
                                firstLoad = false;

                            } else {
                                jObj.getString("error_message");
                                progressBar.setVisibility(View.GONE);
                                connectionBlock.setVisibility(View.VISIBLE);

                            }

                        } catch (JSONException e) {
                            progressBar.setVisibility(View.GONE);
                            connectionBlock.setVisibility(View.VISIBLE);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressBar.setVisibility(View.GONE);
                connectionBlock.setVisibility(View.VISIBLE);
            }
        }

        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("product_id", productCopyId);
                params.put("product_orginal_id", productId);
                return params;
            }
        };



        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(20 * 1000, 1,
                (float) 1.0);
        request.setRetryPolicy(policy);
        getRequestQueue().add(request);
    }

    /**
     * Appends one page of related rows. Example with relatedPageCount 3: page 1 adds its rows and
     * then a loading row. Page 2 removes that loading row, adds its rows and adds a new loading
     * row. Page 3 removes it, adds its rows and sets relatedFinished. The panel toggle is shown
     * whenever the adapter holds any item.
     */
    private void showRelatedItems(ArrayList<Object> objectDataList) {
        if (relatedPage != 1) relatedAdapter.removeLoading();
        relatedAdapter.addAll(objectDataList);
        if (relatedPage < relatedPageCount) relatedAdapter.addLoading();
        else relatedFinished = true;
        relatedLoading = false;
        if(relatedAdapter.getItemCount() > 0){
            arrowOpenLayout.setVisibility(View.VISIBLE);
        }else{
            arrowOpenLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Posts the paging and filter values and, on success == 1, turns each row of "reserves" into a
     * ProductItem with non-empty picture slots kept in order. The page is then shown and added to
     * relatedModel together with relatedPage and the page count from "page". The category id used
     * for each row is this method's parameter, because it shadows the field.
     */
    public void loadRelatedProducts(String productId, String storeId, String categoryId, String category, String search, String pageNumber, String itemCount) {
        com.android.volley.Request<String> request = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, relatedUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (getContext() == null) return;
                        try {
                            final JSONObject jObj = new JSONObject(response);
                            final int errorCode = jObj.getInt("success");


                            if (errorCode == 1) {// success =1 //
                                String pageNum = jObj.getString("page");
                                // The server's "page" value is read as the total page count, which
                                // showRelatedItems compares with relatedPage.
                                relatedPageCount = Integer.parseInt(pageNum);

                                ArrayList<Object> modifiedObjectList = new ArrayList<Object>();

                                JSONArray menusArray = jObj.getJSONArray("reserves");
                                for (int i = 0; i < menusArray.length(); i++) {
                                    JSONObject objectRow = menusArray.getJSONObject(i);

                                    String productId = objectRow.getString("m_id");
                                    String productCopyId = objectRow.getString("m_product_copy_id");
                                    String productName = objectRow.getString("m_title");
                                    objectRow.getString("m_available");
                                    String hasVideo = objectRow.getString("m_has_video");

                                    String imgFrontUrl = objectRow.getString("m_pic_url");
                                    String imgBackUrl = objectRow.getString("m_pic_url1");
                                    String imgLeftUrl = objectRow.getString("m_pic_url2");
                                    String imgRightUrl = objectRow.getString("m_pic_url3");
                                    String imgAngelFrontUrl = objectRow.getString("m_pic_url4");
                                    String imgAngelBackUrl = objectRow.getString("m_pic_url5");
                                    String imgAngelLeftUrl = objectRow.getString("m_pic_url6");
                                    String imgAngelRightUrl = objectRow.getString("m_pic_url7");

                                    imageUrls = new ArrayList<String>();
                                    if (!imgFrontUrl.equals(""))
                                        imageUrls.add(imgFrontUrl);
                                    if (!imgBackUrl.equals(""))
                                        imageUrls.add(imgBackUrl);
                                    if (!imgLeftUrl.equals(""))
                                        imageUrls.add(imgLeftUrl);
                                    if (!imgRightUrl.equals(""))
                                        imageUrls.add(imgRightUrl);
                                    if (!imgAngelFrontUrl.equals(""))
                                        imageUrls.add(imgAngelFrontUrl);
                                    if (!imgAngelBackUrl.equals(""))
                                        imageUrls.add(imgAngelBackUrl);
                                    if (!imgAngelLeftUrl.equals(""))
                                        imageUrls.add(imgAngelLeftUrl);
                                    if (!imgAngelRightUrl.equals(""))
                                        imageUrls.add(imgAngelRightUrl);

                                    ProductItem productItem  = new ProductItem(productId, productCopyId,imgFrontUrl, productName, "", "","", ProductDetailFragment.this.storeId, categoryId, categoryTitle,"","","","", imageUrls, "", hasVideo);
                                    modifiedObjectList.add(productItem);
                                }
                                showRelatedItems(modifiedObjectList);
                                relatedItems = new ArrayList<Object>();
                                // New rows are appended to the list already held in relatedModel,
                                // so a rebind can show every page fetched so far.
                                if(relatedModel.getObjects() != null){
                                    relatedItems = relatedModel.getObjects();
                                }
                                relatedItems.addAll(modifiedObjectList);
                                relatedModel.setObjects(relatedItems);
                                relatedModel.setPage(relatedPage, relatedPageCount);

                            } else {
                                String errorMessage = jObj.getString("error_message");
                                Toast.makeText(getContext(), "error_message " + errorMessage, Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            Toast.makeText(getContext(), "ex " + e, Toast.LENGTH_SHORT);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                Toast.makeText(getContext(), "error " + error, Toast.LENGTH_SHORT);
            }
        }

        ){
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("category_id", categoryId);
                params.put("category", category);
                params.put("pagenumber", pageNumber);
                params.put("itemcount", itemCount);
                params.put("search_text", search);
                params.put("store_id", storeId);
                params.put("product_id", productId);
                return params;
            }
        };



        com.android.volley.DefaultRetryPolicy policy = new com.android.volley.DefaultRetryPolicy(20 * 1000, 1,
                (float) 1.0);
        request.setRetryPolicy(policy);
        getRequestQueue().add(request);
    }

    /**
     * Built on first use. The HurlStack gets no URL rewriter and the socket factory from
     * SslSocketFactoryProvider, so all three endpoints use that factory.
     */
    private com.android.volley.RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider(getContext());
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getContext(), new com.android.volley.toolbox.HurlStack(null, sslProvider.getSocketFactory()));
        }
        return requestQueue;
    }

    /**
     * Stopping the queue halts its dispatchers. Setting the field to null means any later request
     * would build a new queue.
     */
    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * The bookmark handlers call the listener directly, so this must run before the icon can be
     * tapped.
     */
    public void setBookmarkListener(BookmarkListener listener) {
        this.bookmarkListener = listener;
    }

    /**
     * Called at the end of every bind and at the end of onCreateView. The host activity must be a
     * MenuActivity.
     */
    public void setMenuFragment(){
        MenuActivity activity = (MenuActivity) getActivity();
        activity.setBackPressHandler(this);
    }
}
