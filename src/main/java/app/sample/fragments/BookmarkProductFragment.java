/*
 * Lists the products bookmarked in a LocalStore, optionally filtered by a search text, in a
 * RecyclerView whose layout depends on orientation and on a chosen view type. onCreateView sets
 * the defaults and reads an optional "searchText" argument. It then registers an observer on an
 * ItemHistoryViewModel, whose live item list drives the adapter, shimmer and empty view, and calls
 * bindViews to find views and attach listeners. loadProducts reads the cursor into ProductItems
 * and hands them to the view model, and the observer appends them to the adapter. A shared
 * lastAction string decides whether a delivery rebuilds the adapter or restores the scroll
 * position.
 */
package app.sample.fragments;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.BookmarkProductAdapter;
import app.cart.LocalStore;
import app.dialogs.PopupDialogs;
import app.notify.AnimationPlayer;
import app.notify.FragmentNavigator;
import app.notify.NetworkHelper;
import app.notify.SearchHistory;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.viewmodel.ItemHistoryViewModel;
import interfaces.BackHandler;
import models.ProductItem;

import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;

/**
 * Acts as the swipe-to-refresh listener and as the BackHandler that MenuActivity is given in
 * updateMenuFragment and clearMenuFragment.
 */
public class BookmarkProductFragment extends Fragment implements
        SwipeRefreshLayout.OnRefreshListener, BackHandler {

    /**
     * Replaced in onConfigurationChanged, where the layout is inflated again into the existing
     * root view.
     */
    private View rootView;
    private RecyclerView productList;
    /**
     * Holds either a two-column GridLayoutManager or a LinearLayoutManager. GridLayoutManager
     * extends LinearLayoutManager, so the scroll listener can call findFirstVisibleItemPosition in
     * both cases.
     */
    private LinearLayoutManager layoutManager;
    /**
     * A new instance is built on every setupAdapter call and replaces the one bound to
     * productList.
     */
    private BookmarkProductAdapter productAdapter;
    /**
     * Rebuilt on every loadProducts call and then handed to the view model.
     */
    private ArrayList<ProductItem> products;
    private LocalStore database;

    private SwipeRefreshLayout swipeRefresh;
    /**
     * Notified with true after the adapter reports a true result and the list is reloaded; it may
     * stay null.
     */
    public RefreshListener refreshListener;

    /**
     * Replaced on every click by the SearchClickListener classes and used as the arguments of the
     * SearchFragment they open.
     */
    Bundle searchArgs;

    private ShimmerFrameLayout shimmerLayout;
    private LinearLayout emptyLayout;

    /**
     * viewType holds list, grid or slide, as chosen in the show-type dialog; in landscape,
     * setupAdapter is given "landscape" instead.
     */
    private String shopName, viewType;

    /**
     * Used by the show-type dialog and by the search callbacks to hide the soft keyboard.
     */
    SearchHistory keyboardHelper;
    private UserPrefs pictureHelper;
    private FragmentNavigator navigatorHelper;
    private NetworkHelper sessionHelper;
    private AnimationPlayer animationPlayer;
    private PopupDialogs popupHelper;
    /**
     * Obtained once through ViewModelProvider(this). It holds the item list, the page set by
     * setPage and read by getPage, and the state queried by goBack, isRoot and restore.
     */
    private ItemHistoryViewModel viewModel;
    TextView searchTextView;
    private TextView titleTextView;
    private LinearLayout backButtonLayout, arrowOpenLayout;
    private RelativeLayout showTypeLayout, menuLayout;
    private ImageView showTypeImage, arrowImage,  filterMenuImage, backArrowImage, homeImage;
    private ConstraintLayout filterLayout;
    /**
     * First visible item position. It is updated when scrolling stops, reset to 0 by resetList,
     * and passed to viewModel.setPage before each rebind so the observer can scroll back to it.
     */
    private int scrollPosition = 0;
    private PopupWindow popupWindow;
    /**
     * Filter state that updateSearchUi shows and the search dialogs receive. The observer
     * overwrites searchText and the main-menu pair from the last delivered item, and the literal
     * "null" counts as empty wherever these strings are tested.
     */
    String categoryTitle, categoryId, searchText, mainMenuTitle, mainMenuId;
    private String lastSearchText;
    /**
     * Holds "back", "change_orientation" or "". The observer rebuilds the adapter after "back" and
     * scrolls to the saved page after "change_orientation", and updateSearchUi keeps the landscape
     * filter panel closed after "back".
     */
    private String lastAction = "";

    public BookmarkProductFragment(){}

    /**
     * When goBack returns true, only the activity's back handler is cleared. Otherwise the handler
     * is refreshed from isRoot, and lastAction becomes "back" before restore, so that when the
     * restored items arrive the observer rebuilds the adapter and the search UI.
     */
    private void handleBack() {
        if (viewModel.goBack()) {
            clearMenuFragment();
        } else {
            updateMenuFragment();
            // set lastAction
            lastAction = "back";
            // restore
            viewModel.restore();
        }
    }

    /**
     * The back handler is cleared before the fragment is removed, so the activity does not keep
     * pointing at a fragment that is leaving.
     */
    private void navigateHome() {
        clearMenuFragment();
        navigatorHelper.removeWithAnimation(BookmarkProductFragment.this);
    }

    /**
     * Called from onCreateView and again after every inflation in onConfigurationChanged, so each
     * view field is looked up afresh in the given root. The portrait and landscape layouts expose
     * different views, so the fields of the other orientation keep whatever they held before.
     */
    private void bindViews(int orientation, View view) {
        if (popupWindow != null) popupHelper.dismissPopup(popupWindow);

        // find views by id
        productList = view.findViewById(R.id.picture_list_rv);
        emptyLayout = view.findViewById(R.id.nothing_layout_kala);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        searchTextView = view.findViewById(R.id.kala_search_tv);

        // In both orientations the shimmer is shown and the list hidden until loadProducts or the
        // observer swaps them back.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //portrait
            showTypeLayout = view.findViewById(R.id.show_type_rl);
            showTypeImage = view.findViewById(R.id.show_type_iv);
            backButtonLayout = view.findViewById(R.id.actionbar_back_btn);
            titleTextView = view.findViewById(R.id.name_bar);
            menuLayout = getActivity().findViewById(R.id.relativeLayout_menu);
            //shimmer
            shimmerLayout = view.findViewById(R.id.shimmer_product);
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
            productList.setVisibility(View.GONE);
        } else {
            //landscape
            arrowImage = view.findViewById(R.id.arrow_open_iv);
            arrowOpenLayout = view.findViewById(R.id.arrow_open_ll);
            filterMenuImage = view.findViewById(R.id.filter_menu_iv);
            filterLayout = view.findViewById(R.id.filter_cl);
            backArrowImage = view.findViewById(R.id.back_arrow_iv);
            homeImage = view.findViewById(R.id.home_iv);
            menuLayout = getActivity().findViewById(R.id.relativeLayout_menu);
            //shimmer
            shimmerLayout = view.findViewById(R.id.shimmer_product);
            shimmerLayout.startShimmer();
            shimmerLayout.setVisibility(View.VISIBLE);
            productList.setVisibility(View.GONE);
        }

        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            //title
            titleTextView.setText(getResources().getString(R.string.bookmark_products));

            // set listener
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setRefreshing(false);

            productList.setHasFixedSize(true);

            //set type
            showTypeImage.setImageResource(R.drawable.ic_baseline_view_list_24);
            // updateSearchUi runs before lastAction is set below, so its "back" check sees the
            // previous action. It also refreshes the back handler through updateMenuFragment.
            updateSearchUi(orientation);
            // set lastAction
            lastAction = "change_orientation";
            // set adapter
            viewModel.setPage(scrollPosition);
            // The page and lastAction are set before the adapter is built, so when the view model
            // delivers the items, the observer scrolls to scrollPosition.
            setupAdapter(viewType);

            // products
            ArrayList<ProductItem> items = viewModel.getItems();
            // Items the view model already holds are delivered again instead of rereading the
            // database; only a null or empty list triggers loadProducts(true).
            if (items != null && items.size() > 0) {
                viewModel.replaceItems(items);
            } else {
                loadProducts(true);
            }

            // set search listener
            searchTextView.setOnClickListener(new SearchClickListener3(this, orientation));
            // show type listener
            showTypeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    animationPlayer.startAnimation(view, "click");
                    animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                        @Override
                        public void onFinished(boolean animationBorn) {
                            if (animationBorn) {
                                PopupDialogs popupDialogs = new PopupDialogs(getContext());
                                popupDialogs.showTypeDialog(viewType);

                                popupDialogs.setShowTypeListener(new PopupDialogs.ShowTypeListener() {
                                    @Override
                                    public void onChoose(String type) {
                                        // Any type other than "slide" or "grid" falls back to
                                        // "list". resetList then rebuilds the adapter with the new
                                        // viewType.
                                        switch (type) {
                                            case "slide":
                                                viewType = "slide";
                                                showTypeImage.setImageResource(R.drawable.ic_baseline_view_slide_24);
                                                break;
                                            case "grid":
                                                viewType = "grid";
                                                showTypeImage.setImageResource(R.drawable.ic_baseline_grid_view_24);
                                                break;
                                            default:
                                                viewType = "list";
                                                showTypeImage.setImageResource(R.drawable.ic_baseline_view_list_24);
                                                break;
                                        }

                                        keyboardHelper.hideKeyboard(getActivity());
                                        // reset list
                                        resetList();
                                    }
                                });
                            }
                        }
                    });
                }
            });
            // back button
            backButtonLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigateHome();
                }
            });
        } else {
            // back arrow
            backArrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    handleBack();
                }
            });

            // home button
            homeImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checks the menu item at index 1 and replaces nav_frame with a fresh
                    // instance, which starts again with empty filters and the list view type.
                    MenuActivity.navMenu.getItem(1).setChecked(true);
                    navigatorHelper.replace(new BookmarkProductFragment(), R.id.nav_frame);
                }
            });

            // set listener
            swipeRefresh.setOnRefreshListener(this);
            swipeRefresh.setRefreshing(false);

            productList.setHasFixedSize(true);

            updateSearchUi(orientation);
            // set lastAction
            lastAction = "change_orientation";
            // set adapter
            viewModel.setPage(scrollPosition);
            setupAdapter("landscape");

            // products
            ArrayList<ProductItem> items = viewModel.getItems();
            if (items != null && items.size() > 0) {
                viewModel.replaceItems(items);
            } else {
                loadProducts(true);
            }

            // set arrow
            if (filterLayout.getVisibility() == View.VISIBLE) {
                arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_right));
                filterLayout.setVisibility(View.GONE);
            } else {
                arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_left_black));
                filterLayout.setVisibility(View.VISIBLE);
            }
            // arrow open listener
            arrowOpenLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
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

            // set search listener
            filterMenuImage.setOnClickListener(new SearchClickListener(this, orientation));
            // set listener
            searchTextView.setOnClickListener(new SearchClickListener2(this, orientation));
        }
    }

    /**
     * Calls equals on searchText, mainMenuId and mainMenuTitle, so all three must be non-null
     * here. An empty or "null" searchText becomes "". If either main-menu field is empty or
     * "null", both are cleared, so the pair is set together or not at all. In portrait the search
     * text view stays visible even when empty; in landscape it is hidden.
     */
    final void updateSearchUi(int orientation) {
        updateMenuFragment();

        // searchText
        if (!searchText.equals("") && !searchText.equals("null")) {
            searchTextView.setText(searchText);
            searchTextView.setVisibility(View.VISIBLE);
        } else {
            searchText = "";
            searchTextView.setText("");
            if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                searchTextView.setVisibility(View.GONE);
            }
        }

        if (mainMenuId.equals("") || mainMenuId.equals("null") || mainMenuTitle.equals("") || mainMenuTitle.equals("null")) {
            mainMenuId = "";
            mainMenuTitle = "";
        }

        // In landscape the arrow and filter panel appear only when there is a search text or a
        // complete main-menu pair. After a "back" action the panel stays closed while its arrow
        // remains available.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // set arrow
            if ((!searchText.equals("") && !searchText.equals("null")) ||
                    ((!mainMenuId.equals("") && !mainMenuId.equals("null")) && (!mainMenuTitle.equals("") && !mainMenuTitle.equals("null")))) {
                // set filterLayout
                if (lastAction.equals("back")) {
                    filterLayout.setVisibility(View.GONE);
                } else {
                    filterLayout.setVisibility(View.VISIBLE);
                }
                arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_left_black));
                arrowOpenLayout.setVisibility(View.VISIBLE);
            } else {
                arrowImage.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_keyboard_arrow_right));
                arrowOpenLayout.setVisibility(View.GONE);
                filterLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Starts the list over at position 0 and clears lastAction, so the next delivery neither
     * rebuilds the adapter nor scrolls. A fresh adapter is built for the current orientation, with
     * landscape overriding viewType. The reload uses showLoading true, which goes through
     * viewModel.updateItems.
     */
    final void resetList() {
        scrollPosition = 0;
        viewModel.setPage(scrollPosition);

        // shimmer
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);

        // set lastAction
        lastAction = "";
        // set adapter
        int orientation = getResources().getConfiguration().orientation;
        String curType = viewType;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            curType = "landscape";
        }

        setupAdapter(curType);
        // reset adapter
        productAdapter.clearProducts();
        // load products
        loadProducts(true);
    }

    //set adapter
    private void setupAdapter(String viewType) {
        // set adapter
        productAdapter = new BookmarkProductAdapter(getContext(), new ArrayList<>(), R.id.nav_frame,
                "KalaFragment", viewType, productList, this);
        // The adapter starts with an empty list and is bound to productList below, so items reach
        // it only through appendProducts in the observer. Both click callbacks do nothing.
        productAdapter.setItemListener(new BookmarkProductAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
            }

            @Override
            public void onItemLongClick(int position, View view) {
            }
        });
        productAdapter.setResultListener(new BookmarkProductAdapter.ResultListener() {
            @Override
            public void onResult(Boolean result) {
                // A true result reloads without the loading flag and then notifies
                // refreshListener, if one has been set through setRefreshListener.
                if (result) {
                    productAdapter.clearProducts();
                    loadProducts(false);
                    if (refreshListener != null) {
                        refreshListener.onDataChanged(true);
                    }
                }
            }
        });

        // set layout manager
        if (viewType.equals("grid") || viewType.equals("landscape")) {
            // "grid" and "landscape" both give two columns; "list", "slide" and any other value
            // give a single vertical column.
            layoutManager = new GridLayoutManager(getContext().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        } else {
            layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), RecyclerView.VERTICAL, false);
        }

        // set adapter
        productList.setLayoutManager(layoutManager);
        productList.setItemAnimator(new DefaultItemAnimator());
        productList.setAdapter(productAdapter);
        // save scroll position
        productList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // The position is recorded only when scrolling stops and the adapter has items, so
                // an empty list never overwrites the saved position.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && productAdapter.getItemCount() > 0) {
                    scrollPosition = layoutManager.findFirstVisibleItemPosition();
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * The defaults must be set before bindViews, because bindViews calls updateSearchUi and that
     * calls equals on these strings. The observer is registered first, so the items loaded during
     * binding are delivered once the view lifecycle becomes active.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_bookmark_product, container, false);

        //var
        keyboardHelper = new SearchHistory(getContext());
        pictureHelper = new UserPrefs(getContext());
        navigatorHelper = new FragmentNavigator(getContext());
        sessionHelper = new NetworkHelper(getContext());
        animationPlayer = new AnimationPlayer(getContext());
        database = new LocalStore(getContext());
        products = new ArrayList<>();
        searchText = "";
        categoryId = "";
        categoryTitle = "";
        mainMenuTitle = "";
        mainMenuId = "";
        lastSearchText = "";
        shopName = MenuActivity.shopId;
        viewType = "list";
        popupHelper = new PopupDialogs(getContext());
        Bundle mArgs = getArguments();

        // Only the "searchText" argument is read; any other key is ignored, and a missing key
        // leaves searchText as "".
        if (mArgs != null) {
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "searchText":
                        searchText = mArgs.getString(key);
                        break;
                }
            }
        }

        // init viewModel
        viewModel = new ViewModelProvider(this).get(ItemHistoryViewModel.class);
        // Each delivery hides the shimmer, copies the filter fields from the last item, and
        // appends the items to the current adapter. With a null or empty list, only the category
        // fields are reset, so the search text and main menu keep their values.
        viewModel.getLiveItems().observe(getViewLifecycleOwner(), new Observer<ArrayList<ProductItem>>() {
            @Override
            public void onChanged(ArrayList<ProductItem> items) {
                // shimmer
                shimmerLayout.stopShimmer();
                shimmerLayout.setVisibility(View.GONE);
                productList.setVisibility(View.VISIBLE);
                // update
                if (items != null && items.size() > 0) {
                    // last item
                    int lastIndex = items.size() - 1;
                    searchText = items.get(lastIndex).getSearchText();
                    categoryTitle = items.get(lastIndex).getCategoryTitle();
                    categoryId = items.get(lastIndex).getCategoryId();
                    mainMenuId = items.get(lastIndex).getMainMenuId();
                    mainMenuTitle = items.get(lastIndex).getMainMenuTitle();
                } else {
                    // reset
                    categoryTitle = "";
                    categoryId = "";
                }
                // set lastAction
                if (lastAction.equals("back")) {
                    // After a "back" action the adapter is rebuilt empty before the append below,
                    // so the restored items replace the ones shown instead of adding to them.
                    int orientation = getResources().getConfiguration().orientation;
                    // set adapter
                    if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        setupAdapter("landscape");
                    } else {
                        setupAdapter(viewType);
                    }
                    updateSearchUi(orientation);
                }
                // change orientation
                if (lastAction.equals("change_orientation")) {
                    // do nothing
                }
                // set items
                productAdapter.appendProducts(items);

                // The empty view is decided after the append, from the adapter's total item count.
                if (productAdapter.getItemCount() < 1) {
                    emptyLayout.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.GONE);
                }
                // scroll state
                if (lastAction.equals("change_orientation")) {
                    // The page is read back from the view model, where bindViews stored
                    // scrollPosition. The scroll is posted 100 ms later on a Handler for the
                    // current thread. lastAction stays "change_orientation", so later deliveries
                    // also scroll to this page until another action changes it.
                    int savedPosition = viewModel.getPage();
                    if (savedPosition >= 0) {
                        Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                // scroll to
                                productList.scrollToPosition(savedPosition);
                            }
                        }, 100);
                    }
                }
            }
        });

        // find views
        bindViews(getResources().getConfiguration().orientation, rootView);
        // set menuFragment
        updateMenuFragment();

        return rootView;
    }

    // clear menu listener
    public void clearMenuFragment() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
    }

    // update menu
    public void updateMenuFragment() {
        // At the view model's root the activity is given no back handler; otherwise back presses
        // are routed to this fragment and handled by handleBack.
        if (viewModel.isRoot()) {
            // clear listener
            ((MenuActivity) getActivity()).setBackPressHandler(null);
        } else {
            // set listener
            ((MenuActivity) getActivity()).setBackPressHandler(this);
        }
    }

    public void setRefreshListener(RefreshListener listener) {
        refreshListener = listener;
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    //refresh
    @Override
    public void onRefresh() {
        // shimmer
        shimmerLayout.startShimmer();
        shimmerLayout.setVisibility(View.VISIBLE);
        productList.setVisibility(View.GONE);

        // set adapter
        int orientation = getResources().getConfiguration().orientation;
        String curType = viewType;

        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            curType = "landscape";
        }

        // Unlike resetList, a refresh keeps scrollPosition and lastAction and also resets the
        // adapter animation. It reloads with showLoading false, so loadProducts calls
        // viewModel.replaceItems.
        setupAdapter(curType);
        // reset adapter
        productAdapter.clearProducts();
        productAdapter.resetAnimation();
        // load products
        loadProducts(false);
    }

    //get data
    public void loadProducts(Boolean showLoading) {
        // The shimmer and empty view are hidden at once; the observer decides the empty view again
        // when the items arrive.
        shimmerLayout.stopShimmer();
        shimmerLayout.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        emptyLayout.setVisibility(View.GONE);
        // The store returned by open() is the one used below. The close after the try/catch runs
        // on both the success and the exception path.
        database = database.open();

        try {
            Cursor c;
            // A non-empty search text other than "null" selects searchBookmarkProducts; otherwise
            // every bookmark is read.
            if (!(searchText.equals("")) && !searchText.equals("null")) {
                c = database.searchBookmarkProducts(searchText);
            } else {
                c = database.getBookmarkProducts();
            }
            products = new ArrayList<>();
            if (c.getCount() > 0) {
                // Rows are walked from last to first and appended in that order, so rows A, B, C
                // become the list C, B, A.
                c.moveToLast();
                products = new ArrayList<>();
                int count = 0;

                while (!c.isBeforeFirst()) {
                    // Columns are read by position, 0 to 19, so both LocalStore queries must
                    // return their columns in this order.
                    String iId = c.getString(0);
                    String iName = c.getString(1);
                    String iDes = c.getString(2);
                    String iPrice = c.getString(3);
                    String iTake = c.getString(4);
                    String iPicture1 = c.getString(5);
                    String iPicture2 = c.getString(6);
                    String iPicture3 = c.getString(7);
                    String iPicture4 = c.getString(8);
                    String iPicture5 = c.getString(9);
                    String iPicture6 = c.getString(10);
                    String iPicture7 = c.getString(11);
                    String iPicture8 = c.getString(12);
                    String iPicture9 = c.getString(13);
                    String iDes2 = c.getString(14);
                    String iDate = c.getString(15);
                    String colorId = c.getString(16);
                    String colorTitle = c.getString(17);
                    String colorCode = c.getString(18);
                    String size = c.getString(19);

                    ArrayList<String> temp_pic = new ArrayList<>();
                    // Only the first eight picture columns go into the gallery list, and empty
                    // strings are skipped; the ninth picture is passed to ProductItem on its own.
                    if (!iPicture1.equals("")) temp_pic.add(iPicture1);
                    if (!iPicture2.equals("")) temp_pic.add(iPicture2);
                    if (!iPicture3.equals("")) temp_pic.add(iPicture3);
                    if (!iPicture4.equals("")) temp_pic.add(iPicture4);
                    if (!iPicture5.equals("")) temp_pic.add(iPicture5);
                    if (!iPicture6.equals("")) temp_pic.add(iPicture6);
                    if (!iPicture7.equals("")) temp_pic.add(iPicture7);
                    if (!iPicture8.equals("")) temp_pic.add(iPicture8);

                    // The current searchText is passed into every ProductItem, and this is where
                    // the observer later reads it back from the last item.
                    ProductItem product = new ProductItem(iName, iDes, iPicture1, iPrice, iTake, colorCode, size, "",
                            colorId, colorTitle, "", "",
                            "", "", temp_pic, "", iPicture9,
                            searchText, "", "", "",
                            "", 0, 0);

                    products.add(count, product);
                    c.moveToPrevious();
                    count++;
                }

            }

            // If the query or row reading throws, the catch only stops the refresh indicator and
            // the view model is not updated.
            c.close();
            swipeRefresh.setRefreshing(false);
            // showLoading true sends the list through updateItems with false, and showLoading
            // false sends it through replaceItems.
            if (showLoading) {
                viewModel.updateItems(products, false);
            } else {
                viewModel.replaceItems(products);
            }

        } catch (Exception e) {
            swipeRefresh.setRefreshing(false);
        }

        database.close();
    }

    /**
     * Handles rotation in place: the fragment's root view is emptied and the layout is inflated
     * into it again. Because a root is given and attached, inflate returns that same root, so
     * rootView becomes the container. bindViews then rebinds every field for the new orientation,
     * while the view model, viewType, searchText and scrollPosition carry over.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);

        //refresh view
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        ViewGroup container = (ViewGroup) getView();
        // remove all view
        container.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.fragment_bookmark_product, container);

        // init view
        bindViews(getResources().getConfiguration().orientation, rootView);
    }

    /**
     * Implemented by whoever registers through setRefreshListener, and called only from the
     * adapter's result listener.
     */
    public interface RefreshListener {
        void onDataChanged(Boolean refresh);
    }
}
