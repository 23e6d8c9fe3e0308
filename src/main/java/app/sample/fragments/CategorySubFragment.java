/*
 * Shows one page of sub-categories at a time for the main category whose id is copied from the
 * parent CategoryContainerFragment. onCreateView reads the parent's fields, calls setupRecycler
 * and then requests page 1. Each page arrives as JSON from a POST to menuUrl, and fetchMenus
 * parses it and appends the rows to the adapter. The scroll listener's loadMore advances
 * pageNumber and requests the next page. The pageNumber, loading and loadingMore fields are shared
 * by the scroll listener and the response handler and control whether another page is requested.
 * The request queue is created on the first fetch and stopped in onDestroy.
 */
package app.sample.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.CategoryFooterAdapter;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.SslSocketFactoryProvider;
import app.sample.R;

import models.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lists the sub-categories for the selection held by the CategoryContainerFragment returned by getParentFragment(), one
 * page of pageSize rows at a time. A tapped row is reported back through that sheet's
 * selectionListener.
 */
public class CategorySubFragment extends Fragment {

    /**
     * Copied from the parent container in onCreateView; mainId is sent with every request, and
     * mainId and mainName are stored in each Category built from a response.
     */
    private String mainId, mainName, headerId, headerName;
    private RecyclerView categoryList;
    private LinearLayout emptyLayout;
    private View connectionBlock;
    private Button tryAgainButton;
    private SwipeRefreshLayout refreshLayout;
    /**
     * pageNumber is 1-based and loadMore increments it before each request; totalPages is parsed
     * from the response's "page" field; pageSize is sent as "itemcount".
     */
    private int pageNumber = 1, totalPages, pageSize = 20;
    /**
     * loading becomes true once a response leaves pageNumber at or past totalPages, and isLastPage
     * returns it; loadingMore is set by loadMore and cleared only by a successful response, and
     * isLoading returns it.
     */
    private boolean loading = false, loadingMore = false;
    private String menuUrl = "https://store.example/sample/getProductMenuSubConfirm.php";
    private ArrayList<Category> categories;
    private CategoryFooterAdapter adapter;
    /**
     * Created lazily by fetchMenus and set back to null in onDestroy, so each fragment has at most
     * one queue.
     */
    private com.android.volley.RequestQueue requestQueue;

    private void setupRecycler() {
        // The adapter starts empty and gets rows only through addCategories in the response
        // handler.
        adapter = new CategoryFooterAdapter(getContext(), new ArrayList<>());
        adapter.setClickListener(new CategoryFooterAdapter.FooterClickListener() {
            @Override
            public void onItemClick(int position, View v) {
                AnimationPlayer animationPlayer = new AnimationPlayer(getContext());
                animationPlayer.startAnimation(v, "click");
                animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean completed) {
                        // The id and title are read only after the click animation reports
                        // completion; if it reports false, no selection is sent to the parent.
                        if (completed) {
                            String catId = adapter.getCategoryId(position);
                            String catTitle = adapter.getCategoryTitle(position);
                            // getParentFragment() is cast to CategoryContainerFragment here and in onCreateView, so any
                            // other type throws ClassCastException.
                            CategoryContainerFragment categoryTabsSheet = (CategoryContainerFragment) getParentFragment();
                            categoryTabsSheet.selectionListener.onSelection(catId, catTitle,"select_sub");
                        }
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, View v) {

            }
        });
        // The same layout manager is passed to CarouselLoadMoreListener below, which gets the
        // scroll position from it.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(layoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setAdapter(adapter);

        // Pagination
        categoryList.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
            @Override
            protected void loadMore() {
                // loadingMore is set before the request so that isLoading reports true while the
                // page loads; for example, after page 1 this sets pageNumber to 2 and requests
                // page 2.
                loadingMore = true;
                pageNumber++;
                reloadMenus();
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            public boolean isLastPage() {
                // Returns the loading flag, which the response handler sets once no later page
                // remains.
                return loading;
            }
        });
    }

    private void reloadMenus() {
        // Both numbers go out as strings, e.g. page 2 with size 20 gives "2" and "20".
        fetchMenus(mainId, String.valueOf(pageNumber), String.valueOf(pageSize));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_view_category_level_sub, container, false);
        // Initializations
        categoryList = view.findViewById(R.id.category_list_rv);
        emptyLayout = view.findViewById(R.id.nothing_layout_category);
        connectionBlock = view.findViewById(R.id.connection_block);
        tryAgainButton = view.findViewById(R.id.try_again_btn);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        categories = new ArrayList<>();
        // Fragment fields outlive a destroyed view, so paging restarts at page 1 each time the
        // view is created.
        pageNumber = 1;
        loading = false;
        categoryList.setHasFixedSize(true);
        // The refresh layout stays disabled except while a request is running, so the user cannot
        // pull to refresh and it serves only as a spinner.
        refreshLayout.setEnabled(false);
        mainId = "";
        mainName = "";
        headerId = "";
        headerName = "";
        // mainId is what reloadMenus sends as "main_id".
        mainId = ((CategoryContainerFragment) getParentFragment()).mainId;
        mainName = ((CategoryContainerFragment) getParentFragment()).mainName;
        headerId = ((CategoryContainerFragment) getParentFragment()).headerId;
        headerName = ((CategoryContainerFragment) getParentFragment()).headerName;

        // The adapter must exist before the first request, because the response handler appends to
        // it.
        setupRecycler();
        reloadMenus();

        // Retrying requests the current pageNumber again, so a failed page 3 is requested again as
        // page 3.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                reloadMenus();
            }
        });
        return view;
    }

    public void fetchMenus(final String mainId, final String pageNumber, final String itemCount) {
        // The spinner can show only while the layout is enabled, so it is enabled first; the
        // connection block stays hidden unless this request fails.
        refreshLayout.setEnabled(true);
        refreshLayout.setRefreshing(true);
        connectionBlock.setVisibility(View.GONE);
        com.android.volley.Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, menuUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    // Any success value other than 1 only stops the spinner: no rows are added and
                    // the connection block stays hidden.
                    if (success == 1) {
                        String page = jsonObject.getString("page");
                        totalPages = Integer.parseInt(page);
                        connectionBlock.setVisibility(View.GONE);
                        // A new list is made for each response, so addCategories receives only
                        // this page's rows.
                        categories = new ArrayList<>();
                        // Convert String to json Array
                        JSONArray menuArray = jsonObject.getJSONArray("menus");
                        // looping through JSON array
                        for (int i = 0; i < menuArray.length(); i++) {
                            // Get items
                            JSONObject obj = menuArray.getJSONObject(i);
                            String m_sub_id = obj.getString("m_sub_id");
                            String m_sub_title = obj.getString("m_sub_title");
                            String m_item_count = obj.getString("m_item_count");
                            // Only the sub-category id, title and item count and the parent's
                            // mainId and mainName are filled; the other slots are empty strings.
                            Category category = new Category(m_sub_id, m_sub_title, "", mainId, mainName, m_item_count, "", "", "", "");
                            categories.add(i, category);
                        }
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(false);
                        // Pages after the first remove the loading footer shown by the previous
                        // response; for example, with 3 pages, page 2 hides the footer, appends
                        // rows and shows it again, and page 3 hides it and sets loading.
                        if (CategorySubFragment.this.pageNumber != 1) adapter.hideLoading();
                        adapter.addCategories(categories);
                        refreshLayout.setRefreshing(false);
                        // This compares the field pageNumber, not the string parameter of the same
                        // name.
                        if (CategorySubFragment.this.pageNumber < totalPages)
                            adapter.showLoading();
                        else loading = true;
                        loadingMore = false;
                        // The empty view follows adapter.getItemCount() rather than this page's list, so an
                        // empty later page leaves earlier rows in place.
                        if (adapter.getItemCount() < 1)
                            emptyLayout.setVisibility(View.VISIBLE);
                        else emptyLayout.setVisibility(View.GONE);
                    } else {
                        refreshLayout.setRefreshing(false);
                        refreshLayout.setEnabled(false);
                    }
                } catch (JSONException e) {
                    // Malformed JSON or a missing key stops the spinner and shows the connection
                    // block with its retry button; rows already shown stay in place.
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setEnabled(false);
                    connectionBlock.setVisibility(View.VISIBLE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Network failures and timeouts are handled the same way as unparseable responses.
                refreshLayout.setRefreshing(false);
                refreshLayout.setEnabled(false);
                connectionBlock.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map <String, String> getParams() {
                // The values are sent as the form-encoded POST body and are fixed when fetchMenus
                // is called.
                Map <String, String> params = new HashMap <>();
                params.put("main_id", mainId);
                params.put("pagenumber", pageNumber);
                params.put("itemcount", itemCount);
                return params;
            }
        };
        // 20000 ms timeout, one retry, and a backoff multiplier of 1.0, so the retry also waits 20
        // s.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000,
                1, 1.0F));

        if (requestQueue == null) {
            SslSocketFactoryProvider factoryProvider = new SslSocketFactoryProvider(getContext());
            // The HurlStack is given no URL rewriter and uses the socket factory from
            // SslSocketFactoryProvider for its connections.
            com.android.volley.toolbox.HurlStack stack = new com.android.volley.toolbox.HurlStack(null, factoryProvider.getSocketFactory());
            requestQueue = com.android.volley.toolbox.Volley
                    .newRequestQueue(getContext(), stack);
        }
        requestQueue.add(stringRequest);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (requestQueue != null) {
            // Stopping the queue ends its dispatchers, and clearing the field lets a later fetch
            // build a new queue.
            requestQueue.stop();
            requestQueue = null;
        }
    }
}
