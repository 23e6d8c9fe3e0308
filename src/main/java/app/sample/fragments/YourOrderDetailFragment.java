/*
 * Shows the product rows of one order, loaded page by page from a server, and lets the user search
 * them, pull to refresh, export them as a PDF, copy the order into the local cart, or open its
 * invoice. The header fields come from the fragment arguments; when opened from a notification
 * they are fetched again by loadInvoiceHeader. The list requests, the search handlers, the swipe
 * refresh and the scroll listener all share the paging fields currentPage, lastPageReached and
 * loadingMore, so each caller sets currentPage and searchText before calling loadOrders. All four
 * kinds of request go through one Volley queue, created lazily by whichever request runs first and
 * stopped in onDestroyView.
 */
package app.sample.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.OrderDetailsAdapter;
import app.cart.LocalStore;
import app.dialogs.PdfTitleDialog;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.LocaleHelper;
import app.notify.LocalizedNumberFormatter;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.pdf.PdfCreator;
import app.pdf.PdfStorage;
import app.sample.R;
import app.sample.activitys.MenuActivity;

import interfaces.BackHandler;
import models.InvoiceProperty;
import model.OrderDetail;

import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.android.volley.toolbox.StringRequest;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the swipe-refresh listener through onRefresh and as MenuActivity's back handler through
 * onBackPressed, once attachToMenu has registered it.
 */
public class YourOrderDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {

    private Button tryAgainButton;
    private CoordinatorLayout createPdfLayout, showPdfLayout;
    private LinearLayout pdfLayout;

    /**
     * Scratch list for one page of rows: each successful list response clears it, refills it from
     * that page's reserves and hands it to the adapter's addOrderDetails.
     */
    List<OrderDetail> orderItems;
    private TextView orderIdText, orderDateText, orderStatusText, orderCountText;
    private Button orderAgainButton, viewInvoiceButton;
    /**
     * Total page count from the list response's "page" field, compared with currentPage to decide
     * whether more pages remain.
     */
    private int totalPages;
    /**
     * orderId, orderDate, orderStatus and orderCount start from the arguments; invoiceId is
     * overwritten by whichever response arrives last; pdfName comes from the title dialog;
     * storagePermission is chosen by SDK level in onCreateView.
     */
    private String orderId, orderDate, orderStatus, orderCount, invoiceId, pdfName, storagePermission;
    private EditText searchEditText;
    private ImageView searchCloseIcon, searchIcon;
    /**
     * Filter sent as search_text with every list request; an empty string means the list is not
     * filtered.
     */
    private String searchText;
    FragmentNavigator navigator;
    /**
     * Rows requested per page, sent as itemcount.
     */
    private int pageSize = 20;
    private RecyclerView orderRecyclerView;
    /**
     * Set to true by the scroll listener before it requests the next page and set back to false
     * only in the success branch of the list response, so the listener does not ask for the same
     * page twice while a request is in flight.
     */
    private boolean loadingMore = false;
    private boolean refreshPending = false;
    OrderDetailsAdapter orderAdapter;
    ProgressDialog progressDialog;
    /**
     * Each endpoint is posted form fields by exactly one method: the detail list by
     * loadOrderItems, order again by addOrderToCart, the order header by loadInvoiceHeader and the
     * PDF rows by generatePdf.
     */
    private String orderDetailListUrl = "https://app.orders.example/sample/getYourOrderDetailList.php";
    private String orderAgainUrl = "https://app.orders.example/sample/orderAgain.php";
    private String orderListUrl = "https://app.orders.example/sample/getYourOrder.php";
    private String pdfOrderDetailUrl = "https://app.orders.example/sample/getPdfOrderDetailList.php";
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * True when the arguments carry is_notification; then the header is reloaded from the server
     * and the PDF controls stay hidden until it arrives.
     */
    private boolean fromNotification;
    private View emptyLayout;
    private View connectionLayout;
    UserPrefs userSession;
    /**
     * Preferences file "permissionStatus", keyed by permission name, recording whether the storage
     * permission has been asked about before.
     */
    private SharedPreferences permissionPrefs;
    /**
     * Opens the system app-details screen from the permission dialog; it is registered in
     * onCreateView.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;
    private LocalStore cartDatabase;
    private SearchHistory keyboardHelper;
    /**
     * Shared by every request in this fragment; null until the first request and again after
     * onDestroyView stops it.
     */
    private RequestQueue requestQueue;
    /**
     * One-based page index; every fresh load sets it to 1 and the scroll listener increments it.
     */
    private int currentPage = 1;
    /**
     * Set once a page response shows currentPage has reached totalPages; the scroll listener then
     * stops asking for more pages.
     */
    private boolean lastPageReached = false;
    /**
     * The back handler is cleared before the fragment is removed, so MenuActivity does not
     * keep pointing at this instance once it is gone.
     */
    private void detachFromMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
        navigator.removeWithAnimation(this);
    }

    /**
     * Returns true on API 33 and above without any check, and below that only when the permission
     * is already granted. Otherwise it shows either the rationale dialog, the system request, or a
     * dialog leading to app settings, and returns false at once, so the caller does nothing and
     * the user taps again after granting. Trace: first tap, not granted, no rationale and pref
     * false, so the system request is shown and the pref becomes true; after a permanent denial
     * there is again no rationale, but the pref is now true, so the settings dialog is shown
     * instead.
     */
    private boolean checkStoragePermission() {
        boolean result = true;
        if (Build.VERSION.SDK_INT < 33) {

            permissionPrefs = getActivity().getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
            // Only reached below API 33, where storagePermission is write access up to API 29 and
            // read access from 30 to 32.
            if (ContextCompat.checkSelfPermission(getActivity(), storagePermission) != PackageManager.PERMISSION_GRANTED) {
                result = false;
                //checking if permission is requested previously or not
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), storagePermission)) {
                    //means permission request is not forever denied and it will again show permission dialog to user
                    android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getContext());
                    alertDialog.setTitle(getResources().getString(R.string.access_permission_title));
                    alertDialog.setMessage(getResources().getString(R.string.access_permission_pdf));
                    alertDialog.setPositiveButton(getResources().getString(R.string.yes),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                    // The request is asynchronous and its result is not read here;
                                    // this call still returns false.
                                    ActivityCompat.requestPermissions(getActivity(), new String[]{storagePermission}, 100);
                                }
                            });
                    alertDialog.setNegativeButton(getResources().getString(R.string.no),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    dialogInterface.cancel();
                                }
                            });
                    alertDialog.show();
                } else {
                    //flow comes here in two cases 1) when for first time permission is requested 2) when user deny permission forever
                    boolean isFirstTime = permissionPrefs.getBoolean(storagePermission, false);

                    if (!isFirstTime) {
                        //flow comes here if its user first time requesting the permission
                        ActivityCompat.requestPermissions(getActivity(), new String[]{storagePermission}, 100);
                    } else {
                        //flow comes here if user denied permission forever
                        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(getContext());
                        alertDialog.setTitle(getResources().getString(R.string.access_permission_title));
                        alertDialog.setMessage(getResources().getString(R.string.access_permission_pdf));
                        alertDialog.setPositiveButton(getResources().getString(R.string.yes),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                        // Points the settings screen at this app's own package
                                        // through a "package" URI.
                                        Intent myAppSettings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                        myAppSettings.setData(Uri.fromParts("package", getActivity().getPackageName(), null));
                                        settingsLauncher.launch(myAppSettings);
                                        Toast.makeText(getContext(), getResources().getString(R.string.do_permission), Toast.LENGTH_LONG).show();
                                    }
                                });
                        alertDialog.setNegativeButton(getResources().getString(R.string.no),
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialogInterface, int i) {
                                        dialogInterface.cancel();
                                    }
                                });
                        alertDialog.show();
                    }
                }
                // Runs after whichever of the three branches ran, so the flag is set on the first
                // pass and later passes without rationale go to the settings dialog.
                SharedPreferences.Editor editor = permissionPrefs.edit();
                editor.putBoolean(storagePermission, true);
                editor.apply();
            }
        }
        return result;
    }
    /**
     * Builds a new, empty adapter and attaches it with a vertical layout manager and a load-more
     * scroll listener. The search and clear handlers call it again after clearing, so the
     * RecyclerView gets a fresh adapter each time, and orderItems is also replaced by a new list.
     * Rows appear only when a later loadOrders response calls addOrderDetails.
     */
    private void setupRecyclerView() {
        orderItems = new ArrayList<>();
        orderAdapter = new OrderDetailsAdapter(getContext(), new ArrayList<>());
        // A tap opens the product detail screen in nav_frame for that row; long presses do
        // nothing.
        orderAdapter.setOnItemClickListener(new OrderDetailsAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(int position, View view) {
                //it must load product details screen
                Bundle str = new Bundle();
                // The clicked row's product id is passed to the product screen under
                // "view_product_copy_id".
                String viewProductId = orderAdapter.getOrderDetail(position).getProductId();
                str.putString("view_product_copy_id", viewProductId);
                ProductDetailFragment productListFragment = new ProductDetailFragment();
                productListFragment.setArguments(str);
                navigator.replaceWithAnimation(productListFragment, R.id.nav_frame);
            }

            @Override
            public void onItemLongClick(int position, View view) {

            }
        });
        // The application context is used so the layout manager holds no reference to the
        // activity.
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext().getApplicationContext(), RecyclerView.VERTICAL, false);
        orderRecyclerView.setLayoutManager(linearLayoutManager);
        orderRecyclerView.setItemAnimator(new DefaultItemAnimator());
        orderRecyclerView.setAdapter(orderAdapter);
        // The three overrides link the listener to this fragment's paging fields: it reads
        // lastPageReached and loadingMore, and its loadMore asks for the next page.
        orderRecyclerView.addOnScrollListener(new CarouselLoadMoreListener(linearLayoutManager) {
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
                // Set before the request so that further scroll events see a load in progress
                // until the success branch of the response clears it.
                loadingMore = true;
                // Example: after page 1 of 3 has loaded, scrolling to the end sets currentPage to
                // 2 and posts pagenumber "2".
                currentPage++;
                loadOrders();
            }
        });
    }

    /**
     * Every list load goes through here and reads currentPage, pageSize and searchText at call
     * time, so callers must have reset them first; currentPage and pageSize are sent as strings.
     */
    private void loadOrders() {
        loadOrderItems(orderId, String.valueOf(currentPage), String.valueOf(pageSize), searchText);
    }
    @Nullable
    @Override
    public View onCreateView(@NonNull final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_your_order_details, container, false);

        tryAgainButton = v.findViewById(R.id.try_again_btn);
        swipeRefreshLayout = v.findViewById(R.id.swipeRefresh);
        orderRecyclerView = v.findViewById(R.id.yourOrder_list_rv);
        emptyLayout = v.findViewById(R.id.nothing_layout);
        connectionLayout = v.findViewById(R.id.connection_block);
        searchCloseIcon = v.findViewById(R.id.search_close_iv);
        searchIcon = v.findViewById(R.id.search_iv);
        searchEditText = v.findViewById(R.id.search_et);
        orderIdText = v.findViewById(R.id.order_id_tv);
        orderDateText = v.findViewById(R.id.order_date_tv);
        orderStatusText = v.findViewById(R.id.order_status_tv);
        orderCountText = v.findViewById(R.id.order_count_tv);
        orderAgainButton = v.findViewById(R.id.order_again_btn);
        createPdfLayout = v.findViewById(R.id.create_pdf_cl);
        pdfLayout = v.findViewById(R.id.pdf_ll);
        showPdfLayout = v.findViewById(R.id.show_pdf_cl);
        viewInvoiceButton = v.findViewById(R.id.view_invoice_btn);
        navigator = new FragmentNavigator(getContext());
        progressDialog = new ProgressDialog(getContext());
        orderItems = new ArrayList<>();
        userSession = new UserPrefs(getContext());
        cartDatabase = new LocalStore(getContext());
        keyboardHelper = new SearchHistory(getContext());

        // Hidden until a response carries a non-empty invoice_id.
        viewInvoiceButton.setVisibility(View.GONE);

        // Chooses the storage permission for checkStoragePermission: WRITE_EXTERNAL_STORAGE up to
        // API 29 and READ_EXTERNAL_STORAGE for 30 to 32; from API 33 checkStoragePermission
        // returns before reading this field.
        if (Build.VERSION.SDK_INT >= 33) {
            storagePermission = "";
        } else if(Build.VERSION.SDK_INT <= 29) {
            storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
        } else {
            storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
        }

        // Fields keep their values when the same fragment instance gets a new view, so paging
        // starts over here.
        currentPage = 1;
        lastPageReached = false;

        //define swipe refresh layout
        swipeRefreshLayout.setOnRefreshListener(this);

        //recyclerview style
        orderRecyclerView.setHasFixedSize(true);

        // Defaults for keys absent from the arguments, so the setText calls and the status switch
        // below never get null from a missing key.
        orderId = "";
        orderDate = "";
        orderStatus = "";
        orderCount = "";
        fromNotification = false;

        Bundle getData = getArguments();
        if (getData != null) {
            // Each known key fills its field; any other key is ignored.
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "order_id":
                        orderId = getData.getString(key);
                        break;
                    case "order_date":
                        orderDate = getData.getString(key);
                        break;
                    case "order_status":
                        orderStatus = getData.getString(key);
                        break;
                    case "order_count":
                        orderCount = getData.getString(key);
                        break;
                    case "is_notification":
                        fromNotification = getData.getBoolean(key);
                        break;
                }
            }
        }

        orderIdText.setText(orderId);
        orderDateText.setText(orderDate);
        orderCountText.setText(orderCount);
        // Status "0" shows the waiting_answer text and "1" the is_replied text; any other value,
        // including the empty default, shows nothing.
        switch (orderStatus) {
            case "0":
                orderStatusText.setText(getContext().getResources().getString(R.string.waiting_answer));
                break;
            case "1":
                orderStatusText.setText(getContext().getResources().getString(R.string.is_replied));
                break;
            default:
                orderStatusText.setText("");
                break;
        }

        // Passes the invoiceId from the latest response to the invoice screen, always with
        // is_notification set to true.
        viewInvoiceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment invoiceFragment = new InvoiceDetailFragment();
                Bundle headerData = new Bundle();
                headerData.putString("invoice_id", invoiceId);
                headerData.putBoolean("is_notification", true);
                invoiceFragment.setArguments(headerData);
                navigator.replaceWithAnimation(invoiceFragment, R.id.nav_frame);
            }
        });

        // Asks for a PDF title only when checkStoragePermission returns true; an empty title makes
        // no request.
        createPdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (checkStoragePermission()) {

                    PdfTitleDialog pdfTitleDialog = new PdfTitleDialog(getActivity());
                    pdfTitleDialog.showTitleDialog();
                    pdfTitleDialog.setTitleListener(new PdfTitleDialog.TitleListener() {
                        @Override
                        public void onConfirm(String title) {
                            pdfName = title;
                            if (!pdfName.equals("")) {
                                generatePdf(orderId, userSession.getStoreId());
                            }
                        }
                    });
                }
            }
        });

        showPdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PdfStorage.showPdfFiles(getContext());
            }
        });

        // The filter is cleared on every new view, so the first load below is unfiltered.
        searchText = "";
        searchEditText.setText("");
        // The box was just set to empty, so this always hides the clear icon here.
        if (!searchEditText.getText().toString().trim().equals("")) {
            searchCloseIcon.setVisibility(View.VISIBLE);
        } else {
            searchCloseIcon.setVisibility(View.GONE);
        }

        // Shows the clear icon only while the box holds text that is not blank.
        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                if (!searchEditText.getText().toString().trim().equals("")) {
                    searchCloseIcon.setVisibility(View.VISIBLE);
                } else {
                    searchCloseIcon.setVisibility(View.GONE);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
            }
        });

        // Clears the filter and reloads from page 1: searchText is emptied before loadOrders so
        // the request sends an empty search_text, and the adapter is cleared and replaced before
        // the new rows arrive.
        searchCloseIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchCloseIcon.setVisibility(View.GONE);
                searchText = "";
                searchEditText.setText("");
                keyboardHelper.hideKeyboard(getActivity());
                currentPage = 1;
                lastPageReached = false;
                orderAdapter.clearOrderDetails();
                setupRecyclerView();
                attachToMenu();
                loadOrders();
            }
        });

        // A blank box only empties searchText; the rows on screen stay and nothing is reloaded. A
        // non-blank filter resets paging, replaces the adapter and loads page 1 with that filter.
        searchIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String filter = searchEditText.getText().toString().trim();
                if (filter.equals("")) {
                    searchText = "";
                } else {
                    currentPage = 1;
                    lastPageReached = false;
                    orderAdapter.clearOrderDetails();
                    setupRecyclerView();
                    searchText = filter;
                    keyboardHelper.hideKeyboard(getActivity());
                    attachToMenu();
                    loadOrders();
                }
            }
        });
        // Enter, Done and Search on the keyboard do the same as the search icon; returning true
        // consumes the event so the keyboard does not act on it again.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                if ((keyEvent != null && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER)
                        || i == EditorInfo.IME_ACTION_DONE
                        || i == EditorInfo.IME_ACTION_SEARCH) {
                    String filter = searchEditText.getText().toString().trim();
                    if (filter.equals("")) {
                        searchText = "";
                    } else {
                        currentPage = 1;
                        lastPageReached = false;
                        orderAdapter.clearOrderDetails();
                        setupRecyclerView();
                        searchText = filter;
                        keyboardHelper.hideKeyboard(getActivity());
                        attachToMenu();
                        loadOrders();
                    }
                    return true;
                }
                return false;
            }
        });

        // Copies the order into the cart only when this buyer's local cart is empty; otherwise it
        // shows a toast. Any exception while reading the cart is caught and ignored, and nothing
        // further happens.
        orderAgainButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                cartDatabase = cartDatabase.open();
                try {
                    String buyerId = userSession.getStoreId();
                    Cursor cartRes = cartDatabase.getCartItemsByBuyer(buyerId);
                    cartRes.moveToFirst();

                    if (cartRes.getCount() > 0) {
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.cart_not_empty), Toast.LENGTH_SHORT).show();
                    } else {
                        addOrderToCart(orderId);
                    }
                    cartRes.close();
                } catch (Exception e) {
                }
            }
        });

        // Registered here, before the fragment starts, so the launcher can be used from the
        // permission dialog; the callback returns on a cancelled result and otherwise only reads
        // the result code.
        settingsLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_CANCELED) {
                            return;
                        }
                        int resultCode = result.getResultCode();
                    }
                });

        // The PDF controls stay hidden until loadInvoiceHeader succeeds and shows them again.
        if (fromNotification) {
            pdfLayout.setVisibility(View.GONE);
            loadInvoiceHeader(orderId, userSession.getStoreId());
        }

        // The RecyclerView and adapter must exist before loadOrders, because its response appends
        // to orderAdapter.
        setupRecyclerView();

        attachToMenu();

        loadOrders();

        return v;
    }

    @Override
    public void onDestroyView() {
        // Before going, the fragment now in nav_frame registers its own menu or back listener.
        // This applies only if it is an order list or an invoice detail.
        Fragment f = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if(f instanceof OrderListFragment) {
            ((OrderListFragment) f).registerWithMenu();
        } else if(f instanceof InvoiceDetailFragment) {
            ((InvoiceDetailFragment) f).registerMenuListener();
        }
        // Stops queued and running requests so their callbacks do not touch views that are gone;
        // the field is cleared so a later request builds a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroyView();
    }

    @Override
    public void onRefresh() {
        // A swipe reloads the rows in place from page 1.
        resetAndLoad();
    }

    /**
     * Fetches all rows of the order under a non-cancellable spinner and writes them to a PDF named
     * after pdfName in the folder from PdfStorage. The spinner is dismissed on success, on a non-1
     * success value, on a JSON error and on a network error. The rows go into a local list that
     * shadows the orderItems field, so the list on screen is not changed. A saved language of "fa"
     * uses generateOrdersPdf and "en" uses generateOrdersSummaryPdf; any other language writes no
     * file, though the spinner is still dismissed.
     */
    public void generatePdf(String orderId, String storeId) {
        progressDialog.setMessage(getResources().getString(R.string.progress_message_doing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        progressDialog.show();
        // method 1 is POST
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, pdfOrderDetailUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");
                            if (success == 1) {
                                invoiceId = jsonObject.getString("invoice_id");
                                List<Object> orderItems = new ArrayList<>();
                                JSONArray reserves = jsonObject.getJSONArray("reserves");
                                for (int i = 0; i < reserves.length(); i++) {
                                    JSONObject reserve = reserves.getJSONObject(i);
                                    String orderDetailId = reserve.getString("m_row_id");
                                    String productId = reserve.getString("m_product_id");
                                    String productTitle = reserve.getString("m_product_title");
                                    String productImage = reserve.getString("m_product_image");
                                    String productCount = reserve.getString("m_product_count");
                                    String productExplain = reserve.getString("m_explain");
                                    String price = reserve.getString("m_price");
                                    String unit = reserve.getString("m_unit");
                                    String consumerPriceBaseId = reserve.getString("m_price_base_id");
                                    String boxCount = reserve.getString("m_qty_box");
                                    String cartonCount = reserve.getString("m_qty_carton");

                                    JSONArray itemsJsonArray = reserve.getJSONArray("property_items_selected");
                                    ArrayList<InvoiceProperty> invoiceProperties = new ArrayList<>();
                                    // Android's JSONObject.getString returns the text "null" for a
                                    // JSON null, so both the empty string and "null" mean no
                                    // price.
                                    if (!price.equals("") && !price.equals("null")) {
                                        double priceDouble = Double.parseDouble(price.trim());
                                        String strCost = LocalizedNumberFormatter.format(priceDouble);
                                        // Each row's properties are ordered price first, then the
                                        // selected properties, then box and carton. Example: price
                                        // "12500", one selected property, box "3" and carton
                                        // "null" give three entries: the formatted price, the
                                        // property and the box count.
                                        InvoiceProperty invoiceProperty = new InvoiceProperty("", "", getContext().getResources().getString(R.string.price), consumerPriceBaseId, strCost);
                                        invoiceProperties.add(invoiceProperty);
                                    }
                                    // Loop through the items JSON array
                                    for (int j = 0; j < itemsJsonArray.length(); j++) {
                                        JSONObject itemObject = itemsJsonArray.getJSONObject(j);
                                        // Get data values from each item object
                                        String rowId = itemObject.getString("m_row_id");
                                        String propertyId = itemObject.getString("m_property_id");
                                        String propertyTitle = itemObject.getString("m_property_title");
                                        String propertyItemId = itemObject.getString("m_property_item_id");
                                        String propertyItemTitle = itemObject.getString("m_property_item_title");
                                        InvoiceProperty invoiceProperty = new InvoiceProperty(rowId, propertyId, propertyTitle,
                                                propertyItemId, propertyItemTitle);
                                        invoiceProperties.add(invoiceProperty);
                                    }
                                    if (!boxCount.equals("") && !boxCount.equals("null")) {
                                        InvoiceProperty invoiceProperty = new InvoiceProperty("", "", getContext().getResources().getString(R.string.box), "", boxCount);
                                        invoiceProperties.add(invoiceProperty);
                                    }
                                    if (!cartonCount.equals("") && !cartonCount.equals("null")) {
                                        InvoiceProperty invoiceProperty = new InvoiceProperty("", "", getContext().getResources().getString(R.string.carton), "", cartonCount);
                                        invoiceProperties.add(invoiceProperty);
                                    }

                                    OrderDetail orderDetail = new OrderDetail(orderDetailId, productId, productTitle,
                                            productImage, productCount, productExplain, orderId, userSession.getStoreId(), "", "",
                                            "", "", "", "-1", "", "", invoiceProperties);
                                    // Inserting at index i matches appending, since the list holds
                                    // exactly i rows at this point.
                                    orderItems.add(i, orderDetail);
                                }

                                SimpleDateFormat formatter = new SimpleDateFormat("dd_MM_yyyy_hh_mm_ss", Locale.getDefault());
                                Date now = Calendar.getInstance().getTime();
                                String timestamp = formatter.format(now);
                                // The file name is the title the user entered plus ".pdf"; a
                                // second PDF with the same title uses the same path.
                                String fileName = pdfName + ".pdf";

                                PdfCreator creator = new PdfCreator();
                                String language = LocaleHelper.getSavedLanguage(getContext());
                                if (language.equals("fa")) {
                                    creator.generateOrdersPdf(PdfStorage.getPdfFolderPath(getContext()) + fileName, getContext(), orderId, userSession.getStoreName(), orderCount,
                                            orderDate, invoiceId, orderItems);
                                } else if (language.equals("en")) {
                                    creator.generateOrdersSummaryPdf(PdfStorage.getPdfFolderPath(getContext()) + fileName, getContext(), orderId, userSession.getStoreName(), orderCount,
                                            orderDate, invoiceId, orderItems);
                                }

                                progressDialog.dismiss();

                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_catch_error),
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_catch_error),
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_response_error),
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            // Posts order_id and my_store_id as form fields.
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", orderId);
                params.put("my_store_id", storeId);
                return params;
            }
        };
        // Volley allows one retry and multiplies the timeout by one plus the backoff, so the first
        // attempt waits 20 s and the retry 40 s.
        int socketTimeout = 20000; // u can change this .. here it is 20 seconds
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy); // Set the timeout for the request

        // Add the request to the RequestQueue.
        SslSocketFactoryProvider ssl = new SslSocketFactoryProvider(getContext());
        // The HTTPS connections use the socket factory from SslSocketFactoryProvider; a queue made
        // earlier keeps the stack it was made with, so this stack is only used when the queue is
        // still null.
        HurlStack networkStack = new HurlStack(null, ssl.getSocketFactory());
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext(), networkStack);
        requestQueue.add(stringRequest);
    }

    /**
     * Asks the server for the order's rows and copies each into the local cart database, then
     * moves to the cart screen. A non-1 success value, a JSON error or a network error shows the
     * failed_add toast and writes nothing. Exceptions while writing the cart are caught and
     * ignored, which leaves the cart partly filled and the screen unchanged. Example: a response
     * with two reserves adds two cart items, each with its property rows, and sets the badge to
     * "2".
     */
    public void addOrderToCart(String orderId) {
        progressDialog.setMessage(getContext().getResources().getString(R.string.progress_message_request));
        progressDialog.setCancelable(false);
        progressDialog.show();
        // method 1 is POST
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, orderAgainUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject jsonObject = null;
                        try {
                            jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");

                            if (success == 1) {
                                progressDialog.dismiss();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.failed_add),
                                        Toast.LENGTH_SHORT).show();
                                // Returning here keeps the second block from reading a response
                                // that failed.
                                return;
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.failed_add),
                                    Toast.LENGTH_SHORT).show();
                            return;
                        }

                        // Only reached when success was 1 and jsonObject has been parsed.
                        try {
                            cartDatabase = cartDatabase.open();

                            JSONArray reserves = jsonObject.getJSONArray("reserves");
                            // loop each product
                            for (int i = 0; i < reserves.length(); i++) {
                                JSONObject reserve = reserves.getJSONObject(i);

                                // define header variables
                                String productId = reserve.getString("m_product_id");
                                String productTitle = reserve.getString("m_product_title");
                                String productImage = reserve.getString("m_product_image");
                                String productCount = reserve.getString("m_product_count");
                                String productExplain = reserve.getString("m_explain");
                                String sellerShopId = reserve.getString("m_reseller_id");
                                String sellerShopTitle = reserve.getString("m_reseller_reply");
                                String price = reserve.getString("m_price");
                                String unit = reserve.getString("m_unit");
                                String consumerPriceBaseId = reserve.getString("m_price_base_id");
                                String boxCount = reserve.getString("m_qty_box");
                                String cartonCount = reserve.getString("m_qty_carton");

                                JSONArray itemsJsonArray = reserve.getJSONArray("property_items_selected");

                                ArrayList<InvoiceProperty> invoiceProperties = new ArrayList<>();
                                if (!price.equals("") && !price.equals("null")) {
                                    double priceDouble = Double.parseDouble(price.trim());
                                    String strCost = LocalizedNumberFormatter.format(priceDouble);
                                    InvoiceProperty invoiceProperty = new InvoiceProperty("", "", getContext().getResources().getString(R.string.price), consumerPriceBaseId, strCost);
                                    invoiceProperties.add(invoiceProperty);
                                }
                                // Loop through the items JSON array
                                for (int j = 0; j < itemsJsonArray.length(); j++) {
                                    JSONObject itemObject = itemsJsonArray.getJSONObject(j);
                                    String rowId = itemObject.getString("m_row_id");
                                    String propertyId = itemObject.getString("m_property_id");
                                    String propertyTitle = itemObject.getString("m_property_title");
                                    String propertyItemId = itemObject.getString("m_property_item_id");
                                    String propertyItemTitle = itemObject.getString("m_property_item_title");
                                    InvoiceProperty invoiceProperty = new InvoiceProperty(rowId, propertyId, propertyTitle,
                                            propertyItemId, propertyItemTitle);
                                    invoiceProperties.add(invoiceProperty);
                                }
                                if (!boxCount.equals("") && !boxCount.equals("null")) {
                                    InvoiceProperty invoiceProperty = new InvoiceProperty("", "", getContext().getResources().getString(R.string.box), "", boxCount);
                                    invoiceProperties.add(invoiceProperty);
                                }
                                if (!cartonCount.equals("") && !cartonCount.equals("null")) {
                                    InvoiceProperty invoiceProperty = new InvoiceProperty("", "", getContext().getResources().getString(R.string.carton), "", cartonCount);
                                    invoiceProperties.add(invoiceProperty);
                                }

                                String buyerId = userSession.getStoreId();
                                cartDatabase.insertCartItem(productId, productTitle, productImage, productCount,
                                        productExplain, sellerShopId, sellerShopTitle, buyerId, consumerPriceBaseId);

                                // Read straight after insertCartItem so the property rows below
                                // attach to the cart item just inserted.
                                String cartRowId = cartDatabase.getLastInsertId();

                                // Every entry built above becomes one property row of that cart
                                // item, including the price, box and carton entries.
                                for (InvoiceProperty property : invoiceProperties) {
                                    // insert this value into cart item property
                                    cartDatabase.insertCartProperty(cartRowId, property.getPropertyId(), property.getPropertyTitle()
                                            , property.getItemId(), property.getItemTitle());
                                }

                            }
                            
                            cartDatabase.close();
                            // The badge shows the number of items copied from this order, which
                            // equals the cart's item count because the cart was empty before.
                            MenuActivity.cartBadge.setText(String.valueOf(reserves.length()));
                            MenuActivity.cartBadge.setVisibility(View.VISIBLE);
                            // Marks the third bottom-navigation item as selected to match the cart
                            // screen shown next.
                            MenuActivity.navMenu.getItem(2).setChecked(true);
                            navigator.replace(new CartFragment(), R.id.nav_frame);
                        } catch (Exception e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.failed_add),
                        Toast.LENGTH_SHORT).show();
            }
        }) {
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", orderId);
                return params;
            }
        };
        int socketTimeout = 20000; // u can change this .. here it is 20 seconds
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy); // Set the timeout for the request
        // Add the request to the RequestQueue.
        SslSocketFactoryProvider ssl = new SslSocketFactoryProvider(getContext());
        HurlStack networkStack = new HurlStack(null, ssl.getSocketFactory());
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext(), networkStack);
        requestQueue.add(stringRequest);
    }

    @Override
    public void onBackPressed() {
        detachFromMenu();
    }

    /**
     * Reloads page 1 with the current filter into the same adapter and scroll listener; unlike
     * search, it does not replace the adapter.
     */
    public void resetAndLoad() {
        currentPage = 1;
        lastPageReached = false;
        orderAdapter.clearOrderDetails();
        loadOrders();
    }

    /**
     * Used when opened from a notification: fetches the order header and overwrites orderDate,
     * orderStatus and orderCount with their labels, shows the invoice button if an invoice id
     * exists, and shows the PDF controls. A non-1 success value, a JSON error or a network error
     * leaves the screen as it was, so the PDF controls stay hidden. The order id label keeps the
     * value from the arguments.
     */
    public void loadInvoiceHeader(String orderId, String storeId) {
        // method 1 is POST
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, orderListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");

                            if (success == 1) {
                                invoiceId = jsonObject.getString("invoice_id");

                                if (invoiceId.equals("")) {
                                    viewInvoiceButton.setVisibility(View.GONE);
                                } else {
                                    viewInvoiceButton.setVisibility(View.VISIBLE);
                                }

                                String orderRowId = jsonObject.getString("m_row_id");
                                orderDate = jsonObject.getString("m_date");
                                orderStatus = jsonObject.getString("m_status");
                                orderCount = jsonObject.getString("m_count");
                                // This local shadows the storeId parameter only inside the
                                // response handler; getParams below still sends the parameter.
                                String storeId = jsonObject.getString("m_seller_shop_id");
                                String storeTitle = jsonObject.getString("m_seller_shop_name");

                                orderDateText.setText(orderDate);
                                orderCountText.setText(orderCount);
                                switch (orderStatus) {
                                    case "0":
                                        // This reload shows the waiting text for status "0", while
                                        // onCreateView shows waiting_answer for it.
                                        orderStatusText.setText(getContext().getResources().getString(R.string.waiting));
                                        break;
                                    case "1":
                                        orderStatusText.setText(getContext().getResources().getString(R.string.is_replied));
                                        break;
                                    default:
                                        orderStatusText.setText("");
                                        break;
                                }

                                pdfLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException e) {
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                params.put("order_id", orderId);
                // Posts order_id and store_id as form fields.
                params.put("store_id", storeId);
                return params;
            }
        };
        int socketTimeout = 20000; // u can change this .. here it is 20 seconds
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy); // Set the timeout for the request
        SslSocketFactoryProvider ssl = new SslSocketFactoryProvider(getContext());
        HurlStack networkStack = new HurlStack(null, ssl.getSocketFactory());
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext(), networkStack);
        requestQueue.add(stringRequest);
    }

    /**
     * Posts one page request and appends the result. Only page 1 shows the refresh spinner, since
     * later pages show the adapter footer instead. On success each reserve becomes an OrderDetail
     * with the same property order as in generatePdf, the previous footer is removed and the rows
     * appended, and a footer is added again while more pages remain. A non-1 success value, a JSON
     * error or a network error shows the connection layout, whose try-again button repeats
     * loadOrders with the same page and filter.
     */
    public void loadOrderItems(String orderId, final String pageNumber, final String itemCount, String searchText) {
        //hide any online error
        connectionLayout.setVisibility(View.GONE);

        //set refresh to true while page is continue to load
        if (pageNumber.equals("1")) {
            // Page numbers arrive as strings, so the first page is recognised by the text "1".
            swipeRefreshLayout.setRefreshing(true);
        }

        // method 1 is POST
        StringRequest stringRequest = new StringRequest(com.android.volley.Request.Method.POST, orderDetailListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            int success = jsonObject.getInt("success");

                            if (success == 1) {
                                // Each page response refreshes invoiceId and the invoice button.
                                invoiceId = jsonObject.getString("invoice_id");

                                if (invoiceId.equals("")) {
                                    viewInvoiceButton.setVisibility(View.GONE);
                                } else {
                                    viewInvoiceButton.setVisibility(View.VISIBLE);
                                }

                                String pagesCount = jsonObject.getString("page");
                                // The server's "page" value is the total page count that
                                // currentPage is compared with below.
                                totalPages = Integer.parseInt(pagesCount);
                                // The list is reused across responses, so it is emptied so that
                                // only this page's rows go to the adapter.
                                orderItems.clear();
                                JSONArray reserves = jsonObject.getJSONArray("reserves");
                                for (int i = 0; i < reserves.length(); i++) {
                                    JSONObject reserve = reserves.getJSONObject(i);
                                    String orderDetailId = reserve.getString("m_row_id");
                                    String productId = reserve.getString("m_product_id");
                                    String productTitle = reserve.getString("m_product_title");
                                    String productImage = reserve.getString("m_product_image");
                                    String productCount = reserve.getString("m_product_count");
                                    String productExplain = reserve.getString("m_explain");
                                    String productParentId = reserve.getString("m_parent_id");
                                    String productParentReply = reserve.getString("m_parent_reply");
                                    String price = reserve.getString("m_price");
                                    String unit = reserve.getString("m_unit");
                                    String consumerPriceBaseId = reserve.getString("m_price_base_id");
                                    String boxCount = reserve.getString("m_qty_box");
                                    String cartonCount = reserve.getString("m_qty_carton");

                                    JSONArray itemsJsonArray = reserve.getJSONArray("property_items_selected");
                                    ArrayList<InvoiceProperty> invoiceProperties = new ArrayList<>();
                                    if (!price.equals("") && !price.equals("null")) {
                                        double priceDouble = Double.parseDouble(price.trim());
                                        String strCost = LocalizedNumberFormatter.format(priceDouble);
                                        InvoiceProperty invoiceProperty = new InvoiceProperty("", "", getContext().getResources().getString(R.string.price), consumerPriceBaseId, strCost);
                                        invoiceProperties.add(invoiceProperty);
                                    }
                                    // Loop through the items JSON array
                                    for (int j = 0; j < itemsJsonArray.length(); j++) {
                                        JSONObject itemObject = itemsJsonArray.getJSONObject(j);
                                        // Get data values from each item object
                                        String rowId = itemObject.getString("m_row_id");
                                        String propertyId = itemObject.getString("m_property_id");
                                        String propertyTitle = itemObject.getString("m_property_title");
                                        String propertyItemId = itemObject.getString("m_property_item_id");
                                        String propertyItemTitle = itemObject.getString("m_property_item_title");
                                        InvoiceProperty invoiceProperty = new InvoiceProperty(rowId, propertyId, propertyTitle, propertyItemId, propertyItemTitle);
                                        invoiceProperties.add(invoiceProperty);
                                    }
                                    if (!boxCount.equals("") && !boxCount.equals("null")) {
                                        InvoiceProperty invoiceProperty = new InvoiceProperty("", "", getContext().getResources().getString(R.string.box), "", boxCount);
                                        invoiceProperties.add(invoiceProperty);
                                    }
                                    if (!cartonCount.equals("") && !cartonCount.equals("null")) {
                                        InvoiceProperty invoiceProperty = new InvoiceProperty("", "", getContext().getResources().getString(R.string.carton), "", cartonCount);
                                        invoiceProperties.add(invoiceProperty);
                                    }

                                    OrderDetail orderDetail = new OrderDetail(orderDetailId, productId, productTitle,
                                            productImage, productCount, productExplain, orderId,
                                            userSession.getStoreId(), productParentId, "",
                                            "", productParentReply, "", "",
                                            "", "", invoiceProperties);
                                    orderItems.add(i, orderDetail);
                                }

                                // After page 1, the previous response left a footer whenever more
                                // pages remained, so it is removed before the new rows are
                                // appended.
                                if (currentPage != 1) {
                                    orderAdapter.removeLoadingFooter();
                                }
                                orderAdapter.addOrderDetails(orderItems);
                                swipeRefreshLayout.setRefreshing(false);
                                // Example: with totalPages 3, page 2 gets a footer again, while
                                // page 3 sets lastPageReached and no more pages are requested.
                                if (currentPage < totalPages) {
                                    orderAdapter.addLoadingFooter();
                                } else {
                                    lastPageReached = true;
                                }
                                // Cleared only on this path, so the scroll listener can request
                                // the next page.
                                loadingMore = false;

                                // Shows the empty layout when the adapter holds no items after
                                // this page.
                                if (orderAdapter.getItemCount() < 1) {
                                    emptyLayout.setVisibility(View.VISIBLE);
                                } else {
                                    emptyLayout.setVisibility(View.GONE);
                                }
                            } else {
                                //flow below set when success return 0
                                //  1) it make sure that internet connection is present
                                //  2) it make sure to catch error and go inside catch segment
                                //  3) no data received from server but no exception found
                                //  4) set result of 0 from server without any problem but the data is not present

                                //hide loading layout after job done
                                swipeRefreshLayout.setRefreshing(false);

                                //show any error layout
                                connectionLayout.setVisibility(View.VISIBLE);

                                //set refresh action
                                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        loadOrders();
                                    }
                                });
                            }
                        } catch (JSONException e) {
                            //swipe refresh off
                            swipeRefreshLayout.setRefreshing(false);

                            //show error layout
                            connectionLayout.setVisibility(View.VISIBLE);

                            //set refresh action
                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    loadOrders();
                                }
                            });
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                //on internet connection failed or internet disable
                //when put site domain wrongly there will be <html> error response
                //the flow goes from here

                //hide refresh layout
                swipeRefreshLayout.setRefreshing(false);

                //show any error layout
                connectionLayout.setVisibility(View.VISIBLE);

                //set refresh action
                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadOrders();
                    }
                });
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<String, String>();
                // Posts order_id, pagenumber, itemcount and search_text as form fields; an empty
                // search_text asks for the list without a filter.
                params.put("order_id", orderId);
                params.put("pagenumber", pageNumber);
                params.put("itemcount", itemCount);
                params.put("search_text", searchText);
                return params;
            }
        };
        // Same retry policy as the other requests: 20 s for the first attempt, then one retry with
        // 40 s.
        int socketTimeout = 20000;//u can change this .. here it is 20 seconds
        DefaultRetryPolicy retryPolicy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        stringRequest.setRetryPolicy(retryPolicy);//Set the timeout for the request
        SslSocketFactoryProvider ssl = new SslSocketFactoryProvider(getContext());
        HurlStack networkStack = new HurlStack(null, ssl.getSocketFactory());
        // Whichever request runs first creates the shared queue; later requests reuse it until
        // onDestroyView stops it.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext(), networkStack);
        requestQueue.add(stringRequest);
    }

    /**
     * This registers the fragment as MenuActivity's back handler. It is called before every fresh
     * load, so back presses reach onBackPressed, which closes it, while it is shown.
     */
    public void attachToMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(this);
    }
}
