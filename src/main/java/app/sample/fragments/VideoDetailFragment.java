/*
 * Shows a vertical, snapping feed of posts with inline video autoplay, optionally headed by one
 * selected post and filtered by store, fair and an optional search text. Arguments set the
 * starting fields; in "one_post_detail" mode the selected post is first fetched through
 * loadSinglePost, which then chains into loadPostList, while otherwise a post given in the
 * arguments is shown at once and the list is loaded after it. loadCurrentPage is the one entry
 * point for every load: the first one, swipe refresh, a new search, the retry button and
 * load-more. pageNumber, lastPageReached and loadingMore link the scroll listeners to the response
 * handlers, and one lazily created Volley queue serves both kinds of request until onDestroyView
 * stops it. The fragment registers itself as the MenuActivity back handler, where back first
 * clears an active search and then removes the fragment.
 */
package app.sample.fragments;

import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.PostAdapter;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.MenuVisibilityHelper;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import androidx.media3.common.util.Util;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import interfaces.BackHandler;

import models.ImagePost;
import models.VideoPost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener , BackHandler {

    private String detailUrl = "https://api.example/sample/getOnePostDetail.php";
    private String listUrl = "https://api.example/sample/getPostFullList.php";

    private String postId , postExplain, postType , storeId , storeName , storeLogo , postDate ,
            screenshotUrl , fairId, videoUrl, fairStandId, searchText , postPage;
    private ArrayList<String> imageUrls;
    private SearchHistory keyboardHelper;
    private Bundle arguments;

    private SwipeRefreshLayout swipeRefresh;

    private RecyclerView postsRecycler;
    private PostAdapter postsAdapter;
    private TextView searchView;
    private ArrayList<Object> posts;
    /**
     * One-based number of the page to request next; resetPaging sets it back to 1 and load-more
     * adds one to it.
     */
    private int pageNumber = 1;
    /**
     * Set once pageNumber reaches the totalPages reported by the server, and returned to the
     * load-more listener through isLastPage.
     */
    private boolean lastPageReached = false;
    /**
     * itemCount is the page size sent as "itemcount"; totalPages is parsed from the "page" field
     * of each successful list response.
     */
    private int itemCount = 20 , totalPages;
    /**
     * Being static, these positions are shared by all instances of the fragment; they hold the
     * first visible item from the last idle scroll state and from the current one.
     */
    static int previousPosition, currentPosition;
    private Boolean scrollHandled;

    private View connectionBlock;
    private View emptyLayout;
    private Button tryAgainButton;
    private UserPrefs favoriteStore;

    private MenuVisibilityHelper menuVisibilityHelper;
    /**
     * Raised by loadMore and cleared after a successful list response; exposed to the load-more
     * listener through isLoading.
     */
    private boolean loadingMore = false;
    private FragmentNavigator navigator;
    /**
     * Created by the first request with an SSL-configured HurlStack, then reused by both request
     * kinds until onDestroyView stops it and sets it to null.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // lock the screen to portrait
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        View rootView = inflater.inflate(R.layout.fragment_posts_list_full, container, false);

        this.swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        this.postsRecycler = rootView.findViewById(R.id.post_list_rv);
        this.searchView = rootView.findViewById(R.id.search_tv);
        this.connectionBlock = rootView.findViewById(R.id.connection_block);
        this.emptyLayout = rootView.findViewById(R.id.nothing_layout);
        this.tryAgainButton = rootView.findViewById(R.id.try_again_btn);

        // The menu stays hidden while this view exists, and onDestroyView shows it again through
        // showMenuIfPortrait.
        menuVisibilityHelper = new MenuVisibilityHelper(getContext(), getActivity());
        menuVisibilityHelper.hideMenu();

        // onCreateView can run again on the same fragment instance when its view is recreated, so
        // paging starts over here.
        pageNumber = 1;
        lastPageReached = false;

        this.swipeRefresh.setOnRefreshListener(this);

        posts = new ArrayList<>();

        favoriteStore = new UserPrefs(getContext());
        navigator = new FragmentNavigator(getContext());
        keyboardHelper = new SearchHistory(getActivity());
        imageUrls = new ArrayList<>();
        // Every string field starts as empty text, so the equals checks in this method, in
        // loadCurrentPage and in onRefresh have a value to compare against when an argument key is
        // absent.
        postId = "";
        postExplain = "";
        postType = "";
        storeId = "";
        storeName = "";
        storeLogo = "";
        postDate = "";
        screenshotUrl = "";
        fairId = "";
        videoUrl = "";
        fairStandId = "";
        searchText = "";
        postPage = "";

        arguments = getArguments();
        if (arguments != null) {
            // Keys not listed below are ignored, and each handled key sets only its own field.
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "post_id":
                        postId = arguments.getString(key);
                        break;
                    case "post_explain":
                        postExplain = arguments.getString(key);
                        break;
                    case "post_type":
                        postType = arguments.getString(key);
                        break;
                    case "post_store_id":
                        storeId = arguments.getString(key);
                        break;
                    case "post_store_name":
                        storeName = arguments.getString(key);
                        break;
                    case "post_store_logo":
                        storeLogo = arguments.getString(key);
                        break;
                    case "post_date":
                        postDate = arguments.getString(key);
                        break;
                    case "post_screenshot_url":
                        screenshotUrl = arguments.getString(key);
                        break;
                    case "post_fair_id":
                        fairId = arguments.getString(key);
                        break;
                    case "post_video_url":
                        videoUrl = arguments.getString(key);
                        break;
                    case "post_fair_stand_id":
                        fairStandId = arguments.getString(key);
                        break;
                    case "post_search_text":
                        searchText = arguments.getString(key);
                        break;
                    case "post_images_url":
                        imageUrls = arguments.getStringArrayList(key);
                        break;
                    case "post_page":
                        postPage = arguments.getString(key);
                        break;
                }
            }
        }

        this.searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A tap pauses the current video and opens SearchFragment as a dialog, seeded with
                // the trimmed text already in the search box.
                rootView.setFocusable(false);
                rootView.setFocusableInTouchMode(false);
                postsAdapter.pausePlayer();
                String searchText = VideoDetailFragment.this.searchView.getText().toString().trim();
                SearchFragment searchFragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("search_text", searchText);
                searchFragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = ((FragmentActivity) getContext())
                        .getSupportFragmentManager().beginTransaction();
                // The tag lookup keeps repeated taps from stacking a second search dialog.
                if (((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag("searchFragment") == null)
                    searchFragment.show(fragmentTransaction, "searchFragment");
                searchFragment.setSearchListener(new SearchFragment.OnSearchListener() {
                    @Override
                    public void onSearch(String query, Boolean is_voice) {
                        // A new search drops the selected post, including postPage, so
                        // "one_post_detail" mode ends; storeId, storeName and storeLogo are kept,
                        // which keeps the results scoped to the same store, and the query becomes
                        // the new searchText.
                        VideoDetailFragment.this.imageUrls = new ArrayList<>();
                        VideoDetailFragment.this.postId = "";
                        VideoDetailFragment.this.postExplain = "";
                        VideoDetailFragment.this.postType = "";
                        VideoDetailFragment.this.postDate = "";
                        VideoDetailFragment.this.screenshotUrl = "";
                        VideoDetailFragment.this.fairId = "";
                        VideoDetailFragment.this.videoUrl = "";
                        VideoDetailFragment.this.fairStandId = "";
                        VideoDetailFragment.this.postPage = "";
                        VideoDetailFragment.this.searchText = query;
                        VideoDetailFragment.this.searchView.setText(VideoDetailFragment.this.searchText);
                        VideoDetailFragment.this.keyboardHelper.hideKeyboard(VideoDetailFragment.this.getActivity());
                        postsAdapter.clearItems();
                        resetPaging();
                        // With postId now empty and postPage cleared, this goes to loadPostList
                        // for page 1 with the new search text.
                        loadCurrentPage();
                        registerActivityListener();
                    }
                });
            }
        });

        this.tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pageNumber is unchanged, so a failed page N is requested again; in
                // "one_post_detail" mode, with nothing in the adapter, the detail request is
                // repeated instead.
                loadCurrentPage();
            }
        });

        // setupRecyclerView creates postsAdapter, so it has to run before resetPaging, which calls
        // clearItems on that adapter.
        setupRecyclerView();
        resetPaging();

        // Outside "one_post_detail" mode, a post passed in the arguments is placed in the list
        // before any request runs; in that mode loadSinglePost supplies the post instead.
        if (arguments != null && !postId.equals("") && !postPage.equals("one_post_detail")) {
            if (postType.equals("video")) {
                VideoPost videoPost = new VideoPost(postId, postExplain, postType, postDate, "", storeId,
                        storeName, storeLogo, videoUrl, 0, 0L, false, screenshotUrl,
                        fairId, "", "1", "");
                this.posts.add(videoPost);
                postsAdapter.appendItems(posts);
                // A smooth scroll takes the RecyclerView through a settling state back to idle,
                // which is the state the autoplay listener in setupRecyclerView acts on; the 50 ms
                // delay lets the new item be laid out first.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        postsRecycler.smoothScrollBy(0, -1);
                    }
                }, 50);
            }else{
                ImagePost imagePost = new ImagePost(postId, postExplain, postType, postDate, "",
                        storeId, storeName, storeLogo, imageUrls, fairId, "", "1", "");
                this.posts.add(imagePost);
                postsAdapter.appendItems(posts);
            }
        }

        // At this point pageNumber is 1, so this is either the detail request or page 1 of the
        // list.
        loadCurrentPage();
        registerActivityListener();
        return rootView;
    }

    /**
     * Returns to page 1 and empties the adapter; the posts field and loadingMore are left as they
     * are.
     */
    private void resetPaging() {
        this.pageNumber = 1;
        this.lastPageReached = false;
        this.postsAdapter.clearItems();
    }

    private void loadCurrentPage() {
        // In "one_post_detail" mode, loads into an empty list go through loadSinglePost: the first
        // one, refreshes and a retry of a failed detail. That method then chains into loadPostList.
        if (this.postPage.equals("one_post_detail") && this.postsAdapter.getItemCount() == 0) {
            loadSinglePost(this.postId);
        } else {
            // The numbers are sent as strings, so page 2 with itemCount 20 sends "2" and "20".
            loadPostList(this.fairId , this.postId , this.storeId , this.searchText ,
                    String.valueOf(this.pageNumber) , String.valueOf(this.itemCount));
        }
    }

    /**
     * Posts one page request, turns the response into VideoPost items, adds them to the adapter,
     * then updates the loading item, lastPageReached, the empty layout and the autoplay nudge.
     */
    private void loadPostList(final String fair_id, final String slcted_id,
                                 final String store_id, final String search_text,
                                 final String pg_number, final String page_count) {
        connectionBlock.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // The swipe spinner is shown only for page 1 into an empty list; later pages rely on the
        // adapter's loading item.
        if (pg_number.equals("1") && posts.size() == 0) {
            swipeRefresh.setRefreshing(true);
        }

        // Method 1 is Volley's Request.Method.POST, so the map from getParams is sent as a form
        // body.
        final StringRequest postsListRequest =  new StringRequest(
                1, listUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject object = new JSONObject(response);
                            int success = object.getInt("success");
                            if (success == 1) {
                                String page = object.getString("page");
                                totalPages = Integer.parseInt(page);
                                // posts is replaced by this page's items only; earlier pages stay
                                // in the adapter.
                                posts = new ArrayList<Object>();
                                JSONArray postsRecord  = object.getJSONArray("posts");
                                for(int i = 0 ; i < postsRecord.length() ; i++){
                                    JSONObject post = postsRecord.getJSONObject(i);
                                    String postId = post.getString("m_post_id");
                                    String postExplain = post.getString("m_post_explain");
                                    String postType = post.getString("m_post_type");
                                    String storeId = post.getString("m_store_id");
                                    String postDate = post.getString("m_post_date");
                                    String screenshotUrl = post.getString("m_post_screenshot_url");
                                    String fairId = post.getString("m_post_fair_id");
                                    String videoUrl = post.getString("m_post_video_url");
                                    // Every record becomes a VideoPost, whatever its m_post_type,
                                    // and the store name and logo come from the fragment's fields
                                    // rather than from the response.
                                    VideoPost videoPost = new VideoPost(postId, postExplain, postType,
                                            postDate, "", storeId, VideoDetailFragment.this.storeName,
                                            VideoDetailFragment.this.storeLogo, videoUrl, 0, 0L, false, screenshotUrl,
                                            fairId, "", "1", "");
                                    posts.add(videoPost);
                                }

                                // The loading item shown after the previous page is removed before
                                // the new items go in. For example, with totalPages 3 the page 1
                                // response shows it, and the page 2 response removes it and then
                                // shows it again.
                                if(VideoDetailFragment.this.pageNumber != 1)
                                    postsAdapter.removeLoadingItem();

                                if (VideoDetailFragment.this.postId.equals(""))
                                    postsAdapter.addItems(posts);
                                else
                                    postsAdapter.appendItems(posts);

                                swipeRefresh.setRefreshing(false);

                                // With totalPages 3, pages 1 and 2 end by showing the loading
                                // item, and page 3 sets lastPageReached so no further pages are
                                // requested.
                                if(pageNumber < totalPages)
                                    postsAdapter.showLoadingItem();
                                else
                                    lastPageReached = true;
                                loadingMore = false;

                                // The empty layout depends on the adapter's count, not on this
                                // page's size, so an empty later page does not bring it up while
                                // earlier items remain.
                                if (postsAdapter.getItemCount() < 1)
                                    emptyLayout.setVisibility(View.VISIBLE);
                                else
                                    emptyLayout.setVisibility(View.GONE);

                                // nudge the list after the items are laid out
                                if (VideoDetailFragment.this.postsAdapter.getItemCount() >= 1 &&
                                        VideoDetailFragment.this.postsAdapter.getItemCount() <= 21) {
                                    if(VideoDetailFragment.this.pageNumber == 1) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                postsRecycler.smoothScrollBy(0, -1);
                                            }
                                        }, 50);
                                    }
                                } else if (VideoDetailFragment.this.postsAdapter.getItemCount() >= 1
                                        && VideoDetailFragment.this.postId.equals("")) {
                                    if(VideoDetailFragment.this.pageNumber == 1) {
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                postsRecycler.smoothScrollBy(0, -1);
                                            }
                                        }, 50);
                                    }
                                }

                            } else {
                                // A response whose success field is not 1 is handled like a
                                // network error: the spinner stops and the retry block appears.
                                swipeRefresh.setRefreshing(false);
                                connectionBlock.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            swipeRefresh.setRefreshing(false);
                            connectionBlock.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error in getting json
                        swipeRefresh.setRefreshing(false);
                        connectionBlock.setVisibility(View.VISIBLE);
                    }
                }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pagenumber", pg_number);
                params.put("itemcount", page_count);
                params.put("fair_id", fair_id);
                params.put("selected_post_id", slcted_id);
                params.put("store_id", store_id);
                params.put("search_text", search_text);
                return params;
            }
        };
        // 20 second timeout with one retry; Volley grows the timeout by the multiplier for each
        // retry, so with 1.0 the retry waits 40 seconds.
        postsListRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        // The socket factory and stack are built on each call, but they are used only when the
        // queue does not exist yet.
        SslSocketFactoryProvider sslSocketFactoryHandler = new SslSocketFactoryProvider(getContext());
        HurlStack network = new HurlStack(null, sslSocketFactoryHandler.getSocketFactory());
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext(), network);
        requestQueue.add(postsListRequest);
    }

    /**
     * Builds the adapter with an empty list and wires the recycler with a vertical layout,
     * snapping, load-more paging and video autoplay; the item click callbacks do nothing.
     */
    private void setupRecyclerView() {
        this.postsAdapter = new PostAdapter(getContext(),
                new ArrayList<Object>() , this.postsRecycler);
        this.postsAdapter.setItemListener(new PostAdapter.ItemListener() {
            @Override
            public void onItemClick(int position , View view) {
            }

            @Override
            public void onItemLongClick(int position , View view) {
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(),
                LinearLayoutManager.VERTICAL, false);
        this.postsRecycler.setLayoutManager(layoutManager);
        this.postsRecycler.setItemAnimator(new DefaultItemAnimator());
        this.postsRecycler.setAdapter(postsAdapter);

        // adds snap effects to recycler
        androidx.recyclerview.widget.LinearSnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
        // The snap helper settles the nearest item into place when a drag or fling ends, before
        // the idle state reaches the autoplay listener below.
        snapHelper.attachToRecyclerView(this.postsRecycler);

        // add load more scroller to recycler
        this.postsRecycler.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return lastPageReached;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            protected void loadMore() {
                // loadingMore is raised before the request, so isLoading reports true while the
                // page is in flight.
                loadingMore = true;
                VideoDetailFragment.this.pageNumber += 1;
                // Going through loadCurrentPage sends the next page of the list while the adapter
                // holds items.
                loadCurrentPage();
            }

        });

        // auto play video player on scroll
        previousPosition = -1;
        currentPosition = -1;
        scrollHandled = false;
        final LinearLayoutManager finalLayoutManager = layoutManager;
        this.postsRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView.SCROLL_STATE_IDLE. For example, scrolling from a playing
                // item 0 to item 1 shows item 0's thumbnail again and saves its player state, then
                // hides item 1's thumbnail and starts its video.
                if(newState == 0 && postsAdapter.getItemCount() > 0) {
                    currentPosition = finalLayoutManager.findFirstVisibleItemPosition();

                    if (previousPosition >= 0 && previousPosition != currentPosition &&
                            postsAdapter.isPlayingAt(previousPosition)){
                        PostAdapter.VideoViewHolder previousHolder =
                                (PostAdapter.VideoViewHolder) recyclerView
                                        .findViewHolderForAdapterPosition(previousPosition);
                        // The earlier row may already be off screen and recycled; its player state
                        // is saved even when there is no holder.
                        if(previousHolder != null)
                            previousHolder.thumbnailView.setVisibility(View.VISIBLE);
                        postsAdapter.savePlayerState(previousPosition);
                    }
                    previousPosition = currentPosition;
                    postsAdapter.isPlayingAt(currentPosition);
                    String video_url = postsAdapter.getVideoUrl(currentPosition);

                    // JSONObject.getString returns the text "null" for a JSON null, so both empty
                    // text and "null" mean there is no video at this position.
                    if (!video_url.equals("") && !video_url.equals("null")) {
                        PostAdapter.VideoViewHolder currentHolder =
                                (PostAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
                        // If the row is not laid out yet, nothing plays until the next idle state.
                        if (currentHolder == null)
                            return;
                        currentHolder.thumbnailView.setVisibility(View.INVISIBLE);
                        postsAdapter.onVideoClick(currentHolder, currentPosition);

                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });

    }

    /**
     * Releases the player and restores the menu hidden in onCreateView. It then hands control back
     * to the fragment in nav_frame. Orientation is unlocked only when that fragment is neither
     * PostsFragment nor FairFragment.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        postsAdapter.releasePlayer();
        // After the queue is stopped and set to null, a new view creates a new queue on its first
        // request.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        menuVisibilityHelper.showMenuIfPortrait();

        Fragment fragment = ((FragmentActivity)getContext()).getSupportFragmentManager()
                .findFragmentById(R.id.nav_frame);
        if (fragment instanceof PostsFragment) {
            ((PostsFragment)fragment).updateMenuListener();
        } else if(fragment instanceof FairFragment) {
            ((FairFragment)fragment).registerWithActivity();
        } else
            // release the orientation lock for other fragments
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * This check and the one in onStop are complementary around Build.VERSION_CODES.M, so for any
     * value the player pauses in exactly one of the two.
     */
    @Override
    public void onPause() {
        super.onPause();
        // On API 23 (M) and lower the player pauses here; from API 24 on it keeps playing until
        // onStop, when the fragment is no longer visible.
        if (Util.SDK_INT <= Build.VERSION_CODES.M) {
            postsAdapter.pausePlayer();
        }
    }

    /**
     * The first back press with text in the search box only clears the search and reloads; a press
     * with an empty box unregisters the handler and removes the fragment.
     */
    public void handleBack(){
        boolean hasSearchOnly =
                !this.searchView.getText().toString().trim().equals("");
        if (hasSearchOnly) {
            this.searchText = "";
            this.searchView.setText("");
            onRefresh();
        } else {
            clearActivityListener();
            navigator.removeWithAnimation(this);
        }
    }

    public void clearActivityListener() {
        ((MenuActivity)getActivity()).setBackPressHandler(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // From API 24 on the pause waits for onStop, the counterpart of the check in onPause.
        if (Util.SDK_INT > Build.VERSION_CODES.M) {
            postsAdapter.pausePlayer();
        }
    }

    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Posts the detail request for one post, shows it as the first item, and then loads the list
     * after it; the spinner started here is turned off by the chained list request or by a
     * failure.
     */
    public void loadSinglePost(final String slcted_id) {
        connectionBlock.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        swipeRefresh.setRefreshing(true);

        final StringRequest getMapsRequest =  new StringRequest(
                1, detailUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // Once the view is gone the response is dropped, because the views it
                        // would update no longer belong to a live layout.
                        if (getView() == null) return;
                        try {
                            JSONObject object = new JSONObject(response);
                            int success = object.getInt("success");
                            if (success == 1) {
                                posts = new ArrayList<Object>();
                                String postId = object.getString("m_post_id");
                                String postExplain = object.getString("m_post_explain");
                                String postType = object.getString("m_post_type");
                                // storeId and fairId from the response are written to the fields,
                                // so the chained list request and later pages are filtered by
                                // them.
                                VideoDetailFragment.this.storeId = object.getString("m_store_id");
                                String storeName = object.getString("m_store_name");
                                String storeLogo = object.getString("m_store_logo");
                                String postDate = object.getString("m_post_date");
                                String screenshotUrl = object.getString("m_post_screenshot_url");
                                VideoDetailFragment.this.fairId = object.getString("m_post_fair_id");

                                if(postType.equals("video")) {
                                    String videoUrl = object.getString("m_post_video_url");
                                    VideoPost videoPost = new VideoPost(postId, postExplain, postType,
                                            postDate, "", VideoDetailFragment.this.storeId, storeName,
                                            storeLogo, videoUrl, 0, 0L, false, screenshotUrl,
                                            VideoDetailFragment.this.fairId, "", "1", "");
                                    posts.add(videoPost);
                                }else{
                                    // Each element of m_post_image_urls is an object whose
                                    // m_post_url is collected, in array order.
                                    JSONArray postImages  = object.getJSONArray("m_post_image_urls");
                                    ArrayList<String> imageUrls = new ArrayList<>();
                                    for(int i = 0 ; i < postImages.length() ; i++){
                                        JSONObject image = postImages.getJSONObject(i);
                                        String postImageUrl = image.getString("m_post_url");
                                        imageUrls.add(postImageUrl);
                                    }
                                    ImagePost imagePost = new ImagePost(postId, postExplain, postType,
                                            postDate, "", VideoDetailFragment.this.storeId, storeName,
                                            storeLogo, imageUrls, VideoDetailFragment.this.fairId, "", "1", "");
                                    posts.add(imagePost);
                                }

                                postsAdapter.addItems(posts);

                                // nudge the list after the items are laid out
                                final Handler handler = new Handler();
                                // The longer 500 ms delay gives the first item time to lay out
                                // before the nudge reaches the autoplay listener.
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        postsRecycler.smoothScrollBy(0, -1);
                                    }
                                }, 500);

                                // The chained call sends the postId field from the arguments, not
                                // the id read from the response, together with the current page
                                // number.
                                loadPostList(VideoDetailFragment.this.fairId, VideoDetailFragment.this.postId,
                                        VideoDetailFragment.this.storeId, VideoDetailFragment.this.searchText,
                                        String.valueOf(pageNumber), String.valueOf(itemCount));
                            } else {
                                swipeRefresh.setRefreshing(false);
                                connectionBlock.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            swipeRefresh.setRefreshing(false);
                            connectionBlock.setVisibility(View.VISIBLE);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // error in getting json
                        swipeRefresh.setRefreshing(false);
                        connectionBlock.setVisibility(View.VISIBLE);
                    }
                }) {

            /**
             * Passing the request parameters
             * */
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("selected_post_id", slcted_id);
                return params;
            }
        };
        getMapsRequest.setRetryPolicy(new DefaultRetryPolicy(20000,1,1.0f));
        SslSocketFactoryProvider sslSocketFactoryHandler = new SslSocketFactoryProvider(getContext());
        HurlStack network = new HurlStack(null, sslSocketFactoryHandler.getSocketFactory());
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext(), network);
        requestQueue.add(getMapsRequest);
    }

    /**
     * Stops playback, clears the image list and starts again from page 1; storeId, storeName,
     * storeLogo and searchText are kept.
     */
    @Override
    public void onRefresh() {
        postsAdapter.stopPlayer();
        this.imageUrls = new ArrayList<>();
        // In "one_post_detail" mode the selected post is kept; the adapter is empty after
        // resetPaging, so loadCurrentPage requests the detail again, while otherwise the list
        // reloads without a selected post.
        if(!this.postPage.equals("one_post_detail")) {
            this.postId = "";
            this.postExplain = "";
            this.postType = "";
            this.postDate = "";
            this.screenshotUrl = "";
            this.fairId = "";
            this.videoUrl = "";
            this.fairStandId = "";
        }
        resetPaging();
        loadCurrentPage();
    }

    /**
     * MenuActivity then sends back presses here, and handleBack or the removal path in
     * onCreateView of other screens clears it again through setBackPressHandler(null).
     */
    public void registerActivityListener() {
        ((MenuActivity)getActivity()).setBackPressHandler(this);
    }

}
