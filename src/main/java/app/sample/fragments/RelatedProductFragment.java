/*
 * Shows products related to the product open in the parent ProductDetailFragment as a paged
 * two-column grid, with a horizontal sub-category filter strip and a search field above it.
 * onCreateView reads the ids, builds both adapters and starts the sub-category request. Only when
 * that request succeeds does reloadProductPage fetch product page 1, so the first grid load always
 * follows the strip load. Product pages come from loadProductPage, which turns the filter fields
 * into POST parameters, and a reply is dropped if the adapter was replaced while it was in flight.
 * Both requests share one Volley queue that lives until onDestroyView, and back presses first
 * clear an active search or sub-category before the fragment removes itself.
 */
package app.sample.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.CategoryAdapter;
import app.adapters.ProductAdapter2;
import app.cart.LocalStore;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.NetworkHelper;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;

import interfaces.BackHandler;
import models.CategoryItem;
import models.ProductItem;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own pull-to-refresh listener and, through BackHandler, as the back-press handler
 * that MenuActivity calls once attachToActivity has registered it.
 */
public class RelatedProductFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {
    /**
     * Paging state of the product grid. pageNumber is the page last requested, isLastPage stops
     * the load-more listener once pageNumber reaches the server's page count, and isLoading blocks
     * a second loadMore until the pending page arrives. Every filter change resets pageNumber to 1
     * and isLastPage to false.
     */
    private int pageNumber = 1;
    private boolean isLastPage = false;
    /**
     * Sent as itemcount, so each product request asks the server for pages of 20 rows.
     */
    private int pageSize = 20;
    private boolean isLoading = false;

    /**
     * Paging fields of the sub-category strip. pageNumber2 is only ever set to 1, so the strip's
     * response handler always takes the first-page path.
     */
    private int pageNumber2 = 1;
    private boolean isLastPage2 = false;
    private int pageSize2 = 20;
    private boolean isLoading2 = false;

    /**
     * Replaced, not reused, by each loadProductsList call. loadProducts compares the adapter it
     * captured against this field to drop replies meant for an older list.
     */
    private ProductAdapter2 adapter;
    private CategoryAdapter mCategoryAdapter;

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private RecyclerView hListView, hListView2;
    private LinearLayout nothingLayout;

    private ArrayList<CategoryItem> listCats;
    /**
     * Scratch list reused by loadProducts: it is cleared and refilled with the rows of one page
     * before they are handed to the adapter.
     */
    private List<Object> lists;
    private Button tryAgainButton;
    private ProgressDialog progressDialog;
    private View connection_block_n;
    private LocalStore dbHelper;
    private NetworkHelper requestHelper;
    private UserPrefs pageHelper;
    private FragmentNavigator fragmentNavigator;
    private GridLayoutManager mLayoutManager;
    private SearchHistory keyboardHelper;

    /**
     * Page count from the last successful product reply; compared with pageNumber to choose
     * between a loading footer and setting isLastPage.
     */
    private int no_pages;
    private int no_pages2;
    private TextView search_tv, category_tv;
    private String category;
    private String categoryTitle;
    private String searchText;
    /**
     * Holds "main" or "sub". loadProductPage sends category as category_id for "main" and subCatId
     * for "sub", and sends catType itself as the category parameter.
     */
    private String catType;
    private String subCatId;
    private String subCatTitle;
    private String storeId;
    private String storeName;
    private String sortType;
    private String productId;
    /**
     * Endpoint for related-product pages, used by loadProducts; url2 serves the sub-category list
     * used by loadCategories2.
     */
    private String mainUrl = "https://api.shop.example/sample/getRelatedProductList.php";
    private String url2 = "https://api.shop.example/sample/getSubCategoryFilterProducts.php";
    private RelativeLayout subCategoryFilterRl;
    /**
     * Created by the first request that finds it null and then shared by both request methods;
     * onDestroyView stops it and sets it back to null.
     */
    private RequestQueue requestQueue;

    /**
     * Back-press action. With no search text and no sub-category title, the fragment unregisters
     * and removes itself. Otherwise it clears the search and sub-category fields and rebuilds both
     * lists. The product grid is then refetched only after the strip request succeeds, through
     * reloadProductPage in loadCategories2.
     */
    private void proceed() {
        // onCreateView sets both fields to empty strings, so before any search or filter a back
        // press takes this branch.
        if (searchText.equals("") && subCatTitle.equals("")) {
            detachFromActivity();
        } else {
            attachToActivity();
            hListView2.setVisibility(View.GONE);
            subCatId = "";
            subCatTitle = "";
            searchText = "";
            search_tv.setText("");
            pageNumber = 1;
            isLastPage = false;
            // loadProductsList installs a new, empty adapter first, so the clearItems call after
            // it acts on the new adapter. The replacement alone is what makes a page reply still
            // in flight be discarded.
            loadProductsList();
            adapter.clearItems();
            //delete the category filter
            loadCategories("");
            hListView2.setVisibility(View.GONE);
            mCategoryAdapter.clear();
            // Fetches the sub-category strip; its success handler then reloads product page 1.
            loadProducts2();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_related_product_list, container, false);

        hListView = (RecyclerView) rootView.findViewById(R.id.picture_list_rv);
        nothingLayout = (LinearLayout) rootView.findViewById(R.id.nothing_layout_kala);
        connection_block_n = rootView.findViewById(R.id.connection_block);
        tryAgainButton = (Button) rootView.findViewById(R.id.try_again_btn);
        mSwipeRefreshLayout = rootView.findViewById(R.id.swipeRefresh);
        search_tv = (TextView) rootView.findViewById(R.id.search_tv);

        subCategoryFilterRl = (RelativeLayout) rootView.findViewById(R.id.category_filter_view_rl);
        category_tv = (TextView) rootView.findViewById(R.id.category_tv);

        hListView2 = (RecyclerView) rootView.findViewById(R.id.category_horizontal_list_rv);

        dbHelper = new LocalStore(getContext());
        progressDialog = new ProgressDialog(getContext());
        // The dialog cannot be dismissed by the user, so anything that shows it must also dismiss
        // it.
        progressDialog.setCancelable(false);

        pageHelper = new UserPrefs(getContext());
        fragmentNavigator = new FragmentNavigator(getContext());
        keyboardHelper = new SearchHistory(getContext());
        pageNumber = 1;
        isLastPage = false;
        // Pull-to-refresh calls onRefresh, which restarts the grid at page 1 without refetching
        // the strip.
        mSwipeRefreshLayout.setOnRefreshListener(RelatedProductFragment.this);
        hListView.setHasFixedSize(true);
        requestHelper = new NetworkHelper(getContext());

        // Fresh lists for each view creation, because onCreateView can run again on the same
        // fragment instance after onDestroyView.
        lists = new ArrayList<Object>();
        listCats = new ArrayList<>();
        //set category visibility
        hListView2.setVisibility(View.GONE);
        //reset category pagination attributes
        pageNumber2 = 1;
        isLastPage2 = false;
        //reset main category attributes
        category = "";
        categoryTitle = "";
        //reset filter attributes
        searchText = "";
        // The default filter is the main category with no sub-category and no search, so the first
        // product request sends category as category_id.
        catType = "main";
        subCatId = "";
        subCatTitle = "";
        // The default store comes from MenuActivity's static shopId; a store_id_saved argument
        // replaces it.
        storeId = MenuActivity.shopId;
        storeName = "";
        sortType = "0";
        productId = "";
        // Only the five listed keys are read from the arguments; any other key is ignored.
        Bundle intentBundle = getArguments();
        if (intentBundle != null) {
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "category_id":
                        category = intentBundle.getString(key);
                        break;
                    case "store_id_saved":
                        storeId = intentBundle.getString(key);
                        break;
                    case "store_name_saved":
                        storeName = intentBundle.getString(key);
                        break;
                    case "product_id":
                        productId = intentBundle.getString(key);
                        break;
                    case "category_title":
                        categoryTitle = intentBundle.getString(key);
                        break;
                }
            }
        }
        // These replace any category_id or product_id from the arguments. The result of getParentFragment() must
        // be a ProductDetailFragment, or the cast throws ClassCastException.
        category = ((ProductDetailFragment) getParentFragment()).middleCategoryId;
        productId = ((ProductDetailFragment) getParentFragment()).productId;
        // categoryTitle comes only from the category_title argument. When it is non-empty, the
        // category filter bar is shown with that title.
        category_tv.setText(categoryTitle);
        if (!categoryTitle.equals(""))
        {
            subCategoryFilterRl.setVisibility(View.VISIBLE);
        }else
        {
            subCategoryFilterRl.setVisibility(View.GONE);
        }

        search_tv.setText("");
        // Opens SearchFragment as a dialog seeded with the current text. The root view gives up
        // focus while the dialog is open and takes it back in onSearch. The tag lookup keeps a
        // second dialog from being shown while one with that tag exists.
        search_tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setFocusable(false);
                rootView.setFocusableInTouchMode(false);

                String keyWord = search_tv.getText().toString().trim();
                SearchFragment searchDialog = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("search_text", keyWord);
                searchDialog.setArguments(bundle);
                FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                if (((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag("searchFragment") == null) {
                    searchDialog.show(ft, "searchFragment");
                }

                searchDialog.setSearchListener(new SearchFragment.OnSearchListener() {
                    @Override
                    public void onSearch(String text, Boolean voicesearch) {
                        rootView.setFocusable(true);
                        rootView.setFocusableInTouchMode(true);
                        rootView.requestFocus();

                        // A new search resets the filter to the main category and drops any
                        // sub-category, then rebuilds both lists. clearItems runs on the old
                        // adapter before loadProductsList swaps in a new one, and product pages
                        // are fetched only after the strip request from loadProducts2 succeeds.
                        searchText = text;
                        search_tv.setText(searchText);
                        catType = "main";
                        subCatTitle = "";
                        subCatId = "";
                        keyboardHelper.hideKeyboard(getActivity());
                        attachToActivity();

                        //reset products list
                        pageNumber = 1;
                        isLastPage = false;
                        adapter.clearItems();
                        loadProductsList();
                        //delete the category filter
                        hListView2.setVisibility(View.GONE);
                        mCategoryAdapter.clear();
                        loadCategories("");
                        loadProducts2();
                    }
                });
            }
        });

        // Any downward scroll (dy > 0) registers this fragment again as MenuActivity's back
        // handler; upward or zero scrolls do nothing.
        hListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    attachToActivity();
                }
            }
        });

        // Startup order: a new product adapter, a new category adapter, then the strip request,
        // whose success loads product page 1. The back handler is registered last, and it is
        // registered even if the strip request later fails.
        loadProductsList();
        loadCategories("");
        loadProducts2();
        attachToActivity();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // Stopping the queue and clearing the field makes the first request after the view is
        // recreated build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        super.onDestroyView();
    }


    /**
     * Posts one page request with the given form fields and merges the reply into the current
     * adapter. Every argument is sent as a string, and pagenumber "1" marks a fresh load that
     * turns the refresh spinner on. Any failure, whether an HTTP error, a success value other than
     * 1 or JSON lacking an expected key, shows the connection block. Its retry button calls
     * loadProductPage, which rebuilds the request from the current fields rather than from these
     * arguments.
     */
    public void loadProducts(final String product_id, final String store_id, final String category_id, final String category, final String search_text, final String pagenumber, final String itemcount) {
        connection_block_n.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.GONE);
        // if a new search or list reload started, display loading indicator
        if ((pagenumber.equals("1"))) {
            mSwipeRefreshLayout.setRefreshing(true);
        }
        // Captures the adapter at send time; if loadProductsList has replaced it by the time the
        // reply arrives, onResponse returns at once. Example: a filter tap while page 3 is in
        // flight installs a new adapter and requests page 1, and the late page 3 rows never reach
        // the new grid.
        final ProductAdapter2 requestAdapter = adapter;
        StringRequest strRequest = new StringRequest(Request.Method.POST, mainUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (requestAdapter != adapter)
                            return;
                        try {
                            JSONObject responseobj = new JSONObject(response);
                            // getInt throws JSONException when success is missing or not numeric,
                            // which lands in the catch and shows the retry block. The int is
                            // turned into a string only for the comparison with "1".
                            String success = responseobj.getInt("success") + "";
                            if (success.equals("1")) {
                                // The reply's page field is the total number of pages, parsed into
                                // no_pages.
                                String max_page_number = responseobj.getString("page");
                                no_pages = Integer.parseInt(max_page_number);

                                connection_block_n.setVisibility(View.GONE);

                                lists.clear();
                                JSONArray items = responseobj.getJSONArray("reserves");
                                // Each element of reserves becomes one ProductItem. A missing key
                                // in any element throws JSONException and discards the whole page.
                                for (int c = 0; c < items.length(); c++) {
                                    JSONObject obj = items.getJSONObject(c);
                                    String id = obj.getString("m_id");
                                    String productCopyId = obj.getString("m_product_copy_id");
                                    String title = obj.getString("m_title");
                                    String available_count = obj.getString("m_available");
                                    String has_video = obj.getString("m_has_video");
                                    String pic_url = null, pic_url1 = null, pic_url2 = null, pic_url3 = null, pic_url4 = null, pic_url5 = null, pic_url6 = null, pic_url7 = null;
                                    pic_url = obj.getString("m_pic_url");
                                    pic_url1 = obj.getString("m_pic_url1");
                                    pic_url2 = obj.getString("m_pic_url2");
                                    pic_url3 = obj.getString("m_pic_url3");
                                    pic_url4 = obj.getString("m_pic_url4");
                                    pic_url5 = obj.getString("m_pic_url5");
                                    pic_url6 = obj.getString("m_pic_url6");
                                    pic_url7 = obj.getString("m_pic_url7");
                                    // Collects the non-empty URLs among the eight picture keys in
                                    // key order. For example, with only m_pic_url and m_pic_url3
                                    // set, the list has two entries. m_pic_url is also passed on
                                    // its own as the main picture, even when empty.
                                    ArrayList<String> ArrayListOfProductPicture = new ArrayList<>();
                                    if (!pic_url.equals("")) {
                                        ArrayListOfProductPicture.add(pic_url);
                                    }
                                    if (!pic_url1.equals("")) {
                                        ArrayListOfProductPicture.add(pic_url1);
                                    }
                                    if (!pic_url2.equals("")) {
                                        ArrayListOfProductPicture.add(pic_url2);
                                    }
                                    if (!pic_url3.equals("")) {
                                        ArrayListOfProductPicture.add(pic_url3);
                                    }
                                    if (!pic_url4.equals("")) {
                                        ArrayListOfProductPicture.add(pic_url4);
                                    }
                                    if (!pic_url5.equals("")) {
                                        ArrayListOfProductPicture.add(pic_url5);
                                    }
                                    if (!pic_url6.equals("")) {
                                        ArrayListOfProductPicture.add(pic_url6);
                                    }
                                    if (!pic_url7.equals("")) {
                                        ArrayListOfProductPicture.add(pic_url7);
                                    }
                                    // Only the id, copy id, main picture, title, picture list and
                                    // video flag come from the reply; the remaining text fields
                                    // are passed as empty strings.
                                    ProductItem row = new ProductItem(id, productCopyId, pic_url, title, "","",
                                            "","","","","","","","",ArrayListOfProductPicture,
                                            "",has_video);
                                    lists.add(row);

                                }

                                // Any page after the first removes the loading footer added for it
                                // by the previous page before appending its rows.
                                if (pageNumber != 1)
                                    adapter.hideLoading();
                                adapter.addItems(lists);

                                mSwipeRefreshLayout.setRefreshing(false);
                                // With no_pages 3, pages 1 and 2 add a footer for the next load
                                // and page 3 sets isLastPage, which stops the load-more listener.
                                // isLoading is cleared only here, on success.
                                if (pageNumber < no_pages) {
                                    adapter.showLoading();
                                } else {
                                    isLastPage = true;
                                }
                                isLoading = false;

                                //set visibility of nothing layout
                                if (adapter.getItemCount() < 1) {
                                    nothingLayout.setVisibility(View.VISIBLE);
                                } else {
                                    nothingLayout.setVisibility(View.GONE);
                                }
                            } else {
                                mSwipeRefreshLayout.setRefreshing(false);
                                // the error type is read, but every failure shows the retry block
                                responseobj.getString("error_message");
                                connection_block_n.setVisibility(View.VISIBLE);
                                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadProductPage();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            connection_block_n.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadProductPage();
                                }
                            });

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                connection_block_n.setVisibility(View.VISIBLE);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadProductPage();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("category_id", category_id);
                MyData.put("category", category);
                MyData.put("pagenumber", pagenumber);
                MyData.put("itemcount", itemcount);
                MyData.put("search_text", search_text);
                MyData.put("store_id", store_id);
                MyData.put("product_id", product_id);
                return MyData;
            }
        };
        // 20 s timeout and one retry. DefaultRetryPolicy grows the timeout by timeout ×
        // multiplier, so with a multiplier of 1 the retry waits up to 40 s.
        strRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        1,
                        1));

// Get a RequestQueue
        SslSocketFactoryProvider ssl = new SslSocketFactoryProvider(getContext());

        // The first call builds the fragment's queue on a HurlStack that uses the socket factory
        // from SslSocketFactoryProvider. Later calls reuse it.
        HurlStack networkStack = new HurlStack(null, ssl.getSocketFactory());
        // A new provider and HurlStack are built on every call, but they reach Volley only when
        // the queue does not exist yet.
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext(), networkStack);
        RequestQueue queue = requestQueue;
        queue.add(strRequest);
    }

    @Override
    public void onBackPressed() {
        // Called by MenuActivity for back presses while this fragment is the registered handler.
        proceed();
    }

    /**
     * Casts the host to MenuActivity, so hosting this fragment in any other activity throws
     * ClassCastException. A call made after the fragment has left its activity fails, because
     * getActivity() then returns null.
     */
    public void attachToActivity() {
        ((MenuActivity) getActivity()).setBackPressHandler(this);
    }

    /**
     * Unregisters before removal, so the activity no longer routes back presses to a fragment that
     * is being removed.
     */
    private void detachFromActivity() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
        fragmentNavigator.removeWithAnimation(this);
    }

    /**
     * Restarts only the product grid at page 1; the sub-category strip keeps its current items.
     * clearItems runs on the old adapter, which loadProductsList then replaces.
     */
    @Override
    public void onRefresh() {
        pageNumber = 1;
        isLastPage = false;
        adapter.clearItems();
        loadProductsList();
        loadProductPage();
    }

    /**
     * Example: catType "sub" with subCatId "7" sends category_id "7", category "sub", pagenumber
     * "1" and itemcount "20". catType "main" sends the parent's middleCategoryId as category_id,
     * and any other value sends it empty.
     */
    public void loadProductPage() {
        String idForRequest = "";
        if (catType.equals("sub")) {
            idForRequest = subCatId;
        } else if (catType.equals("main")) {
            idForRequest = category;
        }
        loadProducts(productId, storeId, idForRequest, catType, searchText, String.valueOf(pageNumber), String.valueOf(pageSize));
    }

    /**
     * Builds a fresh, empty product adapter and attaches it with a two-column vertical grid. The
     * load-more listener reads isLastPage and isLoading through the fragment, so the resets made
     * by callers apply to the new grid.
     */
    private void loadProductsList() {
        sortType = "0";
        adapter = new ProductAdapter2(getContext(), new ArrayList<Object>(),"ShopProductFragment");
        adapter.setClickListener(new ProductAdapter2.ProductClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The tapped row's copy id is the only argument the new ProductDetailFragment
                // receives, and that fragment replaces the content of nav_frame.
                String productCopyId = adapter.getProductKey(position);
                Bundle bundle = new Bundle();
                bundle.putString("view_product_copy_id", productCopyId);
                Fragment fragment = new ProductDetailFragment();
                fragment.setArguments(bundle);
                fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
            }

            @Override
            public void onItemLongClick(int position, View view) {

            }
        });
        mLayoutManager = new GridLayoutManager(getContext().getApplicationContext(), 2, LinearLayoutManager.VERTICAL, false);
        hListView.setLayoutManager(mLayoutManager);
        hListView.setItemAnimator(new DefaultItemAnimator());

        hListView.setAdapter(adapter);
        hListView.addOnScrollListener(new CarouselLoadMoreListener(mLayoutManager) {
            @Override
            public boolean isLastPage() {
                return RelatedProductFragment.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return RelatedProductFragment.this.isLoading;
            }

            @Override
            protected void loadMore() {
                // isLoading is set before pageNumber is incremented, so scroll events while the
                // next page is pending do not request it again.
                isLoading = true;
                pageNumber++;
                loadProductPage();
            }
        });
    }


    /**
     * Installs a new, empty CategoryAdapter; its items arrive later from loadCategories2. Every
     * caller in this class passes an empty selectedTitle.
     */
    private void loadCategories(String selectedTitle) {
        mCategoryAdapter = new CategoryAdapter(getContext(), new ArrayList<CategoryItem>(), selectedTitle);
        //recyclerView Item View Click
        mCategoryAdapter.setClickListener(new CategoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int pos, View v) {

            }

            @Override
            public void onItemLongClick(int pos, View v) {

            }
        });
        //set on parent item click for filter
        mCategoryAdapter.setSelectListener(new CategoryAdapter.CategorySelectListener() {
            @Override
            public void onCategorySelected(boolean Sub, boolean Main, String itemId, String itemTitle) {
                if (Sub) {
                    catType = "sub";
                    subCatId = itemId;
                    subCatTitle = itemTitle;
                } else {
                    if (!Main) {
                        return;
                    }
                    catType = "main";
                    subCatId = "";
                    subCatTitle = "";
                }
                reloadProductPage();
            }
        });

        LinearLayoutManager horizontalLayoutManagaer
                = new LinearLayoutManager(getContext().getApplicationContext(),
                LinearLayoutManager.HORIZONTAL, false);
        hListView2.setLayoutManager(horizontalLayoutManagaer);
        hListView2.setItemAnimator(new DefaultItemAnimator());
        hListView2.setAdapter(mCategoryAdapter);
    }

    /**
     * Shared restart of the grid: it hides the keyboard, resets paging, empties the old adapter,
     * installs a new one and requests page 1 for the current filter fields.
     */
    private void reloadProductPage() {
        keyboardHelper.hideKeyboard(getActivity());
        pageNumber = 1;
        isLastPage = false;
        adapter.clearItems();
        loadProductsList();
        loadProductPage();
    }

    //load sub-category filters
    private void loadProducts2() {
        // Reads the fields at call time, so a retry after a failure sends any search text or store
        // set in the meantime.
        loadCategories2(productId, storeId, category, searchText);
    }

    /**
     * Requests the sub-category list for the store, main category, search text and product, fills
     * the strip, and then restarts the product grid through reloadProductPage. The refresh spinner
     * is turned on unconditionally and, on success, stays on through the product request that
     * follows. Failures show the retry block, whose button reruns loadProducts2 with the current
     * fields.
     */
    public void loadCategories2(final String product_id, final String storeId, final String mainId,
                                final String search_text) {
        connection_block_n.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.GONE);
        // if a new search or list reload started, display loading indicator
        mSwipeRefreshLayout.setRefreshing(true);

        StringRequest strRequest = new StringRequest(Request.Method.POST, url2,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject responseobj = new JSONObject(response);
                            String success = responseobj.getInt("success") + "";
                            if (success.equals("1")) {
                                JSONArray items = responseobj.getJSONArray("menus");
                                // A new list for each reply; addAll appends it to the adapter
                                // created by the last loadCategories call, which callers replace
                                // before each fetch.
                                listCats = new ArrayList<>();

                                for (int c = 0; c < items.length(); c++) {
                                    JSONObject obj = items.getJSONObject(c);
                                    String id = obj.getString("m_sub_id");
                                    String title = obj.getString("m_sub_title");
                                    String parentId = obj.getString("m_main_id");
                                    String description = "";
                                    String avatar = "";

                                    CategoryItem cat = new CategoryItem(id, title, description, avatar, parentId);

                                    listCats.add(cat);
                                }
                                if (pageNumber2 != 1)
                                    mCategoryAdapter.removeLoading();
                                mCategoryAdapter.addAll(listCats);
                                // A loading footer is added only while pageNumber2 is below
                                // no_pages2; otherwise the strip is marked complete.
                                if (pageNumber2 < no_pages2) {
                                    mCategoryAdapter.addLoading();
                                } else {
                                    isLastPage2 = true;
                                }
                                isLoading2 = false;

                                // The strip is hidden when the adapter ends up with no items and
                                // shown otherwise.
                                if (mCategoryAdapter.getItemCount() < 1) {
                                    hListView2.setVisibility(View.GONE);
                                } else {
                                    hListView2.setVisibility(View.VISIBLE);
                                }
                                // Product loading starts here, after the strip is filled. A strip
                                // failure leaves the grid without its first request until a retry
                                // of loadProducts2 succeeds.
                                reloadProductPage();
                            } else {
                                mSwipeRefreshLayout.setRefreshing(false);
                                connection_block_n.setVisibility(View.VISIBLE);
                                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadProducts2();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            mSwipeRefreshLayout.setRefreshing(false);
                            connection_block_n.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadProducts2();

                                }
                            });

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mSwipeRefreshLayout.setRefreshing(false);
                connection_block_n.setVisibility(View.VISIBLE);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadProducts2();

                    }
                });

            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                // The same four values sent on every strip request; there is no page number, so
                // each call fetches the whole list.
                Map<String, String> MyData = new HashMap<String, String>();
                MyData.put("store_id", storeId);
                MyData.put("main_id", mainId);
                MyData.put("search_text", search_text);
                MyData.put("product_id", product_id);

                return MyData;
            }
        };
        strRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20 * 1000,
                        1,
                        1));
// Get a RequestQueue
        SslSocketFactoryProvider ssl = new SslSocketFactoryProvider(getContext());

        HurlStack networkStack = new HurlStack(null, ssl.getSocketFactory());
        if (requestQueue == null)
            requestQueue = Volley.newRequestQueue(getContext(), networkStack);
        RequestQueue queue = requestQueue;
        queue.add(strRequest);
    }
}
