/*
 * Shows a vertical feed of image and video posts, optionally opened on one post, with paging,
 * pull-to-refresh, a search box and autoplay of the first visible video. onCreateView reads the
 * arguments into the post-context fields, builds the adapter and scroll listeners in
 * setupRecyclerView, adds the post passed in as the first item, then calls loadPosts. loadPosts
 * either fetches one post through loadPostDetail, which then chains into requestPosts, or calls
 * requestPosts directly for the page in currentPage; both POST through one lazily built Volley
 * queue and feed the shared posts list into postAdapter. Reaching the end of the list advances
 * currentPage and loads again, while refresh, search and back reset paging and the context fields
 * before reloading. The fragment registers itself as MenuActivity's back handler and, when its
 * view is destroyed, releases the player, stops the queue and hands control back to the fragment
 * under it.
 */
package app.sample.fragments;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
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

import interfaces.BackHandler;

import models.ImagePost;
import models.VideoPost;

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

/*
 * هدف از ساخت این فرگمنت نمایش لیست عکسها می باشد
 * */
public class PostDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {
    /**
     * Arguments bundle read once in onCreateView; after that it is only tested for null before the
     * first item is added.
     */
    private Bundle arg;
    /**
     * The fields from here through page describe the post the screen was opened on and the current
     * filter. onCreateView fills them from argument keys such as post_id, and search and refresh
     * blank most of them again. They are sent as request parameters or used to build the first
     * list item.
     */
    private String fairStandId;
    private String postId;
    private String storeId;
    private String fairId;
    private ArrayList<String> imageUrls;
    private String postExplain;
    private String postType;
    private String postDate;
    private String screenshotUrl;
    private String videoUrl;
    private String storeName;
    private String storeLogo;
    private String searchText;
    /**
     * When this equals one_post_detail, loadPosts fetches the single post through loadPostDetail
     * while the adapter is empty, and onRefresh keeps the post context instead of clearing it.
     */
    private String page;
    /**
     * Used only by loadPostDetail; the list endpoint below is used by requestPosts.
     */
    private String postDetailUrl = "https://app.shop.example/sample/getOnePostDetail.php";
    //----------------------------------------------------------------------------------------------- Init Global Variables
    private String postImageListUrl = "https://app.shop.example/sample/getPostImageFullList.php";
    /**
     * Scratch list handed to the adapter. The first-item code adds to it, and each successful
     * reply replaces it with a fresh list holding only that reply's posts, so its size is not the
     * number of items on screen. requestPosts shows the spinner only while it is empty.
     */
    private ArrayList<Object> posts;
    /**
     * Taken from the page field of the last list reply; paging stops once currentPage reaches it.
     */
    private int totalPages;
    /**
     * 1-based page index sent as pagenumber. resetPaging sets it back to 1 and loadMore advances
     * it by one.
     */
    private int currentPage = 1;
    /**
     * Set when the last reply's page was the final one; the load-more listener reads it through
     * isLastPage.
     */
    private boolean reachedLastPage = false;
    /**
     * Sent as itemcount, so each list request asks for 20 posts.
     */
    private int pageSize = 20;
    /**
     * True from loadMore until a successful list reply clears it; the load-more listener reads it
     * through isLoading, so a new page is not requested while one is in flight.
     */
    private boolean loadingMore = false;
    private PostAdapter postAdapter;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView postRecyclerView;
    private View connectionBlock;
    private View nothingLayout;
    private MenuVisibilityHelper menuVisibilityHelper;
    private TextView searchTextView;
    private SearchHistory keyboardHelper;
    private FragmentNavigator navigationHelper;
    private UserPrefs postStorage;
    private Button tryAgainButton;
    /**
     * Built by whichever of requestPosts or loadPostDetail runs first, then stopped and nulled in
     * onDestroyView, so a recreated view builds a new queue.
     */
    private RequestQueue requestQueue;
    /**
     * Static, so shared by every instance of this fragment. Both hold adapter positions for the
     * autoplay listener, and setupRecyclerView sets them to -1, meaning no item handled yet.
     */
    static int previousPosition;
    static int currentPosition;
    private Boolean loadedFlag;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup mainPostList, Bundle savedInstanceState) {
        // The portrait lock is undone in onDestroyView.
        requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT); // Lock screen into Portrait
        final View rootView = inflater.inflate(R.layout.fragment_posts_image_list_full, mainPostList, false);
        // ویو های صفحه را شی گرفته میکنیم
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        postRecyclerView = rootView.findViewById(R.id.post_list_rv);
        searchTextView = rootView.findViewById(R.id.search_tv);
        connectionBlock = rootView.findViewById(R.id.connection_block);
        nothingLayout = rootView.findViewById(R.id.nothing_layout);
        tryAgainButton = rootView.findViewById(R.id.try_again_btn);
        //Menu
        menuVisibilityHelper = new MenuVisibilityHelper(getContext(), getActivity());
        // The app menu stays hidden while this screen is shown; onDestroyView calls
        // showMenuIfPortrait to bring it back.
        menuVisibilityHelper.hideMenu();
        //----------------------------------------------------------------------------------- Init Variables
        currentPage = 1;
        reachedLastPage = false;
        swipeRefresh.setOnRefreshListener(this);
        posts = new ArrayList<>();
        postStorage = new UserPrefs(getContext());
        navigationHelper = new FragmentNavigator(getContext());
        keyboardHelper = new SearchHistory(getActivity());
        imageUrls = new ArrayList<>();
        // Every context field starts empty, so an argument key that is absent leaves an empty
        // string rather than a value from an earlier view.
        postId = "";
        postExplain = "";
        postType = "";
        // Defaults to MenuActivity.shopId; a post_store_id argument overrides it.
        storeId = MenuActivity.shopId;
        storeName = "";
        storeLogo = "";
        postDate = "";
        screenshotUrl = "";
        fairId = "";
        videoUrl = "";
        fairStandId = "";
        searchText = "";
        page = "";

        // Only the keys listed in the switch are read and any other key is ignored. Each key sets
        // only its own field, so the order in which keys come does not matter.
        arg = getArguments();
        if (arg != null) {
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "post_fair_stand_id":
                        fairStandId = arg.getString(key);
                        break;
                    case "post_id":
                        postId = arg.getString(key);
                        break;
                    case "post_images_url":
                        imageUrls = arg.getStringArrayList(key);
                        break;
                    case "post_screenshot_url":
                        screenshotUrl = arg.getString(key);
                        break;
                    case "post_explain":
                        postExplain = arg.getString(key);
                        break;
                    case "post_type":
                        postType = arg.getString(key);
                        break;
                    case "post_store_id":
                        storeId = arg.getString(key);
                        break;
                    case "post_date":
                        postDate = arg.getString(key);
                        break;
                    case "post_video_url":
                        videoUrl = arg.getString(key);
                        break;
                    case "post_store_name":
                        storeName = arg.getString(key);
                        break;
                    case "post_store_logo":
                        storeLogo = arg.getString(key);
                        break;
                    case "post_fair_id":
                        fairId = arg.getString(key);
                        break;
                    case "post_search_text":
                        searchText = arg.getString(key);
                        break;
                    case "post_page":
                        page = arg.getString(key);
                        break;
                }
            }
        }
        //---------------------------------------------------------------------------- Click Event Functions
        searchTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                rootView.setFocusable(false);
                rootView.setFocusableInTouchMode(false);
                // Stops the playing video before the search dialog is opened over the list.
                postAdapter.pausePlayer();
                String typedText = searchTextView.getText().toString().trim();
                SearchFragment searchFragment = new SearchFragment();
                Bundle args = new Bundle();
                args.putString("search_text", typedText);
                searchFragment.setArguments(args);
                // Assumes the context is a FragmentActivity; the cast throws otherwise.
                FragmentManager fragmentManager = ((FragmentActivity) getContext()).getSupportFragmentManager();
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

                // The dialog is shown only when no fragment tagged searchFragment exists yet, so a
                // second tap does not open another one.
                if (fragmentManager.findFragmentByTag("searchFragment") == null) {
                    searchFragment.show(fragmentTransaction, "searchFragment");
                }

                searchFragment.setSearchListener(new SearchFragment.OnSearchListener() {
                    @Override
                    public void onSearch(String searchText2, Boolean submit) {
                        // A search drops the post the screen was opened on and the page mode but
                        // keeps storeId, storeName and storeLogo, so store_id is still sent with
                        // the new query.
                        imageUrls = new ArrayList<>();
                        postId = "";
                        postExplain = "";
                        postType = "";
                        postDate = "";
                        screenshotUrl = "";
                        fairId = "";
                        videoUrl = "";
                        fairStandId = "";
                        page = "";
                        searchText = searchText2;
                        searchTextView.setText(searchText);
                        keyboardHelper.hideKeyboard(getActivity());
                        // clearItems followed by resetPaging, which clears again, leaves page 1
                        // and an empty adapter before loadPosts runs with the new search text.
                        postAdapter.clearItems();
                        resetPaging();
                        loadPosts();
                        registerWithMenu(); // قابلیت بک پرس برای سرچ
                    }
                });
            }
        });

        tryAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries with the current page and context unchanged; in detail mode with an
                // empty adapter this calls loadPostDetail again.
                loadPosts();
            }
        });

        // Must run before resetPaging and the first-item code below, since both use postAdapter,
        // which setupRecyclerView creates.
        setupRecyclerView();
        resetPaging();

        if (arg != null) {
            // The post passed in is shown at once, before any server reply, unless the screen is
            // in one_post_detail mode, where loadPostDetail fetches it instead. Example: post_id
            // 15 with post_type video adds a VideoPost built from the arguments; any other type
            // builds an ImagePost from post_images_url.
            if (!postId.equals("") && !page.equals("one_post_detail")) {
                if (postType.equals("video")) {
                    VideoPost videoPost = new VideoPost(postId, postExplain, postType, postDate, "",
                            storeId, storeName, storeLogo, videoUrl, 0, 0L,
                            false, screenshotUrl, fairId, "",
                            "1", "");
                    posts.add(videoPost);
                    postAdapter.appendItems(posts);
                    // smoothScrollBy(0, -1) is posted to this thread's looper 50 ms after appendItems instead
                    // of being called right away.
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            postRecyclerView.smoothScrollBy(0, -1);
                        }
                    }, 50);
                } else {
                    ImagePost imagePost = new ImagePost(postId, postExplain, postType, postDate, "",
                            storeId, storeName, storeLogo, imageUrls, fairId, "",
                            "1", "");
                    posts.add(imagePost);
                    postAdapter.appendItems(posts);
                }
            }
        }
        // With postId set, the list request sends it as selected_post_id and the reply goes
        // through appendItems after the first item.
        loadPosts();
        // Makes this fragment MenuActivity's back handler, so onBackPressed reaches handleBack.
        registerWithMenu();

        return rootView;
    }

    //------------------------------------------------------------------------------- Nessesary Functions
    private void loadPosts() {
        // Detail mode fetches the single post only while the adapter is empty; once the adapter
        // holds items, scrolling and retries go to requestPosts for the page in currentPage.
        // Example: page one_post_detail with 0 items calls loadPostDetail(postId); with 1 item it
        // requests page currentPage.
        if (page.equals("one_post_detail") && postAdapter.getItemCount() == 0) {
            loadPostDetail(postId);
        } else {
            requestPosts(fairId, postId, storeId, searchText, String.valueOf(currentPage), String.valueOf(pageSize));
        }
    }

    /**
     * Returns paging to page 1 and empties the adapter; each caller follows it with loadPosts.
     */
    private void resetPaging() {
        currentPage = 1;
        reachedLastPage = false;
        postAdapter.clearItems();
    }

    /**
     * Posts one list request and, on a success reply, turns each entry of its posts array into an
     * ImagePost and hands the batch to the adapter, then updates paging, spinner and empty view.
     * Every entry becomes an ImagePost whatever its m_post_type, with storeName and storeLogo
     * taken from the fragment fields rather than the reply.
     */
    private void requestPosts(String fairId, final String postId2, final String storeId2,
                              String searchText, final String pageNumber, final String itemCount) {
        /*
        Estafade az kotabkhone khareji "Volley" kotabkhone request be php*/
        //-------------------------------- Dar halate load va error khamooshe
        connectionBlock.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.GONE);

        // The spinner appears only for a first page while posts is empty; later pages rely on
        // showLoadingItem instead.
        if (pageNumber.equals("1") && posts.size() == 0) {
            swipeRefresh.setRefreshing(true);
        }
        // Request a string response from the provided URL.
        //تعریف ریکوئست به کمک کتابخانه خارجی
        Request<String> postRequest = new StringRequest(Request.Method.POST, postImageListUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A reply whose success is anything but 1 shows the connection block, as a
                    // network error does; a missing key or a body that is not JSON lands in the
                    // catch with the same result.
                    int success = jsonResponse.getInt("success");
                    if (success == 1) {
                        String pageResult = jsonResponse.getString("page");
                        totalPages = Integer.parseInt(pageResult);
                        // A fresh list per reply, so the adapter receives only this page's posts.
                        posts = new ArrayList<>();
                        JSONArray tagNameList = jsonResponse.getJSONArray("posts");
                        for (int i = 0; i < tagNameList.length(); i++) {
                            JSONObject tagName = tagNameList.getJSONObject(i);
                            String postId = tagName.getString("m_post_id");
                            String postExplanations = tagName.getString("m_post_explain");
                            String postTypes = tagName.getString("m_post_type");
                            String storeIds = tagName.getString("m_store_id");
                            String postDates = tagName.getString("m_post_date");
                            tagName.getString("m_post_screenshot_url");
                            String fairIds = tagName.getString("m_post_fair_id");
                            JSONArray postImageUrls = tagName.getJSONArray("m_post_image_urls");
                            ArrayList<String> imageUrls = new ArrayList<>();
                            for (int j = 0; j < postImageUrls.length(); j++) {
                                JSONObject postUrl = postImageUrls.getJSONObject(j);
                                String url = postUrl.getString("m_post_url");
                                imageUrls.add(url);
                            }

                            ImagePost imagePost = new ImagePost(postId, postExplanations, postTypes, postDates, "",
                                    storeIds, storeName, storeLogo, imageUrls, fairIds, "",
                                    "1", "");
                            // add(i, ...) on a list of size i appends, so the order follows the
                            // posts array.
                            posts.add(i, imagePost);
                        }

                        // From page 2 on, the loading item shown after the previous page is
                        // removed before the new batch goes in.
                        if (currentPage != 1)
                            postAdapter.removeLoadingItem();

                        // postId here is the fragment field, because the loop's local postId is
                        // out of scope. addItems is used for a plain feed and appendItems when a
                        // post was selected.
                        if (postId.equals("")) {
                            postAdapter.addItems(posts);
                        } else {
                            postAdapter.appendItems(posts);
                        }

                        swipeRefresh.setRefreshing(false);

                        // Example: with totalPages 3, a loading item is shown after pages 1 and 2
                        // for the listener; after page 3 reachedLastPage is set and isLastPage
                        // reports true.
                        if (currentPage < totalPages) {
                            postAdapter.showLoadingItem();
                        } else {
                            reachedLastPage = true;
                        }
                        loadingMore = false;

                        // The empty view follows the adapter count, which includes a first item
                        // added earlier and any loading item, not this reply alone.
                        if (postAdapter.getItemCount() < 1) {
                            nothingLayout.setVisibility(View.VISIBLE);
                        } else {
                            nothingLayout.setVisibility(View.GONE);
                        }

                        // After a first page, a one-pixel upward smooth scroll is posted 50 ms
                        // later; when it settles, the idle branch of the scroll listener in
                        // setupRecyclerView runs and can start the first visible video. On page 1,
                        // counts of 1 to 21 get it, and larger counts get it only when no post was
                        // selected. Example: page 1, postId empty, 25 items takes the second
                        // branch; page 2 returns from either branch without scheduling.
                        if (postAdapter.getItemCount() >= 1 && postAdapter.getItemCount() <= 21) {
                            if (currentPage != 1) {
                                return;
                            }
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    postRecyclerView.smoothScrollBy(0, -1);
                                }
                            }, 50);
                        } else if (postAdapter.getItemCount() >= 1 && postId.equals("")) {
                            if (currentPage != 1) {
                                return;
                            }
                            final Handler handler = new Handler();
                            handler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    postRecyclerView.smoothScrollBy(0, -1);
                                }
                            }, 50);
                        } else {
                            return;
                        }
                    } else {
                        swipeRefresh.setRefreshing(false);
                        connectionBlock.setVisibility(View.VISIBLE);
                    }
                } catch (final JSONException e) {
                    swipeRefresh.setRefreshing(false);
                    connectionBlock.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                // Any Volley error, including a timeout after the retry, shows the connection
                // block; the try-again button then calls loadPosts.
                swipeRefresh.setRefreshing(false);
                connectionBlock.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pagenumber", pageNumber);
                params.put("itemcount", itemCount);
                params.put("fair_id", fairId);
                params.put("selected_post_id", postId2);
                params.put("store_id", storeId2);
                params.put("search_text", searchText);
                return params;
            }
        };

        // 20 s initial timeout, one retry, and Volley's default backoff multiplier of 1, which
        // doubles the retry's timeout to 40 s: at most two attempts, about 60 s in all before the
        // error listener runs.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // The queue is built once on a HurlStack with this provider's socket factory and reused.
        if (requestQueue == null) {
            SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getContext());

            requestQueue = Volley.newRequestQueue(
                    getContext(),
                    new HurlStack(null, sslSocketFactoryProvider.getSocketFactory())
            );
        }
        requestQueue.add(postRequest);
    }

    /**
     * Creates the adapter with an empty list, a vertical layout, a load-more listener tied to the
     * paging fields, and an idle-state listener that moves video playback to the first visible
     * item.
     */
    private void setupRecyclerView() {
        postAdapter = new PostAdapter(getContext(), new ArrayList<>(), postRecyclerView);
        // Item clicks and long clicks do nothing on this screen.
        postAdapter.setItemListener(new PostAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, View view) {
            }

            @Override
            public void onItemLongClick(int position, View view) {
            }
        });
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false);
        postRecyclerView.setLayoutManager(layoutManager);
        postRecyclerView.setAdapter(postAdapter);

        // Supplies the paging state to the load-more listener through isLastPage and isLoading.
        // loadMore marks a load in flight and advances the page, and a successful list reply
        // clears loadingMore again. Example: when loadMore runs on page 2, it requests page 3.
        postRecyclerView.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return reachedLastPage;
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            protected void loadMore() {
                loadingMore = true;
                currentPage += 1;
                loadPosts();
            }
        });

        // Both positions restart at -1, so the first idle event has no previous item to stop.
        previousPosition = -1;
        currentPosition = -1;
        loadedFlag = false;

        postRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                // Acts only when scrolling has stopped and the adapter has items. Example:
                // previous 0 and first visible now 2; if item 0 is playing, its thumbnail is shown
                // again and its player state saved, then item 2 plays if it has a video URL.
                if (newState == RecyclerView.SCROLL_STATE_IDLE && postAdapter.getItemCount() > 0) {
                    currentPosition = layoutManager.findFirstVisibleItemPosition();
                    if (previousPosition >= 0 && previousPosition != currentPosition) {
                        if (postAdapter.isPlayingAt(previousPosition)) {
                            // stop the player at previous position when another item came into view
                            PostAdapter.VideoViewHolder previousHolder = (PostAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(previousPosition);
                            if (previousHolder != null) {
                                previousHolder.thumbnailView.setVisibility(View.VISIBLE);
                            }
                            postAdapter.savePlayerState(previousPosition);
                        }
                    }
                    // play the video at the current position
                    previousPosition = currentPosition;
                    postAdapter.isPlayingAt(currentPosition);
                    String videoUrl = postAdapter.getVideoUrl(currentPosition);
                    // Items without a video give an empty string or the text null and are skipped.
                    if (!videoUrl.equals("") && !videoUrl.equals("null")) {
                        PostAdapter.VideoViewHolder viewHolder = (PostAdapter.VideoViewHolder) recyclerView.findViewHolderForAdapterPosition(currentPosition);
                        // If the holder is not laid out yet, nothing plays until the next idle
                        // event.
                        if (viewHolder == null) {
                            return;
                        }
                        // Hides the thumbnail, then hands the holder and position to onVideoClick.
                        viewHolder.thumbnailView.setVisibility(View.INVISIBLE);
                        postAdapter.onVideoClick(viewHolder, currentPosition);
                    }
                }
            }

            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
    }

    // ---------------------------------------------------------------------------------------------- Lifecycle
    @Override
    public void onDestroyView() {
        // Undoes what onCreateView set up: frees the player, stops pending requests, shows the
        // menu again, then lets the fragment now in nav_frame refresh its own menu or back
        // handling. Screen rotation goes back to unspecified only when that fragment is none of
        // the three types checked.
        super.onDestroyView();
        postAdapter.releasePlayer();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        menuVisibilityHelper.showMenuIfPortrait();
        FragmentActivity fragmentActivity = ((FragmentActivity) getContext());
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        Fragment currentFragment = fragmentManager.findFragmentById(R.id.nav_frame);

        if (currentFragment instanceof CartFragment) {
            CartFragment cartFragment = ((CartFragment) currentFragment);
            cartFragment.refreshMenu();
        } else if (currentFragment instanceof FairFragment) {
            FairFragment postListFragment = ((FairFragment) currentFragment);
            postListFragment.registerWithActivity();
        } else if (currentFragment instanceof PostsImageGridFragment) {
            PostsImageGridFragment postsImageGridFragment = ((PostsImageGridFragment) currentFragment);
            postsImageGridFragment.attachToMenu();
        } else {
            requireActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);// Set back screen rotation
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The pause is split by Util.SDK_INT against M. This branch runs when it is at most M and the
        // one in onStop runs otherwise, so exactly one of the two callbacks pauses the player.
        if (androidx.media3.common.util.Util.SDK_INT <= android.os.Build.VERSION_CODES.M) {
            postAdapter.pausePlayer();
        }
    }

    public void handleBack() {
        // A back press with text in the search box clears the search and reloads; with an empty
        // box it unregisters and removes the fragment. Example: after searching, one back press
        // shows the unfiltered list again and a second one leaves.
        String input = searchTextView.getText().toString().trim();
        if (!input.equals("")) {
            searchText = "";
            searchTextView.setText(searchText);
            onRefresh();
        } else {
            // Unregistering first stops MenuActivity from passing later back presses to a fragment
            // that is being removed.
            unregisterFromMenu();
            navigationHelper.removeWithAnimation(this);
        }
    }

    public void unregisterFromMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
    }

    @Override
    public void onStop() {
        super.onStop();
        // This is the counterpart of the check in onPause, with the opposite comparison.
        if (androidx.media3.common.util.Util.SDK_INT > android.os.Build.VERSION_CODES.M) {
            postAdapter.pausePlayer();
        }
    }

    // ---------------------------------------------------------------------------------------------- Other
    @Override
    public void onBackPressed() {
        handleBack();
    }

    /**
     * Fetches one post by selected_post_id, builds a VideoPost or ImagePost from the reply, adds
     * it to the adapter, then chains into requestPosts for the rest of the list. storeId and
     * fairId are overwritten from the reply, so the chained request and later pages use the post's
     * store and fair.
     */
    public void loadPostDetail(final String post_id) {
        /*
        Estafade az kotabkhone khareji "Volley" kotabkhone request be php*/
        //-------------------------------- Dar halate load va error khamooshe
        connectionBlock.setVisibility(View.GONE);
        nothingLayout.setVisibility(View.GONE);

        // Unlike requestPosts, the spinner is shown on every call here.
        swipeRefresh.setRefreshing(true);
        // Request a string response from the provided URL.
        //تعریف ریکوئست به کمک کتابخانه خارجی
        Request<String> postRequest = new StringRequest(Request.Method.POST, postDetailUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int success = jsonResponse.getInt("success");
                    if (success == 1) {
                        posts = new ArrayList<>();
                        String postIds = jsonResponse.getString("m_post_id");
                        String postExplanations = jsonResponse.getString("m_post_explain");
                        String postTypes = jsonResponse.getString("m_post_type");
                        storeId = jsonResponse.getString("m_store_id");
                        String storeNames = jsonResponse.getString("m_store_name");
                        String storeLogos = jsonResponse.getString("m_store_logo");
                        String postDates = jsonResponse.getString("m_post_date");
                        String screenshotUrl = jsonResponse.getString("m_post_screenshot_url");
                        fairId = jsonResponse.getString("m_post_fair_id");
                        Object postObject;
                        // Only the type video reads m_post_video_url; every other type reads
                        // m_post_image_urls, and a missing key sends the whole reply to the catch.
                        if (postTypes.equals("video")) {
                            String videoUrl = jsonResponse.getString("m_post_video_url");

                            postObject = new VideoPost(postIds, postExplanations, postTypes, postDates, "",
                                    storeId, storeNames, storeLogos, videoUrl, 0,
                                    0L, false, screenshotUrl, fairId, "",
                                    "1", "");
                        } else {
                            JSONArray postImageUrls = jsonResponse.getJSONArray("m_post_image_urls");
                            ArrayList<String> imageUrls = new ArrayList<>();
                            for (int i = 0; i < postImageUrls.length(); i++) {
                                JSONObject postUrl = postImageUrls.getJSONObject(i);
                                String url = postUrl.getString("m_post_url");
                                imageUrls.add(url);
                            }

                            postObject = new ImagePost(postIds, postExplanations, postTypes, postDates, "",
                                    storeId, storeNames, storeLogos, imageUrls, fairId, "",
                                    "1", "");
                        }
                        posts.add(postObject);
                        postAdapter.addItems(posts);

                        // The same one-pixel nudge as in requestPosts, posted 500 ms later instead
                        // of 50 ms.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                postRecyclerView.smoothScrollBy(0, -1);
                            }
                        }, 500);

                        // post_id came from the field postId through loadPosts, and that same
                        // field is sent here, so when it is non-empty the list reply is appended
                        // after this post.
                        requestPosts(fairId, postId, storeId, searchText,
                                String.valueOf(currentPage), String.valueOf(pageSize));
                    } else {
                        // On failure no list request is made; try-again calls loadPosts, which
                        // reaches this method again while the adapter is empty.
                        swipeRefresh.setRefreshing(false);
                        connectionBlock.setVisibility(View.VISIBLE);
                    }
                } catch (final JSONException e) {
                    swipeRefresh.setRefreshing(false);
                    connectionBlock.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(final VolleyError error) {
                swipeRefresh.setRefreshing(false);
                connectionBlock.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("selected_post_id", post_id);
                return params;
            }
        };
        // Same 20 s timeout and single retry as requestPosts.
        postRequest.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                1,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Shares the queue with requestPosts; whichever runs first builds it.
        if (requestQueue == null) {
            SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getContext());

            requestQueue = Volley.newRequestQueue(
                    getContext(),
                    new HurlStack(null, sslSocketFactoryProvider.getSocketFactory())
            );
        }
        requestQueue.add(postRequest);
    }

    //------------------------------------------------------------------------------- Refresh
    @Override
    public void onRefresh() {
        // Pull-to-refresh and handleBack both land here, and searchText is kept. In detail mode
        // the post context is kept too, so after resetPaging empties the adapter, loadPosts
        // fetches the same post again through loadPostDetail; otherwise the context is cleared and
        // page 1 of the feed is loaded.
        postAdapter.stopPlayer();
        imageUrls = new ArrayList<>();
        if (!page.equals("one_post_detail")) {
            postId = "";
            postExplain = "";
            postType = "";
            postDate = "";
            screenshotUrl = "";
            fairId = "";
            videoUrl = "";
            fairStandId = "";
        }
        resetPaging();
        loadPosts();
    }

    /**
     * Called at creation and after each search; the cast assumes the host activity is
     * MenuActivity.
     */
    public void registerWithMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(this);
    }
}
