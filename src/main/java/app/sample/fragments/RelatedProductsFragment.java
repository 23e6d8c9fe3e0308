/*
 * A bottom sheet listing related products for the item shown in a parent ProductDetailFragment,
 * loaded page by page with Volley POST requests. onCreateView reads the arguments, builds the list
 * and takes the parent's relatedModel as a cache; restoreProducts then either replays cached items
 * or requests the current page. fetchProducts parses each JSON reply into ProductItem objects,
 * which showProducts appends to the adapter before they are also appended to the cache. The scroll
 * listener's loadMore advances currentPage and fetches again, gated by reachedEnd and loading.
 * Tapping an item closes the sheet and hands the product to the parent.
 */
package app.sample.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.ProductAdapter2;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SslSocketFactoryProvider;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.viewmodel.ObjectListState;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import models.ProductItem;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.StringRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RelatedProductsFragment extends BottomSheetDialogFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout swipeRefresh;
    private Button retryButton;
    private View emptyView;
    private ArrayList<Object> products;
    private ProductAdapter2 adapter;
    private String storeId;
    private String productId;
    private String categoryId;
    private String loadFrom;
    private View connectionBlock;
    /**
     * Cleared after the first scroll to the parent's selected index, so later pages don't jump the
     * list back.
     */
    private Boolean scrollPending = true;

    /**
     * One-based page counter, sent as the pagenumber parameter.
     */
    private int currentPage = 1;
    private boolean reachedEnd = false;
    /**
     * Sent as itemcount with every request.
     */
    private int pageSize = 20;
    /**
     * Total page count from the reply's "page" field or from the cache; compared with currentPage
     * to decide whether more pages exist.
     */
    private int totalPages;
    /**
     * True from loadMore until showProducts runs; the scroll listener reads it through isLoading.
     */
    private boolean loading = false;

    private FragmentNavigator navigator;
    private String productListUrl;
    /**
     * Created on the first fetch and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    public RecyclerView recyclerView;
    /**
     * Belongs to the parent fragment, so items and page state gathered here remain after this
     * sheet closes and are replayed on the next open.
     */
    public ObjectListState productCache;

    public RelatedProductsFragment() {
        productListUrl = "https://app.shop.example/sample/getRelatedProductList.php";
    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(true);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Applies the custom enter and exit animation style to the sheet's window.
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialog) {
                // The cast holds because BottomSheetDialogFragment builds a BottomSheetDialog in
                // super.onCreateDialog.
                BottomSheetDialog d = (BottomSheetDialog) dialog;
                FrameLayout bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                if (bottomSheet != null) {
                    // Open the sheet expanded, 200px short of the screen height
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    ViewGroup.LayoutParams layoutParams= bottomSheet.getLayoutParams();
                    int windowHeight = getScreenHeight();
                    if (layoutParams != null) {
                        // For a 2000px screen the sheet becomes 1800px tall.
                        layoutParams.height = windowHeight - 200;
                    }
                    // Reassigning the params makes the new height take effect before the sheet is
                    // expanded.
                    bottomSheet.setLayoutParams(layoutParams);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                }
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.fragment_product_related, container, false);
        recyclerView = (RecyclerView) rootView.findViewById(R.id.related_list_rv);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        connectionBlock = rootView.findViewById(R.id.connection_block);
        retryButton = (Button) rootView.findViewById(R.id.try_again_btn);
        emptyView = rootView.findViewById(R.id.nothing_view);

        // The fragment can outlive its view, so list and paging state are reset each time the view
        // is built.
        products = new ArrayList<>();
        currentPage = 1;
        reachedEnd = false;

        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);

        // Arguments that are absent leave these as empty strings, which are posted unchanged.
        storeId = "";
        productId = "";
        categoryId = "";
        loadFrom = "";
        navigator = new FragmentNavigator(getContext());
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Unknown keys are ignored; each recognised key overwrites its default.
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "product_id":

                        productId = bundle.getString(key);
                        break;
                    case "product_store_id":

                        storeId = bundle.getString(key);
                        break;
                    case "product_category_id":

                        categoryId = bundle.getString(key);
                        break;
                    case "load_from":

                        loadFrom = bundle.getString(key);
                        break;
                }
            }
        }

        // The adapter must exist before restoreProducts, which fills it.
        setupRecyclerView();

        // The cast throws unless getParentFragment() returns a ProductDetailFragment. Its relatedModel outlives
        // this sheet.
        productCache = ((ProductDetailFragment) getParentFragment()).relatedModel;
        // Retries the page in currentPage, which after a failed loadMore is the page that failed.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestProducts();
            }
        });

        // Needs productCache assigned above, since it decides between replaying the cache and
        // fetching.
        restoreProducts();

        ((MenuActivity)getActivity()).setBackPressHandler(null);

        return rootView;
    }

    @Override
    public void onRefresh() {
        // Installs a new adapter and scroll listener, then requests currentPage into the emptied
        // list.
        setupRecyclerView();
        adapter.clearItems();
        requestProducts();
    }

    private void showProducts(ArrayList<Object> productArray) {

        // Beyond page 1 a loading row was added by the previous call, so it is removed before the
        // new items go in.
        if (currentPage != 1) adapter.hideLoading();
        adapter.addItems(productArray);
        // Pull-to-refresh stays off once results appear; fetchProducts turns it back on only for
        // page 1.
        swipeRefresh.setEnabled(false);
        swipeRefresh.setRefreshing(false);
        // With totalPages 3, page 2 leaves a loading row for the next loadMore, while page 3 sets
        // reachedEnd instead.
        if (currentPage < totalPages) {
            adapter.showLoading();
        }
        else {
            reachedEnd = true;
        }
        // Releasing the flag lets the scroll listener trigger the next page.
        loading = false;

        emptyView.setVisibility((adapter.getItemCount() > 0) ? View.GONE : View.VISIBLE);
        // Scroll once to the item selected in the parent fragment
        Fragment parent = getParentFragment();
        if (parent == null) return;
        int selectedIndex = ((ProductDetailFragment) parent).selectedIndex;
        // With selectedIndex 25 and 20 items per page, the first page doesn't scroll; the scroll
        // happens once page 2 brings the count to 40.
        if (adapter.getItemCount() > selectedIndex && scrollPending) {
            recyclerView.scrollToPosition(selectedIndex);
            scrollPending = false;
        }
    }

    private int getScreenHeight() {
        DisplayMetrics displaymetrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        return displaymetrics.heightPixels;
    }

    private void restoreProducts() {
        // Cached items are replayed in one batch. showProducts runs while currentPage is still 1,
        // so it may add a loading row; once currentPage is read from the cache, a finished set has
        // that row removed. Example: cached page 3 of 3 first shows a loading row, then 3 >= 3
        // hides it and sets reachedEnd.
        if (productCache.getObjects().size() > 0) {
            ArrayList<Object> productArray = productCache.getObjects();
            adapter.clearItems();
            totalPages = productCache.getPageSize();
            showProducts(productArray);
            currentPage = productCache.getPageIndex();
            if (currentPage >= totalPages && !reachedEnd) {
                adapter.hideLoading();
                reachedEnd = true;
            }
        } else {
            requestProducts();
        }
    }

    private void setupRecyclerView() {

        // Starts empty; items arrive only through addItems in showProducts.
        adapter = new ProductAdapter2(getContext(), new ArrayList<Object>(), "ShopProductFragment");
        adapter.setClickListener(new ProductAdapter2.ProductClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                // The sheet is dismissed before the parent is told which product to open.
                dismiss();
                if (getParentFragment() != null) {
                    int orientation = requireContext().getResources().getConfiguration().orientation;

                    ((ProductDetailFragment) getParentFragment()).setPageSide("front");
                    ((ProductDetailFragment) getParentFragment()).setSelectedIndex(position);
                    ((ProductDetailFragment) getParentFragment()).openRelatedProduct(adapter.getProductLink(position), adapter.getProductKey(position));
                }
            }
            @Override
            public void onItemLongClick(int position, View v) {
            }
        });

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {

            @Override
            public boolean isLastPage() {
                // Once true, the listener stops asking for more pages.
                return reachedEnd;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadMore() {
                // Set before the request goes out so scroll events during the fetch report
                // isLoading as true.
                loading = true;
                // The page is advanced before the request, so after a failure currentPage still
                // points at the page that failed.
                currentPage += 1;
                requestProducts();
            }
        });
    }

    public void requestProducts() {
        // Always posts category "sub" with an empty search phrase; page number and size are sent
        // as strings.
        fetchProducts(productId, storeId, categoryId, "sub", "", String.valueOf(currentPage), String.valueOf(pageSize));
    }

    @Override
    public void onDestroy() {
        if (requestQueue != null) {
            // Stopping the queue halts queued requests; clearing the field makes the next
            // fetchProducts build a new queue.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // After the sheet's view is gone, the fragment in nav_frame, if it is a
        // ProductDetailFragment, has setMenuFragment called on it.
        Fragment f = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if (f instanceof ProductDetailFragment) {
            ((ProductDetailFragment)f).setMenuFragment();
        }
    }

    public void fetchProducts(final String product_id, final String store_id, final String category_id, final String category, final String search_phrase, String page_number, String item_count) {
        // Any earlier error block is hidden at the start of each attempt.
        connectionBlock.setVisibility(View.GONE);

        // Only the first page shows the pull-to-refresh spinner; later pages rely on the adapter's
        // loading row.
        if (page_number.equals("1")) {
            swipeRefresh.setEnabled(true);
            swipeRefresh.setRefreshing(true);
        }
        // Volley delivers both listeners on the main thread, so they may touch views directly.
        Request<String> request = new StringRequest(Request.Method.POST, productListUrl, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A missing or non-numeric "success" throws JSONException and ends in the
                    // catch block, which shows the connection block.
                    boolean success = jObj.getInt("success") == 1;
                    if (success) {

                        // "page" carries the total number of pages, not the page just returned.
                        String total_pages = jObj.getString("page");
                        totalPages = Integer.parseInt(total_pages);

                        // A fresh list per reply, so products holds only this page's items.
                        products = new ArrayList<>();

                        JSONArray reserves = jObj.getJSONArray("reserves");
                        for (int idx = 0; idx < reserves.length(); idx++) {
                            JSONObject oneRow = reserves.getJSONObject(idx);
                            // Every field is read with getString, so one row without a field
                            // throws and rejects the whole page.
                            String id = oneRow.getString("m_id");
                            String product_copy_id = oneRow.getString("m_product_copy_id");
                            String title = oneRow.getString("m_title");
                            String available = oneRow.getString("m_available");
                            String has_video = oneRow.getString("m_has_video");
                            String pic_url = oneRow.getString("m_pic_url");
                            String pic_url1 = oneRow.getString("m_pic_url1");
                            String pic_url2 = oneRow.getString("m_pic_url2");
                            String pic_url3 = oneRow.getString("m_pic_url3");
                            String pic_url4 = oneRow.getString("m_pic_url4");
                            String pic_url5 = oneRow.getString("m_pic_url5");
                            String pic_url6 = oneRow.getString("m_pic_url6");
                            String pic_url7 = oneRow.getString("m_pic_url7");
                            // The first picture becomes the thumbnail even when it is empty.
                            String picImg = pic_url;

                            // Empty URLs are skipped while order is kept: if only pic_url and
                            // pic_url3 are set, the list is those two.
                            ArrayList<String> fileArray = new ArrayList<>();
                            if (!pic_url.equals("")) fileArray.add(pic_url);
                            if (!pic_url1.equals("")) fileArray.add(pic_url1);
                            if (!pic_url2.equals("")) fileArray.add(pic_url2);
                            if (!pic_url3.equals("")) fileArray.add(pic_url3);
                            if (!pic_url4.equals("")) fileArray.add(pic_url4);
                            if (!pic_url5.equals("")) fileArray.add(pic_url5);
                            if (!pic_url6.equals("")) fileArray.add(pic_url6);
                            if (!pic_url7.equals("")) fileArray.add(pic_url7);

                            String num_copies = "";

                            ProductItem one_item = new ProductItem(id, product_copy_id, picImg, title, "", "", "", "", num_copies, "", "", "", "", "", fileArray, "", has_video);
                            products.add(one_item);
                        }
                        showProducts(products);

                        // The cached list is reused and extended, so each page's items follow the
                        // earlier pages before the page state is recorded.
                        ArrayList<Object> obj = new ArrayList<>();
                        if (productCache.getObjects() != null) obj = productCache.getObjects();
                        obj.addAll(products);
                        productCache.setObjects(obj);
                        productCache.setPage(currentPage, totalPages);

                    } else {
                        // Every failure reply stops the spinner and shows the connection block,
                        // whatever error_message says.
                        swipeRefresh.setRefreshing(false);
                        String error_code = jObj.getString("error_message");
                        View cv;
                        switch (error_code) {
                            case "failed":
                                cv = connectionBlock;
                                break;
                            default:
                                cv = connectionBlock;
                                break;
                        }
                        cv.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                   // Malformed JSON gets the same treatment as a failure reply.
                   swipeRefresh.setRefreshing(false);
                    connectionBlock.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network errors and timeouts also leave the connection block visible for the
                // retry button.
                swipeRefresh.setRefreshing(false);
                connectionBlock.setVisibility(View.VISIBLE);
            }
        }) {

            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("category_id", category_id);
                map.put("category", category);
                map.put("pagenumber", page_number);
                map.put("itemcount", item_count);
                map.put("search_text", search_phrase);
                map.put("store_id", store_id);
                map.put("product_id", product_id);
                return map;
            }

        };
        // Each attempt waits 20 seconds and one retry is allowed; with a backoff multiplier of 1.0
        // the retry also waits 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // Created once and reused for later pages; its HTTP stack uses the socket factory from
        // SslSocketFactoryProvider.
        if (requestQueue == null) {
            SslSocketFactoryProvider httpsStack = new SslSocketFactoryProvider(getContext());
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, httpsStack.getSocketFactory()));
        }
        requestQueue.add(request);
    }
}
