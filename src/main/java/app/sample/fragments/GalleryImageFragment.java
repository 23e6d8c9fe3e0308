/*
 * Pages the images of one gallery, whose id and title come from the fragment arguments, into a
 * vertical list in portrait or a two-column grid in landscape. loadImagePage posts the gallery id,
 * page number and page size, appends the parsed GalleryImageItem rows to GalleryAdapter, and adds
 * a loading row while more pages remain; CarouselLoadMoreListener requests the next page on
 * scroll. After each page the adapter's items, the page number and the total are copied into the
 * SectionState view model, and idle scrolls store the first visible position there.
 * setupPictureList uses that state to refill a layout rebuilt by onConfigurationChanged without a
 * new request. The fragment is MenuActivity's back handler while shown, and onDestroyView hands
 * that role back to GalleryFragment when it is in nav_frame.
 */
package app.sample.fragments;

import android.content.res.Configuration;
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
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.TransitionInflater;

import app.adapters.GalleryAdapter;
import model.GalleryImageItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.StringRequest;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SslSocketFactoryProvider;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import interfaces.BackHandler;
import app.viewmodel.SectionState;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryImageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {
    private LinearLayout pictureEmptyLayout, backButtonLayout;
    private RecyclerView pictureList;
    private SwipeRefreshLayout swipeRefresh;
    private GalleryAdapter adapter;
    private LinearLayoutManager layoutManager;
    private FragmentNavigator navigator;
    private TextView titleView;
    private Button retryButton;
    private View rootView;
    private View connectionBlock;
    /**
     * Holds saved entries, the last loaded page number (kept through setPageSize/getPageSize), the
     * total page count and the scroll position (setPageIndex/getPageIndex).
     */
    private SectionState viewModel;
    private RequestQueue requestQueue;


    private String galleryId;

    private int totalPages;
    private int pageNumber = 1;
    private boolean lastPageReached = false;
    private int pageSize = 20;
    private boolean loading = false;

    private String galleryTitle;

    /**
     * Replaced by the view model's entries in setupPictureList, then cleared and refilled with
     * just the latest page by each successful response.
     */
    private List<GalleryImageItem> galleryImages;

    private String listUrl = "https://backend.example/sample/getGalleryImageList.php";


    private void reloadOrScrollToTop() {
        // When rows are loaded and layoutManager.findFirstVisibleItemPosition() is not 0, back only calls pictureList.scrollToPosition(0).
        // An empty list or a findFirstVisibleItemPosition() of 0 leads to reloadFromServer.
        if (galleryImages.size() == 0 || layoutManager.findFirstVisibleItemPosition() == 0)
            reloadFromServer();
        else {
            pictureList.scrollToPosition(0);
        }
    }

    /**
     * Clears the activity's back handler, then removes this fragment with animation; the back
     * button and reloadOrScrollToTop both end here.
     */
    private void reloadFromServer() {
        clearMenuListener();
        navigator.removeWithAnimation(GalleryImageFragment.this);
    }

    /**
     * Every view is looked up again from v, because onConfigurationChanged inflates a new layout
     * and the old references point at detached views.
     */
    private void setupPictureList(int ornt, View v) {
        pictureList = (RecyclerView) v.findViewById(R.id.picture_list_rv);
        pictureEmptyLayout = (LinearLayout) v.findViewById(R.id.nothing_layout_kala);
        connectionBlock = v.findViewById(R.id.connection_block);
        retryButton = (Button) v.findViewById(R.id.try_again_btn);
        swipeRefresh = (SwipeRefreshLayout) v.findViewById(R.id.swipeRefresh);
        backButtonLayout = (LinearLayout) v.findViewById(R.id.actionbar_back_btn);
        titleView = (TextView) v.findViewById(R.id.name_bar);

        swipeRefresh.setOnRefreshListener(this);

        pictureList.setHasFixedSize(true);

        titleView.setText(galleryTitle);

        backButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                reloadFromServer();
            }
        });

        // The adapter and layout manager must exist before the restore below, which calls addAll
        // and addLoading on the adapter.
        setupAdapterAndScroll();
        if (ornt == Configuration.ORIENTATION_LANDSCAPE) {
            // snap scrolling in landscape
            new androidx.recyclerview.widget.LinearSnapHelper().attachToRecyclerView(pictureList);
        }

        // Saved entries are shown without a network call. When more pages remain, the last saved
        // entry is left out and addLoading is called again: 41 saved entries on page 2 of 3 put
        // back 40 rows plus a loading row.
        galleryImages = viewModel.getEntries();
        if (galleryImages.size() > 0) {
            pageNumber = viewModel.getPageSize();
            totalPages = viewModel.getTotal();
            adapter.addAll(pageNumber < totalPages ? galleryImages.subList(0, galleryImages.size() - 1) : galleryImages);
            swipeRefresh.setRefreshing(false);
            if (pageNumber < totalPages)
                adapter.addLoading();
            else
                lastPageReached = true;
            loading = false;
            if (adapter.getItemCount() < 1)
                pictureEmptyLayout.setVisibility(View.VISIBLE);
            else
                pictureEmptyLayout.setVisibility(View.GONE);
        } else
            requestImagePage();

        setMenuListener();

        // Every downward scroll registers this fragment as MenuActivity's back handler again.
        pictureList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (dy > 0) {
                    setMenuListener();
                }
            }

        });


        // A saved position above 0 is applied 100 ms later, after the adapter has been filled;
        // position 0 needs no scroll.
        final int position = viewModel.getPageIndex();
        if (position > 0) {
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    pictureList.scrollToPosition(position);
                }
            }, 100);
        }
    }

    private void setupAdapterAndScroll() {
        adapter = new GalleryAdapter(getContext(), new ArrayList<GalleryImageItem>(), GalleryImageFragment.this);
        adapter.setListener(new GalleryAdapter.GalleryClickListener() {
            public void onItemClick(final int position, View v) {


            }

            public void onItemLongClick(int position, View v) {
            }
        });


        // GridLayoutManager extends LinearLayoutManager, so the one field serves both orientations
        // and findFirstVisibleItemPosition works for either.
        int ornt = GalleryImageFragment.this.getResources().getConfiguration().orientation;
        layoutManager = ornt == Configuration.ORIENTATION_PORTRAIT
                ? new LinearLayoutManager(getContext().getApplicationContext(), RecyclerView.VERTICAL, false)
                : new GridLayoutManager(getContext().getApplicationContext(), 2, RecyclerView.VERTICAL, false);

        pictureList.setLayoutManager(layoutManager);

        pictureList.setItemAnimator(new DefaultItemAnimator());
        pictureList.setAdapter(adapter);


        pictureList.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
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
                // pageNumber is raised before the request, so loadImagePage receives the next page
                // as a string.
                loading = true;
                pageNumber++;
                requestImagePage();
            }
        });
        // When scrolling stops with rows present, layoutManager.findFirstVisibleItemPosition() is saved as the page index
        // that setupPictureList restores.
        pictureList.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    if (adapter.getItemCount() > 0) {
                        int position = layoutManager.findFirstVisibleItemPosition();
                        viewModel.setPageIndex(position);
                    }
                }
                super.onScrollStateChanged(recyclerView, newState);
            }

        });
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The return transition is inflated from R.transition.change_image_transform and set once
        // per fragment instance.
        setSharedElementReturnTransition(TransitionInflater.from(this.requireContext()).inflateTransition(R.transition.change_image_transform));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_gallery_image_list, container, false);

        navigator = new FragmentNavigator(this.getContext());
        // Paging state is reset on each view creation; galleryId and galleryTitle stay empty when
        // no arguments were set.
        pageNumber = 1;
        lastPageReached = false;
        galleryImages = new ArrayList<>();
        galleryId = "";
        galleryTitle = "";
        // Scoped to this fragment, so the same SectionState instance is returned while the
        // fragment lives.
        viewModel = new ViewModelProvider(this).get(SectionState.class);
        Bundle bundle = this.getArguments();
        if (bundle != null) {
            galleryId = bundle.getString("gallery_id");
            galleryTitle = bundle.getString("gallery_title");
        }

        setupPictureList(GalleryImageFragment.this.getResources().getConfiguration().orientation, rootView);


        setMenuListener();

        return rootView;
    }

    public void clearMenuListener() {
        MenuActivity menuActivity = (MenuActivity) this.getActivity();
        menuActivity.setBackPressHandler(null);
    }

    public void loadImagePage(final String g_id, final String pageNumber, final String pageSize) {
        connectionBlock.setVisibility(View.GONE);

        if (pageNumber.equals("1"))
            swipeRefresh.setRefreshing(true);

        // onRefresh and onConfigurationChanged both build a new adapter; a reply whose captured
        // adapter no longer matches is ignored.
        final GalleryAdapter requestAdapter = adapter;
        final Request<String> stringRequest = new StringRequest(Request.Method.POST, listUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (requestAdapter != adapter)
                    return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        String pageNum = jsonObject.getString("page");
                        totalPages = Integer.parseInt(pageNum);

                        connectionBlock.setVisibility(View.GONE);
                        // Cleared rather than replaced, so galleryImages keeps referring to the
                        // same list while holding only the newest page.
                        galleryImages.clear();

                        JSONArray jsonArr = jsonObject.getJSONArray("images");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);

                            String imageId = obj.getString("m_id");
                            String g_pic = obj.getString("m_pic_url");
                            String totalCount = obj.getString("m_total_count");

                            GalleryImageItem item = new GalleryImageItem(imageId, g_pic, totalCount, g_id);
                            galleryImages.add(item);
                        }

                        // Removes the loading row added after the previous page when more
                        // remained, before this page's rows go in.
                        if (GalleryImageFragment.this.pageNumber != 1)
                            adapter.removeLoading();
                        adapter.addAll(galleryImages);
                        swipeRefresh.setRefreshing(false);
                        if (GalleryImageFragment.this.pageNumber < totalPages)
                            adapter.addLoading();
                        else
                            lastPageReached = true;
                        loading = false;
                        if (adapter.getItemCount() < 1)
                            pictureEmptyLayout.setVisibility(View.VISIBLE);
                        else
                            pictureEmptyLayout.setVisibility(View.GONE);

                        // Saved after addLoading, so the stored items match what the adapter
                        // shows, and the restore in setupPictureList leaves out the last one when
                        // more pages remain. The String page parameter is parsed back to an int
                        // for the view model.
                        viewModel.setEntries(adapter.getItems());
                        viewModel.setPageSize(Integer.parseInt(pageNumber));
                        viewModel.setTotal(totalPages);
                    } else {
                        // Both error_message cases show the connection block; a missing
                        // error_message throws JSONException and reaches the catch below, with the
                        // same result.
                        swipeRefresh.setRefreshing(false);
                        String error_message = jsonObject.getString("error_message");
                        switch (error_message) {
                            case "failed":
                                connectionBlock.setVisibility(View.VISIBLE);
                                break;
                            default:
                                connectionBlock.setVisibility(View.VISIBLE);
                                break;
                        }
                        // The retry button is wired only in the failure paths and always requests
                        // the current pageNumber.
                        retryButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                requestImagePage();
                            }
                        });
                    }
                } catch (JSONException e) {
                    swipeRefresh.setRefreshing(false);
                    connectionBlock.setVisibility(View.VISIBLE);
                    retryButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            requestImagePage();
                        }
                    });
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                connectionBlock.setVisibility(View.VISIBLE);
                retryButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        requestImagePage();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> map = new HashMap<>();
                map.put("pagenumber", pageNumber);
                map.put("itemcount", pageSize);
                map.put("gallery_id", g_id);
                return map;
            }
        };
        // 20000 ms timeout, one retry, backoff multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        if (requestQueue == null) {
            SslSocketFactoryProvider socketFactory = new SslSocketFactoryProvider(getContext());
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, socketFactory.getSocketFactory()));
        }
        requestQueue.add(stringRequest);
    }


    @Override
    public void onDestroyView() {


        // If GalleryFragment is now in nav_frame, it becomes the back handler again before this
        // fragment's request queue is stopped.
        Fragment mFragment = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if (mFragment instanceof GalleryFragment) {
            ((GalleryFragment) mFragment).setMenuListener();
        }

        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }

        super.onDestroyView();
    }


    public void setMenuListener() {
        MenuActivity menuActivity = (MenuActivity) this.getActivity();
        menuActivity.setBackPressHandler(this);
    }


    @Override
    public void onBackPressed() {
        reloadOrScrollToTop();
    }


    @Override
    public void onRefresh() {
        pageNumber = 1;
        lastPageReached = false;
        // A new adapter and new scroll listeners are set up before page 1 is requested, so replies
        // for the old adapter are dropped.
        setupAdapterAndScroll();
        adapter.clear();
        requestImagePage();
    }

    public void requestImagePage() {
        loadImagePage(galleryId, String.valueOf(pageNumber), String.valueOf(pageSize));
    }

    /**
     * Views are rebuilt in place instead of recreating the fragment. A different layout is
     * inflated into getView(), and the list is repopulated from the view model.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        // The existing root ViewGroup is emptied and the landscape-aware layout is inflated into
        // it, so rootView becomes that same ViewGroup. setupPictureList then refills it from the
        // view model and the current orientation.
        super.onConfigurationChanged(newConfig);
        LayoutInflater inflater = LayoutInflater.from(this.getActivity());
        ViewGroup vg = (ViewGroup) this.getView();
        vg.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.fragment_your_gallery_image_list, vg);
        setupPictureList(GalleryImageFragment.this.getResources().getConfiguration().orientation, rootView);
    }
}
