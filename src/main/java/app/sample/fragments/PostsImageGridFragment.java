/*
 * Shows a two-column grid of image posts that it fetches page by page from a server with Volley
 * POST requests. The posts can be filtered by a search text, which comes from the fragment
 * arguments or from a SearchFragment dialog. A new search, a pull-to-refresh or clearing the
 * search all go through resetPaging, which builds a fresh adapter and scroll listener, and then
 * through fetchPosts, which requests the current page for the current shop id. Scrolling raises
 * pageNumber and fetches the next page until the page count reported by the server is reached. The
 * scroll listener and the response handler share the loading and reachedLastPage flags.
 */
package app.sample.fragments;

import android.content.pm.ActivityInfo;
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
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.PostAdapter2;
import app.cart.LocalStore;
import interfaces.BackHandler;
import models.ImagePost;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;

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
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnRefreshListener for the swipe gesture and BackHandler so MenuActivity can forward
 * back presses once attachToMenu has registered this fragment.
 */
public class PostsImageGridFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener , BackHandler {

    private TextView nameBar;
    private LinearLayout closeButton;
    private TextView searchTextView;
    private SwipeRefreshLayout refreshLayout;
    private RecyclerView postList;
    private View connectionBlock, emptyLayout;
    private Button retryButton;
    private LocalStore postCache;
    private PostAdapter2 postAdapter;
    /**
     * Endpoint that receives the form parameters built in getParams.
     */
    private String imageListUrl = "https://app.example/sample/getPostImageList.php";
    /**
     * Scratch list reused by every reply: it is cleared, filled with one page of ImagePost
     * objects, then handed to the adapter's appendPosts.
     */
    private ArrayList<Object> posts;
    /**
     * Set when a reply shows pageNumber is not below the server's page count; the load-more
     * listener then stops asking for pages.
     */
    private boolean reachedLastPage = false;
    /**
     * pageNumber is the page fetchPosts asks for next, starting at 1; itemCount is the page size
     * sent as itemcount.
     */
    private int pageNumber = 1, itemCount = 20;
    /**
     * True from loadMore until a successful reply is handled, so scrolling does not request the
     * same page twice.
     */
    private boolean loading = false;
    private int startPage = 1;
    private boolean refreshing = false;
    private int selectedPosition;
    private UserPrefs dialogHelper;
    private FragmentNavigator navigator;
    private SearchHistory keyboardHelper;
    private AnimationPlayer animationPlayer;
    private ArrayList<Object> pendingItems;
    private String searchText;
    private int defaultItemCount = 20, totalPages;
    private boolean singleLoad = false;
    private RequestQueue requestQueue;

    /**
     * Replaced together with the adapter in setupRecyclerView; handleBack reads its first visible
     * position, so it must exist before any back press.
     */
    GridLayoutManager gridLayoutManager;

    /**
     * Locks the screen to portrait while the view exists, binds the views and resets paging state.
     * It then loads either the results for a "searchText" argument or the unfiltered first page.
     * Both paths create the adapter before fetchPosts, through resetPaging or setupRecyclerView.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        final View root = inflater.inflate(R.layout.fragment_posts_image_grid_list, container, false);

        nameBar = (TextView) root.findViewById(R.id.name_bar);
        closeButton = (LinearLayout) root.findViewById(R.id.actionbar_close_btn);

        searchTextView = (TextView) root.findViewById(R.id.search_tv);

        refreshLayout = (SwipeRefreshLayout) root.findViewById(R.id.swipeRefresh);

        postList = (RecyclerView) root.findViewById(R.id.post_list_rv);

        connectionBlock = root.findViewById(R.id.connection_block);
        emptyLayout = root.findViewById(R.id.nothing_layout);
        retryButton = (Button) root.findViewById(R.id.try_again_btn);

        postCache = new LocalStore(getContext());

        pageNumber = 1;
        reachedLastPage = false;
        startPage = 1;
        refreshing = false;
        postList.setHasFixedSize(true);

        refreshLayout.setOnRefreshListener(this);

        posts = new ArrayList<>();
        dialogHelper = new UserPrefs(getContext());
        navigator = new FragmentNavigator(getContext());
        keyboardHelper = new SearchHistory(getActivity());
        animationPlayer = new AnimationPlayer(getContext());
        searchText = "";
        searchTextView.setText("");
        pendingItems = new ArrayList<>();
        selectedPosition = 0;

        nameBar.setText(getContext().getResources().getString(R.string.posts));

        // Only the "searchText" argument is read; with no arguments searchText stays "".
        Bundle bundle = getArguments();
        if (bundle != null) {
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "searchText":
                        searchText = bundle.getString(key);
                        break;
                }
            }
        }
        // A non-empty argument loads results at once; resetPaging here also creates the adapter,
        // which is why the setupRecyclerView call below is skipped in this case.
        if (!searchText.equals("")){
            searchTextView.setText(searchText);
            keyboardHelper.hideKeyboard(getActivity());
            resetPaging();
            fetchPosts();
            attachToMenu();
        }

        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Focus is taken off the root while the dialog is open and given back in onSearch.
                root.setFocusable(false);
                root.setFocusableInTouchMode(false);

                String search_text = searchTextView.getText().toString().trim();

                SearchFragment dialog = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("search_text", search_text);
                dialog.setArguments(bundle);
                FragmentTransaction ft = ((FragmentActivity)getContext()).getSupportFragmentManager().beginTransaction();
                // The dialog is shown only when no fragment tagged "searchFragment" exists, so
                // repeated taps do not stack dialogs.
                if (((FragmentActivity)getContext()).getSupportFragmentManager().findFragmentByTag("searchFragment") == null) {
                    dialog.show(ft, "searchFragment");
                }

                dialog.setSearchListener(new SearchFragment.OnSearchListener() {
                    @Override
                    public void onSearch(String searchText, Boolean searchInAll) {

                        root.setFocusable(true);
                        root.setFocusableInTouchMode(true);
                        root.requestFocus();

                        // The callback parameter shadows the field, so the outer instance is named
                        // to store the new search.
                        PostsImageGridFragment.this.searchText = searchText;

                        searchTextView.setText(PostsImageGridFragment.this.searchText);

                        keyboardHelper.hideKeyboard(getActivity());
                        // resetPaging must run first: it replaces the adapter and returns to page
                        // 1 before fetchPosts sends the new searchText.
                        resetPaging();
                        fetchPosts();
                        attachToMenu();
                    }
                });
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current pageNumber, so after page 3 fails, page 3 is requested
                // again.
                fetchPosts();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBack();
            }
        });

        if (searchText.equals("")) {
            setupRecyclerView();
            fetchPosts();
        }

        // Registers this fragment as MenuActivity's back handler; on the search path this is the
        // second call.
        attachToMenu();

        return root;
    }

    /**
     * Restores free orientation and stops the queue; clearing the reference makes the next
     * requestPosts build a new queue.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);

        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }

    }

    /**
     * Whatever getActivity() returns must be a MenuActivity, or this cast throws ClassCastException.
     */
    public void attachToMenu() {

        ((MenuActivity)getActivity()).setBackPressHandler(this);

    }

    /**
     * MenuActivity calls this through BackHandler; it acts the same as the close button.
     */
    @Override
    public void onBackPressed() {

        handleBack();

    }

    /**
     * Pull-to-refresh restarts from page 1 with the current search text.
     */
    @Override
    public void onRefresh() {

        resetPaging();
        fetchPosts();

    }

    /**
     * Takes one step per press. With a search active it clears the search and reloads page 1.
     * Otherwise, if the first visible item is past position 0, it scrolls to the top. Otherwise it
     * unregisters itself and removes the fragment. For example, with no search and item 14 at the
     * top, the first press scrolls up and the second one closes.
     */
    private void handleBack() {

        int selectedIndex = gridLayoutManager.findFirstVisibleItemPosition();

        if (!searchText.equals("")) {

            searchText = "";

            searchTextView.setText(searchText);
            resetPaging();
            fetchPosts();

            // Re-registered so the next back press comes here again.
            attachToMenu();

        } else if (selectedIndex > 0) {

            attachToMenu();
            postList.scrollToPosition(0);

        } else {

            ((MenuActivity)getActivity()).setBackPressHandler(null);
            // The handler is unset before removal, so later back presses no longer reach this
            // fragment.
            navigator.removeWithAnimation(this);

        }
    }

    /**
     * Passes the page fields as strings; requestPosts captures their values at call time for the
     * request body.
     */
    private void fetchPosts() {

        requestPosts(MenuActivity.shopId,
                searchText,
                String.valueOf(pageNumber),
                String.valueOf(itemCount));

    }

    /**
     * Resets the paging flags and builds a fresh adapter, grid manager and scroll listener;
     * clearPosts then runs on that new adapter. Replacing postAdapter is also what makes replies
     * to older requests be ignored.
     */
    private void resetPaging() {

        pageNumber = 1;
        reachedLastPage = false;
        loading = false;

        setupRecyclerView();

        postAdapter.clearPosts();

    }

    /**
     * Sends one POST for a page and updates the grid from the reply. The spinner is shown only for
     * page "1"; later pages rely on the adapter's loading footer.
     */
    private void requestPosts(final String currentShopId,
                              final String searchText,
                              final String pageNumber,
                              final String itemCount){

        connectionBlock.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        if (pageNumber.equals("1"))
            refreshLayout.setRefreshing(true);

        // Captured so the listeners can compare it with the current postAdapter; after a reset, a
        // late reply for the old search is dropped instead of mixing into the new results.
        final PostAdapter2 requestAdapter = postAdapter;

        Request<String> postRequest = new StringRequest(Request.Method.POST, imageListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (requestAdapter != postAdapter) return;
                        try {
                            JSONObject json = new JSONObject(response);
                            // A success value other than 1 is handled like a network failure and
                            // shows the retry block.
                            if (json.getInt("success") == 1) {
                                String currentPage = json.getString("page");
                                // The "page" value is used as the page count. With 3, pages 1 and
                                // 2 show the loading footer, and page 3 sets reachedLastPage.
                                totalPages = Integer.parseInt(currentPage);
                                posts.clear();
                                JSONArray jsonArray = json.getJSONArray("posts");
                                for(int i = 0; i < jsonArray.length(); i++){
                                    // Each getString or getJSONArray throws JSONException when its
                                    // field is missing, which discards the whole page and shows
                                    // the retry block.
                                    JSONObject fairJson = jsonArray.getJSONObject(i);
                                    String m_post_id = fairJson.getString("m_post_id");
                                    String m_post_explain = fairJson.getString("m_post_explain");
                                    String m_post_type = fairJson.getString("m_post_type");
                                    String m_store_id = fairJson.getString("m_store_id");
                                    String m_store_name = fairJson.getString("m_store_name");
                                    String m_store_logo = fairJson.getString("m_store_logo");
                                    String m_post_date = fairJson.getString("m_post_date");
                                    // Not used, but the field must be present
                                    fairJson.getString("m_post_screenshot_url");
                                    String m_post_fair_id = fairJson.getString("m_post_fair_id");

                                    JSONArray images_arr = fairJson.getJSONArray("m_post_image_urls");
                                    ArrayList<String> m_post_image_urls = new ArrayList<>();
                                    for(int j = 0; j < images_arr.length(); j++){

                                        JSONObject image_json = images_arr.getJSONObject(j);
                                        String image_url = image_json.getString("m_post_url");
                                        m_post_image_urls.add(image_url);

                                    }

                                    // Four arguments are fixed values rather than reply fields:
                                    // three "" and one "1".
                                    ImagePost post = new ImagePost(m_post_id,
                                            m_post_explain,
                                            m_post_type,
                                            m_post_date,
                                            "",
                                            m_store_id,
                                            m_store_name,
                                            m_store_logo,
                                            m_post_image_urls,
                                            m_post_fair_id,
                                            "",
                                            "1",
                                            "");
                                    // The list was just cleared, so index i equals its size and
                                    // posts keep the reply's order.
                                    posts.add(i, post);
                                }

                                // For pages after the first, the footer shown by the previous
                                // reply is removed before the new items are appended.
                                if (PostsImageGridFragment.this.pageNumber != 1)
                                    postAdapter.hideLoading();

                                postAdapter.appendPosts(posts);

                                refreshLayout.setRefreshing(false);

                                if (PostsImageGridFragment.this.pageNumber < totalPages) {
                                    postAdapter.showLoading();
                                } else {

                                    reachedLastPage = true;

                                }

                                // Cleared only here, after a successful parse.
                                loading = false;

                                // Uses the adapter's total count, not this page's size, to decide
                                // whether to show the empty layout.
                                if (postAdapter.getItemCount() < 1) {

                                    emptyLayout.setVisibility(View.VISIBLE);

                                } else {

                                    emptyLayout.setVisibility(View.GONE);

                                    if (PostsImageGridFragment.this.pageNumber == 1) {

                                        // A Handler with no arguments uses the calling thread's
                                        // looper; Volley delivers replies on the main thread, so
                                        // this scrolls the first page up by one pixel on the UI
                                        // thread 50 ms later.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                postList.smoothScrollBy(0, -1);

                                            }
                                        }, 50);

                                    }

                                }

                            } else {

                                refreshLayout.setRefreshing(false);

                                connectionBlock.setVisibility(View.VISIBLE);

                            }

                        } catch (JSONException e) {

                            refreshLayout.setRefreshing(false);

                            connectionBlock.setVisibility(View.VISIBLE);

                        }

                    }
                },  new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                // Same stale-reply check as in onResponse.
                if (requestAdapter != postAdapter) return;

                refreshLayout.setRefreshing(false);

                connectionBlock.setVisibility(View.VISIBLE);

            }
        }){
            // Sent as a form-encoded body; fair_id is always empty, and the page values are the
            // strings passed into requestPosts.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pagenumber", pageNumber);
                params.put("itemcount", itemCount);
                params.put("store_id", currentShopId);
                params.put("search_text", searchText);
                params.put("fair_id", "");
                return params;
            }
        };

        // Timeout of 20 s with one retry; with multiplier 1.0 Volley doubles the timeout to 40 s
        // for the retry, so an unreachable server reaches the error listener after about 60 s.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(20000,
                1,
                1.0f));

        // One request queue is created on first use and kept until the view is destroyed. Its
        // HurlStack has no URL rewriter and uses the provider's socket factory.
        if (requestQueue == null) {
            SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getContext());
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(
                    null,
                    sslSocketFactoryProvider.getSocketFactory()));
        }
        requestQueue.add(postRequest);

    }

    /**
     * Builds an adapter bound to the current shop id and search text, a two-column vertical grid
     * and a load-more listener. This must run before anything touches postAdapter or
     * gridLayoutManager.
     */
    private void setupRecyclerView(){

        String currentShopId = MenuActivity.shopId;

        postAdapter = new PostAdapter2(getContext(), new ArrayList<>(),
                currentShopId,
                searchText);

        // Both item callbacks are empty, so taps and long presses do nothing here.
        postAdapter.setItemListener(new PostAdapter2.PostItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {



            }

            @Override
            public void onItemLongClick(int position, View view) {

            }
        });

        gridLayoutManager = new GridLayoutManager(getContext(), 2, GridLayoutManager.VERTICAL, false);

        postList.setLayoutManager(gridLayoutManager);
        postList.setItemAnimator(new DefaultItemAnimator());
        postList.setAdapter(postAdapter);

        // Reads reachedLastPage and loading from this fragment; when neither blocks it, loadMore
        // moves to the next page.
        postList.addOnScrollListener(new CarouselLoadMoreListener(gridLayoutManager) {

            @Override
            public boolean isLastPage() {
                return reachedLastPage;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadMore() {

                // Set before fetching so further scroll events do not request this page again
                // while it is in flight.
                loading = true;
                pageNumber = pageNumber + 1;

                fetchPosts();

            }
        });

    }

}
