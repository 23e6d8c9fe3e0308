/*
 * Shows a paged, searchable grid of catalog covers, fetched from a server with Volley POST
 * requests and restored from a GroupState view model after recreation or rotation. onCreateView
 * and onConfigurationChanged both go through setupViews, which either re-adds cached items or
 * calls loadCatalogPage. requestCatalog parses each page into the adapter and writes items, page
 * number, total and query back to the view model. Scrolling to the end triggers the next page, a
 * tap on an item opens CatalogImageFragment, and back or close either clears the search or removes
 * the fragment. The fragment is the activity's back handler from creation until
 * disableMenuCallback clears it.
 */
package app.sample.fragments;

import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.CatalogAdapter;
import interfaces.BackHandler;
import app.models.CatalogItem;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.viewmodel.GroupState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatalogFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {
    private View rootView;
    private GroupState viewModel;
    private ArrayList<CatalogItem> catalogItems;
    private CatalogAdapter adapter;
    private RecyclerView catalogList;
    private SwipeRefreshLayout refreshLayout;
    private TextView searchView;
    private LinearLayout closeButton;
    private TextView titleText;
    private FragmentNavigator navigator;
    private View emptyView;
    private View connectionErrorView;
    private Button retryButton;
    private String searchQuery;
    private int totalPages; //Total number of pages
    private int currentPage = 1; //Number of current page
    /**
     * Set once the loaded page reaches totalPages, so the scroll listener stops asking for more
     * pages until a reset to page 1 clears it.
     */
    private boolean lastPageReached = false;
    /**
     * Sent as the "itemcount" parameter of every request.
     */
    private int pageSize = 20;
    /**
     * True while a next-page request is in flight, so a further scroll does not start a second
     * one; each successful response resets it.
     */
    private boolean loadingMore;
    private SearchHistory keyboardHelper;
    private String catalogUrl = "https://app.store.example/sample/getCatalogList.php";
    /**
     * Created on the first request and stopped and dropped in onDestroyView.
     */
    private com.android.volley.RequestQueue requestQueue;

    /**
     * An empty query means no search is active, so the fragment gives up back handling and removes
     * itself. Otherwise the search is cleared and the unfiltered list is reloaded from page 1 with
     * a fresh adapter.
     */
    private void toggleSearch() {
        if (searchQuery.equals("")) {
            disableMenuCallback();
            navigator.removeWithAnimation(CatalogFragment.this);
        } else {
            enableMenuCallback();
            setupRecyclerView();
            adapter.clear();
            adapter.resetAnimation();
            searchQuery = "";
            searchView.setText(searchQuery);
            currentPage = 1;
            lastPageReached = false;
            loadCatalogPage();
        }
    }

    /**
     * Binds the views and either restores state from the view model or starts a network load. It
     * runs on each inflation, including after rotation, so every listener and the back handler are
     * set again each time.
     */
    private void setupViews(int orientation, View rootView) {
        refreshLayout = rootView.findViewById(R.id.swipeRefresh);
        catalogList = rootView.findViewById(R.id.catalog_list_rv);
        emptyView = rootView.findViewById(R.id.nothing_view);
        connectionErrorView = rootView.findViewById(R.id.connection_block);
        retryButton = rootView.findViewById(R.id.try_again_btn);
        closeButton = rootView.findViewById(R.id.actionbar_close_btn);
        titleText = rootView.findViewById(R.id.name_bar);
        searchView = rootView.findViewById(R.id.search_tv);
        catalogList.setHasFixedSize(true);
        refreshLayout.setOnRefreshListener(this);
        titleText.setText(getContext().getResources().getString(R.string.catalog_pricelist));
        // The query shown and sent is the one last saved by requestCatalog. This replaces any
        // value onCreateView took from the arguments.
        searchQuery = viewModel.getTitle();
        searchView.setText(searchQuery);
        setupRecyclerView();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the grid snaps so one item settles in place after a fling.
            new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(catalogList);
        }
        catalogItems = viewModel.getSections();
        // Cached sections mean a page was loaded before, so the list is rebuilt without a network
        // call. getPageSize returns the page number saved by requestCatalog.
        if (catalogItems.size() > 0) {
            currentPage = viewModel.getPageSize();
            totalPages = viewModel.getTotal();
            adapter.resetAnimation();
            // While more pages remain, the last cached entry is left out and a fresh loading item
            // is appended below. For example, 21 cached entries on page 1 of 3 put 20 items back,
            // followed by a new loading item.
            adapter.addItems(currentPage < totalPages ? catalogItems.subList(0, catalogItems.size() - 1) : catalogItems);
            refreshLayout.setRefreshing(false);
            if (currentPage < totalPages) {
                adapter.addLoadingItem();
            } else lastPageReached = true;
            loadingMore = false;
            emptyView.setVisibility(adapter.getItemCount() < 1 ? View.VISIBLE : View.GONE);
        } else {
            loadCatalogPage();
        }
        // A tap opens the search dialog pre-filled with the current text. Its listener runs a new
        // search from page 1 in a fresh adapter.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String query = searchView.getText().toString().trim();
                SearchFragment searchFragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("search_text", query);
                searchFragment.setArguments(bundle);
                FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                // The tag check keeps a second dialog from opening while one is already shown.
                if (getParentFragmentManager().findFragmentByTag("searchFragment") == null)
                    searchFragment.show(transaction, "searchFragment");
                searchFragment.setSearchListener(new SearchFragment.OnSearchListener() {
                    @Override
                    public void onSearch(String query, Boolean hidePaidProviders) {
                        searchQuery = query;
                        searchView.setText(searchQuery);
                        keyboardHelper.hideKeyboard(getActivity());
                        currentPage = 1;
                        lastPageReached = false;
                        setupRecyclerView();
                        adapter.clear();
                        loadCatalogPage();
                        enableMenuCallback();
                    }
                });
            }
        });
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleSearch();
            }
        });
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadCatalogPage();
            }
        });
        // Restores the first visible position saved by the idle-scroll listener. The 100 ms delay
        // lets the list lay out the re-added items before scrolling.
        final int scrollPosition = viewModel.getPageIndex();
        if (scrollPosition > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    catalogList.scrollToPosition(scrollPosition);
                }
            }, 100);
        }
        enableMenuCallback();
    }

    /**
     * Builds a new, empty adapter and layout manager and attaches them. onRefresh, search and
     * toggleSearch call it to drop the old list before loading page 1.
     */
    private void setupRecyclerView() {
        adapter = new CatalogAdapter(getContext(), new ArrayList<CatalogItem>());
        adapter.setListener(new CatalogAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(final int position, View view) {
                AnimationPlayer animationPlayer = new AnimationPlayer(getContext());
                animationPlayer.startAnimation(view, "click");
                animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean isSuccess) {
                        if (isSuccess) {
                            Bundle bundle1 = new Bundle();
                            bundle1.putString("catalog_id", adapter.getCode(position));
                            bundle1.putString("catalog_title", adapter.getTitle(position));
                            Fragment catalogImageFragment = new app.sample.fragments.CatalogImageFragment();
                            catalogImageFragment.setArguments(bundle1);
                            navigator.replaceWithAnimation(catalogImageFragment, R.id.nav_frame);
                        }
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, View view) {
            }
        });
        final GridLayoutManager layoutManager;
        // Portrait uses two columns and landscape three, so rotation needs this method to run
        // again to change the span count.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            //Portrait
            layoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);
        } else { //Landscape
            layoutManager = new GridLayoutManager(getContext(), 3, GridLayoutManager.VERTICAL, false);
        }
        catalogList.setLayoutManager(layoutManager);
        catalogList.setItemAnimator(new DefaultItemAnimator());
        catalogList.setAdapter(adapter);
        catalogList.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return lastPageReached;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            // Advances the page counter before loading, so the request asks for the next page.
            // loadingMore blocks any overlapping call until the response arrives.
            @Override
            protected void loadMore() {
                loadingMore = true;
                currentPage += 1;
                loadCatalogPage();
            }
        });
        catalogList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // On the idle state, the position of the first visible item is saved for the
                // scroll restore in setupViews.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && adapter.getItemCount() > 0) { //Here i want to save the last seen item in first visibleElement
                    int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
                    viewModel.setPageIndex(firstVisibleItem);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    private void loadCatalogPage() {
        // Sends the current shop, query, page counter and page size. The caller must set
        // currentPage first, whether that is a reset to 1 or an increment.
        requestCatalog(MenuActivity.shopId, searchQuery, String.valueOf(currentPage), String.valueOf(pageSize));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_catalog, container, false);
        // Starts from page 1 with no query. The view model may still hold a previous state that
        // setupViews restores.
        catalogItems = new ArrayList<>();
        currentPage = 1;
        lastPageReached = false;
        navigator = new FragmentNavigator(getContext());
        keyboardHelper = new SearchHistory(getContext());
        searchQuery = "";
        // The view model is scoped to this fragment, so cached sections survive configuration
        // changes but not a new fragment instance.
        viewModel = new ViewModelProvider(this).get(GroupState.class);
        Bundle args = this.getArguments();
        if (args != null) {
            for (String key :
                    this.getArguments().keySet()) {
                switch (key) {
                    case "searchText":
                        searchQuery = args.getString(key);
                        break;
                }
            }
        }
        setupViews(getResources().getConfiguration().orientation, rootView);
        enableMenuCallback();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue cancels pending work, so no response reaches views that no longer
        // exist.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // Notify the fragment shown underneath
        Fragment fragment = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        // Gives the fragment left in nav_frame the chance to re-register its own menu and back
        // handling now that this one is gone.
        if (fragment instanceof PostsFragment) {
            ((PostsFragment) fragment).updateMenuListener();
        } else if (fragment instanceof CartFragment) {
            ((CartFragment) fragment).refreshMenu();
        } else if (fragment instanceof FairFragment) {
            ((FairFragment) fragment).registerWithActivity();
        }
    }

    /**
     * A null handler gives the activity back its default back behaviour.
     */
    public void disableMenuCallback() {
        MenuActivity menuActivity = (MenuActivity) getActivity();
        menuActivity.setBackPressHandler(null);
    }

    public void enableMenuCallback() {
        MenuActivity menuActivity = (MenuActivity) getActivity();
        menuActivity.setBackPressHandler(this);
    }

    @Override
    public void onBackPressed() {
        toggleSearch();
    }

    @Override
    public void onRefresh() {
        // A pull to refresh discards the list and reloads page 1 with the current query.
        currentPage = 1;
        lastPageReached = false;
        setupRecyclerView();
        adapter.clear();
        adapter.resetAnimation();
        loadCatalogPage();
    }

    /**
     * Loads one page and appends it to the adapter. Only page "1" shows the refresh spinner; later
     * pages rely on the adapter's loading item.
     */
    public void requestCatalog(final String storeId, final String searchText, final String pagenumber, final String itemcount) {
        connectionErrorView.setVisibility(View.GONE);
        emptyView.setVisibility(View.GONE);
        if (pagenumber.equals("1")) {
            refreshLayout.setRefreshing(true);
        }
        com.android.volley.toolbox.StringRequest postRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, catalogUrl,
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any value other than 1 only stops the spinner, with no error or
                            // empty view shown.
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                String page = jsonObject.getString("page");
                                // The "page" field is taken as the total number of pages and is
                                // compared with currentPage below.
                                totalPages = Integer.parseInt(page);
                                connectionErrorView.setVisibility(View.GONE);
                                catalogItems = new ArrayList<>();
                                JSONArray pdfListArr = jsonObject.getJSONArray("pdf");
                                for (int i = 0; i < pdfListArr.length(); i++) {
                                    JSONObject pdfObject = pdfListArr.getJSONObject(i);
                                    String id = pdfObject.getString("m_catalog_id");
                                    String title = pdfObject.getString("m_catalog_title");
                                    String coverUrl = pdfObject.getString("m_catalog_cover_pic_url");
                                    CatalogItem catalogItem = new CatalogItem(id, title, storeId, coverUrl);
                                    catalogItems.add(catalogItem);
                                }
                                refreshLayout.setRefreshing(false);
                                // Past the first page, the old loading row is removed before the
                                // new items go in, so the loading row always stays last.
                                if (currentPage != 1) adapter.removeLoadingItem();
                                adapter.addItems(catalogItems);
                                refreshLayout.setRefreshing(false);
                                if (currentPage < totalPages) {
                                    adapter.addLoadingItem();
                                } else lastPageReached = true;
                                loadingMore = false;
                                emptyView.setVisibility(adapter.getItemCount() < 1 ? View.VISIBLE : View.GONE);
                                // The saved state is what setupViews reads back after recreation,
                                // including the loading row if one was appended.
                                viewModel.setSections(adapter.getItems());
                                viewModel.setPageSize(Integer.parseInt(pagenumber));
                                viewModel.setTotal(totalPages);
                                viewModel.setTitle(searchText);
                            } else {
                                refreshLayout.setRefreshing(false);
                            }
                        } catch (JSONException e) {
                            // A malformed response is shown the same way as a network error, so
                            // the retry button can reload the same page.
                            refreshLayout.setRefreshing(false);
                            connectionErrorView.setVisibility(View.VISIBLE);
                        }
                    }
                }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                refreshLayout.setRefreshing(false);
                connectionErrorView.setVisibility(View.VISIBLE);
            }
        }
        ) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("store_id", storeId);
                params.put("search_text", searchText);
                params.put("pagenumber", pagenumber);
                params.put("itemcount", itemcount);
                return params;
            }
        };
        // 20 s timeout, one retry and a backoff multiplier of 1.0, so the retry waits the same 20
        // s.
        postRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, 1, 1.0F));
        if (requestQueue == null) {
            SslSocketFactoryProvider socketFactoryProvider = new SslSocketFactoryProvider(getContext());
            // The queue uses an HTTP stack built on the socket factory from
            // SslSocketFactoryProvider.
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getContext(), new com.android.volley.toolbox.HurlStack(null, socketFactoryProvider.getSocketFactory()));
        }
        requestQueue.add(postRequest);
    }

    /**
     * The layout is inflated again into the view returned by getView() after its old children are
     * removed, so the grid picks up the span count for the new orientation. Data comes back from
     * the view model.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        LayoutInflater lf = LayoutInflater.from(getActivity());
        ViewGroup mContainer = (ViewGroup) getView();
        mContainer.removeAllViewsInLayout();
        rootView = lf.inflate(R.layout.fragment_catalog, mContainer);
        // Views are rebuilt against the new container, and the view model supplies the items, so
        // no reload is needed if sections are cached.
        setupViews(getResources().getConfiguration().orientation, rootView);
    }
}
