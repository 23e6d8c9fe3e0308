/*
 * Shows a two-column grid of posts fetched page by page from a remote endpoint, with a search
 * field, pull-to-refresh, shortcut tiles that open other screens, and its own back and close
 * handling. onCreateView wires the views and listeners, calls setupRecyclerView to build a fresh
 * adapter and load-more scroll listener, then calls requestPosts for the first page. loadPosts
 * sends a Volley POST with the page number, item count, store id and search text, parses the reply
 * into ImagePost or VideoPost objects and appends them to the adapter while updating totalPages,
 * reachedEnd and loading. Searching, refreshing and clearing the search each call resetList before
 * requestPosts, so paging restarts at 1 on a new adapter, and replies tied to the old adapter are
 * dropped.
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

import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.adapters.PostAdapter2;
import app.cart.LocalStore;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;

import interfaces.BackHandler;
import models.ImagePost;
import models.VideoPost;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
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

/**
 * Acts as the pull-to-refresh listener for its SwipeRefreshLayout and as the back handler that
 * MenuActivity calls through BackHandler.
 */
public class FairFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {

    private TextView nameBar;
    private LinearLayout closeButton;
    private TextView searchView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView postList;
    private View connectionBlock, emptyLayout;
    private Button tryAgainButton;
    private CoordinatorLayout announcementLayout, socialNetworksLayout, aboutUsLayout, catalogLayout, galleryLayout,
            shopVideoLayout;
    private LocalStore searchHelper;
    private UserPrefs fragmentHelper;
    private FragmentNavigator fragmentNavigator;
    private SearchHistory keyboardHelper;
    private AnimationPlayer animationPlayer;
    private String searchText;
    /**
     * Set to an empty list in onCreateView and not read anywhere in this class.
     */
    private ArrayList<Object> filterList;
    private int selectedIndex;
    private PostAdapter2 postAdapter;
    /**
     * Scratch buffer for one reply: it is cleared at the start of each successful response, so it
     * holds only the page just parsed before that page is appended to the adapter.
     */
    private ArrayList<Object> posts;
    // Pagination state
    private int totalPages;
    // Resource URLs
    private String postListUrl = "https://api.example/sample/getPostList.php";
    // Pagination state
    private int page = 1;
    /**
     * Becomes true once the current page reaches totalPages; the load-more listener reads it
     * through isLastPage, and resetList sets it back to false.
     */
    private boolean reachedEnd = false;
    /**
     * Page size sent as "itemcount" on every request.
     */
    private int itemCount = 20;
    /**
     * Set to true by loadMore before a request and back to false only by a successful reply; while
     * it is true the scroll listener asks for no further page.
     */
    private boolean loading = false;
    // Pagination state
    private int initialPage = 1;
    private boolean initialReachedEnd = false;
    private int initialItemCount = 20;
    private boolean initialLoading = false;
    /**
     * Replaced each time setupRecyclerView runs; onCloseClicked reads it to find the first visible
     * position.
     */
    GridLayoutManager layoutManager;
    /**
     * Created on the first loadPosts call and reused after that; onDestroyView stops it and sets
     * it to null, so the next view builds a new one.
     */
    private RequestQueue requestQueue;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Keeps this screen in portrait while it is shown. The onDestroyView override sets the orientation
        // back to unspecified.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // enable portrait orientation

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_posts_grid_list, container, false);
        nameBar = rootView.findViewById(R.id.name_bar);
        closeButton = rootView.findViewById(R.id.actionbar_close_btn);
        searchView = rootView.findViewById(R.id.search_tv);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        postList = rootView.findViewById(R.id.post_list_rv);
        connectionBlock = rootView.findViewById(R.id.connection_block);
        emptyLayout = rootView.findViewById(R.id.nothing_layout);
        tryAgainButton = rootView.findViewById(R.id.try_again_btn);
        announcementLayout = rootView.findViewById(R.id.announcement_cl);
        socialNetworksLayout = rootView.findViewById(R.id.social_networks_cl);
        aboutUsLayout = rootView.findViewById(R.id.about_us_cl);
        catalogLayout = rootView.findViewById(R.id.catalog_cl);
        galleryLayout = rootView.findViewById(R.id.gallery_cl);
        shopVideoLayout = rootView.findViewById(R.id.shop_video_cl);

        searchHelper = new LocalStore(getContext());

        //======= Initialize pagination state
        page = 1;
        // Paging must start clean because the fragment instance can outlive an earlier view that
        // had already advanced page or set reachedEnd.
        reachedEnd = false;
        initialPage = 1;
        initialReachedEnd = false;
        // Tells RecyclerView that adapter changes do not alter the list's own size, so it can skip
        // a full relayout of the parent.
        postList.setHasFixedSize(true);

        //======= Configure SwipeRefreshLayout for pull-to-refresh functionality
        swipeRefresh.setOnRefreshListener(this);

        //========== Initialize core data collections
        posts = new ArrayList<>();

        fragmentHelper = new UserPrefs(getContext());
        fragmentNavigator = new FragmentNavigator(getContext());
        keyboardHelper = new SearchHistory(getActivity());
        animationPlayer = new AnimationPlayer(getContext());

        searchText = "";
        searchView.setText("");

        filterList = new ArrayList<>();

        selectedIndex = 0;

        // The title bar always shows the posts string, whatever search is active.
        nameBar.setText(getContext().getResources().getString(R.string.posts));

        // Of the arguments, only the "searchText" key is read; when it is present, the grid opens
        // already filtered and the keyboard is hidden further down.
        Bundle b = getArguments();
        if (b != null) {
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "searchText": {
                        searchText = b.getString(key);
                        break;
                    }
                }
            }
        }

        searchView.setText(searchText);

        // Opens SearchFragment as a dialog seeded with the current text; the root view gives up
        // focus while the dialog is open and takes it back in onSearch.
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setFocusable(false);
                rootView.setFocusableInTouchMode(false);

                String txt = searchView.getText().toString().trim();

                SearchFragment searchFragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("search_text", txt);
                searchFragment.setArguments(bundle);
                FragmentTransaction transaction = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                // The dialog is shown only when no fragment tagged "searchFragment" is present,
                // which stops a double tap from stacking two dialogs; the listener is attached to
                // the new instance either way.
                if ((((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentByTag("searchFragment")) == null) {
                    searchFragment.show(transaction, "searchFragment");
                }
                searchFragment.setSearchListener(
                        new SearchFragment.OnSearchListener() {
                            @Override
                            public void onSearch(String searchText, Boolean isFilter) {
                                rootView.setFocusable(true);
                                rootView.setFocusableInTouchMode(true);
                                rootView.requestFocus();

                                // Writes the outer field rather than the parameter of the same
                                // name, so requestPosts sends the new text.
                                FairFragment.this.searchText = searchText;
                                searchView.setText(FairFragment.this.searchText);

                                keyboardHelper.hideKeyboard(getActivity());

                                // Reset comes before the request so the search starts at page 1 on
                                // a new adapter; a reply still in flight for the old query then
                                // fails the identity check in onResponse and is ignored.
                                resetList();
                                requestPosts();

                                // Registers this fragment again as the activity's back handler
                                // once the search dialog has closed.
                                registerWithActivity();
                            }
                        }
                );
            }
        });

        // Each shortcut tile plays the "click" animation, and its screen opens only when the
        // callback reports that the animation ran to completion.
        announcementLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationPlayer.startAnimation(v, "click");
                animationPlayer.setCallback(
                        new AnimationPlayer.AnimationCallback() {

                            @Override
                            public void onFinished(boolean isCompleted) {
                                if (isCompleted) {
                                    fragmentNavigator.replaceWithAnimation(
                                            new PostAnnouncementsFragment(), R.id.nav_frame);
                                }
                            }
                        }
                );
            }
        });

        socialNetworksLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationPlayer.startAnimation(v, "click");
                animationPlayer.setCallback(
                        new AnimationPlayer.AnimationCallback() {

                            @Override
                            public void onFinished(boolean isCompleted) {
                                if (isCompleted) {
                                    fragmentNavigator.replaceWithAnimation(
                                            new SocialNetworksFragment(), R.id.nav_frame);
                                }
                            }
                        }
                );
            }
        });

        aboutUsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationPlayer.startAnimation(v, "click");
                animationPlayer.setCallback(
                        new AnimationPlayer.AnimationCallback() {

                            @Override
                            public void onFinished(boolean isCompleted) {
                                if (isCompleted) {
                                    // Unlike the other tiles, this one also checks item index 3 of
                                    // MenuActivity.navMenu, and it swaps fragments with replace
                                    // instead of replaceWithAnimation.
                                    MenuActivity.navMenu.getItem(3).setChecked(true);
                                    fragmentNavigator.replace(
                                            new ShopInfoFragment(), R.id.nav_frame);
                                }
                            }
                        }
                );
            }
        });

        catalogLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationPlayer.startAnimation(v, "click");
                animationPlayer.setCallback(
                        new AnimationPlayer.AnimationCallback() {

                            @Override
                            public void onFinished(boolean isCompleted) {
                                if (isCompleted) {
                                    fragmentNavigator.replaceWithAnimation(
                                            new CatalogFragment(), R.id.nav_frame);
                                }
                            }
                        }
                );
            }
        });

        galleryLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationPlayer.startAnimation(v, "click");
                animationPlayer.setCallback(
                        new AnimationPlayer.AnimationCallback() {

                            @Override
                            public void onFinished(boolean isCompleted) {
                                if (isCompleted) {
                                    fragmentNavigator.replaceWithAnimation(
                                            new GalleryFragment(), R.id.nav_frame);
                                }
                            }
                        }
                );
            }
        });

        shopVideoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                animationPlayer.startAnimation(v, "click");
                animationPlayer.setCallback(
                        new AnimationPlayer.AnimationCallback() {

                            @Override
                            public void onFinished(boolean isCompleted) {
                                if (isCompleted) {
                                    Fragment videoFragment = new VideoFragment();
                                    Bundle bundle = new Bundle();
                                    // Passes "video_page" = "shop" so VideoFragment is opened for
                                    // the shop video page.
                                    bundle.putString("video_page", "shop");
                                    videoFragment.setArguments(bundle);
                                    fragmentNavigator.replaceWithAnimation(
                                            videoFragment, R.id.nav_frame);
                                }
                            }
                        }
                );
            }
        });

        // Retry sends the current page value again without resetting; because loadMore raises page
        // before it sends, a failed page 3 is requested again as page 3.
        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPosts();
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onCloseClicked();
            }
        });

        // Must run before requestPosts, because loadPosts captures postAdapter and the reply is
        // checked against that same instance.
        setupRecyclerView();

        // A non-empty search passed in through the arguments means the keyboard may still be open
        // from the caller, so it is closed.
        if (!searchText.equals("")) {
            keyboardHelper.hideKeyboard(getActivity());
        }

        requestPosts();

        registerWithActivity();

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue halts its dispatchers once the view is gone, and nulling it makes
        // loadPosts build a new queue for a later view.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED); // release the orientation lock
    }

    public void registerWithActivity() {
        // The cast assumes the host is MenuActivity; under any other activity it throws a
        // ClassCastException.
        MenuActivity activity = (MenuActivity) getActivity();
        activity.setBackPressHandler(this);
    }

    @Override
    public void onBackPressed() {
        onCloseClicked();
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh goes through the same reset-and-reload path as a new search, so the
        // current search text is kept.
        resetList();
        requestPosts();
    }

    /**
     * Back and close work in three steps. With a search active, the search is cleared and the full
     * list reloads. Otherwise, if firstVisibleItem is above 0, the list goes back to position 0.
     * Only when neither holds is removeWithAnimation(this) called.
     */
    private void onCloseClicked() {
        // Read before branching; with no items laid out, findFirstVisibleItemPosition returns -1,
        // which is not above 0, so close falls through to removing the fragment.
        int firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
        if (!searchText.equals("")) {
            searchText = "";
            searchView.setText(searchText);

            resetList();
            requestPosts();

            registerWithActivity();
        } else {
            if (firstVisibleItem > 0) {
                registerWithActivity();
                postList.scrollToPosition(0);
            } else {
                fragmentNavigator.removeWithAnimation(this);
            }
        }
    }

    /**
     * Sends the current values of the page and itemCount fields; callers that want a different
     * page change page first, as loadMore does.
     */
    private void requestPosts() {
        loadPosts(
                MenuActivity.shopId,
                searchText,
                String.valueOf(page),
                String.valueOf(itemCount)
        );
    }

    /**
     * setupRecyclerView attaches a new, empty adapter, and swapping the adapter instance is what
     * marks earlier in-flight replies as stale.
     */
    private void resetList() {
        page = 1;
        reachedEnd = false;
        setupRecyclerView();
        postAdapter.clearPosts();
    }

    private void loadPosts(String storeId, String searchText, String pageNum, String itemCount) {
        // Error and empty views are hidden before each request and shown again only by the reply
        // handlers.
        connectionBlock.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);

        // Only the first page shows the pull-to-refresh spinner; later pages rely on the adapter's
        // loading footer instead.
        if (pageNum.equals("1")) {
            swipeRefresh.setRefreshing(true);
        }

        // Snapshot of the adapter at send time. If resetList runs before the reply arrives, the
        // two instances differ and the reply is discarded; for example, page 3 of an old search
        // returning after a new search began is not appended.
        final PostAdapter2 requestAdapter = postAdapter;
        Request<String> stringRequest = new StringRequest(
                1,
                postListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        if (requestAdapter != postAdapter) {
                            return;
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Any value of "success" other than 1 is handled like a failure and
                            // shows the connection block.
                            int success = jObj.getInt("success");

                            if (success == 1) {
                                String pageStr = jObj.getString("page");
                                // The reply's "page" field holds the total page count and is used
                                // to decide whether more pages follow.
                                totalPages = Integer.parseInt(pageStr);

                                posts.clear();

                                JSONArray productsArray = jObj.getJSONArray("posts");
                                for (int i = 0; i < productsArray.length(); i++) {
                                    JSONObject object = productsArray.getJSONObject(i);

                                    // Each field is read with getString or getJSONArray, so one
                                    // missing key throws JSONException, and the catch below drops
                                    // the whole page because nothing is appended until the loop
                                    // ends.
                                    String postId = object.getString("m_post_id");
                                    String postExplain = object.getString("m_post_explain");
                                    String postType = object.getString("m_post_type");
                                    String storeId = object.getString("m_store_id");
                                    String storeName = object.getString("m_store_name");
                                    String storeImageUrl = object.getString("m_store_logo");
                                    String createTimeText = object.getString("m_post_date");
                                    String imageUrl = object.getString("m_post_screenshot_url");
                                    String fairId = object.getString("m_post_fair_id");
                                    // Only the type "video" builds a VideoPost; every other type
                                    // is treated as an image post and must carry
                                    // "m_post_image_urls", an array of objects that each hold
                                    // "m_post_url".
                                    if (postType.equals("video")) {
                                    String videoUrl = object.getString("m_post_video_url");

                                    VideoPost post = new VideoPost(
                                            postId, postExplain, postType, createTimeText,
                                            "", storeId, storeName, storeImageUrl, videoUrl,
                                            0, 0l, false, imageUrl, fairId, "", "1", ""
                                    );

                                    posts.add(post);
                                    } else {
                                        JSONArray imageUrlsArray = object.getJSONArray("m_post_image_urls");
                                        ArrayList<String> imageUrls = new ArrayList<>();
                                        for (int j = 0; j < imageUrlsArray.length(); j++) {
                                            imageUrls.add(imageUrlsArray.getJSONObject(j).getString("m_post_url"));
                                        }
                                        posts.add(new ImagePost(postId, postExplain, postType, createTimeText,
                                                "", storeId, storeName, storeImageUrl, imageUrls, fairId, "", "1", ""));
                                    }
                                }

                                // Tests the field page, not the pageNum argument; for any page
                                // after the first, the loading footer shown for the previous page
                                // is removed before new items are added.
                                if (page != 1) {
                                    postAdapter.hideLoading();
                                }

                                postAdapter.appendPosts(posts);
                                swipeRefresh.setRefreshing(false);

                                // Worked example: with totalPages 3, pages 1 and 2 show a new
                                // loading footer, and page 3 sets reachedEnd so the scroll
                                // listener stops asking for more.
                                if (page < totalPages) {
                                    postAdapter.showLoading();
                                } else {
                                    reachedEnd = true;
                                }

                                // Clearing the flag here, and only on success, lets the scroll
                                // listener request the next page.
                                loading = false;

                                // Checked after appending, so the empty view appears only when the
                                // adapter holds no items at all, and not merely when this page was
                                // empty.
                                if (postAdapter.getItemCount() >= 1) {
                                    emptyLayout.setVisibility(View.GONE);

                                    if (page == 1) {
                                        // After the first page lands, a one-pixel upward smooth
                                        // scroll is posted 50 ms later, so it runs after the
                                        // adapter update has been handled.
                                        new Handler().postDelayed(
                                                new Runnable() {
                                                    @Override
                                                    public void run() {
                                                        postList.smoothScrollBy(0, -1);
                                                    }
                                                }, 50);
                                    }
                                } else {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // The server answered but did not report success, so the spinner
                                // stops and the retry block is shown.
                                swipeRefresh.setRefreshing(false);

                                connectionBlock.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                            // A reply that cannot be parsed is shown the same way as a network
                            // failure.
                            swipeRefresh.setRefreshing(false);

                            connectionBlock.setVisibility(View.VISIBLE);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError volleyError) {
                        // Network failures and timeouts end here once the retry policy gives up;
                        // loading stays as it was, and page keeps the number that failed.
                        swipeRefresh.setRefreshing(false);

                        connectionBlock.setVisibility(View.VISIBLE);
                    }
                }
        ) {

            // Form fields of the POST body; pageNum and itemCount are strings because loadPosts
            // receives them already converted, and fair_id is always sent empty.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("pagenumber", pageNum);
                params.put("itemcount", itemCount);
                params.put("store_id", storeId);
                params.put("search_text", searchText);
                params.put("fair_id", "");

                return params;
            }
        };

        // 20 s timeout with one retry; Volley grows the timeout by timeout × multiplier, so the
        // retry waits 40 s, about 60 s in total before the error listener runs.
        stringRequest.setRetryPolicy(
                new DefaultRetryPolicy(
                        20000,
                        1,
                        1.0F)
        );

        // The socket factory, network stack and request queue are built once per view and reused.
        if (requestQueue == null) {
            SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider(getContext());
            // Volley's URL-connection stack without a URL rewriter, using the socket factory
            // supplied by SslSocketFactoryProvider for HTTPS.
            HurlStack baseStack = new HurlStack(null, sslProvider.getSocketFactory());

            requestQueue = Volley
                    .newRequestQueue(getContext(), baseStack);
        }
        requestQueue.add(stringRequest);
    }

    private void setupRecyclerView() {
        // Each call creates a new adapter that starts with an empty list and captures the current
        // searchText and MenuActivity.shopId.
        postAdapter = new PostAdapter2(
                getContext(), new ArrayList<>(), MenuActivity.shopId, searchText);

        // Both item callbacks are empty, so taps and long presses on posts do nothing here.
        postAdapter.setItemListener(
                new PostAdapter2.PostItemClickListener() {

                    @Override
                    public void onItemClick(int position, View view) {

                    }

                    @Override
                    public void onItemLongClick(int position, View view) {

                    }
                }
        );

        // Two columns, scrolling vertically, not reversed.
        layoutManager = new GridLayoutManager(
                getContext(), 2, RecyclerView.VERTICAL, false);
        postList.setLayoutManager(layoutManager);

        DefaultItemAnimator itemAnimator = new DefaultItemAnimator();
        postList.setItemAnimator(itemAnimator);
        postList.setAdapter(postAdapter);

        // CarouselLoadMoreListener is given the new layout manager and checks isLastPage and
        // isLoading before it calls loadMore.
        postList.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {

            @Override
            public boolean isLastPage() {
                return reachedEnd; // Return true if no more items to load
            }

            @Override
            public boolean isLoading() {
                return loading; // Return true if loading is in progress
            }

            @Override
            protected void loadMore() {
                // Mark loading and request the next page
                loading = true;
                // page is raised before requestPosts because requestPosts reads the field; the
                // loading flag set just above blocks a second request for the same page until the
                // reply clears it.
                page++;
                requestPosts();
            }

        });
    }

}
