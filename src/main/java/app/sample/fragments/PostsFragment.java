/*
 * Shows a paged, pull-to-refresh vertical feed of image and video posts for the shop in
 * MenuActivity.shopId, above a horizontal strip of shortcut items that open other screens. Posts
 * are fetched by POSTing page number, page size, shop, search text and fair id through a Volley
 * queue that is created on first use. Each response is parsed into VideoPost or ImagePost objects
 * and appended to PostAdapter3, with a trailing loading item while more pages remain. One scroll
 * listener requests the next page, and another, on scroll idle, plays the video at the topmost
 * visible position and shows the thumbnail again over the one left behind. A non-empty search
 * restarts paging and registers the fragment as MenuActivity's back handler, so Back clears the
 * search.
 */
package app.sample.fragments;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.HighlightAdapter;
import app.adapters.PostAdapter3;
import interfaces.BackHandler;
import app.models.HighlightItem;
import models.ImagePost;
import models.VideoPost;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import androidx.media3.common.util.Util;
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
 * Serves as the SwipeRefreshLayout refresh listener and as the BackHandler that MenuActivity calls
 * while a search is active.
 */
public class PostsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {

    /**
     * Used here only to hide the soft keyboard after a search is submitted.
     */
    private SearchHistory keyboardHelper;
    /**
     * Current filter sent as search_text; the empty string means no search, which resetSearch and
     * updateMenuListener both test for.
     */
    private String searchText;
    /**
     * Passing null stops MenuActivity from routing Back to this fragment; the host must be a
     * MenuActivity or the cast throws.
     */
    public void clearMenuListener() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
    }
    
    private HighlightAdapter menuAdapter;
    private RecyclerView highlightListView;
    private UserPrefs preferences;
    /**
     * Scratch list rebuilt by each successful response, so it holds only that page's posts before
     * they go to the adapter.
     */
    private ArrayList<Object> posts;
    private String postListUrl = "https://app.posts-backend.example/sample/getPostList.php";
    private RequestQueue requestQueue;
    /**
     * Incremented for every request; a response whose captured serial no longer matches this value
     * is dropped, so only the newest request fills the list.
     */
    private int requestSerial = 0;
    /**
     * 1-based page to request next; loadMore increments it before fetching and resetPaging sets it
     * back to 1.
     */
    private int pageNumber = 1;
    /**
     * Total page count from the last successful response, compared with pageNumber to decide
     * whether more pages exist.
     */
    private int pageCount;
    /**
     * Set once pageNumber reaches pageCount; the load-more listener then stops asking for pages.
     */
    private boolean lastPageReached = false;
    /**
     * Page size, sent as itemcount.
     */
    private int itemCount = 20;
    /**
     * True from loadMore until a successful response is parsed, so the load-more listener does not
     * fire again for the same page.
     */
    private boolean loading = false;
    private View connectionBlock, emptyView;
    private RecyclerView postListView;
    private PostAdapter3 postAdapter;
    private SwipeRefreshLayout refreshLayout;
    /**
     * Sent as fair_id; this class only ever sets it to the empty string.
     */
    private String fairId;
    private Button retryButton;
    private TextView searchView;
    private FragmentNavigator fragmentNavigator;
    private ArrayList<HighlightItem> menuItems;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Locks the screen to portrait while this view exists; onDestroyView restores the
        // unspecified orientation.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        View root = inflater.inflate(R.layout.fragment_posts_list, container, false);
        searchView=root.findViewById(R.id.search_tv);
        refreshLayout = root.findViewById(R.id.swipeRefresh);
        postListView = root.findViewById(R.id.post_list_rv);
        connectionBlock = root.findViewById(R.id.connection_block);
        emptyView = root.findViewById(R.id.nothing_layout);
        retryButton = root.findViewById(R.id.try_again_btn);
        highlightListView = root.findViewById(R.id.highlight_list_rv);
        // Paging is reset on every view creation because the fragment's fields survive when only
        // its view is destroyed and rebuilt.
        pageNumber = 1;
        lastPageReached = false;
        postListView.setHasFixedSize(true);
        refreshLayout.setOnRefreshListener(this);
        posts = new ArrayList<>();
        preferences = new UserPrefs(requireContext());
        fragmentNavigator = new FragmentNavigator(requireContext());
        keyboardHelper=new SearchHistory(getActivity());

        // Each new view starts with no search or fair filter, so the first load asks for the
        // unfiltered feed.
        fairId = "";
        searchText = "";
        searchView.setText("");

        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pauses the playing video before the search dialog covers the list; onSearch
                // restores the root's focus.
                postAdapter.pauseVideo();
                root.setFocusable(false);
                root.setFocusableInTouchMode(false);
                String searchedText = searchView.getText().toString().trim();

                SearchFragment searchFragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("search_text", searchedText);
                searchFragment.setArguments(bundle);
                FragmentManager fm =  ((FragmentActivity)requireContext()).getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                // Shows the dialog only if none with this tag is already present, so repeated taps
                // do not stack dialogs.
                if (getFragmentManager().findFragmentByTag("searchFragment") == null) {
                    searchFragment.show(ft, "searchFragment");
                }

                searchFragment.setSearchListener(new SearchFragment.OnSearchListener() {
                    @Override
                    public void onSearch(String searchText,Boolean goSearch) {
                        root.setFocusable(true);
                        root.setFocusableInTouchMode(true);
                        root.requestFocus();
                        // Qualified explicitly because the callback parameter shadows the field.
                        PostsFragment.this.searchText =searchText;
                        searchView.setText(PostsFragment.this.searchText);
                        keyboardHelper.hideKeyboard(getActivity());

                        // A new search starts from page 1 with an emptied adapter, then the back
                        // handler is registered or cleared depending on whether the text is empty.
                        resetPaging();
                        loadPosts();
                        PostsFragment.this.updateMenuListener();
                    }
                });
            }
        });
        // Retry reloads the current pageNumber, so a failed later page is requested again rather
        // than restarting at page 1.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadPosts();
            }
        });

        // Order matters: setupPostList creates postAdapter, which the response handler and search
        // click use, and setupMenuList creates menuAdapter before setupMenu fills it.
        setupPostList();
        loadPosts();
        updateMenuListener();
        readScreenSize();
        setupMenuList();
        setupMenu();
        return root;
    }

    /**
     * Does nothing when no search is active; otherwise clears the text, reloads from page 1 and
     * unregisters, so the following Back press is no longer routed here.
     */
    private void resetSearch(){
        if(!searchText.equals("")) {
            searchText = "";
            searchView.setText("");
            resetPaging();
            loadPosts();
            clearMenuListener();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases the adapter's video player along with the view and lifts the portrait lock set
        // in onCreateView.
        postAdapter.releasePlayer();
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The queue outlives the view and is stopped only here; nulling it makes fetchPosts build
        // a new one if it is called again.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
    }

    /**
     * Stops playback and empties the adapter before a page-1 reload; callers follow it with
     * loadPosts.
     */
    public void resetPaging() {
        pageNumber = 1;
        lastPageReached = false;
        postAdapter.pauseAndReleasePlayer();
        postAdapter.clearItems();
    }

    /**
     * Builds the request from field state: current page, page size 20, search text and fair id.
     */
    private void loadPosts() {
        fetchPosts(MenuActivity.shopId, searchText, fairId, String.valueOf(pageNumber), String.valueOf(itemCount));
    }

    /**
     * Takes strings because they are sent as form parameters; page "1" shows the refresh spinner,
     * while later pages rely on the adapter's loading item.
     */
    public void fetchPosts(final String shopId, final String searchText, final String fairId,
                           final String pageNumber, final String itemCount) {
        connectionBlock.setVisibility(View.GONE);
        if (pageNumber.equals("1")) {
            refreshLayout.setRefreshing(true);
        }
        final int serial = ++requestSerial;

        // method 1 is a POST request
        Request<String> stringRequest = new StringRequest(Request.Method.POST, postListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Drops responses from superseded requests, for example an older page that
                        // arrives after a refresh started a newer request.
                        if (serial != requestSerial) return;
                        try {
                            JSONObject jsonObj = new JSONObject(response);
                            // A success value other than 1 is handled like a network failure:
                            // spinner off and connection block shown.
                            if (jsonObj.getInt("success") == 1) {
                                String pageCountStr = jsonObj.getString("page");
                                pageCount = Integer.parseInt(pageCountStr);
                                // Cleared so that addItems below receives only this page's posts.
                                posts.clear();
                                JSONArray jsonArray = jsonObj.getJSONArray("posts");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject post = jsonArray.getJSONObject(i);
                                    String id, explain, type, shopID, shopName, shopLogo, date,
                                            screenshotUrl, fairID;
                                    id = post.getString("m_post_id");
                                    explain = post.getString("m_post_explain");
                                    type = post.getString("m_post_type");
                                    shopID = post.getString("m_store_id");
                                    shopName = post.getString("m_store_name");
                                    shopLogo = post.getString("m_store_logo");
                                    date = post.getString("m_post_date");
                                    screenshotUrl = post.getString("m_post_screenshot_url");

                                    fairID = post.getString("m_post_fair_id");

                                    // "video" yields a VideoPost with one URL; any other type is
                                    // read as an image post with a list of image URLs.
                                    if (type.equals("video")) {
                                        String url = post.getString("m_post_video_url");

                                        VideoPost videoPostHomeItem = new VideoPost(id, explain, type, date, "",
                                                shopID, shopName, shopLogo, url, 0, 0L, false,
                                                screenshotUrl, fairID, "", "1", "");
                                        posts.add(videoPostHomeItem);
                                    } else {
                                        JSONArray imageUrlsArray = post.getJSONArray("m_post_image_urls");
                                        ArrayList<String> imageUrls = new ArrayList<>();
                                        for (int j = 0; j < imageUrlsArray.length(); j++) {
                                            JSONObject imageUrl = imageUrlsArray.getJSONObject(j);
                                            imageUrls.add(imageUrl.getString("m_post_url"));
                                        }
                                        ImagePost imagePostHomeItem = new ImagePost(id, explain, type, date, "",
                                                shopID, shopName, shopLogo, imageUrls,
                                                fairID, "", "1", "");
                                                // Inserting at i is the same as appending here,
                                                // because the list was cleared and each iteration
                                                // adds exactly one post.
                                                posts.add(i, imagePostHomeItem);
                                    }
                                }
                                // Every page after the first was preceded by a loading
                                // placeholder, which has to go before the new posts are appended.
                                if (PostsFragment.this.pageNumber != 1) {
                                    postAdapter.removeLoadingItem();
                                }
                                postAdapter.addItems(posts);
                                refreshLayout.setRefreshing(false);
                                // For example, page 1 of 3 appends a loading item and paging
                                // continues; page 3 of 3 adds none and sets lastPageReached.
                                if (PostsFragment.this.pageNumber < pageCount) {
                                    postAdapter.addLoadingItem();
                                } else {
                                    lastPageReached = true;
                                }
                                loading = false;
                                // Counts the whole adapter, not just this page, to choose between
                                // the list and the empty view.
                                if (postAdapter.getItemCount() >= 1) {
                                    emptyView.setVisibility(View.GONE);
                                    // After the first page, a 1-pixel scroll 50 ms later gives the
                                    // list a scroll that ends in the idle state, so the idle
                                    // listener can start the first visible video without user
                                    // input.
                                    if(PostsFragment.this.pageNumber==1){
                                        final Handler handler = new Handler();
                                        handler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                postListView.smoothScrollBy(0, -1);
                                            }
                                        }, 50);
                                    }
                                } else {
                                    emptyView.setVisibility(View.VISIBLE);
                                }
                            } else {
                                refreshLayout.setRefreshing(false);
                                connectionBlock.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A missing or malformed field abandons the whole page and shows the
                            // connection block with its retry button.
                            refreshLayout.setRefreshing(false);
                            connectionBlock.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network errors and timeouts end the spinner and show the connection
                        // block.
                        refreshLayout.setRefreshing(false);
                        connectionBlock.setVisibility(View.VISIBLE);
                    }
                }) {
            // Volley calls this to form-encode the POST body; values come from this method's final
            // parameters, not from the fields.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pagenumber", pageNumber);
                params.put("itemcount", itemCount);
                params.put("store_id", shopId);
                params.put("search_text", searchText);
                params.put("fair_id", fairId);
                return params;
            }
        };

        // 20 s timeout and one retry; with multiplier 1.0 Volley grows the timeout by its own
        // size, so the retry waits up to 40 s.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        // HurlStack gets no URL rewriter and uses the socket factory from SslSocketFactoryProvider
        // for its HTTPS connections.
        if (requestQueue == null) {
            SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(requireContext());
            requestQueue = Volley.newRequestQueue(requireContext(),
                    new HurlStack(null, sslSocketFactoryProvider.getSocketFactory()));
        }
        requestQueue.add(stringRequest);

    }

    /**
     * Adapter position of the post last chosen for playback, or -1; being static, it is shared by
     * every instance of this fragment and reset in setupPostList.
     */
    static int selectedPosition;
    int lastVisiblePosition;
    /**
     * Only ever set to false in this class.
     */
    private Boolean reloadFlag;

    private void setupPostList() {
        postAdapter = new PostAdapter3(requireContext(), new ArrayList<>());
        // Taps and long presses on posts are ignored.
        postAdapter.setItemListener(new PostAdapter3.PostClickListener() {
            @Override
            public void onItemClick(int itemPosition, View view) {
            }

            @Override
            public void onItemLongClick(int itemPosition, View view) {
            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext().getApplicationContext(), RecyclerView.VERTICAL, false);
        postListView.setLayoutManager(layoutManager);
        postListView.setItemAnimator(new DefaultItemAnimator());
        postListView.setAdapter(postAdapter);
        // LinearSnapHelper settles each fling so the item nearest the centre snaps into place.
        final LinearSnapHelper snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(postListView);
        // Asks for the next page as the user scrolls, gated by isLastPage and isLoading.
        postListView.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return lastPageReached;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadMore() {
                // Marking loading first blocks a second call before the response; pageNumber
                // advances before the fetch so the request asks for the new page.
                loading = true;
                pageNumber++;
                loadPosts();
            }
        });

        selectedPosition = -1;
        lastVisiblePosition = -1;
        reloadFlag = false;
        postListView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // 0 is RecyclerView.SCROLL_STATE_IDLE, so playback switches only once scrolling
                // stops, not on every frame.
                if (newState == 0) {
                    if(postAdapter.getItemCount()<= 0)
                        return;


                    // findFirstCompletelyVisibleItemPosition returns -1 when no item is fully
                    // shown; max then falls back to the partly visible first item. Item 4 partly
                    // shown with item 5 full gives 5; a tall item 4 with nothing full gives 4.
                    lastVisiblePosition = Math.max(layoutManager.findFirstCompletelyVisibleItemPosition(), layoutManager.findFirstVisibleItemPosition());
                    // When the target changed and the old position was playing, its thumbnail is
                    // shown again and its playback position saved.
                    if (selectedPosition >= 0 && selectedPosition != lastVisiblePosition) {
                        if (postAdapter.isPlayingAt(selectedPosition)) {
                            PostAdapter3.VideoViewHolder holder = (PostAdapter3.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(selectedPosition);
                            if (holder != null)
                                holder.thumbnail.setVisibility(View.VISIBLE);
                            postAdapter.savePlaybackPosition(selectedPosition);
                        }
                    }

                    // Recorded before the URL check, so an image post also becomes the selected
                    // position.
                    selectedPosition = lastVisiblePosition;
                    boolean isPlaying = postAdapter.isPlayingAt(lastVisiblePosition);
                    String url = postAdapter.getVideoUrl(lastVisiblePosition);
                    // Only a URL that is neither empty nor the text "null" starts playback; a null
                    // holder means the row is not laid out, and nothing plays until the next idle
                    // state.
                    if (!url.equals("") && !url.equals("null")) {
                        PostAdapter3.VideoViewHolder holder = (PostAdapter3.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(lastVisiblePosition);
                        if (holder == null)
                            return;
                        // Hides the thumbnail so the video surface shows; playIfNotPlaying leaves
                        // an already playing video running.
                        holder.thumbnail.setVisibility(View.INVISIBLE);
                        postAdapter.playIfNotPlaying(holder, lastVisiblePosition);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    /**
     * Keeps this fragment registered as back handler exactly while the search text is non-empty.
     */
    public void updateMenuListener() {
        if(!searchText.equals(""))
            ((MenuActivity) getActivity()).setBackPressHandler(this);
        else
            clearMenuListener();
    }


    private void setupMenuList() {
        menuAdapter = new HighlightAdapter(requireContext(), new ArrayList<>());
        menuAdapter.setItemClickListener(new HighlightAdapter.HighlightClickListener() {
            @Override
            public void onItemClick(int itemPosition, View view) {
                postAdapter.pauseVideo();
                // Switches on the key stored with each item in setupMenu, not on the displayed
                // title; unknown keys do nothing.
                switch (menuAdapter.getProductTitle(itemPosition)) {
                    case "social_networks":
                        fragmentNavigator.replaceWithAnimation(new SocialNetworksFragment(), R.id.nav_frame);
                        break;
                    case "catalog_gallery":
                        menuAdapter.showCatalogPopup(view);
                        break;
                    case "about_us":
                        // Checks the fourth navigation menu item so the menu matches the shown
                        // screen; this entry replaces the frame without animation, unlike the
                        // others.
                        MenuActivity.navMenu.getItem(3).setChecked(true);
                        fragmentNavigator.replace(new ShopInfoFragment(), R.id.nav_frame);
                        break;
                    case "announcement":
                        fragmentNavigator.replaceWithAnimation(new PostAnnouncementsFragment(), R.id.nav_frame);
                        break;

                }
            }

            @Override
            public void onItemLongClick(int itemPosition, View view) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(requireContext().getApplicationContext(), RecyclerView.HORIZONTAL,false);
        highlightListView.setLayoutManager(layoutManager);
        highlightListView.setItemAnimator(new DefaultItemAnimator());
        highlightListView.setAdapter(menuAdapter);
        postListView.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return lastPageReached;
            }

            @Override
            public boolean isLoading() {
                return loading;
            }

            @Override
            protected void loadMore() {

            }
        });
    }

    /**
     * Four fixed entries, each with display text from string resources and a key matched by the
     * click switch.
     */
    private void setupMenu() {
        menuItems = new ArrayList<>();

        HighlightItem item = new HighlightItem(requireContext().getResources().getString(R.string.announcement), "announcement");
        menuItems.add(item);
        item = new HighlightItem(requireContext().getResources().getString(R.string.social_networks), "social_networks");
        menuItems.add(item);
        item = new HighlightItem(requireContext().getResources().getString(R.string.catalog_gallery), "catalog_gallery");
        menuItems.add(item);
        item = new HighlightItem(requireContext().getResources().getString(R.string.about_us), "about_us");
        menuItems.add(item);
        menuAdapter.addItems(menuItems);

        // Hides the strip when the adapter reports no items.
        if (menuAdapter.getItemCount() < 1) {
            highlightListView.setVisibility(View.GONE);
        } else {
            highlightListView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stores the default display's size in pixels in screenWidth and screenHeight.
     */
    private void readScreenSize() {
        WindowManager wm = (WindowManager) requireContext().
                getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenWidth = size.x;
        screenHeight = size.y;
    }

    private int screenWidth = 0;
    private int screenHeight = 0;

    @Override
    public void onPause() {
        super.onPause();
        // The two version checks here and in onStop are complementary, so the video is paused in
        // exactly one of the two callbacks.
        if (Util.SDK_INT <= 23)
            postAdapter.pauseVideo();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT > 23)
            postAdapter.pauseVideo();
    }

    /**
     * Called by MenuActivity only while registered, that is while a search is active, and clears
     * that search.
     */
    @Override
    public void onBackPressed() {
        resetSearch();
    }

    /**
     * Pull-to-refresh reloads from page 1, so fetchPosts shows the spinner again.
     */
    @Override
    public void onRefresh() {
        resetPaging();
        loadPosts();
    }
}
