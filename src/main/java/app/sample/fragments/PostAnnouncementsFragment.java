/*
 * Shows a store's announcement posts in a two-column grid, fetched page by page with form POSTs
 * and added as the user scrolls. onCreateView builds the views and adapter and then calls
 * loadPosts, which hands the page held in page to requestPosts. Its response handler parses each
 * post into a VideoPost or ImagePost, passes the batch to the adapter and uses the server's page
 * count to decide whether more pages remain. The fields page, lastPage and loadingMore are shared
 * by the scroll listener, the response handler and onRefresh, which resets them and rebuilds the
 * adapter before loading page 1 again. While its view exists the fragment is registered as the
 * activity's back-press handler.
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
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.PostGridAdapter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import interfaces.BackHandler;
import models.ImagePost;
import models.VideoPost;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostAnnouncementsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView postList;
    /**
     * connectionBlock is shown after a failed load and holds the try-again button; nothingLayout
     * is shown when a load succeeds but the adapter has no rows.
     */
    private View connectionBlock, nothingLayout;
    private Button tryAgainButton;
    private LinearLayout backButton;
    private TextView nameBar;

    private PostGridAdapter postAdapter;
    /**
     * Holds only the posts parsed from the latest response, because it is cleared before each
     * parse; the adapter keeps the accumulated list.
     */
    private ArrayList<Object> posts;
    private String postsUrl = "https://backend.example/sample/getPostAnnouncementsList.php";

    private UserPrefs readPostStore;
    private FragmentNavigator navigator;
    private SearchHistory keyboardHelper;
    /**
     * Announcement ids read from UserPrefs on each request, merged with the ids of the page just
     * received without duplicates, and written back.
     */
    private ArrayList<String> seenIds;

    /**
     * page is the page number sent to the server, starting at 1; lastPageNumber is the page count
     * the server reported in its last successful answer.
     */
    private int page = 1, lastPageNumber;
    /**
     * Once true, the scroll listener stops asking for further pages until a refresh sets it back
     * to false.
     */
    private boolean lastPage = false;
    private int pageSize = 20;
    /**
     * True from loadMore until a successful response, so the scroll listener does not request the
     * next page twice while one is in flight.
     */
    private boolean loadingMore = false;
    private RequestQueue requestQueue;

    /**
     * Shared by the back button and onBackPressed; after removal the activity's back handler is
     * cleared so later presses no longer reach this fragment.
     */
    private void leaveFragment() {
        navigator.removeWithAnimation(this);
        unregisterMenu();
    }

    private void loadPosts() {
        // The store id is read from MenuActivity's static field at call time, and the numbers are
        // sent as strings, e.g. page 3 with size 20 becomes "3" and "20".
        String shopId = MenuActivity.shopId;
        String pageNum = String.valueOf(page);
        String pageSizeStr = String.valueOf(pageSize);

        requestPosts(shopId, pageNum, pageSizeStr);
    }

    /**
     * Returns to page 1 and empties the current adapter; setupRecyclerView then puts a fresh
     * adapter and scroll listener on the list. The caller still has to call loadPosts.
     */
    private void refreshPosts() {
        page = 1;
        lastPage = false;
        postAdapter.clearItems();
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        postAdapter = new PostGridAdapter(getContext(), new ArrayList<>());
        // Both item callbacks are empty, so grid items get no tap or long-press action here.
        postAdapter.setListener(new PostGridAdapter.GridItemListener() {
            @Override public void onItemClick(int p, View v) { }

            @Override public void onItemLongClick(int p, View v) { }
        });

        GridLayoutManager gm = new GridLayoutManager(getContext(), 2, RecyclerView.VERTICAL, false);
        postList.setLayoutManager(gm);
        postList.setItemAnimator(new DefaultItemAnimator());
        postList.setAdapter(postAdapter);

        // loadMore sets loadingMore before advancing page, so the listener holds off while the
        // request runs and the response handler sees the new page number.
        postList.addOnScrollListener(new CarouselLoadMoreListener(gm) {
            @Override public boolean isLastPage() {
                return lastPage;
            }
            @Override public boolean isLoading() {
                return loadingMore;
            }
            @Override protected void loadMore() {
                loadingMore = true;
                page++;
                loadPosts();
            }
        });
    }

    /**
     * getActivity must be a MenuActivity here, or the cast throws.
     */
    public void unregisterMenu() {
        MenuActivity activity = (MenuActivity) getActivity();
        activity.setBackPressHandler(null);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks portrait while this screen is shown; onDestroyView sets the orientation back to
        // unspecified.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_posts_announcements, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        postList = view.findViewById(R.id.post_list_rv);
        connectionBlock = view.findViewById(R.id.connection_block);
        nothingLayout = view.findViewById(R.id.nothing_layout);
        tryAgainButton = view.findViewById(R.id.try_again_btn);
        backButton = view.findViewById(R.id.actionbar_back_btn);
        nameBar = view.findViewById(R.id.name_bar);

        nameBar.setText(getContext().getResources().getString(R.string.announcement));

        // Paging state is reset here as well, because the fragment's fields keep their values if
        // the view is created again for the same instance.
        page = 1;
        lastPage = false;
        postList.setHasFixedSize(true);
        swipeRefreshLayout.setOnRefreshListener(this);
        posts = new ArrayList<>();

        readPostStore = new UserPrefs(getContext());
        navigator = new FragmentNavigator(getContext());
        keyboardHelper = new SearchHistory(getActivity());

        // Asks again for the current page number, which after a failed load-more is the page that
        // failed.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                loadPosts();
            }
        });

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                leaveFragment();
            }
        });
        // The adapter must exist before loadPosts, since the response handler writes into
        // postAdapter.
        setupRecyclerView();
        loadPosts();
        registerMenu();

        return view;
    }

    public void requestPosts(final String shopId, final String pageNumber, final String pageItemCount) {
        seenIds = new ArrayList<>();
        // Ids are read fresh on every request, so those stored by earlier pages are kept and
        // extended.
        seenIds = readPostStore.getAnnouncementIds();

        connectionBlock.setVisibility(View.GONE);
        // Only the first page shows the pull-to-refresh spinner; later pages rely on the adapter's
        // loader row.
        if (pageNumber.equals("1")) swipeRefreshLayout.setRefreshing(true);

        StringRequest req = new StringRequest(
                Request.Method.POST, postsUrl,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.getInt("success") == 1) {
                                String pageS = responseObj.getString("page");
                                // The "page" field is the total page count, compared with the
                                // current page below.
                                lastPageNumber = Integer.parseInt(pageS);
                                // Cleared so that addItems receives only this response's posts and
                                // rows already shown are not added twice.
                                posts.clear();
                                JSONArray postsList = responseObj.getJSONArray("posts");
                                for (int i = 0; i < postsList.length(); i++) {
                                    JSONObject p = postsList.getJSONObject(i);
                                    String announcementId = p.getString("m_post_announcement_id");
                                    String postId = p.getString("m_post_id");
                                    String postExplain = p.getString("m_post_explain");
                                    String postType = p.getString("m_post_type");
                                    String storeId = p.getString("m_store_id");
                                    String postDate = p.getString("m_post_date");
                                    String screenshotUrl = p.getString("m_post_screenshot_url");
                                    String fairId = p.getString("m_post_fair_id");
                                    // A type of "video" builds a VideoPost from m_post_video_url;
                                    // any other type builds an ImagePost from the m_post_url of
                                    // each object in m_post_image_urls.
                                    if (postType.equals("video")) {
                                        String videoUrl = p.getString("m_post_video_url");
                                        VideoPost videoObj = new VideoPost(postId, postExplain, postType, postDate, "", storeId, "", "",
                                                videoUrl, 0, 0L, false, screenshotUrl,
                                                fairId, "", "1", "");
                                        posts.add(videoObj);
                                    } else {
                                        JSONArray imagesUrl = p.getJSONArray("m_post_image_urls");
                                        ArrayList<String> imageUrlList = new ArrayList<>();
                                        for (int j = 0; j < imagesUrl.length(); j++) {
                                            JSONObject img = imagesUrl.getJSONObject(j);
                                            imageUrlList.add(img.getString("m_post_url"));
                                        }
                                        ImagePost imageObj = new ImagePost(postId, postExplain, postType, postDate, "", storeId, "", "",
                                                imageUrlList, fairId, "", "1", "");
                                        // posts was cleared and gains one entry per post, so index
                                        // i equals its size here and this appends, the same as the
                                        // video branch.
                                        posts.add(i, imageObj);
                                    }
                                    if (!seenIds.contains(announcementId))
                                        seenIds.add(announcementId);
                                }
                                // The store is written empty first and then with the merged list.
                                readPostStore.setAnnouncementIds(new ArrayList<>());
                                readPostStore.setAnnouncementIds(seenIds);

                                // For pages after the first, the loader row added when the
                                // previous page arrived is removed before the new rows go in.
                                if (page != 1) postAdapter.hideLoader();
                                postAdapter.addItems(posts);
                                swipeRefreshLayout.setRefreshing(false);
                                // Example: the server reports 3 pages; after pages 1 and 2 a
                                // loader row is shown, and after page 3 lastPage becomes true and
                                // scrolling stops requesting more.
                                if (page < lastPageNumber) postAdapter.showLoader();
                                else lastPage = true;

                                loadingMore = false;
                                // The empty-state view depends on the adapter's total row count,
                                // not on this page alone.
                                if (postAdapter.getItemCount() >= 1) {
                                    nothingLayout.setVisibility(View.GONE);
                                    // On page 1, a one-pixel upward smooth scroll is posted 50 ms
                                    // later, once the rows are laid out, so the list gets a scroll
                                    // event.
                                    if (page == 1) {
                                        Handler hd = new Handler();
                                        hd.postDelayed(new Runnable() {
                                            @Override public void run() {
                                                postList.smoothScrollBy(0, -1);
                                            }
                                        }, 50);
                                    }
                                } else {
                                    nothingLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Any success value other than 1 is handled like a network
                                // failure, showing the retry view.
                                swipeRefreshLayout.setRefreshing(false);
                                connectionBlock.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // Invalid JSON or a missing field in any post abandons the whole page
                            // and shows the retry view.
                            swipeRefreshLayout.setRefreshing(false);
                            connectionBlock.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        // Network errors and timeouts after the retry also show the retry view.
                        swipeRefreshLayout.setRefreshing(false);
                        connectionBlock.setVisibility(View.VISIBLE);
                    }
                }
        ) {
            // Values are sent as form fields in the POST body.
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pagenumber", pageNumber);
                params.put("itemcount", pageItemCount);
                params.put("store_id", shopId);
                return params;
            }
        };

        // Waits 20 seconds per attempt and retries once before the error listener runs.
        req.setRetryPolicy(new DefaultRetryPolicy(
                20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag lets onRefresh and onDestroyView cancel this fragment's pending requests with
        // cancelAll(this).
        req.setTag(this);
        if (requestQueue == null) {
            SslSocketFactoryProvider sslprovider = new SslSocketFactoryProvider(getContext());
            // One request queue is built per view, whose HTTP stack uses the socket factory from
            // SslSocketFactoryProvider.
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(
                    null, sslprovider.getSocketFactory()));
        }
        requestQueue.add(req);
    }

    /**
     * Requests are cancelled and the queue stopped so that no response touches views that no
     * longer exist.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.cancelAll(this);
            requestQueue.stop();
            requestQueue = null;
        }
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        // getContext must be a FragmentActivity. The fragment now in nav_frame has a method called
        // on it when it is a PostsFragment or a FairFragment, since leaving this screen cleared
        // the activity's back handler.
        FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.nav_frame);
        if (f instanceof PostsFragment) {
            PostsFragment pf = (PostsFragment) f;
            pf.updateMenuListener();
        }
        if (f instanceof FairFragment) {
            FairFragment pf = (FairFragment) f;
            pf.registerWithActivity();
        }
    }

    /**
     * Public so that PostListFullFragment can make this fragment the back handler again when it
     * closes over it.
     */
    public void registerMenu() {
        MenuActivity activity = (MenuActivity) getActivity();
        activity.setBackPressHandler(this);
    }

    @Override public void onBackPressed() {
        leaveFragment();
    }

    /**
     * Pending requests are cancelled and loadingMore is cleared first, so a late answer for an
     * older page is not added after the list has been reset.
     */
    @Override public void onRefresh() {
        if (requestQueue != null) requestQueue.cancelAll(this);
        loadingMore = false;
        refreshPosts();
        loadPosts();
    }
}
