/*
 * Shows the signed-in store's orders in a paged list that is loaded from a server with POST
 * requests and filtered by a status spinner and a search text. Every reload path (filter change,
 * search, swipe refresh, back with an active search) resets the page counter and paging flags,
 * clears or replaces the adapter, then calls loadPage, which passes the current fields to
 * fetchOrders. Scrolling asks for the next page through the scroll listener installed with each
 * new adapter. A response is applied only if it belongs to the latest request, and the host must
 * be a MenuActivity because back handling is registered on it.
 */
package app.sample.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.OrderAdapter;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import interfaces.BackHandler;
import models.Order;
import app.cart.LocalStore;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Acts as its own refresh listener and as the back handler that MenuActivity calls while this
 * fragment is registered.
 */
public class OrderListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener , BackHandler {

    private RecyclerView ordersRecyclerView;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Page count from the last successful response; compared with pageNumber to decide whether
     * another page exists.
     */
    private int totalPages;
    /**
     * One-based index of the page requested next; reset to 1 on every reload and raised by one for
     * each load-more.
     */
    private int pageNumber = 1;
    /**
     * Sent as the itemcount parameter, so each page asks for 20 orders.
     */
    private int pageItemCount = 20;
    private String sellerId;
    private String orderStatus;

    UserPrefs sessionManager;
    ProgressDialog progressDialog;
    FragmentNavigator fragmentNavigator;

    private View emptyLayout;
    private View connectionBlock;
    private Button tryAgainButton;
    private TextView searchView;
    private Button invoiceButton;
    private TextView titleView;
    private LinearLayout backButton;

    private Spinner filterSpinner;

    OrderAdapter orderAdapter;

    /**
     * True from a load-more until a successful response arrives; reported to the scroll listener
     * through isLoading.
     */
    private boolean loadingMore = false;
    /**
     * Set once the page just loaded is the last one; reported to the scroll listener through
     * isLastPage.
     */
    private boolean lastPageReached = false;

    /**
     * Reused buffer for one response's orders; cleared before each page is parsed.
     */
    List<Order> orders;

    /**
     * Current search text; an empty string means no search is active, which decides what a back
     * press does.
     */
    private String searchText;
    private String shopName;
    private LocalStore historyStore;
    private String ordersUrl = "https://app.shop.example/sample/getYourOrderList.php";
    private SearchHistory keyboardHelper;
    private RequestQueue requestQueue;
    /**
     * Raised for each request sent, so a response can tell whether a newer request has been made
     * since.
     */
    private int requestSerial = 0;

    /**
     * With no active search, a back press unregisters this handler and removes the fragment. With
     * a search, it only clears the search and filter and reloads, so the first back press keeps
     * the screen open.
     */
    private void handleBackPress() {
        if (searchText.equals("")){
            ((MenuActivity) getActivity()).setBackPressHandler(null);
            fragmentNavigator.removeWithAnimation(this);
        }else{
            resetAndReload();
        }
    }

    /**
     * Builds a new adapter rather than clearing the old one, so fetchOrders can detect responses
     * requested for an earlier adapter and drop them.
     */
    private void resetOrderAdapter(){
        orders = new ArrayList<>();
        orderAdapter = new OrderAdapter(getContext(), new ArrayList<>(),"your_order");
        orderAdapter.setOnItemClickListener(new OrderAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {

            }
            @Override
            public void onItemLongClick(int position, View v) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        ordersRecyclerView.setLayoutManager(layoutManager);
        ordersRecyclerView.setItemAnimator(new DefaultItemAnimator());
        ordersRecyclerView.setAdapter(orderAdapter);

        // Each new adapter gets a new listener whose overrides read the fragment's paging flags;
        // loadMore sets loadingMore before sending, so the flag is already true while the page is
        // in flight.
        ordersRecyclerView.addOnScrollListener(
                new CarouselLoadMoreListener(layoutManager) {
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
                        loadingMore = true;
                        pageNumber = pageNumber + 1;
                        loadPage();
                    }
                }
        );
    }

    /**
     * Always sends the current field values, so callers must set pageNumber, orderStatus and
     * searchText first. The session's store id goes into the customer_id parameter.
     */
    private void loadPage(){
        fetchOrders(sessionManager.getStoreId(), sellerId, orderStatus, String.valueOf(pageNumber), String.valueOf(pageItemCount), searchText);
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        final View rootView = inflater.inflate(R.layout.fragment_your_order, container , false);
        tryAgainButton = rootView.findViewById(R.id.try_again_btn);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        ordersRecyclerView = rootView.findViewById(R.id.yourOrder_list_rv);
        emptyLayout = rootView.findViewById(R.id.nothing_layout);
        connectionBlock = rootView.findViewById(R.id.connection_block);
        searchView = rootView.findViewById(R.id.search_tv);
        invoiceButton = rootView.findViewById(R.id.invoice_btn);
        titleView = rootView.findViewById(R.id.name_bar);
        backButton = rootView.findViewById(R.id.actionbar_back_btn);
        filterSpinner = rootView.findViewById(R.id.filter_spinner);

        fragmentNavigator = new FragmentNavigator(getContext());
        progressDialog = new ProgressDialog(getContext());
        orders = new ArrayList<>();
        sessionManager = new UserPrefs(getContext());
        historyStore = new LocalStore(getContext());
        keyboardHelper = new SearchHistory(getContext());

        // Starts a fresh view at page one with paging open, even if the fields kept values from an
        // earlier view.
        pageNumber = 1;
        lastPageReached = false;

        swipeRefresh.setOnRefreshListener(this);
        ordersRecyclerView.setHasFixedSize(true);

        shopName = "";

        // The seller id is read once from a static field on MenuActivity and kept for every
        // request.
        sellerId = MenuActivity.shopId;

        orderStatus = "";

        titleView.setText(getContext().getResources().getString(R.string.my_orders));

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBackPress();
            }
        });

        // The switch to the invoice list happens only after the click animation reports success.
        invoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                AnimationPlayer animPlayer = new AnimationPlayer(getContext());
                animPlayer.startAnimation(v, "click");
                animPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean isSuccess) {
                        if(isSuccess){
                            fragmentNavigator.replaceWithAnimation(new InvoiceListFragment(), R.id.nav_frame);
                        }
                    }
                });
            }
        });

        searchText = "";
        searchView.setText(searchText);
        searchView.setHint(getContext().getResources().getString(R.string.search_by_order_number));
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Focus is taken from the root view while the search dialog is open and given back
                // in onSearch.
                rootView.setFocusable(false);
                rootView.setFocusableInTouchMode(false);
                final String tempSearchText = searchView.getText().toString().trim();
                SearchFragment searchFragment = new SearchFragment();
                Bundle searchBundle = new Bundle();
                searchBundle.putString("search_text", tempSearchText);
                searchFragment.setArguments(searchBundle);
                FragmentTransaction ft = ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                // The dialog is shown only when no fragment with this tag is found, so a second
                // one is not stacked.
                if (getChildFragmentManager().findFragmentByTag("searchFragment") == null) {
                    searchFragment.show(ft, "searchFragment");
                }
                searchFragment.setSearchListener(new SearchFragment.OnSearchListener() {
                    @Override
                    public void onSearch(String inputText, Boolean itIsRoomText) {
                        rootView.setFocusable(true);
                        rootView.setFocusableInTouchMode(true);
                        rootView.requestFocus();

                        // A new search restarts paging from page one with a new adapter; the
                        // status filter stays as it was.
                        searchText = inputText;
                        searchView.setText(searchText);

                        pageNumber = 1;
                        lastPageReached = false;
                        orderAdapter.clearOrders();

                        resetOrderAdapter();

                        keyboardHelper.hideKeyboard(getActivity());

                        // Registering again makes this fragment the back handler once the dialog
                        // has closed.
                        registerWithMenu();
                        loadPage();
                    }
                });
            }
        });

        String[] filters = getContext().getResources().getStringArray(R.array.order_status);
        ArrayAdapter<String> adapter_category = new ArrayAdapter<String>(getContext(),android.R.layout.simple_spinner_item, filters);
        adapter_category.setDropDownViewResource (android.R.layout.simple_spinner_dropdown_item);
        filterSpinner.setAdapter(adapter_category);
        // Index 2 maps to an empty status in the listener below, meaning all statuses; indexes 0
        // and 1 send "0" and "1".
        filterSpinner.setSelection(2);

        filterSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
                switch (position){
                    case 0 : {
                        resetOrderAdapter();
                        orderStatus = "0";
                        break;
                    }
                    case 1 : {
                        resetOrderAdapter();
                        orderStatus = "1";
                        break;
                    }
                    case 2 : {
                        resetOrderAdapter();
                        orderStatus = "";
                        break;
                    }
                    // Any other position leaves the list untouched and sends no request.
                    default:
                        return;
                }
                // Paging is reset after the new status is stored, so the page-one request carries
                // the chosen filter.
                pageNumber = 1;
                lastPageReached = false;
                resetOrderAdapter();
                orderAdapter.clearOrders();
                loadPage();
            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        registerWithMenu();
        return rootView;
    }

    @Override
    public void onDestroyView(){
        FragmentActivity mainActivityCtx = (FragmentActivity) this.getContext();
        mainActivityCtx.getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        // Stopping the queue ties its lifetime to the view; the next fetchOrders builds a new
        // queue because the field is null.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }

    /**
     * Clears both the search and the status filter, then loads page one; handleBackPress uses it
     * to leave search mode.
     */
    public void resetAndReload(){
        shopName = "";

        orderStatus = "";
        searchText = "";
        searchView.setText(searchText);

        resetOrderAdapter();

        pageNumber = 1;
        lastPageReached = false;
        orderAdapter.clearOrders();

        loadPage();
        registerWithMenu();
    }

    /**
     * Sends one page request. On success it appends that page's orders and updates the footer and
     * paging flags. On a server failure flag, a JSON error or a network error it shows the
     * connection block, with a try-again button that repeats loadPage for the current pageNumber.
     */
    public void fetchOrders(final String customer_id, final String seller_id, final String order_status,final String page,final String items,final String search_text) {
        final OrderAdapter requestAdapter = orderAdapter;
        // The adapter and serial are captured so the response can be matched against the
        // fragment's state when it arrives.
        final int serial = ++requestSerial;

        connectionBlock.setVisibility(View.GONE);
        // The refresh spinner appears only for the first page; later pages rely on the loading
        // footer.
        if (page.equals("1")) {
            swipeRefresh.setRefreshing(true);
        }

        StringRequest strReq = new StringRequest(Request.Method.POST, ordersUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Drops a response if the adapter was replaced or another request was sent
                        // after this one. Example: a filter change sends request 5, then a search
                        // sends request 6; when 5 answers late, 5 != 6 and nothing is added.
                        if (requestAdapter != orderAdapter || serial != requestSerial) {
                            return;
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int success = jObj.getInt("success");
                            if (success == 1) {
                                String pageNumString = jObj.getString("page");
                                totalPages = Integer.parseInt(pageNumString);
                                // The shared buffer is emptied so only this page's orders are
                                // added below.
                                orders.clear();
                                JSONArray jsonArray = jObj.getJSONArray("reserves");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject c = jsonArray.getJSONObject(i);
                                    String m_row_id = c.getString("m_row_id");
                                    String m_date = c.getString("m_date");
                                    String m_status = c.getString("m_status");
                                    String m_count = c.getString("m_count");
                                    // the shop fields are read but not used
                                    String m_seller_shop_id = c.getString("m_seller_shop_id");
                                    String m_seller_shop_name = c.getString("m_seller_shop_name");

                                    // Each order takes its row fields from the response and its
                                    // store and seller details from this fragment.
                                    Order order = new Order(m_row_id, m_date, m_status, m_count, sessionManager.getStoreId(), sessionManager.getStoreName(), sellerId, shopName);
                                    orders.add(i, order);
                                }
                                // Pages after the first had a loading footer added when the
                                // previous page arrived; it is removed before the new rows are
                                // appended.
                                if (pageNumber != 1) {
                                    orderAdapter.removeLoadingFooter();
                                }
                                orderAdapter.addOrders(orders);
                                swipeRefresh.setRefreshing(false);
                                // Example with three pages: pages 1 and 2 end with a footer, while
                                // page 3 gives 3 < 3 false and sets lastPageReached, so scrolling
                                // asks for no more.
                                if (pageNumber < totalPages) {
                                    orderAdapter.addLoadingFooter();
                                }else {
                                    lastPageReached = true;
                                }
                                loadingMore = false;
                                // The empty view depends on the adapter's item count after the
                                // footer was handled.
                                if (orderAdapter.getItemCount() < 1) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            } else {
                                // A response whose success value is not 1 ends the same way as a
                                // network failure.
                                swipeRefresh.setRefreshing(false);
                                connectionBlock.setVisibility(View.VISIBLE);
                                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadPage();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            swipeRefresh.setRefreshing(false);
                            connectionBlock.setVisibility(View.VISIBLE);
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadPage();
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
            // Network and HTTP errors stop the spinner, show the connection block and wire the
            // retry button to loadPage.
            @Override
            public void onErrorResponse(VolleyError error) {
                swipeRefresh.setRefreshing(false);
                connectionBlock.setVisibility(View.VISIBLE);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        loadPage();
                    }
                });
            }
        }) {
            // Volley sends these values as form fields of the POST body.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("customer_id", customer_id);
                params.put("seller_id", seller_id);
                params.put("pagenumber", page);
                params.put("itemcount", items);
                params.put("search_text", search_text);
                params.put("order_status", order_status);
                return params;
            }
        };
        // Waits up to 20 seconds and retries once; with a multiplier of 1.0 Volley doubles the
        // timeout for the retry, to 40 seconds.
        strReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        SslSocketFactoryProvider sslPinning = new SslSocketFactoryProvider(getContext());
        // One queue is built lazily with the socket factory from SslSocketFactoryProvider and
        // reused for later requests until onDestroyView stops it.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, sslPinning.getSocketFactory()));
        }
        requestQueue.add(strReq);
    }

    /**
     * Casts the host to MenuActivity, so under any other activity this throws ClassCastException.
     */
    public void registerWithMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(this);
    }

    @Override
    public void onBackPressed() {
        handleBackPress();
    }

    /**
     * A swipe reloads from page one with the current search and filter, clearing the existing
     * adapter instead of replacing it; the serial check still drops older responses.
     */
    @Override
    public void onRefresh() {
        pageNumber = 1;
        lastPageReached = false;
        orderAdapter.clearOrders();
        loadPage();
    }
}
