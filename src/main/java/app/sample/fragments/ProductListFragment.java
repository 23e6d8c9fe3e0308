/*
 * Shows a paged product list for the store whose id comes from MenuActivity.shopId, filtered by a
 * search text, a main menu and a sub category, with a strip or side list of sub categories beside
 * it. Product pages and sub-menu pages are fetched by Volley POST requests, parsed from JSON into
 * ProductItem and CategoryItem objects, and handed to two view models; LiveData observers
 * registered in onCreateView then render what the view models emit into the two adapters. Every
 * filter change follows the same order: set the filter fields, call updateHeader, then
 * resetProductList and resetSubMenu. The requestMode string tells the observers why data arrived:
 * "back", "change_orientation", "clickSub", "lazy" or empty. Portrait and landscape bind different
 * views in bindViews, which runs again after each configuration change.
 */
package app.sample.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.TransitionInflater;

import app.adapters.CategoryAdapter;
import app.adapters.ProductAdapter;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.dialogs.PopupDialogs;
import interfaces.BackHandler;
import models.CategoryItem;
import models.ProductItem;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.NetworkHelper;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.viewmodel.ItemHistoryViewModel;
import app.viewmodel.StackViewModel;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements BackHandler so that, while the product history is not at its root, MenuActivity sends
 * back presses here (see updateNavigation); onRefresh serves pull-to-refresh.
 */
public class ProductListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {

    RecyclerView productList;
    private RecyclerView categoryList;
    private LinearLayout nothingLayout, arrowOpenLayout;
    private androidx.constraintlayout.widget.ConstraintLayout filterLayout;
    ShimmerFrameLayout shimmerLayout;
    private androidx.recyclerview.widget.LinearLayoutManager layoutManager;
    private CategoryAdapter subMenuAdapter;
    private ProductAdapter productAdapter;
    private ArrayList<CategoryItem> subMenuItems;
    /**
     * Product pages are posted here with the current filter and page; the response must carry
     * "success", "page" (total page count) and a "reserves" array.
     */
    private String productListUrl = "https://app.store.example/sample/getFilterStoreProductList.php";
    /**
     * Sub-menu pages are posted here; the response must carry "success" and a "menus" array.
     */
    private String subMenuUrl = "https://app.store.example/sample/getSubMenuFilterForProducts.php";
    private String adsUrl =  "https://app.store.example/sample/getAds.php";
    TextView searchView;
    private TextView categoryText;
    private RelativeLayout filterCategoryLayout, categoryLayout, showTypeLayout, menuLayout;
    private ImageView homeIv, categoryImage, showTypeImage, backArrowImage, arrowImage;
    ImageView filterMenuImage;

    SwipeRefreshLayout swipeRefresh;
    ItemHistoryViewModel productsViewModel;
    private StackViewModel subMenuViewModel;
    private View rootView;
    Bundle searchArgs;
    /**
     * Filter state sent with every request. Empty means no filter, and updateHeader also treats
     * the literal text "null" as empty and turns it back into "". The product observer overwrites
     * these from the last emitted item, which is how back navigation brings an earlier filter
     * back.
     */
    String searchText, subCategoryTitle, subCategoryId, mainMenuId,mainMenuTitle ;
    private String currentProductId, storeId, viewType;
    SearchHistory keyboardHelper;
    private UserPrefs preferenceHelper;
    private NetworkHelper loader;
    private FragmentNavigator navigator;
    View connectionBlock;
    Button tryAgainButton;
    PopupWindow popupWindow;
    AnimationPlayer animationPlayer;
    PopupDialogs popupHelper;
    ArrayList<ProductItem> productItems;
    /**
     * Built lazily by getRequestQueue, stopped and set back to null in onDestroy, and shared by
     * product and sub-menu requests.
     */
    private RequestQueue sharedQueue;
    /**
     * Tag on every product request, so that starting a new one cancels any product request still
     * in flight.
     */
    private final Object productRequestTag = new Object();

    /**
     * Total product pages reported by the server; paging stops once pageNumber reaches it.
     */
    int totalPages;
    /**
     * Index of the first visible product, recorded when scrolling stops and handed to
     * productsViewModel.setPage so the list can scroll back to it after rebinding.
     */
    private int scrollPosition = 0;
    /**
     * Read by both observers to pick a rendering path; every caller sets it before the data it
     * explains is emitted.
     */
    String requestMode = "";

    /**
     * One-based product page; loadMore increments it, and each reset or refresh sets it back to 1.
     */
    int pageNumber = 1;
    private boolean lastPage = false;
    /**
     * Sent as "itemcount", the number of products requested per page.
     */
    private int pageSize = 20;
    /**
     * True from loadMore until the product observer handles the next emission, so the scroll
     * listener does not ask for the same page twice.
     */
    private boolean loading = false;

    // Shows the search text and main menu header; in landscape also toggles the filter bar
    final void updateHeader(int orientation) {
        // Runs first so the activity's back handler matches the product history before any header
        // view changes.
        updateNavigation();
        // A search counts only when it is neither empty nor the text "null"; anything else is
        // normalized to "" so later checks only need to compare with "".
        if (!searchText.equals("") && !searchText.equals("null")) {
            searchView.setText(searchText);
            searchView.setVisibility(View.VISIBLE);
        } else {
            searchText = "";
            searchView.setText("");
            // In portrait the search box stays visible with empty text so it can still be tapped
            // to start a search; in landscape it is hidden.
            if(orientation == Configuration.ORIENTATION_LANDSCAPE) {
                searchView.setVisibility(View.GONE);
            }
        }

        // The category header is shown only when both the id and the title are real; if either is
        // missing, both are cleared together so they never get out of step.
        if (!mainMenuId.equals("") && !mainMenuId.equals("null") && !mainMenuTitle.equals("") && !mainMenuTitle.equals("null")) {
            categoryText.setText(mainMenuTitle);
            categoryLayout.setVisibility(View.VISIBLE);
            categoryList.setVisibility(View.VISIBLE);
        } else {
            mainMenuId = "";
            mainMenuTitle = "";
            categoryText.setText("");
            categoryLayout.setVisibility(View.GONE);
            // Without a main menu, the sub-category list still stays visible when a sub category
            // is selected, for example after back navigation restores one.
            if(subCategoryId.equals("") || subCategoryId.equals("null")) {
                categoryList.setVisibility(View.GONE);
            }else {
                categoryList.setVisibility(View.VISIBLE);
            }
        }

        if(orientation == Configuration.ORIENTATION_LANDSCAPE) {

            // In landscape the filter bar depends on whether any filter is active. With one active
            // it opens, except after back navigation ("back"), where it stays closed; with none it
            // is hidden along with its open arrow.
            if ((!searchText.equals("") && !searchText.equals("null"))
                    || (!mainMenuId.equals("") && !mainMenuId.equals("null") && !mainMenuTitle.equals("") && !mainMenuTitle.equals("null"))) {

                if(requestMode.equals("back")) {
                    filterLayout.setVisibility(View.GONE);
                }else {
                    filterLayout.setVisibility(View.VISIBLE);
                }
                arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_keyboard_arrow_left_black));
                arrowOpenLayout.setVisibility(View.VISIBLE);
            } else {
                arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_keyboard_arrow_right));
                arrowOpenLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Paging state for the sub-menu list, in step with the product paging fields above.
     */
    private int subPageNumber = 1;
    private boolean subLastPage = false;
    private int subPageSize = 20;
    private boolean subLoading = false;
    private int totalSubPages;

    /**
     * Needs subMenuAdapter, so setupSubMenuAdapter must already have run. Clears the old entries
     * first, then requests page 1 for the current main menu and search.
     */
    final void resetSubMenu() {
        subPageNumber = 1;
        subLastPage = false;
        subMenuAdapter.clear();
        loadSubMenus();
    }

    /**
     * Starts a new result set for the current filter. A zero scroll position is stored in the view
     * model, a shimmer placeholder replaces the list, and a new adapter and layout manager are
     * built for the orientation and viewType. requestMode is cleared so the observer takes the
     * normal append path. The request goes out with append true at page 1, so updateItems receives
     * productsRemoved false.
     */
    final void resetProductList() {
        scrollPosition = 0;
        productsViewModel.setPage(scrollPosition);
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);
        requestMode = "";
        pageNumber = 1;
        lastPage = false;
        String type;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            type = "landscape";
        } else {
            type = viewType;
        }
        setupProductAdapter(type);
        productAdapter.clearProducts();
        loadProducts(true);
    }

    /**
     * Builds a new ProductAdapter each time so that a change of view type or orientation also
     * replaces the layout manager; the adapter keeps a reference to productList and to this
     * fragment.
     */
    private void setupProductAdapter(String type) {
        productAdapter = new ProductAdapter(getContext(), new ArrayList<ProductItem>(), R.id.nav_frame, "KalaFragment", type, productList, this);

        // products adapter
        productAdapter.setClickListener(new ProductAdapter.ProductClickListener() {
            @Override
            public void onItemClick(int i, View view) {

            }

            @Override
            public void onItemLongClick(int i, View view) {

            }
        });

        // "grid" and "landscape" both use a two-column grid; "list", "slide" and anything else use
        // a single vertical column.
        if (type.equals("grid") || type.equals("landscape")) {
            // two columns for grid and landscape
            layoutManager = new GridLayoutManager(getContext().getApplicationContext(), 2, RecyclerView.VERTICAL, false);
        } else {
            layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), RecyclerView.VERTICAL, false);
        }
        productList.setLayoutManager(layoutManager);

        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        productList.setItemAnimator(itemAnimator);

        // set the adapter object to the Recyclerview
        productList.setAdapter(productAdapter);

        // The load-more listener reads loading and lastPage through the two overrides. loadMore
        // marks a fetch in progress, moves to the next page, and requests it in append mode, so
        // the observer then adds the new page below the rows already shown.
        productList.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
            @Override
            protected void loadMore() {
                loading = true;
                pageNumber++;
                loadProducts(true);
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }
        });

        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView view, int scrollState) {
                // Records the position only when scrolling settles and the adapter is not empty,
                // so an empty list never overwrites a saved position.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE && productAdapter.getItemCount() > 0) {
                    scrollPosition = layoutManager.findFirstVisibleItemPosition();
                }
                super.onScrollStateChanged(view, scrollState);
            }
        });

    }

    /**
     * selectedItem is the sub-category id the adapter should show as selected; callers pass
     * subCategoryId so the highlight survives rebinding.
     */
    private void setupSubMenuAdapter(int orientation, String selectedItem) {

        String categoryType;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            categoryType = "landscape";
        } else {
            categoryType = "";
        }

        subMenuAdapter = new CategoryAdapter(getContext(), new ArrayList(), selectedItem, categoryType);

        // sub menu adapter
        subMenuAdapter.setClickListener(new CategoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int i, View view) {

            }

            @Override
            public void onItemLongClick(int i, View view) {

            }
        });

        // Check orientation and setup for sub list
        subMenuAdapter.setSelectListener(new CategoryAdapter.CategorySelectListener() {
            @Override
            public void onCategorySelected(boolean isChoosed, boolean isCleared, String selectedId, String selectedTitle) {

                // In landscape, picking a sub category closes the filter bar and shows the
                // right-pointing arrow, so the results have the screen.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                            R.drawable.ic_keyboard_arrow_right));
                    arrowOpenLayout.setVisibility(View.VISIBLE);
                    filterLayout.setVisibility(View.GONE);
                }

                // A selection sets the sub category and a clear empties it; a callback with
                // neither returns early, leaving the product list untouched.
                if (isChoosed) {
                    subCategoryId = selectedId;
                    subCategoryTitle = selectedTitle;
                } else if (isCleared) {
                    subCategoryId = "";
                    subCategoryTitle = "";
                } else {
                    return;
                }

                // resetProductList sets requestMode to "", so "clickSub" has to be set after it.
                // The current sub-menu list is then pushed as a new history entry, and the
                // sub-menu observer returns early on "clickSub", so the list on screen and its
                // selection stay as they are.
                resetProductList();
                requestMode = "clickSub";
                ArrayList<CategoryItem> current = subMenuViewModel.getLiveItems().getValue();
                subMenuViewModel.push(current);

            }
        });

        LinearLayoutManager subCategoriesLayoutManager;
        // Portrait uses a horizontal strip above the products; landscape uses a vertical list
        // inside the filter bar.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            subCategoriesLayoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);
        } else {
            subCategoriesLayoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        }
        categoryList.setLayoutManager(subCategoriesLayoutManager);
        RecyclerView.ItemAnimator itemAnimator = new DefaultItemAnimator();
        categoryList.setItemAnimator(itemAnimator);
        // set the adapter object to the Recyclerview
        categoryList.setAdapter(subMenuAdapter);
    }

    /**
     * Shared by the system back press and the landscape back arrow. If goBack returns true, the
     * activity's back handler is cleared. Otherwise requestMode becomes "back" before restore, so
     * the observers rebuild both adapters and the header from the restored entry.
     */
    private void handleBack() {
        if (productsViewModel.goBack()) {
            resetMenuCallback();
        } else {
            updateNavigation();
            requestMode = "back";
            productsViewModel.restore();
        }
    }

    /**
     * Runs from onCreateView and again from onConfigurationChanged on a new layout. An open filter
     * popup belongs to the old views, so it is dismissed before any view is looked up again.
     */
    private void bindViews(int orientation, View rootView) {

        if (popupWindow != null) {
            popupHelper.dismissPopup(popupWindow);
        }

        productList = rootView.findViewById(R.id.picture_list_rv);
        nothingLayout = rootView.findViewById(R.id.nothing_layout_kala);
        connectionBlock = rootView.findViewById(R.id.connection_block);
        tryAgainButton = rootView.findViewById(R.id.try_again_btn);

        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        searchView = rootView.findViewById(R.id.kala_search_tv);

        // Portrait binds the show-type and category-filter controls; landscape binds the
        // collapsible filter bar with its arrow, back and home buttons. The list, empty, error,
        // refresh and search views are bound for both.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {

            filterCategoryLayout = rootView.findViewById(R.id.filter_category_rl);
            categoryLayout = rootView.findViewById(R.id.category_rl);
            categoryImage = rootView.findViewById(R.id.category_img);
            categoryText = rootView.findViewById(R.id.category_tv);
            categoryList = rootView.findViewById(R.id.category_horizontal_list_rv);

            showTypeLayout = rootView.findViewById(R.id.show_type_rl);
            showTypeImage = rootView.findViewById(R.id.show_type_iv);
            menuLayout = getActivity()
                    .findViewById(R.id.relativeLayout_menu);

            shimmerLayout = rootView.findViewById(R.id.shimmer_product);
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
            productList.setVisibility(View.GONE);

            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setRefreshing(false);

            productList.setHasFixedSize(true);
            showTypeImage.setImageResource(R.drawable.ic_baseline_view_list_24);

            updateHeader(orientation);

            // "change_orientation" tells the product observer to add the re-emitted items to the
            // new adapter and then scroll to the position saved with setPage.
            requestMode = "change_orientation";
            productsViewModel.setPage(scrollPosition);
            setupProductAdapter(viewType);
            // Init submenu adapter
            setupSubMenuAdapter(orientation, subCategoryId);

            ArrayList<ProductItem> savedItems = productsViewModel.getItems();
            ArrayList<CategoryItem> savedSubMenuItems = subMenuViewModel.getLiveItems().getValue();
            // If the view model still holds products, as it does after a rotation, they are
            // emitted again instead of being fetched; otherwise page pageNumber is requested.
            if (savedItems != null && savedItems.size() > 0) {
                productsViewModel.replaceItems(savedItems);
            } else {
                loadProducts(true);
            }

            if (savedSubMenuItems != null && savedSubMenuItems.size() > 0) {
                subMenuViewModel.setCurrent(savedSubMenuItems);
            } else {
                // Sub categories are fetched only when a search or a main menu is active; with
                // neither, the strip stays empty.
                if (!searchText.equals("") || !mainMenuId.equals("")) {
                    loadSubMenus();
                }
            }

            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CategoryContainerFragment bottomSheet = new CategoryContainerFragment();
                    FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager()
                            .beginTransaction();

                    // The tag check keeps a second category sheet from opening while one is
                    // already shown in the child fragment manager.
                    if (getChildFragmentManager().findFragmentByTag("viewCategoryTabsFragment") == null)
                        bottomSheet.show(getChildFragmentManager(),
                                "viewCategoryTabsFragment");

                    bottomSheet.setSubmitListener(new CategoryContainerFragment.SubmitListener() {
                        @Override
                        public void onSubmit(String mainItemID, String mainItemTitle, String tabItemID, String tabItemTitle, String mainItemPic, String tabItemPic, String type) {

                            // Acts only when the sheet returns both a tab id and a title. The
                            // chosen tab becomes the main menu, the sub category and search are
                            // cleared, and the header is updated before the resets, so both new
                            // requests carry the new main menu.
                            if (!tabItemID.equals("") && !tabItemTitle.equals("")) {
                                subCategoryTitle = "";
                                subCategoryId = "";
                                mainMenuId = tabItemID;
                                mainMenuTitle = tabItemTitle;
                                searchText = "";
                                updateHeader(orientation);
                                resetProductList();
                                resetSubMenu();
                            }
                        }
                    });
                }
            });

            categoryImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    // Clears the main menu and the sub category but keeps searchText, so a search
                    // that is active stays applied to the reloaded list.
                    subCategoryTitle = "";
                    subCategoryId = "";
                    mainMenuId = "";
                    mainMenuTitle = "";
                    updateHeader(orientation);
                    resetProductList();
                    resetSubMenu();
                }
            });

            filterCategoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The sheet opens only if the click animation reports success in its callback.
                    animationPlayer.startAnimation(v, "click");
                    animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                        @Override
                        public void onFinished(boolean success) {
                            if (success) {

                                CategoryContainerFragment bottomSheet = new CategoryContainerFragment();
                                // searchArgs holds whatever the last search click built, or null
                                // if there has been none.
                                bottomSheet.setArguments(searchArgs);
                                FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager()
                                        .beginTransaction();

                                if (getChildFragmentManager().findFragmentByTag("viewCategoryTabsFragment") == null)
                                    bottomSheet.show(getChildFragmentManager(),
                                            "viewCategoryTabsFragment");

                                bottomSheet.setSubmitListener(new CategoryContainerFragment.SubmitListener() {
                                    @Override
                                    public void onSubmit(String mainItemID, String mainItemTitle, String tabItemID, String tabItemTitle, String mainItemPic, String tabItemPic, String type) {

                                        if (!tabItemID.equals("") && !tabItemTitle.equals("")) {
                                            subCategoryTitle = "";
                                            subCategoryId = "";
                                            mainMenuId = tabItemID;
                                            mainMenuTitle = tabItemTitle;
                                            searchText = "";
                                            updateHeader(orientation);
                                            resetProductList();
                                            resetSubMenu();
                                        }
                                    }
                                });

                            }

                        }
                    });

                }
            });

            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The search sheet gets the current query and main menu, so it can open
                    // pre-filled and offer to keep the main menu.
                    String query = searchView.getText().toString().trim();

                    SearchFragment bottomSheet = new SearchFragment();
                    searchArgs = new Bundle();
                    searchArgs.putString("search_text", query);
                    searchArgs.putString("search_main_menu_id", mainMenuId);
                    searchArgs.putString("search_main_menu_title", mainMenuTitle);
                    bottomSheet.setArguments(searchArgs);

                    FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager()
                            .beginTransaction();
                    // Checks the parent fragment manager for an open "searchFragment" before
                    // showing the sheet with a new transaction, so repeated taps do not stack
                    // sheets.
                    if (getParentFragmentManager().findFragmentByTag("searchFragment") == null)
                        bottomSheet.show(transaction, "searchFragment");

                    bottomSheet.setSearchListener(new SearchFragment.OnSearchListener() {
                        @Override
                        public void onSearch(String search, Boolean keepMainItem) {

                            // When keepMainItem is false the search covers every category; in both
                            // cases the sub category is cleared, because it belongs to the
                            // previous result set.
                            if(!keepMainItem) {
                                mainMenuId = "";
                                mainMenuTitle = "";
                            }
                            searchText = search;
                            subCategoryId = "";
                            subCategoryTitle = "";
                            keyboardHelper.hideKeyboard(getActivity());
                            updateHeader(orientation);
                            resetProductList();
                            resetSubMenu();
                        }
                    });

                }
            });

            showTypeLayout.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    animationPlayer.startAnimation(view, "click");
                    animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                        @Override
                        public void onFinished(boolean success) {
                            if (success) {
                                PopupDialogs popupHelper = new PopupDialogs(getContext());
                                popupHelper.showTypeDialog(viewType);

                                popupHelper.setShowTypeListener(new PopupDialogs.ShowTypeListener() {

                                    @Override
                                    public void onChoose(String mode) {
                                        // Each mode sets viewType and its icon; an unknown mode
                                        // falls back to "list". resetProductList then rebuilds the
                                        // adapter, so the new layout takes effect and page 1 is
                                        // fetched again.
                                        switch (mode) {
                                            case "list":
                                                viewType = "list";
                                                showTypeImage.setImageResource(R.drawable.ic_baseline_view_list_24);
                                                break;
                                            case "grid":
                                                viewType = "grid";
                                                showTypeImage.setImageResource(R.drawable.ic_baseline_grid_view_24);
                                                break;
                                            case "slide":
                                                viewType = "slide";
                                                showTypeImage.setImageResource(R.drawable.ic_baseline_view_slide_24);
                                                break;
                                            default:
                                                viewType = "list";
                                                showTypeImage.setImageResource(R.drawable.ic_baseline_view_list_24);
                                                break;
                                        }

                                        keyboardHelper.hideKeyboard(getActivity());
                                        resetProductList();
                                    }

                                });

                            }
                        }
                    });
                }
            });


        } else {

            // Find products list layout views
            categoryLayout = rootView.findViewById(R.id.category_rl);
            // Landscape layout: the same category views live inside the collapsible filter bar.
            categoryImage = rootView.findViewById(R.id.category_img);
            categoryText = rootView.findViewById(R.id.category_tv);
            categoryList = rootView.findViewById(R.id.category_horizontal_list_rv);

            arrowImage = rootView.findViewById(R.id.arrow_open_iv);
            arrowOpenLayout = rootView.findViewById(R.id.arrow_open_ll);
            filterMenuImage = rootView.findViewById(R.id.filter_menu_iv);
            filterLayout = rootView.findViewById(R.id.filter_cl);
            backArrowImage = rootView.findViewById(R.id.back_arrow_iv);
            homeIv = rootView.findViewById(R.id.home_iv);

            menuLayout = getActivity()
                    .findViewById(R.id.relativeLayout_menu);

            shimmerLayout = rootView.findViewById(R.id.shimmer_product);
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
            productList.setVisibility(View.GONE);

            // Events for filter bar

            homeIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Selects the second item of the activity's navigation menu and replaces this
                    // fragment with a fresh instance, dropping every filter and the whole history.
                    MenuActivity.navMenu.getItem(1).setChecked(true);
                    navigator.replace(new
                        ProductListFragment(), R.id.nav_frame);
                }
            });

            // The on-screen back arrow goes through the same history step as the system back
            // press.
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBack();
                }
            });

            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setRefreshing(false);

            productList.setHasFixedSize(true);

            updateHeader(orientation);

            requestMode = "change_orientation";
            productsViewModel.setPage(scrollPosition);
            // Landscape always uses the two-column layout, whatever viewType is set.
            setupProductAdapter("landscape");

            // Init submenu adapter
            setupSubMenuAdapter(orientation, subCategoryId);

            // Same reuse-or-fetch rule as in portrait: products still in the view model are
            // emitted again, otherwise the current page is requested.
            ArrayList<ProductItem> savedItems = productsViewModel.getItems();
            ArrayList<CategoryItem> savedSubMenuItems = subMenuViewModel.getLiveItems().getValue();
            if (savedItems != null && savedItems.size() > 0) {
                productsViewModel.replaceItems(savedItems);
            } else {
                loadProducts(true);
            }

            if (savedSubMenuItems != null && savedSubMenuItems.size() > 0) {
                subMenuViewModel.setCurrent(savedSubMenuItems);
            } else {
                if (!searchText.equals("") || !mainMenuId.equals("")) {
                    loadSubMenus();
                }
            }

            // updateHeader has just set the filter bar's visibility, so this inverts it. With a
            // search active, updateHeader opened the bar and it is closed here; with no filter,
            // the bar is opened so the filters can be reached.
            if (filterLayout.getVisibility() == View.VISIBLE) {
                arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_keyboard_arrow_right));

                filterLayout.setVisibility(View.GONE);
            } else {
                arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                        R.drawable.ic_keyboard_arrow_left_black));

                filterLayout.setVisibility(View.VISIBLE);

            }

            // The arrow toggles the filter bar by hand; the left arrow means the bar is open and
            // the right arrow means it is closed.
            arrowOpenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    if (filterLayout.getVisibility() == View.VISIBLE) {
                        arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                R.drawable.ic_keyboard_arrow_right));

                        filterLayout.setVisibility(View.GONE);

                    } else {
                        arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(),
                                R.drawable.ic_keyboard_arrow_left_black));

                        filterLayout.setVisibility(View.VISIBLE);

                    }

                }
            });

            filterMenuImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The popup is kept in popupWindow so that bindViews can dismiss it if the
                    // layout is rebuilt while it is open.
                    popupWindow = popupHelper.showFilterDialog(filterMenuImage);
                    popupHelper.setFilterListener(new PopupDialogs.FilterListener() {
                        @Override
                        public void onChoose(String type) {
                            // "search" opens the search sheet and "category" opens the category
                            // sheet; any other choice does nothing.
                            if (type.equals("search")) {
                                String query = searchView.getText().toString().trim();

                                SearchFragment bottomSheet = new SearchFragment();
                                searchArgs = new Bundle();
                                searchArgs.putString("search_text", query);
                                searchArgs.putString("search_main_menu_id", mainMenuId);
                                searchArgs.putString("search_main_menu_title", mainMenuTitle);
                                bottomSheet.setArguments(searchArgs);

                                FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager()
                                        .beginTransaction();
                                if (getParentFragmentManager().findFragmentByTag("searchFragment") == null)
                                    bottomSheet.show(transaction, "searchFragment");

                                bottomSheet.setSearchListener(new SearchFragment.OnSearchListener() {
                                    @Override
                                    public void onSearch(String search, Boolean keepMainItem) {

                                        // Same rule as the portrait search: the main menu survives
                                        // only when the sheet asks to keep it.
                                        if(!keepMainItem) {
                                            mainMenuId = "";
                                            mainMenuTitle = "";
                                        }
                                        searchText = search;
                                        subCategoryId = "";
                                        subCategoryTitle = "";
                                        keyboardHelper.hideKeyboard(getActivity());
                                        updateHeader(orientation);
                                        resetProductList();
                                        resetSubMenu();
                                    }
                                });
                            } else if (type.equals("category")) {
                                CategoryContainerFragment bottomSheet = new CategoryContainerFragment();
                                bottomSheet.setArguments(searchArgs);
                                FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager()
                                        .beginTransaction();

                                if (getChildFragmentManager().findFragmentByTag("viewCategoryTabsFragment") == null)
                                    bottomSheet.show(getChildFragmentManager(),
                                            "viewCategoryTabsFragment");

                                bottomSheet.setSubmitListener(new CategoryContainerFragment.SubmitListener() {
                                    @Override
                                    public void onSubmit(String mainItemID, String mainItemTitle, String tabItemID, String tabItemTitle, String mainItemPic, String tabItemPic, String type) {

                                        // Same rule as the other category sheets: empty ids or
                                        // titles are ignored.
                                        if (!tabItemID.equals("") && !tabItemTitle.equals("")) {
                                            mainMenuId = tabItemID;
                                            mainMenuTitle = tabItemTitle;
                                            subCategoryId = "";
                                            subCategoryTitle = "";
                                            searchText = "";
                                            updateHeader(orientation);
                                            resetProductList();
                                            resetSubMenu();
                                        }
                                    }
                                });
                            }
                        }
                    });
                }
            });

            // Tapping the category header in landscape opens the same category sheet, with the
            // same submit rules.
            categoryLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    CategoryContainerFragment bottomSheet = new CategoryContainerFragment();
                    FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager()
                            .beginTransaction();

                    if (getChildFragmentManager().findFragmentByTag("viewCategoryTabsFragment") == null)
                        bottomSheet.show(getChildFragmentManager(),
                                "viewCategoryTabsFragment");

                    bottomSheet.setSubmitListener(new CategoryContainerFragment.SubmitListener() {
                        @Override
                        public void onSubmit(String mainItemID, String mainItemTitle, String tabItemID, String tabItemTitle, String mainItemPic, String tabItemPic, String type) {

                            if (!tabItemID.equals("") && !tabItemTitle.equals("")) {
                                mainMenuId = tabItemID;
                                mainMenuTitle = tabItemTitle;
                                subCategoryId = "";
                                subCategoryTitle = "";
                                searchText = "";
                                updateHeader(orientation);
                                resetProductList();
                                resetSubMenu();
                            }
                        }
                    });
                }
            });

            // Clears only the category filters; searchText is left as it is.
            categoryImage.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {

                    subCategoryTitle = "";
                    subCategoryId = "";
                    mainMenuId = "";
                    mainMenuTitle = "";
                    updateHeader(orientation);
                    resetProductList();
                    resetSubMenu();
                }
            });

            // Search layout event
            searchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Landscape search opens the same sheet with the current query and main menu
                    // as arguments.
                    String query = searchView.getText().toString().trim();

                    SearchFragment bottomSheet = new SearchFragment();
                    searchArgs = new Bundle();
                    searchArgs.putString("search_text", query);
                    searchArgs.putString("search_main_menu_id", mainMenuId);
                    searchArgs.putString("search_main_menu_title", mainMenuTitle);
                    bottomSheet.setArguments(searchArgs);

                    FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager()
                            .beginTransaction();
                    if (getParentFragmentManager().findFragmentByTag("searchFragment") == null)
                        bottomSheet.show(transaction, "searchFragment");

                    bottomSheet.setSearchListener(new SearchFragment.OnSearchListener() {
                        @Override
                        public void onSearch(String search, Boolean keepMainItem) {

                            // Unlike the portrait search listener, this one does not hide the
                            // keyboard before reloading.
                            if(!keepMainItem) {
                                mainMenuId = "";
                                mainMenuTitle = "";
                            }
                            searchText = search;
                            subCategoryId = "";
                            subCategoryTitle = "";
                            updateHeader(orientation);
                            resetProductList();
                            resetSubMenu();
                        }
                    });

                }
            });

        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses the change_image_transform transition when a shared element returns to this
        // fragment.
        setSharedElementReturnTransition(TransitionInflater.from(requireContext())
                .inflateTransition(R.transition.change_image_transform));
    }

    @Override
    public void onDestroy() {
        // Stops the queue so queued requests are not dispatched after the fragment is destroyed,
        // and clears it so getRequestQueue would build a new one.
        if (sharedQueue != null) {
            sharedQueue.stop();
            sharedQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Creates the queue on first use over a HurlStack that uses the socket factory from
     * SslSocketFactoryProvider; later calls return the same queue.
     */
    private RequestQueue getRequestQueue() {
        if (sharedQueue == null) {
            SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider(getContext());
            sharedQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, sslProvider.getSocketFactory()));
        }
        return sharedQueue;
    }

    /**
     * All arguments are strings because they are sent as form fields. append chooses between
     * updateItems, used by page loads and resets, and replaceItems, used by pull-to-refresh. The
     * local productItems list hides the field of the same name.
     */
    public void requestProducts(String currentProductId, String storeId, String mainMenuId, String categoryId, String searchText, String pageNumber, String pageSize, Boolean append) {
        ArrayList<ProductItem> productItems = new ArrayList<>();
        // Hides any earlier error or empty-state view before the new request is sent.
        connectionBlock.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.GONE);

        Request<String> productListRequest = new StringRequest(Request.Method.POST,
                productListUrl ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            int success = responseObj.getInt("success");
                            // Only success 1 is treated as data; any other value, unparseable JSON
                            // and network errors all show the connection block with a retry
                            // button.
                            if (success == 1) {

                                shimmerLayout.stopShimmer();
                                shimmerLayout.setVisibility(View.GONE);
                                productList.setVisibility(View.VISIBLE);

                                String pagesCount = responseObj.getString("page");
                                // "page" arrives as a string and is stored as the total page count
                                // that the observer compares with pageNumber.
                                totalPages = Integer.parseInt(pagesCount);

                                JSONArray productItemsArray = responseObj.getJSONArray("reserves");


                                for (int i = 0; i < productItemsArray.length(); i++) {

                                    JSONObject productItem = productItemsArray.getJSONObject(i);

                                    String id = productItem.getString("m_product_copy_id");
                                    String parentId = productItem.getString("m_id");
                                    String jobTitle = productItem.getString("m_title");
                                    String fullText = productItem.getString("m_full_text");
                                    String categoryTitle = productItem.getString("m_menu_category_title");
                                    String menuCategoryId = productItem.getString("m_menu_category_id");
                                    String menuMainId = productItem.getString("m_menu_main_id");
                                    String headerMenuId = productItem.getString("m_menu_header_id");
                                    String subJobId = productItem.getString("m_sub_job_id");
                                    String mainJobId = productItem.getString("m_main_job_id");
                                    String shopId = productItem.getString("m_store_id");
                                    String shenase = productItem.getString("m_shenase");
                                    String countryId = productItem.getString("m_country_id");
                                    String pic1 = productItem.getString("m_pic_url");
                                    String pic2 = productItem.getString("m_pic_url2");
                                    String pic3 = productItem.getString("m_pic_url3");
                                    String pic4 = productItem.getString("m_pic_url4");
                                    String pic5 = productItem.getString("m_pic_url5");
                                    String pic6 = productItem.getString("m_pic_url6");
                                    String pic7 = productItem.getString("m_pic_url7");
                                    String pic8 = productItem.getString("m_pic_url8");
                                    String price = productItem.getString("m_price");
                                    String hasVideo = productItem.getString("m_has_video");

                                    // Collects only the non-empty picture URLs, in order; for
                                    // example, if only the first and third are set, the list holds
                                    // two URLs. pic1 is also passed on its own, even when it is
                                    // empty.
                                    ArrayList<String> pictures = new ArrayList<String>();

                                    if(!pic1.equals("")) {
                                        pictures.add(pic1);
                                    }
                                    if(!pic2.equals("")) {
                                        pictures.add(pic2);
                                    }
                                    if(!pic3.equals("")) {
                                        pictures.add(pic3);
                                    }
                                    if(!pic4.equals("")) {
                                        pictures.add(pic4);
                                    }
                                    if(!pic5.equals("")) {
                                        pictures.add(pic5);
                                    }
                                    if(!pic6.equals("")) {
                                        pictures.add(pic6);
                                    }
                                    if(!pic7.equals("")) {
                                        pictures.add(pic7);
                                    }
                                    if(!pic8.equals("")) {
                                        pictures.add(pic8);
                                    }

                                    // Each item also records the filter, page number and total
                                    // pages in force when it was loaded. The observer reads them
                                    // back from the last item, which is how back navigation
                                    // restores the matching filter and paging.
                                    ProductItem product = new ProductItem(parentId, id, pic1, jobTitle, fullText, subJobId, mainJobId, shopId, menuCategoryId, categoryTitle, menuMainId, headerMenuId, shenase, countryId, pictures, price, hasVideo, searchText, categoryId, subCategoryTitle, mainMenuId, mainMenuTitle, ProductListFragment.this.pageNumber, totalPages);
                                    // Inserting at index i while i counts up from 0 keeps the
                                    // server's order.
                                    productItems.add(i, product);

                                }

                                swipeRefresh.setRefreshing(false);
                                // For pages after the first, the mode becomes "lazy" and
                                // productsRemoved is passed as true; page 1 of a reset passes
                                // false. Refresh calls with append false and replaces the whole
                                // list.
                                if(append) {
                                    boolean productsRemoved = false;
                                    if(ProductListFragment.this.pageNumber > 1) {
                                        requestMode = "lazy";
                                        productsRemoved = true;
                                    }
                                    productsViewModel.updateItems(productItems, productsRemoved);
                                }else {
                                    productsViewModel.replaceItems(productItems);
                                }
                            } else {
                                swipeRefresh.setRefreshing(false);
                                connectionBlock.setVisibility(View.VISIBLE);
                                // Retry requests the page in pageNumber at the time of the click,
                                // in the same append mode as the failed request.
                                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadProducts(append);
                                    }
                                });
                            }


                        }catch (JSONException err) {
                            swipeRefresh.setRefreshing(false);
                            connectionBlock.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadProducts(append);
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                connectionBlock.setVisibility(View.VISIBLE);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadProducts(append);
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                // Form fields posted with the request; the values are the method's arguments,
                // captured when the request was built.
                final Map<String, String> params = new HashMap<String, String>();
                params.put("store_id", storeId);
                params.put("pagenumber", pageNumber);
                params.put("itemcount", pageSize);
                params.put("main_category_id", mainMenuId);
                params.put("category_id", categoryId);
                params.put("current_product_id", currentProductId);
                params.put("search_text", searchText);

                return params;
            }

        };

        // Each attempt times out after 20 seconds, there is one retry, and the backoff uses
        // Volley's default multiplier.
        productListRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The fragment's RequestQueue uses the app's SSL socket factory.
        // It is built once, using the socket factory from SslSocketFactoryProvider.
        RequestQueue requestQueue = getRequestQueue();
        // A newer product request supersedes any still in flight.
        requestQueue.cancelAll(productRequestTag);
        // The tag is set after cancelAll, so the new request cannot cancel itself.
        productListRequest.setTag(productRequestTag);

        // Add the request to the queue
        requestQueue.add(productListRequest);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_products, container, false);

        // Helper objects are created for each new view and built from the current context.
        keyboardHelper = new SearchHistory(getContext());
        preferenceHelper = new UserPrefs(getContext());
        navigator = new FragmentNavigator(getContext());
        loader = new NetworkHelper(getContext());
        animationPlayer = new AnimationPlayer(getContext());

        // Set default values
        subPageNumber = 1;
        subLastPage = false;
        subMenuItems = new ArrayList<>();

        pageNumber = 1;
        lastPage = false;
        productItems = new ArrayList<>();

        // Filters start empty; the arguments below may replace the search text before any request
        // is built.
        searchText = "";
        subCategoryTitle = "";
        subCategoryId = "";
        mainMenuTitle = "";
        mainMenuId = "";
        currentProductId = "";

        // Read from a static field of MenuActivity, so the fragment depends on that activity
        // having set it.
        storeId = MenuActivity.shopId;

        viewType = "list";
        popupHelper = new PopupDialogs(getContext());

        Bundle inputArgs = getArguments();
        if (inputArgs != null) {
            // Only the "searchText" key is used; any other argument keys are ignored.
            Set intNames = getArguments().keySet();
            for (Object elem : intNames) {
                switch ((String) elem) {
                    case ("searchText"):
                        searchText = inputArgs.getString((String) elem);
                        break;
                }
            }
        }

        // Product and sub menu history live in view models
        productsViewModel = new ViewModelProvider(this).get(ItemHistoryViewModel.class);
        subMenuViewModel = new ViewModelProvider(this).get(StackViewModel.class);
        // Tied to the view lifecycle, so the observer is removed along with the view. It handles
        // every emission of the product history, whether from a new page, a reset, back navigation
        // or a replay after rotation.
        productsViewModel.getLiveItems().observe(getViewLifecycleOwner(), new Observer<ArrayList<ProductItem>>() {
            @Override
            public void onChanged(ArrayList<ProductItem> items) {

                // Any emission ends the loading placeholder, including an empty one.
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                productList.setVisibility(View.VISIBLE);

                // Copies the filter and paging state back from the newest item, so after "back"
                // the fields match the list being shown. On an empty emission the sub category and
                // paging are reset, but the search and main menu are kept.
                if(items != null && items.size() > 0) {
                    int lastIndex = items.size() - 1;
                    searchText = items.get(lastIndex).getSearchText();
                    subCategoryId = items.get(lastIndex).getSubCategoryId();
                    subCategoryTitle = items.get(lastIndex).getSubCategoryTitle();
                    mainMenuId = items.get(lastIndex).getMainMenuId();
                    mainMenuTitle = items.get(lastIndex).getMainMenuTitle();
                    pageNumber = items.get(lastIndex).getPageNumber();
                    totalPages = items.get(lastIndex).getTotalPages();
                }else {
                    subCategoryId = "";
                    subCategoryTitle = "";
                    pageNumber = 1;
                    totalPages = 0;
                }

                // Back navigation gets a fresh adapter, so no loading row is left to remove.
                // lastPage is cleared so paging can start again, and the sub-menu history steps
                // back, or is restored when it cannot.
                if (requestMode.equals("back")) {

                    int orientation = getResources().getConfiguration().orientation;
                    String type;
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        type = "landscape";
                    } else {
                        type = viewType;
                    }
                    setupProductAdapter(type);
                    lastPage = false;
                    updateHeader(orientation);
                    boolean canBackSubMenu = subMenuViewModel.goBack();
                    if(!canBackSubMenu) {
                        subMenuViewModel.restore();
                    }
                }

                // The rebuilt adapter has no loading row, so items are added directly. For
                // example, with pageNumber 2 and totalPages 3 a loading row is appended; with
                // pageNumber 3, lastPage becomes true and no further page is requested.
                if (requestMode.equals("change_orientation")) {
                    productAdapter.addProducts(items);
                    // As below, the list is finished once its last page is the server's last. Any
                    // earlier page appends a loading row so scrolling can fetch again.
                    if (pageNumber >= totalPages) {
                        lastPage = true;
                    } else {
                        // Add "Loading item" to the bottom of list of boxes for loading more
                        productAdapter.addLoadingItem();
                    }
                } else {
                    // Delete last loading item before inserting next item
                    if (pageNumber != 1 && !requestMode.equals("back")) {
                        productAdapter.removeLoadingItem();
                    }
                    // Insert products list
                    productAdapter.addProducts(items);
                    if (pageNumber >= totalPages) {
                        lastPage = true;
                    } else {
                        // Add "Loading item" to the bottom of list of products for loading more
                        productAdapter.addLoadingItem();
                    }
                }

                // Clearing this lets the load-more listener fetch again once the user scrolls to
                // the end.
                loading = false;

                // The empty-state view is shown when the adapter has no rows at all.
                if (productAdapter.getItemCount() < 1) {
                    nothingLayout.setVisibility(View.VISIBLE);
                } else {
                    nothingLayout.setVisibility(View.GONE);
                }

                if (requestMode.equals("change_orientation")) {
                    // The 100 ms delay lets the new adapter lay out its rows before the list
                    // scrolls to the saved position; a negative position skips the scroll.
                    final int savedPosition = productsViewModel.getPage();
                    if (savedPosition >= 0) {
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                productList.scrollToPosition(savedPosition);
                            }
                        }, 100L);
                    }
                }

            }
        });

        // Renders each sub-menu history emission; its rendering path depends on requestMode in the
        // same way as the product observer.
        subMenuViewModel.getLiveItems().observe(getViewLifecycleOwner(), new Observer<ArrayList<CategoryItem>>() {
            @Override
            public void onChanged(ArrayList<CategoryItem> items) {

                // Back navigation rebuilds the sub-menu adapter, with the restored subCategoryId
                // as its selection, and then refills it from the emitted entry.
                if (requestMode.equals("back")) {
                    subPageNumber = 1;
                    subLastPage = false;
                    int orientation = getResources().getConfiguration().orientation;
                    setupSubMenuAdapter(orientation, subCategoryId);
                    subMenuAdapter.clear();
                    updateHeader(orientation);

                    if (subPageNumber != 1) {
                        subMenuAdapter.removeLoading();
                    }
                    subMenuAdapter.addAll(items);
                    // Add "Loading item" to the bottom of list of sub menus for loading more
                    if (subPageNumber < totalSubPages) {
                        subMenuAdapter.addLoading();
                    } else {
                        subLastPage = true;
                    }
                    subLoading = false;
                    if (subMenuAdapter.getItemCount() < 1) {
                        categoryList.setVisibility(View.GONE);
                    } else {
                        categoryList.setVisibility(View.VISIBLE);
                    }
                } else if(requestMode.equals("clickSub")) {
                    // The list was pushed only to record history when a sub category was picked;
                    // the adapter already shows it, so it is not redrawn.
                    return;
                } else {
                    // Normal path: the emitted page is appended to the current adapter, and the
                    // header is refreshed so that the list's visibility matches the filter.
                    int orientation = getResources().getConfiguration().orientation;
                    updateHeader(orientation);
                    // Delete last loading item before inserting next item
                    if (subPageNumber != 1) {
                        subMenuAdapter.removeLoading();
                    }
                    // Insert sub menu list
                    subMenuAdapter.addAll(items);
                    // Add "Loading item" to the bottom of list of sub menus for loading more
                    if (subPageNumber < totalSubPages) {
                        subMenuAdapter.addLoading();
                    }else {
                        subLastPage = true;
                    }
                    subLoading = false;
                    // The sub-category list is hidden when it has no rows.
                    if (subMenuAdapter.getItemCount() < 1) {
                        categoryList.setVisibility(View.GONE);
                    } else {
                        categoryList.setVisibility(View.VISIBLE);
                    }
                }

            }
        });

        // Called after both view models and observers exist, because bindViews reads the view
        // models and may emit saved items into them.
        bindViews(getResources().getConfiguration().orientation, rootView);

        updateNavigation();

        return rootView;
    }

    public void updateNavigation() {
        // Casts the host to MenuActivity. At the history root the handler is cleared, so back
        // leaves the screen; otherwise back presses come to onBackPressed here.
        if (productsViewModel.isRoot()) {
            ((MenuActivity) getActivity()).setBackPressHandler(null);
        } else {
            ((MenuActivity) getActivity()).setBackPressHandler(this);
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    @Override
    public void onRefresh() {
        // Like resetProductList, but the saved scroll position is left alone, the adapter's item
        // animation is reset, and the page is fetched with append false, so replaceItems discards
        // the old list.
        requestMode = "";
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);

        pageNumber = 1;
        lastPage = false;
        String type;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            type = "landscape";
        } else {
            type = viewType;
        }
        setupProductAdapter(type);
        productAdapter.clearProducts();
        productAdapter.resetAnimation();
        loadProducts(false);
    }

    /**
     * Sends the current filter fields, the page number and the page size as strings; the page
     * requested is whatever pageNumber holds at the time of the call.
     */
    public void loadProducts(Boolean append) {
        requestProducts(currentProductId, storeId, mainMenuId, subCategoryId, searchText,  String.valueOf(pageNumber), String.valueOf(pageSize), append);
    }

    /**
     * Requests the sub-menu page subPageNumber for the current main menu and search.
     */
    public void loadSubMenus() {
        requestSubMenus(storeId, mainMenuId, searchText, String.valueOf(subPageNumber), String.valueOf(subPageSize));
    }

    public void requestSubMenus(String storeId, String mainMenuId, String searchText, String pageNumber, String pageSize) {
        // A new list is built for each request, so the list pushed to the view model is never
        // changed by a later request.
        subMenuItems = new ArrayList<>();
        connectionBlock.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.GONE);

        Request<String> productListRequest = new StringRequest(Request.Method.POST,
                subMenuUrl ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            int success = responseObj.getInt("success");
                            if (success == 1) {

                                JSONArray subMenusArray = responseObj.getJSONArray("menus");

                                for (int i = 0; i < subMenusArray.length(); i++) {

                                    JSONObject subMenu = subMenusArray.getJSONObject(i);

                                    String id = subMenu.getString("m_sub_id");
                                    String title = subMenu.getString("m_sub_title");
                                    String count = subMenu.getString("m_item_count");

                                    // Only the id and title are taken from the response. Both
                                    // image fields are left empty, and the main menu id sent with
                                    // the request is attached.
                                    CategoryItem category = new CategoryItem(id, title, "", "", mainMenuId);
                                    subMenuItems.add(category);

                                }

                                // The whole page goes to the sub-menu history as one entry, and
                                // the observer renders it according to requestMode.
                                subMenuViewModel.push(subMenuItems);
                                
                            } else {
                                swipeRefresh.setRefreshing(false);
                                connectionBlock.setVisibility(View.VISIBLE);
                                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadSubMenus();
                                    }
                                });
                            }


                        }catch (JSONException err) {
                            swipeRefresh.setRefreshing(false);
                            connectionBlock.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadSubMenus();
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                connectionBlock.setVisibility(View.VISIBLE);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadSubMenus();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {

                final Map<String, String> params = new HashMap<String, String>();
                // Form fields for the sub-menu request; the search text is included so the sub
                // categories match the current search.
                params.put("main_id", mainMenuId);
                params.put("search_text", searchText);
                params.put("pagenumber", pageNumber);
                params.put("itemcount", pageSize);
                params.put("store_id", storeId);

                return params;
            }

        };

        productListRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Instantiate the RequestQueue with the app's SSL socket factory.
        RequestQueue requestQueue = getRequestQueue();

        // Add the request to the queue
        requestQueue.add(productListRequest);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        // Runs on the same fragment instance, so the view models and the filter fields survive.
        // The old children are removed, the layout is inflated into the existing root, and
        // bindViews then binds the views for the new orientation and re-emits the saved data.
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup group = (ViewGroup)getView();
        group.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.fragment_products, group);
        bindViews(getResources().getConfiguration().orientation, rootView);
    }

    /**
     * Clears the activity's back handler, so the next back press is handled by the activity rather
     * than by this fragment.
     */
    public void resetMenuCallback() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
    }

}
