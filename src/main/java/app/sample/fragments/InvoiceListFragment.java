/*
 * Shows the invoice list in pages, sending userPrefs.getStoreId() as the customer,
 * MenuActivity.shopId as the seller, and an optional search text. A search in SearchFragment or a
 * pull to refresh resets paging to page 1 and reloads. Scrolling near the end triggers loadMore,
 * which requests the next page. Each request is stamped with requestSerial, and a successful
 * response that is no longer the latest is dropped, so an old page cannot mix into a new search.
 * While the view exists, the fragment is MenuActivity's back-press handler. When the view is
 * destroyed, it stops its queue and lets an OrderListFragment in nav_frame register itself again.
 */
package app.sample.fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.InvoiceAdapter;
import app.cart.LocalStore;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;

import interfaces.BackHandler;
import models.Invoice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A paged invoice list for the customer in UserPrefs and the seller in MenuActivity.shopId,
 * filtered by text chosen in SearchFragment. While shown, it is registered as MenuActivity's back
 * handler.
 */
public class InvoiceListFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {

    private RecyclerView invoicesList;
    private LocalStore loader;
    private ProgressDialog progressDialog;
    private TextView nameBar, searchView;
    private LinearLayout backButton;
    private String customerId, sellerId;
    /**
     * pageNumber is 1-based and is reset to 1 by a search, by a refresh and by view creation;
     * totalPages comes from the response's "page" field.
     */
    private int pageNumber = 1, totalPages, pageSize = 20;
    private SearchHistory keyboardHelper;
    private View emptyLayout, connectionBlock;
    /**
     * lastPage is set once pageNumber reaches totalPages, and isLastPage returns it; loadingMore
     * is set by loadMore and cleared only by a successful response.
     */
    private boolean lastPage = false, loadingMore = false;
    private UserPrefs userPrefs;
    private FragmentNavigator navigator;
    /**
     * Sent as "search_text" in every request; it is the empty string until a search is made.
     */
    private String searchQuery;
    private SwipeRefreshLayout refreshLayout;
    private InvoiceAdapter invoiceAdapter;
    private List<Invoice> invoices;
    private Button tryAgainButton;
    private String invoiceUrl = "https://store.example/sample/getYourInvoiceList.php";
    private com.android.volley.RequestQueue requestQueue;
    /**
     * Incremented by each fetchInvoices call; a success response carrying an older serial is
     * ignored. For example, if a search starts request 3 while request 2 for page 2 is pending,
     * request 2's reply is dropped.
     */
    private int requestSerial = 0;

    private void goBack() {
        ((MenuActivity) getActivity())
                .setBackPressHandler(null);
        navigator.removeWithAnimation(this);
    }

    /**
     * Each call builds a fresh, empty adapter and list and passes another load-more listener to
     * invoicesList.addOnScrollListener().
     */
    private void setupRecycler() {
        // This list is cleared and refilled on each successful response, so it holds one page at a
        // time.
        invoices = new ArrayList<>();
        // "your_invoice" is passed to the adapter as a mode string.
        invoiceAdapter = new InvoiceAdapter(getContext(), new ArrayList<>(), "your_invoice");
        invoiceAdapter.setOnItemClickListener(new InvoiceAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {

            }

            @Override
            public void onItemLongClick(int position, View v) {

            }
        });
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        invoicesList.setLayoutManager(layoutManager);
        invoicesList.setItemAnimator(new DefaultItemAnimator());
        invoicesList.setAdapter(invoiceAdapter);
        invoicesList.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
            @Override
            protected void loadMore() {
                // Sets loadingMore before the request so isLoading reports true until the page
                // arrives.
                loadingMore = true;
                pageNumber++;
                reloadInvoices();
            }

            @Override
            public boolean isLoading() {
                return loadingMore;
            }

            @Override
            public boolean isLastPage() {
                return lastPage;
            }
        });
    }

    private void reloadInvoices() {
        // Sends the current page number and page size as strings together with the active search
        // text.
        fetchInvoices(userPrefs.getStoreId(), sellerId, String.valueOf(pageNumber), String.valueOf(pageSize), searchQuery);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle savedInstanceState) {
        // final so that the search click handler and its listener can change this view's focus.
        final View view = inflater.inflate(R.layout.fragment_invoices, viewGroup, false);

        // Initializations
        tryAgainButton = view.findViewById(R.id.try_again_btn);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        invoicesList = view.findViewById(R.id.invoices_list_rv);
        emptyLayout = view.findViewById(R.id.nothing_layout);
        connectionBlock = view.findViewById(R.id.connection_block);
        searchView = view.findViewById(R.id.search_tv);
        nameBar = view.findViewById(R.id.name_bar);
        backButton = view.findViewById(R.id.actionbar_back_btn);
        navigator = new FragmentNavigator(getContext());
        progressDialog = new ProgressDialog(getContext());
        invoices = new ArrayList<>();
        userPrefs = new UserPrefs(getContext());
        loader = new LocalStore(getContext());
        keyboardHelper = new SearchHistory(getContext());
        // Fields survive the view being recreated, so paging state is reset here.
        pageNumber = 1;
        lastPage = false;
        refreshLayout.setOnRefreshListener(this);
        invoicesList.setHasFixedSize(true);

        customerId = "";
        // Read once when the view is created; a later change to shopId reaches the request only
        // after the view is recreated.
        sellerId = MenuActivity.shopId;

        nameBar.setText(getContext().getResources().getString(R.string.invoices));
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goBack();
            }
        });
        searchQuery = "";
        searchView.setText("");
        searchView.setHint(getContext().getResources().getString(R.string.search_by_invoice_number));
        searchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The root view cannot take focus while the search dialog is open; onSearch
                // restores this.
                view.setFocusable(false);
                view.setFocusableInTouchMode(false);
                // The dialog is opened with the current, trimmed search text already filled in.
                String searchString = searchView.getText().toString().trim();
                SearchFragment searchFragment = new SearchFragment();
                Bundle bundle = new Bundle();
                bundle.putString("search_text", searchString);
                searchFragment.setArguments(bundle);
                FragmentTransaction transaction =
                        ((FragmentActivity) getContext()).getSupportFragmentManager().beginTransaction();
                if (getChildFragmentManager().findFragmentByTag("searchFragment") == null)
                    searchFragment.show(transaction, "searchFragment");

                // Set after show(); onSearch resets paging, empties the old adapter, builds a new
                // one, hides the keyboard, registers the back handler again and loads page 1 with
                // the new query.
                searchFragment.setSearchListener(new SearchFragment.OnSearchListener() {
                    @Override
                    public void onSearch(String search, Boolean isSelected) {
                        view.setFocusable(true);
                        view.setFocusableInTouchMode(true);
                        view.requestFocus();
                        searchQuery = search;
                        searchView.setText(searchQuery);
                        pageNumber = 1;
                        lastPage = false;
                        invoiceAdapter.clearInvoices();
                        setupRecycler();
                        keyboardHelper.hideKeyboard(getActivity());
                        attachToMenu();
                        reloadInvoices();
                    }
                });
            }
        });
        pageNumber = 1;
        lastPage = false;
        setupRecycler();
        // Must follow setupRecycler, because it clears the adapter created there.
        invoiceAdapter.clearInvoices();
        reloadInvoices();
        // Registers this fragment as MenuActivity's back-press handler for as long as it is shown.
        attachToMenu();
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops pending requests with the view, since their handlers touch views that no longer
        // exist.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // If the fragment now shown in nav_frame is an OrderListFragment, it becomes the back
        // handler again.
        Fragment fragment =
                ((FragmentActivity) getContext())
                        .getSupportFragmentManager()
                        .findFragmentById(R.id.nav_frame);
        if (fragment instanceof OrderListFragment) {
            ((OrderListFragment) fragment)
                    .registerWithMenu();
        }
    }

    public void fetchInvoices(final String customerId, final String sellerId,
                              final String pageNumber, final String itemCount, final String searchQuery) {
        // Both status views are hidden at the start of each request and shown again only by its
        // result.
        connectionBlock.setVisibility(View.GONE);
        emptyLayout.setVisibility(View.GONE);
        // The spinner shows only for page 1; for later pages the adapter's loading footer is the
        // progress indicator.
        if (pageNumber.equals("1")) refreshLayout.setRefreshing(true);
        // The serial is captured per request and compared with the field when the success response
        // arrives.
        final int serial = ++requestSerial;
        com.android.volley.Request<String> stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, invoiceUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                if (serial != requestSerial) return;
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    int success = jsonObject.getInt("success");
                    if (success == 1) {
                        String page = jsonObject.getString("page");
                        totalPages = Integer.parseInt(page);
                        // The list is reused but emptied first, so addInvoices receives only this
                        // page's rows.
                        invoices.clear();
                        // Convert String to json Array
                        JSONArray commentsArray = jsonObject.getJSONArray("reserves");
                        // looping through JSON array
                        for (int i = 0; i < commentsArray.length(); i++) {
                            // Get items
                            JSONObject obj = commentsArray.getJSONObject(i);
                            String m_row_id = obj.getString("m_row_id");
                            String m_invoice_date = obj.getString("m_invoice_date");
                            String m_invoice_count = obj.getString("m_invoice_count");
                            String m_order_id = obj.getString("m_order_id");

                            Invoice invoice = new Invoice(m_row_id, m_invoice_date, m_invoice_count, m_order_id);
                            invoices.add(i, invoice);
                        }
                        // For pages after the first, the footer added by the previous response is
                        // removed before rows are appended; it is added again only if a later page
                        // exists.
                        if (InvoiceListFragment.this.pageNumber != 1) invoiceAdapter.removeLoadingFooter();
                        invoiceAdapter.addInvoices(invoices);
                        refreshLayout.setRefreshing(false);
                        if (InvoiceListFragment.this.pageNumber < totalPages)
                            invoiceAdapter.addLoadingFooter();
                        else lastPage = true;
                        loadingMore = false;
                        // The empty view depends on invoiceAdapter.getItemCount() being below 1, not on this
                        // page's size.
                        if (invoiceAdapter.getItemCount() < 1)
                            emptyLayout.setVisibility(View.VISIBLE);
                        else emptyLayout.setVisibility(View.GONE);
                    } else {
                        // Unlike a network error, a success value other than 1 also shows the
                        // connection block, and retrying requests the same pageNumber again.
                        refreshLayout.setRefreshing(false);
                        connectionBlock.setVisibility(View.VISIBLE);
                        tryAgainButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                reloadInvoices();
                            }
                        });
                    }
                } catch (JSONException e) {
                    // A malformed response is shown as a connection failure; earlier pages stay in
                    // the adapter.
                    refreshLayout.setRefreshing(false);
                    connectionBlock.setVisibility(View.VISIBLE);
                    tryAgainButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            reloadInvoices();
                        }
                    });
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                // Retrying after a failure requests the same pageNumber and search text again.
                refreshLayout.setRefreshing(false);
                connectionBlock.setVisibility(View.VISIBLE);
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        reloadInvoices();
                    }
                });
            }
        }) {
            @Override
            protected Map <String, String> getParams() {
                // The values go into the form-encoded POST body and are fixed when fetchInvoices
                // is called.
                Map <String, String> params = new HashMap <>();
                params.put("customer_id", customerId);
                params.put("seller_id", sellerId);
                params.put("pagenumber", pageNumber);
                params.put("itemcount", itemCount);
                params.put("search_text", searchQuery);
                return params;
            }
        };
        // 20 s timeout, one retry, no backoff growth.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000,
                1, 1.0F));

        // The queue is built on first use with the socket factory from SslSocketFactoryProvider
        // and discarded in onDestroyView.
        if (requestQueue == null) {
            SslSocketFactoryProvider factoryProvider = new SslSocketFactoryProvider(getContext());
            com.android.volley.toolbox.HurlStack stack = new com.android.volley.toolbox.HurlStack(null, factoryProvider.getSocketFactory());
            requestQueue = com.android.volley.toolbox.Volley
                    .newRequestQueue(getContext(), stack);
        }
        requestQueue.add(stringRequest);
    }

    public void attachToMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(this);
    }

    @Override
    public void onBackPressed() {
        goBack();
    }

    @Override
    public void onRefresh() {
        // Pull to refresh keeps the current adapter and search text and reloads from page 1.
        pageNumber = 1;
        lastPage = false;
        invoiceAdapter.clearInvoices();
        reloadInvoices();
    }
}
