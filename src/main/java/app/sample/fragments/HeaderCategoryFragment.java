/*
 * Shows a paged vertical list of header categories for the parent sheet's menuTag and reports a
 * tapped row back to that sheet. onCreateView wires the views, resets the paging fields and asks
 * for page 1 through loadNextPage, which reads menuTag from the parent and calls fetchMenus. Each
 * successful response appends its rows to the adapter. It then uses the server's page count to
 * decide whether to show a loading footer or mark the list finished. The scroll listener reads
 * isLastPage and isLoading and, when more rows are wanted, advances pageNumber before the next
 * fetch.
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

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import app.adapters.CategoryLoadingAdapter;
import app.sample.R;
import models.Category;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.SslSocketFactoryProvider;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Pages through header-level categories for the parent CategoryContainerFragment's menuTag, pageSize rows
 * per request. A tap reports the row to the sheet's selection listener with kind "header".
 */
public class HeaderCategoryFragment extends Fragment
{
    /**
     * Filled from the adapter once a tapped row's click animation has finished; onCreateView
     * resets both to empty strings.
     */
    private String headerId, headerTitle;
    /**
     * Holds just the rows of the latest page; fetchMenus replaces it on each successful response
     * before handing it to the adapter.
     */
    private ArrayList<Category> menuItems;
    /**
     * POST endpoint that receives the store_id, pagenumber and itemcount form fields built in
     * fetchMenus.
     */
    private String menuUrl = "https://backend.example/sample/getProductMenuHeaderConfirm.php";
    /**
     * Created lazily by fetchMenus, then stopped and cleared in onDestroy.
     */
    private RequestQueue requestQueue;

    private RecyclerView categoryList;
    private LinearLayout emptyLayout;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Made visible when a request fails or its body is not valid JSON, and hidden again at the
     * start of each fetch.
     */
    private View connectionBlock;
    private Button retryButton;
    private CategoryLoadingAdapter categoryAdapter;

    /**
     * 1-based page to request next; loadMore raises it before fetching, while the retry button
     * refetches the value it already holds.
     */
    private int pageNumber = 1;
    /**
     * Set when a response's page reaches totalPages; the scroll listener reads it through
     * isLastPage().
     */
    private boolean isLastPage = false;
    /**
     * Page count taken from the "page" field of every successful response, so the latest response
     * decides when paging stops.
     */
    private int totalPages;
    /**
     * Rows asked for per request, sent as itemcount.
     */
    private int pageSize = 20;
    /**
     * True from loadMore until a successful page is handled; the scroll listener reads it through
     * isLoading().
     */
    private boolean isLoading = false;


    /**
     * Builds the adapter, its tap handling, the layout manager and the load-more listener; it must
     * run before the first fetch so the response has an adapter to fill.
     */
    private void setupList()
    {
        categoryAdapter = new CategoryLoadingAdapter(getContext(), new ArrayList<>());
        categoryAdapter.setClickListener(new CategoryLoadingAdapter.LoadingClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                // The selection is reported only after the click animation reports it finished; a
                // false result drops the tap.
                AnimationPlayer animationPlayer = new AnimationPlayer(getContext());
                animationPlayer.startAnimation(view,"click");
                animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean isFinished) {
                        if (isFinished)
                        {
                            // position is the one captured at tap time, read only after the
                            // animation ends.
                            headerId = categoryAdapter.getCategoryId(position);
                            headerTitle = categoryAdapter.getCategoryTitle(position);
                            // The result of getParentFragment() must be a CategoryContainerFragment, or this cast throws
                            // ClassCastException.
                            CategoryContainerFragment tabsSheet = (CategoryContainerFragment) getParentFragment();
                            tabsSheet.selectionListener.onSelection(headerId,headerTitle,"header");
                        }
                    }
                });
            }

            @Override
            public void onItemLongClick(int position, View view) {

            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        categoryList.setLayoutManager(linearLayoutManager);
        categoryList.setItemAnimator(new DefaultItemAnimator());
        categoryList.setAdapter(categoryAdapter);

        // The overrides hand this fragment's paging fields to CarouselLoadMoreListener, and
        // loadMore is where it triggers the next page.
        categoryList.addOnScrollListener(new CarouselLoadMoreListener(linearLayoutManager)
        {
            @Override
            public boolean isLastPage()
            {
                return isLastPage;
            }

            @Override
            public boolean isLoading()
            {
                return isLoading;
            }

            @Override
            protected void loadMore()
            {
                // isLoading is raised before the page number moves on, so the listener sees a load
                // in flight while the request runs.
                isLoading = true;
                pageNumber++;
                loadNextPage();
            }

        });

    }

    /**
     * Reads menuTag from the parent sheet on every call, then fetches the page in pageNumber with
     * pageSize rows; the parent must be a CategoryContainerFragment here too.
     */
    private void loadNextPage()
    {
        CategoryContainerFragment tabsSheet = (CategoryContainerFragment) getParentFragment();
        String menuId = tabsSheet.menuTag;
        fetchMenus(menuId,String.valueOf(pageNumber),String.valueOf(pageSize));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_view_category_level_header, container,false);

        swipeRefresh = v.findViewById(R.id.swipeRefresh);
        categoryList = v.findViewById(R.id.category_list_rv);
        emptyLayout = v.findViewById(R.id.nothing_layout_category);
        connectionBlock = v.findViewById(R.id.connection_block);
        retryButton = v.findViewById(R.id.try_again_btn);

        menuItems = new ArrayList<>();

        // A fragment instance can outlive its view, so the paging fields are reset for each new
        // view rather than relying on their initial values.
        pageNumber = 1;
        isLastPage = false;

        categoryList.setHasFixedSize(true);

        headerId = "";
        headerTitle = "";

        // Pull-to-refresh stays off; fetchMenus enables the layout only to show its spinner and
        // disables it again when the request ends.
        swipeRefresh.setEnabled(false);

        // setupList runs before the first fetch so the adapter exists when the response arrives.
        setupList();
        loadNextPage();

        // Retries the current pageNumber without changing it, e.g. a failed page 3 is requested as
        // page 3 again.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadNextPage();
            }
        });

        return v;
    }

    /**
     * tag_string_req carries the menu tag, sent as store_id. The string parameters shadow the
     * fields of the same names, so the code below writes HeaderCategoryFragment.this.pageNumber
     * when it means the field.
     */
    public void fetchMenus(final String tag_string_req, final String pageNumber,final String pageSize) {

        swipeRefresh.setEnabled(true);
        swipeRefresh.setRefreshing(true);
        connectionBlock.setVisibility(View.GONE);

        StringRequest strReq = new StringRequest(Request.Method.POST, menuUrl, new Response.Listener<String>()
        {
            @Override
            public void onResponse(String Response)
            {

                try {

                    JSONObject jObj = new JSONObject(Response);
                    // getInt throws JSONException when "success" is missing or not a number, which
                    // lands in the catch below and shows the connection block.
                    int success = jObj.getInt("success");

                    if (success == 1) {

                        String page = jObj.getString("page");
                        totalPages = Integer.parseInt(page);

                        connectionBlock.setVisibility(View.GONE);

                        menuItems = new ArrayList<>();
                        JSONArray menuArray = jObj.getJSONArray("menus");
                        for (int i=0; i< menuArray.length();i++)
                        {
                            JSONObject product = menuArray.getJSONObject(i);
                            String header_id = product.getString("m_header_id");
                            String header_title = product.getString("m_header_title");
                            String item_count = product.getString("m_item_count");

                            Category category = new Category(header_id, header_title,tag_string_req, "", "", item_count, "", "","","");
                            menuItems.add(category);
                        }

                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(false);

                        // From page 2 on, a loading footer left by the previous response is still
                        // in the adapter, so it is removed before the new rows are appended.
                        if (HeaderCategoryFragment.this.pageNumber != 1) {
                            categoryAdapter.hideLoading();
                        }
                        categoryAdapter.addCategories(menuItems);
                        swipeRefresh.setRefreshing(false);

                        // Example: with totalPages 3, pages 1 and 2 end with a loading footer, and
                        // page 3 sets isLastPage so scrolling asks for nothing more.
                        if (HeaderCategoryFragment.this.pageNumber < totalPages) {
                            categoryAdapter.showLoading();
                        } else {
                            isLastPage = true;
                        }

                        isLoading = false;

                        // Tests the adapter's total rather than this page's rows, so an empty
                        // later page does not bring back the empty layout once earlier rows exist.
                        if (categoryAdapter.getItemCount()<1)
                            emptyLayout.setVisibility(View.VISIBLE);
                        else
                            emptyLayout.setVisibility(View.GONE);


                    } else {

                        // A success value other than 1 just stops the spinner; the list, the empty
                        // layout and the connection block stay as they were.
                        swipeRefresh.setRefreshing(false);
                        swipeRefresh.setEnabled(false);

                    }
                } catch (JSONException e)
                {
                    // A body that cannot be parsed is shown the same way as a network error.
                    swipeRefresh.setRefreshing(false);
                    swipeRefresh.setEnabled(false);
                    connectionBlock.setVisibility(View.VISIBLE);

                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {

                swipeRefresh.setRefreshing(false);
                swipeRefresh.setEnabled(false);
                connectionBlock.setVisibility(View.VISIBLE);

            }
        }) {

            // Volley sends these as the form-encoded POST body.
            @Override
            protected Map<String, String> getParams()
            {
                Map<String, String> params = new HashMap<String, String>();
                params.put("store_id", tag_string_req);
                params.put("pagenumber", pageNumber);
                params.put("itemcount", pageSize);

                return params;
            }

        };

        // One retry with backoff multiplier 1.0: Volley adds the multiplied timeout for the retry,
        // so the attempts wait 20 s and then 40 s.
        int socketTimeout = 20000;//20 seconds
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        strReq.setRetryPolicy(policy);

        // The request queue is built on the first call and reused, using the socket factory from
        // SslSocketFactoryProvider.
        if (requestQueue == null) {
            SslSocketFactoryProvider sslFactory=new SslSocketFactoryProvider(getContext());
            // HurlStack gets no URL rewriter and uses the provider's socket factory for its HTTPS
            // connections.
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, sslFactory.getSocketFactory()));
        }
        requestQueue.add(strReq);
    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatch threads, and clearing the field means a later
        // fetchMenus would build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

}
