/*
 * Pages one shop's gallery list from a backend endpoint into a two-column grid of GalleryItem
 * cards. requestGalleryPage posts the shop id, page number and page size; the response adds that
 * page's items to AnimatedGalleryAdapter and adds a loading row while more pages remain.
 * CarouselLoadMoreListener asks for the next page when it sees no load running and the last page
 * not yet reached, so pageNumber, loading, lastPageReached and totalPages are shared between the
 * scroll listener, refresh and the response handler. The fragment registers itself with
 * MenuActivity as the back handler; back and the close button clear that registration and remove
 * the fragment. Tapping a card animates and then opens GalleryImageFragment with the gallery's id
 * and title.
 */
package app.sample.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.AnimatedGalleryAdapter;
import app.models.GalleryItem;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.StringRequest;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SslSocketFactoryProvider;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import interfaces.BackHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {
    private RecyclerView galleryList;
    private AnimatedGalleryAdapter adapter;
    private ArrayList<GalleryItem> galleryItems;
    private LinearLayout emptyLayout, backButtonLayout;
    private FragmentNavigator navigator;
    private TextView titleView;
    private SwipeRefreshLayout swipeRefresh;
    private Button retryButton;
    private View connectionBlock;
    /**
     * Set from the response's "page" field and compared against the 1-based pageNumber to decide
     * whether more pages follow.
     */
    private int totalPages;
    private int pageNumber = 1;
    private boolean lastPageReached = false;
    private int pageSize = 20;
    /**
     * Set by loadMore and cleared only in the success branch of the response.
     */
    private boolean loading = false;
    private String listUrl = "https://backend.example/sample/getGalleryList.php";
    private RequestQueue requestQueue;

    /**
     * The back handler is cleared before the fragment is removed with animation; both back and the
     * close button come here.
     */
    private void reloadOrScrollToTop() {
        clearMenuListener();
        navigator.removeWithAnimation(GalleryFragment.this);
    }

    /**
     * Builds a new adapter on every call; onRefresh relies on this, since a response whose
     * captured adapter no longer matches the field is ignored.
     */
    private void setupGalleryList() {
        adapter = new AnimatedGalleryAdapter(this.getContext(), new ArrayList<GalleryItem>());
        adapter.setListener(new AnimatedGalleryAdapter.GalleryClickListener() {
            public void onItemClick(final int position, View v) {

                final AnimationPlayer animationPlayer = new AnimationPlayer(getContext());
                animationPlayer.startAnimation(v, "click");
                animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean isFinished) {
                        if (isFinished) {
                            Bundle bundle = new Bundle();
                            // Id and title are read from the adapter when the animation ends, at
                            // the position captured from the click.
                            bundle.putString("gallery_id", adapter.getId(position));
                            bundle.putString("gallery_title", adapter.getSubtitle(position));

                            Fragment fragment = new GalleryImageFragment();
                            fragment.setArguments(bundle);

                            navigator.replaceWithAnimation(fragment, R.id.nav_frame);
                        }
                    }
                });
            }

            public void onItemLongClick(int position, View v) {
            }
        });

        final GridLayoutManager lm = new GridLayoutManager(this.getContext(), 2, RecyclerView.VERTICAL, false);
        galleryList.setLayoutManager(lm);


        galleryList.setItemAnimator(new DefaultItemAnimator());
        galleryList.setAdapter(adapter);


        // loadMore increments pageNumber before requesting: with page 1 shown, scrolling near the
        // end requests page 2.
        galleryList.addOnScrollListener(new CarouselLoadMoreListener(lm) {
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
                loading = true;
                pageNumber++;
                requestGalleryPage();
            }
        });

    }

    /**
     * Paging values are sent as strings; the shop id comes from the static MenuActivity.shopId.
     */
    private void requestGalleryPage() {
        loadGalleryPage(MenuActivity.shopId, String.valueOf(pageNumber), String.valueOf(pageSize));
    }

    public void clearMenuListener() {
        MenuActivity menuActivity = (MenuActivity) this.getActivity();
        menuActivity.setBackPressHandler(null);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gallery, container, false);
        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        galleryList = (RecyclerView) rootView.findViewById(R.id.gallery_list_rv);
        emptyLayout = (LinearLayout) rootView.findViewById(R.id.nothing_layout_gallery);
        connectionBlock = rootView.findViewById(R.id.connection_block);
        retryButton = (Button) rootView.findViewById(R.id.try_again_btn);
        backButtonLayout = (LinearLayout) rootView.findViewById(R.id.actionbar_close_btn);
        titleView = (TextView) rootView.findViewById(R.id.name_bar);

        galleryItems = new ArrayList<>();
        // Paging state is reset on every view creation so a rebuilt view starts again from page 1.
        pageNumber = 1;
        lastPageReached = false;
        galleryList.setHasFixedSize(true);
        swipeRefresh.setOnRefreshListener(this);

        navigator = new FragmentNavigator(this.getContext());

        titleView.setText((this.getContext()).getResources().getString(R.string.shop_gallery));

        setupGalleryList();
        // The first request goes out with page "1", which turns on the refresh spinner.
        requestGalleryPage();

        backButtonLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                reloadOrScrollToTop();
            }
        });

        retryButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                requestGalleryPage();
            }
        });

        setMenuListener();

        return rootView;
    }

    public void setMenuListener() {
        MenuActivity menuActivity = (MenuActivity) this.getActivity();
        menuActivity.setBackPressHandler(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // Once this view is gone, the fragment now in nav_frame is looked up and, if it is a
        // FairFragment, re-registered with the activity. The context is cast to FragmentActivity
        // to reach its fragment manager.
        Fragment mFragment = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if (mFragment instanceof FairFragment) {
            ((FairFragment) mFragment).registerWithActivity();
        }
    }

    @Override
    public void onBackPressed() {
        reloadOrScrollToTop();
    }

    @Override
    public void onRefresh() {
        // Paging is reset and a new adapter is built before page 1 is requested, so any reply
        // still in flight for the old adapter is discarded.
        pageNumber = 1;
        lastPageReached = false;
        setupGalleryList();
        adapter.resetAnimation();
        requestGalleryPage();
    }


    /**
     * The String parameters shadow the fields: the parameter drives the request body and the
     * spinner check, while the response handler reads the int field
     * GalleryFragment.this.pageNumber.
     */
    public void loadGalleryPage(final String shopId, final String pageNumber, final String pageSize) {
        connectionBlock.setVisibility(View.GONE);

        // Only the first page shows the pull-to-refresh spinner; later pages rely on the adapter's
        // loading row.
        if (pageNumber.equals("1"))
            swipeRefresh.setRefreshing(true);

        // Captured so the response can tell whether onRefresh replaced the adapter while the
        // request was running.
        final AnimatedGalleryAdapter requestAdapter = adapter;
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
                        // A fresh list per response, holding only this page's items before they
                        // are appended to the adapter.
                        galleryItems = new ArrayList<>();

                        JSONArray jsonArr = jsonObject.getJSONArray("gallery");
                        for (int i = 0; i < jsonArr.length(); i++) {
                            JSONObject obj = jsonArr.getJSONObject(i);

                            String g_id = obj.getString("m_gallery_id");
                            String g_title = obj.getString("m_gallery_title");
                            String g_pic = obj.getString("m_gallery_cover_pic_url");


                            GalleryItem item = new GalleryItem(g_id, g_title, shopId, g_pic);
                            galleryItems.add(item);
                        }

                        swipeRefresh.setRefreshing(false);
                        // Each earlier page that had more to come left a loading row, which is
                        // removed before the new items go in. With 3 total pages: page 1 adds
                        // items and a loading row; page 2 removes it, adds items and a new one;
                        // page 3 removes it, adds items and sets lastPageReached.
                        if (GalleryFragment.this.pageNumber != 1)
                            adapter.removeLoading();
                        adapter.addAll(galleryItems);
                        swipeRefresh.setRefreshing(false);
                        if (GalleryFragment.this.pageNumber < totalPages)
                            adapter.addLoading();
                        else
                            lastPageReached = true;
                        loading = false;
                        if (adapter.getItemCount() < 1)
                            emptyLayout.setVisibility(View.VISIBLE);
                        else
                            emptyLayout.setVisibility(View.GONE);

                    } else {
                        // A reply with success other than 1 only stops the spinner; the list and
                        // the connection block are left as they are.
                        swipeRefresh.setRefreshing(false);
                    }
                } catch (JSONException e) {
                    // Unparseable JSON or a missing field shows the connection block, whose retry
                    // button requests the current page again.
                    swipeRefresh.setRefreshing(false);
                    connectionBlock.setVisibility(View.VISIBLE);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                connectionBlock.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Sent as POST form fields: store_id, pagenumber and itemcount.
                Map<String, String> map = new HashMap<>();
                map.put("store_id", shopId);
                map.put("pagenumber", pageNumber);
                map.put("itemcount", pageSize);
                return map;
            }
        };
        // 20000 ms timeout, one retry, backoff multiplier 1.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1f));
        // The queue is built lazily here, and onDestroyView stops it and sets it to null, so the
        // next view builds a new one.
        if (requestQueue == null) {
            SslSocketFactoryProvider socketFactory = new SslSocketFactoryProvider(getContext());
            // The socket factory and network stack are built once per view, with the queue.
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, socketFactory.getSocketFactory()));
        }
        requestQueue.add(stringRequest);

    }
}
