/*
 * Shows announcement posts one per screen in a vertical feed that snaps to items, optionally
 * starting with a post passed in the fragment arguments, and plays the video of the first visible
 * item when scrolling stops. onCreateView reads the arguments, builds the adapter, puts any
 * selected post first and calls requestPage, which sends page, size, store id and selected post id
 * through fetchPosts. Each response is checked against requestSerial so that only the latest
 * request's answer is applied, and onPageFailed rolls page back when a load fails. page,
 * reachedEnd and loadingMore are shared by the load-more listener, the response handler and
 * onRefresh; the adapter's player is paused, reset or released as the fragment's lifecycle moves.
 */
package app.sample.fragments;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.PostFeedAdapter;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import androidx.media3.common.util.Util;
import interfaces.BackHandler;
import models.ImagePost;
import models.VideoPost;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.MenuVisibilityHelper;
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

public class PostListFullFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {
    private SwipeRefreshLayout swipeRefreshLayout;
    private RecyclerView postList;
    /**
     * Hides the activity's menu while this screen is shown; onDestroyView shows it again when in
     * portrait.
     */
    private MenuVisibilityHelper menuVisibilityHelper;

    private PostFeedAdapter postAdapter;
    /**
     * Holds the selected post from the arguments at first, then is replaced by a new list for each
     * successful response.
     */
    private ArrayList<Object> postItems;
    private String myServerUrl = "https://backend.example/sample/getPostAnnouncementsFullList.php";
    private RequestQueue requestQueue;
    /**
     * Incremented for every request; a response whose captured serial no longer matches is
     * ignored.
     */
    private int requestSerial = 0;

    private UserPrefs readPostStore;
    private FragmentNavigator navigator;
    private SearchHistory keyboardHelper;

    /**
     * page is the page number sent to the server, starting at 1; lastPageNumber is the page count
     * from the last successful answer.
     */
    private int page = 1, lastPageNumber;
    private boolean reachedEnd = false;
    private int pageSize = 20;
    private boolean loadingMore = false;
    /**
     * Fields of the selected post, filled from the fragment arguments; a postId of "" means no
     * post was selected.
     */
    private String postId, postExplain, postType, storeId, storeName, storeLogo, postDate, videoUrl, screenshotUrl, fairId;
    private ArrayList<String> imageUrls;

    /**
     * postId goes out as selected_post_id, so every page request carries the selected post, even
     * after a refresh.
     */
    private void requestPage() {
        String shopId = MenuActivity.shopId;
        String pageNum = String.valueOf(page);
        String pageSizeStr = String.valueOf(pageSize);

        fetchPosts(postId, shopId, pageNum, pageSizeStr);
    }

    /**
     * Example: loading page 3 fails during load-more, so page returns to 2 and loadingMore is
     * cleared; the next scroll to the end advances to 3 and asks for it again. A failed page 1
     * leaves page unchanged.
     */
    private void onPageFailed() {
        swipeRefreshLayout.setRefreshing(false);
        if (loadingMore && page > 1) page--;
        loadingMore = false;
    }

    /**
     * Only page, reachedEnd and the adapter rows are reset; postItems, loadingMore and
     * requestSerial keep their values.
     */
    private void resetPaging() {
        page = 1;
        reachedEnd = false;
        postAdapter.clearItems();
    }

    private void fetchPosts(final String selectedPostId, final String storeId, final String pageNumber, final String pageItemCount) {
        // The spinner is set here only for page 1 with postItems empty; a pull gesture already
        // shows it, and an initial load with a selected post does not.
        if (pageNumber.equals("1") && postItems.size() == 0) swipeRefreshLayout.setRefreshing(true);
        // Captured by the listener below, so a newer request, such as one started by a refresh,
        // makes this one's answer stale.
        final int serial = ++requestSerial;

        StringRequest req = new StringRequest(
                Request.Method.POST, myServerUrl,
                new Response.Listener<String>() {
                    @Override public void onResponse(String response) {
                        // Example: page 2 is sent with serial 3 and a refresh then sends serial 4;
                        // when serial 3's answer arrives it is dropped.
                        if (serial != requestSerial) return;
                        try {
                            JSONObject responseObj = new JSONObject(response);
                            if (responseObj.getInt("success") == 1) {
                                String pageS = responseObj.getString("page");
                                lastPageNumber = Integer.parseInt(pageS);
                                // A fresh list rather than clear(), so the list the adapter
                                // received from the previous page or from onCreateView is not
                                // changed.
                                postItems = new ArrayList<>();

                                JSONArray postsList = responseObj.getJSONArray("posts");
                                for (int i = 0; i < postsList.length(); i++) {
                                    JSONObject p = postsList.getJSONObject(i);
                                    // read only so that a post without this field fails the parse
                                    p.getString("m_post_announcement_id");
                                    String postId = p.getString("m_post_id");
                                    String postExplain = p.getString("m_post_explain");
                                    String postType = p.getString("m_post_type");
                                    String storeId = p.getString("m_store_id");
                                    String postDate = p.getString("m_post_date");
                                    String screenshotUrl = p.getString("m_post_screenshot_url");
                                    String fairId = p.getString("m_post_fair_id");
                                    if (postType.equals("video")) {
                                        String videoUrl = p.getString("m_post_video_url");
                                        // storeName and storeLogo come from the arguments and are
                                        // attached to every post in the page, whichever store it
                                        // belongs to.
                                        VideoPost videoObj = new VideoPost(postId, postExplain, postType, postDate, "", storeId, storeName, storeLogo,
                                                videoUrl, 0, 0L, false, screenshotUrl,
                                                fairId, "", "1", "");
                                        postItems.add(videoObj);
                                    } else {
                                        JSONArray imagesUrl = p.getJSONArray("m_post_image_urls");
                                        ArrayList<String> imageUrlList = new ArrayList<>();
                                        for (int j = 0; j < imagesUrl.length(); j++) {
                                            JSONObject img = imagesUrl.getJSONObject(j);
                                            imageUrlList.add(img.getString("m_post_url"));
                                        }
                                        ImagePost imageObj = new ImagePost(postId, postExplain, postType, postDate, "", storeId, storeName, storeLogo,
                                                imageUrlList, fairId, "", "1", "");
                                        // postItems is new and gains one entry per post, so index
                                        // i equals its size and this appends like the video
                                        // branch.
                                        postItems.add(i, imageObj);
                                    }
                                }
                                if (page != 1) postAdapter.hideLoader();
                                // With no selected post the page goes through addItems; with one,
                                // through appendItems, after the selected post placed in
                                // onCreateView.
                                if (PostListFullFragment.this.postId.equals("")) postAdapter.addItems(postItems);
                                else postAdapter.appendItems(postItems);
                                swipeRefreshLayout.setRefreshing(false);
                                // Example: with 4 pages reported, pages 1 to 3 leave a loader row
                                // and page 4 sets reachedEnd, which stops the load-more listener.
                                if (page < lastPageNumber) postAdapter.showLoader();
                                else reachedEnd = true;

                                loadingMore = false;
                                // On page 1, the one-pixel nudge runs when the adapter holds 1 to
                                // 21 rows, or more than 21 with no selected post; with a selected
                                // post and over 21 rows it is skipped.
                                if (postAdapter.getItemCount() >= 1 && postAdapter.getItemCount() <= 21) {
                                    if (page == 1) {
                                        Handler hd = new Handler();
                                        hd.postDelayed(new Runnable() {
                                            @Override public void run() {
                                                // Posted 50 ms later so the rows exist when the list
                                                // scrolls and the idle handler can pick the first
                                                // visible item.
                                                postList.smoothScrollBy(0, -1);
                                            }
                                        }, 50);
                                    }
                                } else if (postAdapter.getItemCount() >= 1 && PostListFullFragment.this.postId.equals("")) {
                                    if (page == 1) {
                                        Handler hd = new Handler();
                                        hd.postDelayed(new Runnable() {
                                            @Override public void run() {
                                                postList.smoothScrollBy(0, -1);
                                            }
                                        }, 50);
                                    }
                                }
                            } else {
                                // A failed or unsuccessful response stops the spinner and lets the
                                // page be requested again. This screen has no retry view.
                                onPageFailed();
                            }
                        } catch (JSONException e) {
                            onPageFailed();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override public void onErrorResponse(VolleyError error) {
                        onPageFailed();
                    }
                }
        ) {
            // Values are sent as form fields in the POST body.
            @Override protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pagenumber", pageNumber);
                params.put("itemcount", pageItemCount);
                params.put("selected_post_id", selectedPostId);
                params.put("store_id", storeId);
                return params;
            }
        };

        // Waits 20 seconds per attempt and retries once before onPageFailed runs.
        req.setRetryPolicy(new DefaultRetryPolicy(
                20000, 1, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The queue is built on the first request of each view and stopped in onDestroyView.
        if (requestQueue == null) {
            SslSocketFactoryProvider sslprovider = new SslSocketFactoryProvider(getContext());
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(
                    null, sslprovider.getSocketFactory()));
        }
        requestQueue.add(req);
    }

    private void setupRecyclerView() {
        postAdapter = new PostFeedAdapter(getContext(), new ArrayList<>());
        postAdapter.setListener(new PostFeedAdapter.FeedItemListener() {
            @Override public void onItemClick(int p, View v) { }

            @Override public void onItemLongClick(int p, View v) { }
        });

        LinearLayoutManager lm = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        postList.setLayoutManager(lm);
        postList.setItemAnimator(new DefaultItemAnimator());
        postList.setAdapter(postAdapter);
        // The snap helper makes scrolling settle with one item aligned, so the first visible
        // position names the item in view.
        LinearSnapHelper sh = new LinearSnapHelper();
        sh.attachToRecyclerView(postList);
        // loadMore sets loadingMore before advancing page, so the listener does not request again
        // until onPageFailed or a successful answer clears it.
        postList.addOnScrollListener(new CarouselLoadMoreListener(lm) {
            @Override public boolean isLastPage() {
                return reachedEnd;
            }
            @Override public boolean isLoading() {
                return loadingMore;
            }
            @Override protected void loadMore() {
                loadingMore = true;
                page++;
                requestPage();
            }
        });

        // These positions are static, so they are reset whenever the list is set up.
        lastReadPosition = -1;
        currentReadPosition = -1;
        initialized = false;
        // On each stop of scrolling, the video of the item that was in view is paused behind its
        // thumbnail and the video of the new item starts.
        postList.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override public void onScrolled(RecyclerView rv, int dx, int dy) {
                super.onScrolled(rv, dx, dy);
            }
            @Override public void onScrollStateChanged(RecyclerView rv, int state) {
                if (state == RecyclerView.SCROLL_STATE_IDLE) {
                    if (postAdapter.getItemCount() > 0) {
                        currentReadPosition = lm.findFirstVisibleItemPosition();
                        if (lastReadPosition >= 0) {
                            if (lastReadPosition != currentReadPosition) {
                                // Example: scrolling from item 0 to item 1 while item 0's video
                                // plays shows item 0's thumbnail and saves its playback state
                                // through the adapter.
                                if (postAdapter.isVideoPlaying(lastReadPosition)) {
                                    PostFeedAdapter.FeedVideoHolder lastVh = (PostFeedAdapter.FeedVideoHolder) rv.findViewHolderForAdapterPosition(lastReadPosition);
                                    if (lastVh != null) lastVh.thumbnail.setVisibility(View.VISIBLE);
                                    postAdapter.saveVideoState(lastReadPosition);
                                }
                            }
                        }
                        lastReadPosition = currentReadPosition;
                        postAdapter.isVideoPlaying(currentReadPosition);
                        String u = postAdapter.getVideoUrl(currentReadPosition);
                        // A video URL of "" or "null" means the item has no video, so nothing
                        // plays.
                        if (!u.equals("") && !u.equals("null")) {
                            // Cast on the view holder of an item that has a video URL; a position
                            // without a holder is skipped.
                            PostFeedAdapter.FeedVideoHolder vh = (PostFeedAdapter.FeedVideoHolder) rv.findViewHolderForAdapterPosition(currentReadPosition);
                            if (vh != null) {
                                vh.thumbnail.setVisibility(View.INVISIBLE);
                                postAdapter.playIfVisible(vh, currentReadPosition);
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Static, so their values are shared by every instance of this class.
     */
    static int lastReadPosition, currentReadPosition;
    private Boolean initialized;

    /**
     * The back handler is cleared before the fragment is removed; onDestroyView then hands back
     * handling to a PostAnnouncementsFragment beneath, if there is one.
     */
    public void leaveFullList() {
        unregisterMenu();
        navigator.removeWithAnimation(this);
    }

    public void unregisterMenu() {
        MenuActivity activity = (MenuActivity) getActivity();
        activity.setBackPressHandler(null);
    }

    @Override public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Locks portrait; onDestroyView sets it back to unspecified only when no
        // PostAnnouncementsFragment is underneath.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View view = inflater.inflate(R.layout.fragment_post_announcement_list_full, container, false);

        swipeRefreshLayout = view.findViewById(R.id.swipeRefresh);
        postList = view.findViewById(R.id.post_list_rv);
        menuVisibilityHelper = new MenuVisibilityHelper(getContext(), getActivity());
        menuVisibilityHelper.hideMenu();

        page = 1;
        reachedEnd = false;
        swipeRefreshLayout.setOnRefreshListener(this);
        postItems = new ArrayList<>();

        readPostStore = new UserPrefs(getContext());
        navigator = new FragmentNavigator(getContext());
        keyboardHelper = new SearchHistory(getActivity());

        imageUrls = new ArrayList<>();
        postId = "";
        postExplain = "";
        postType = "";
        storeId = "";
        storeName = "";
        storeLogo = "";
        videoUrl = "";
        screenshotUrl = "";
        postDate = "";
        // Only keys that are present overwrite the "" defaults; fairId has no default and stays
        // null when post_fair_id is absent.
        Bundle args = getArguments();
        if (args != null) {
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "post_id": postId = args.getString(key); break;
                    case "post_fair_id": fairId = args.getString(key); break;
                    case "post_explain": postExplain = args.getString(key); break;
                    case "post_type": postType = args.getString(key); break;
                    case "post_store_id": storeId = args.getString(key); break;
                    case "post_store_name": storeName = args.getString(key); break;
                    case "post_store_logo": storeLogo = args.getString(key); break;
                    case "post_video_url": videoUrl = args.getString(key); break;
                    case "post_images_url": imageUrls = args.getStringArrayList(key); break;
                    case "post_screenshot_url": screenshotUrl = args.getString(key); break;
                    case "post_date": postDate = args.getString(key); break;
                }
            }
        }
        setupRecyclerView();

        // Needs the adapter built by setupRecyclerView just above.
        resetPaging();
        // The selected post is put into the adapter before any page loads, so it is the first item
        // in the feed.
        if (args != null && !postId.equals("")) {
            if (postType.equals("video")) {
                VideoPost videoObj = new VideoPost(postId, postExplain, postType, postDate, "", storeId, storeName, storeLogo,
                        videoUrl, 0, 0L, false, screenshotUrl,
                        fairId, "", "1", "");
                postItems.add(videoObj);
                postAdapter.appendItems(postItems);
                // For a video, a one-pixel nudge after 50 ms gives the idle handler a scroll event
                // so it can start playback.
                Handler hd = new Handler();
                hd.postDelayed(new Runnable() {
                    @Override public void run() {
                        postList.smoothScrollBy(0, -1);
                    }
                }, 50);
            } else {
                ImagePost imageObj = new ImagePost(postId, postExplain, postType, postDate, "", storeId, storeName, storeLogo,
                        imageUrls, fairId, "", "1", "");
                postItems.add(imageObj);
                postAdapter.appendItems(postItems);
            }
        }
        // Sends page 1, along with the selected post id if there is one.
        requestPage();
        registerMenu();

        return view;
    }

    public void registerMenu() {
        MenuActivity activity = (MenuActivity) getActivity();
        activity.setBackPressHandler(this);
    }

    /**
     * Releases the adapter's player and stops the queue before restoring the menu, then gives the
     * screen beneath its state back.
     */
    @Override public void onDestroyView() {
        super.onDestroyView();
        postAdapter.releasePlayer();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        loadingMore = false;
        menuVisibilityHelper.showMenuIfPortrait();
        FragmentManager fm = ((FragmentActivity) getContext()).getSupportFragmentManager();
        Fragment f = fm.findFragmentById(R.id.nav_frame);
        // Makes the announcements list the back handler again and keeps its portrait lock; any
        // other fragment gets the orientation unlocked.
        if (f instanceof PostAnnouncementsFragment) {
            PostAnnouncementsFragment pf = (PostAnnouncementsFragment) f;
            pf.registerMenu();
        } else {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
    }

    /**
     * Exactly one of onPause and onStop pauses the player, depending on whether Util.SDK_INT is at
     * most Build.VERSION_CODES.M.
     */
    @Override public void onPause() {
        super.onPause();
        if (Util.SDK_INT <= Build.VERSION_CODES.M) postAdapter.pausePlayer();
    }

    @Override public void onStop() {
        super.onStop();
        if (Util.SDK_INT > Build.VERSION_CODES.M) postAdapter.pausePlayer();
    }

    @Override public void onBackPressed() {
        leaveFullList();
    }

    /**
     * Resets the player and clears the rows, then asks for page 1 again; postId stays set, so the
     * response still goes through appendItems.
     */
    @Override public void onRefresh() {
        postAdapter.resetPlayer();
        imageUrls = new ArrayList<>();
        resetPaging();
        requestPage();
    }
}
