/*
 * Shows one invoice's line items in a paged, searchable list, fills its header fields from the
 * fragment arguments or from the server, and can export the whole invoice to a PDF. onCreateView
 * reads the arguments, wires the search and PDF controls, builds the list, and starts the first
 * page load. Each page load goes through loadCurrentPage into fetchInvoiceDetails, driven by the
 * shared fields currentPage, lastPageReached, loadingMore and searchText. All three POST calls
 * share one lazily built Volley queue, which onDestroy stops. While the fragment is shown it is
 * the activity's back handler, and onDestroyView hands that role back to the list or order screen
 * underneath.
 */
package app.sample.fragments;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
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
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.adapters.InvoiceDetailAdapter;
import app.cart.LocalStore;
import app.dialogs.PdfTitleDialog;
import app.pdf.PdfCreator;
import app.pdf.PdfStorage;
import app.notify.FragmentNavigator;
import app.notify.SearchHistory;
import app.notify.LocaleHelper;
import app.notify.CarouselLoadMoreListener;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import interfaces.BackHandler;
import models.InvoiceItem;
import models.InvoiceProperty;
import models.InvoiceSummary;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the pull-to-refresh target for swipeRefresh and as the back handler that MenuActivity
 * calls while it is registered.
 */
public class InvoiceDetailFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {

    /**
     * Holds the runtime storage permission for this SDK level. It is empty on Android 13 and
     * later, where requestStoragePermission never reads it.
     */
    private String storagePermission;
    /**
     * Stores one boolean per permission name recording that a request has been made at least once.
     * This is how a later refusal is told apart from a first-time ask.
     */
    private SharedPreferences permissionPrefs;
    /**
     * Opens the app's system settings screen when the user has to grant storage access there by
     * hand.
     */
    private ActivityResultLauncher<Intent> permissionLauncher;
    InvoiceDetailAdapter adapter;
    /**
     * Scratch list used while parsing one response; it is rebuilt or cleared before each use, so
     * it never holds the whole invoice.
     */
    List<Object> items;
    /**
     * One-based page number sent as "pagenumber"; it is reset to 1 by refresh and search and
     * advanced only by the scroll listener.
     */
    private int currentPage = 1;
    /**
     * Total page count, taken from the server's "page" field on each successful list response.
     */
    private int totalPages;
    /**
     * Set once currentPage reaches totalPages, after the summary row has been appended; it stops
     * further load-more calls until the next reset.
     */
    private boolean lastPageReached = false;
    private int pageSize = 20; // number of items per page

    private LocalStore localStore;
    /**
     * True from the moment loadMore starts a request until a successful list response clears it.
     */
    private boolean loadingMore = false;
    private boolean pendingReload = false;
    /**
     * Incremented by every fetchInvoiceDetails call so that only the newest list response is
     * applied.
     */
    private int requestSerial = 0;
    /**
     * Created by whichever request method runs first, then reused by all three until onDestroy
     * stops it and sets it to null.
     */
    private RequestQueue requestQueue;
    UserPrefs userPrefs;
    ProgressDialog progressDialog;
    FragmentNavigator navigator;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout swipeRefresh;
    private View connectionBlock, nothingLayout;
    private ImageView searchButton, searchCloseButton;
    private EditText searchEditText;
    /**
     * Current filter sent as "search_text"; an empty string requests the unfiltered list.
     */
    private String searchText;
    private SearchHistory keyboardHelper;
    private TextView orderIdText,invoiceDateText, invoiceIdText, invoiceCountText;
    private CoordinatorLayout createPdfLayout, showPdfLayout;
    private LinearLayout pdfLayout;
    private String invoiceId, invoiceDate, invoiceCount, orderId;
    /**
     * True when the screen was opened with "is_notification"; the header is then fetched from the
     * server instead of taken from the arguments.
     */
    private boolean isNotification;
    private Button tryAgainButton;
    /**
     * Title typed in the PDF title dialog; it becomes the file name with ".pdf" appended.
     */
    private String pdfBaseName;

    private String invoiceDetailListUrl = "https://app.shop.example/sample/getYourInvoiceDetailList.php";
    private String invoiceHeaderUrl = "https://app.shop.example/sample/getYourInvoice.php";
    private String pdfInvoiceDetailListUrl = "https://app.shop.example/sample/getPdfInvoiceDetailList.php";

    /**
     * Clears the back handler before removing the fragment, so the activity stops routing back
     * presses to a fragment that is going away.
     */
    private void clearMenuAndNavigate() {
        MenuActivity menuActivity = (MenuActivity) getActivity();
        menuActivity.setBackPressHandler(null);
        navigator.removeWithAnimation(this);
    }

    /**
     * Returns true when the PDF can be written now: either on Android 13 or later, or when the
     * permission is already granted. Otherwise it starts one of three prompts and returns false,
     * so the user has to tap the PDF button again after granting.
     */
    private boolean requestStoragePermission() {
        boolean status = true;
        // Storage permission is only checked below Android 13, matching the empty
        // storagePermission set for newer versions in onCreateView.
        if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            permissionPrefs = getActivity().getSharedPreferences("permissionStatus", Context.MODE_PRIVATE);
            if (ContextCompat.checkSelfPermission(getActivity(), storagePermission)
                    != PackageManager.PERMISSION_GRANTED) {
                status = false;
                // The system asks for a rationale after an earlier plain refusal, so an
                // explanation dialog is shown before asking again with request code 100.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), storagePermission)) {
                    //Show Information about why you need the permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getResources().getString(R.string.access_permission_title));
                    builder.setMessage(getResources().getString(R.string.access_permission_pdf));
                    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{storagePermission}, 100);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (permissionPrefs.getBoolean(storagePermission, false)) {
                    //Previously Permission Request was cancelled with 'Don't Ask Again',
                    // Redirect to Settings after showing Information about why you need the permission
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    // This branch runs when no rationale is due but a request was already made,
                    // which is taken to mean the user chose not to be asked again. The dialog
                    // therefore sends them to the app settings screen.
                    builder.setTitle(getResources().getString(R.string.access_permission_title));
                    builder.setMessage(getResources().getString(R.string.access_permission_pdf));
                    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            permissionLauncher.launch(intent);
                            Toast.makeText(getContext(), getResources().getString(R.string.do_permission), Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else {
                    //just request the permission
                    ActivityCompat.requestPermissions(getActivity(), new String[]{storagePermission}, 100);
                }

                // Recorded after every unsuccessful check. Trace: on the first tap the pref is
                // false, so the permission is requested directly and the pref becomes true; if the
                // user then blocks further prompts, the next tap sees no rationale and a true
                // pref, and goes to the settings branch.
                SharedPreferences.Editor editor = permissionPrefs.edit();
                editor.putBoolean(storagePermission, true);
                editor.apply();
            }
        }
        return status;
    }

    /**
     * Replaces both the adapter and the items list with fresh empty ones. Search calls it to drop
     * every row and scroll state from the previous query before loading page 1 again.
     */
    private void setupRecyclerView() {
        this.items = new ArrayList<>();
        adapter = new InvoiceDetailAdapter(getContext(), new ArrayList<>());
        adapter.setClickListener(new InvoiceDetailAdapter.InvoiceClickListener() {
            @Override
            public void onItemClick(int position, View v) {

                Bundle bundle = new Bundle();
                // The product id of the tapped row is passed on under the "view_product_copy_id"
                // key.
                bundle.putString("view_product_copy_id", ((InvoiceItem) adapter.getItem(position)).getProductId());
                Fragment frag = new ProductDetailFragment();
                frag.setArguments(bundle);
                // Opens the product screen in nav_frame in place of this one; onDestroyView then
                // runs for this fragment.
                navigator.replaceWithAnimation(frag, R.id.nav_frame);
            }

            @Override
            public void onItemLongClick(int position, View v) {

            }
        });

        // A vertical, non-reversed list; the same manager is handed to the load-more listener so
        // it can follow the scroll position.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);
        // These overrides give the scroll listener lastPageReached and loadingMore. loadMore sets
        // loadingMore before moving to the next page, and the flag stays true until a successful
        // response clears it.
        recyclerView.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {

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
                currentPage++;
                loadCurrentPage();
            }

        });
    }

    /**
     * The single entry point for a page fetch: it always sends the current invoice id, page, page
     * size of 20 and filter, so callers only need to adjust those fields first.
     */
    private void loadCurrentPage() {

        fetchInvoiceDetails(invoiceId, String.valueOf(currentPage), String.valueOf(pageSize), searchText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_invoice_details, container, false);
        tryAgainButton = rootView.findViewById(R.id.try_again_btn);
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        recyclerView = rootView.findViewById(R.id.invoice_detail_list_rv);
        nothingLayout = rootView.findViewById(R.id.nothing_layout);
        connectionBlock = rootView.findViewById(R.id.connection_block);
        searchCloseButton = rootView.findViewById(R.id.search_close_iv);
        searchButton = rootView.findViewById(R.id.search_iv);
        searchEditText = rootView.findViewById(R.id.search_et);
        orderIdText = rootView.findViewById(R.id.order_id_tv);
        invoiceDateText = rootView.findViewById(R.id.invoice_date_tv);
        invoiceIdText = rootView.findViewById(R.id.invoice_id_tv);
        invoiceCountText = rootView.findViewById(R.id.invoice_count_tv);
        createPdfLayout = rootView.findViewById(R.id.create_pdf_cl);
        pdfLayout = rootView.findViewById(R.id.pdf_ll);
        showPdfLayout = rootView.findViewById(R.id.show_pdf_cl);
        // Picks the permission by SDK level: WRITE_EXTERNAL_STORAGE up to Android 10,
        // READ_EXTERNAL_STORAGE on 11 and 12, and none from 13 on.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            storagePermission = "";
        } else {
            if (android.os.Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            } else {
                storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
        }
        createPdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The title dialog opens only when requestStoragePermission reports access right
                // now. A blank title is ignored, so no request is sent.
                if (requestStoragePermission()) {
                    PdfTitleDialog pdfTitleDialog=new PdfTitleDialog(getActivity());
                    pdfTitleDialog.showTitleDialog();
                    pdfTitleDialog.setTitleListener(new PdfTitleDialog.TitleListener() {
                        @Override
                        public void onConfirm(String title) {
                            pdfBaseName=title;
                            if(!pdfBaseName.equals("")) {
                                generatePdf(invoiceId);
                            }
                        }
                    });
                }
            }
        });
        showPdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Lists the PDFs already saved, independent of this invoice and of any permission
                // check.
                PdfStorage.showPdfFiles(getContext());
            }
        });
        navigator = new FragmentNavigator(getContext());
        progressDialog = new ProgressDialog(getContext());
        items = new ArrayList<>();

        userPrefs = new UserPrefs(getContext());
        localStore = new LocalStore(getContext());
        keyboardHelper = new SearchHistory(getContext());
        // Resets paging on each view creation, because the fragment instance and its fields can
        // outlive an earlier view.
        currentPage = 1;
        lastPageReached = false;

        swipeRefresh.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);

        // Every header field defaults to an empty string, so a missing argument shows as blank
        // text rather than null.
        orderId = "";
        invoiceDate = "";
        invoiceCount = "";
        invoiceId = "";
        isNotification = false;
        // Arguments are read key by key; unknown keys are ignored, and a duplicate read cannot
        // occur because Bundle keys are unique.
        Bundle bundle = getArguments();
        if (bundle != null) {
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "invoice_id":
                        invoiceId = bundle.getString(key);
                        break;
                    case "order_id":
                        orderId = bundle.getString(key);
                        break;
                    case "invoice_date":
                        invoiceDate = bundle.getString(key);
                        break;
                    case "invoice_count":
                        invoiceCount = bundle.getString(key);
                        break;
                    case "is_notification":
                        isNotification = bundle.getBoolean(key);
                        break;

                }
            }
        }
        orderIdText.setText(orderId);
        invoiceDateText.setText(invoiceDate);
        invoiceCountText.setText(invoiceCount);
        invoiceIdText.setText(invoiceId);
        //Search
        searchText = "";
        // The field is cleared on each view creation, so the close icon always starts hidden by
        // the check below.
        searchEditText.setText("");

        if (!searchEditText.getText().toString().trim().equals("")) {
            searchCloseButton.setVisibility(View.VISIBLE);
        } else {
            searchCloseButton.setVisibility(View.GONE);
        }
        // Only toggles the close icon as the user types; the list is reloaded only on the search
        // button, the keyboard action or the close icon.
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!searchEditText.getText().toString().trim().equals("")) {
                    searchCloseButton.setVisibility(View.VISIBLE);
                } else {
                    searchCloseButton.setVisibility(View.GONE);
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }


        });
        // Clearing the search resets paging, rebuilds the list, re-registers the back handler and
        // reloads page 1 with an empty filter.
        searchCloseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchCloseButton.setVisibility(View.GONE);
                searchText = "";
                searchEditText.setText("");
                keyboardHelper.hideKeyboard(getActivity());
                // Page and last-page flags are reset before loadCurrentPage reads them, so the
                // reload always starts at page 1.
                currentPage = 1;
                lastPageReached = false;
                adapter.clear();
                setupRecyclerView();
                registerMenuListener();
                loadCurrentPage();
            }
        });
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String strSearch = searchEditText.getText().toString().trim();
                // An empty query only clears searchText; the rows already shown stay until the
                // next refresh or search.
                if (strSearch.equals("")) {

                    searchText = "";
                } else {
                    currentPage = 1;
                    lastPageReached = false;
                    adapter.clear();
                    // The list is rebuilt before searchText is set and the fetch runs, so rows
                    // from the old query never mix with the new ones.
                    setupRecyclerView();
                    searchText = strSearch;

                    keyboardHelper.hideKeyboard(getActivity());
                    registerMenuListener();
                    loadCurrentPage();
                }
            }
        });
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

                boolean handled = false;
                // Enter from a hardware key, or the soft keyboard's Done or Search action, runs
                // the same search as the button; any other action is left to the system.
                if ((event != null && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String strSearch = searchEditText.getText().toString().trim();
                    if (strSearch.equals("")) {

                        searchText = "";
                    } else {
                        currentPage = 1;
                        lastPageReached = false;
                        adapter.clear();
                        setupRecyclerView();
                        searchText = strSearch;

                        keyboardHelper.hideKeyboard(getActivity());
                        registerMenuListener();
                        loadCurrentPage();
                    }
                    // Returning true consumes the action, so the keyboard does not run its own
                    // default handling as well.
                    handled = true;
                }
                return handled;
            }
        });
        // Receives the result of the settings screen opened from requestStoragePermission. Neither
        // a cancel nor any other result triggers a reload or a new permission check.
        permissionLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        if (result.getResultCode() == Activity.RESULT_CANCELED) {
                            return;
                        }
                        result.getResultCode();
                    }
                });
        // The list must exist before the first load, because the response handler writes into
        // adapter.
        setupRecyclerView();
        registerMenuListener();
        loadCurrentPage();

        // Opened from a notification, the screen has only the invoice id, so the PDF controls stay
        // hidden until fetchInvoiceHeader fills the header fields they use.
        if (isNotification) {
            pdfLayout.setVisibility(View.GONE);
            fetchInvoiceHeader(invoiceId, userPrefs.getStoreId());
        }
        return rootView;
    }

    @Override
    public void onDestroyView() {
        // After this view goes away, the fragment left in nav_frame is asked to attach to the menu
        // again if it is the invoice list or the order detail screen; any other fragment is left
        // alone.
        Fragment fragment = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if (fragment instanceof InvoiceListFragment) {
            ((InvoiceListFragment) fragment).attachToMenu();
        } else if (fragment instanceof YourOrderDetailFragment) {
            ((YourOrderDetailFragment) fragment).attachToMenu();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        // Stopping the shared queue ends pending work for this screen; nulling it makes the next
        // request method build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Fetches every line of the invoice in one call and writes the PDF named by pdfBaseName. A
     * spinner blocks the screen from the moment the request starts until success, a server
     * refusal, a parse error or a network error.
     */
    public void generatePdf(String invoiceId) {
        progressDialog.setMessage(getResources().getString(R.string.progress_message_doing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        // The dialog cannot be dismissed by the user, so every response path below has to dismiss
        // it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        Request<String> VR = new StringRequest(Request.Method.POST,
                pdfInvoiceDetailListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("success");
                            if (status == 1) {
                                String sub_total = jsonObject.getString("sub_total");
                                String discount = jsonObject.getString("discount");
                                String total_amount = jsonObject.getString("total_amount");
                                // Raw list because it holds InvoiceItem rows followed by one
                                // InvoiceSummary, in the order the PDF builder receives them.
                                List pdfInvoiceItems = new ArrayList<>();
                                JSONArray jsonArray = jsonObject.getJSONArray("reserves");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject stdObject = jsonArray.getJSONObject(i);
                                    String row_id = stdObject.getString("m_row_id");
                                    String product_id = stdObject.getString("m_product_id");
                                    String product_title = stdObject.getString("m_product_title");
                                    String product_image = stdObject.getString("m_product_image");
                                    String product_price = stdObject.getString("m_product_price");
                                    String product_qty = stdObject.getString("m_product_qty");
                                    String product_total_amount = stdObject.getString("m_product_total_amount");
                                    String invoice_explain = stdObject.getString("m_invoice_explain");
                                    String qty_box = stdObject.getString("m_qty_box");
                                    String qty_carton = stdObject.getString("m_qty_carton");
                                    JSONArray jsonArrayPropertySelected = stdObject.getJSONArray("property_items_selected");
                                    ArrayList<InvoiceProperty> invoicePropertyArrayList = new ArrayList<>();
                                    for (int j = 0; j < jsonArrayPropertySelected.length(); j++) {
                                        JSONObject stdObjectPropertySelected = jsonArrayPropertySelected.getJSONObject(j);
                                        String m_row_id = stdObjectPropertySelected.getString("m_row_id");
                                        String m_property_id = stdObjectPropertySelected.getString("m_property_id");
                                        String m_property_title = stdObjectPropertySelected.getString("m_property_title");
                                        String m_property_item_id = stdObjectPropertySelected.getString("m_property_item_id");
                                        String m_property_item_title = stdObjectPropertySelected.getString("m_property_item_title");
                                        InvoiceProperty eachInvoiceProperty = new InvoiceProperty(
                                                m_row_id,
                                                m_property_id,
                                                m_property_title,
                                                m_property_item_id,
                                                m_property_item_title
                                        );
                                        invoicePropertyArrayList.add(eachInvoiceProperty);

                                    }
                                    // Box and carton counts are added as extra property rows with
                                    // a localized title and empty ids. Values sent as JSON null
                                    // come back from getString as the text "null", so they are
                                    // skipped along with empty ones.
                                    if ((!qty_box.equals("")) && (!qty_box.equals("null"))) {
                                        invoicePropertyArrayList.add(new InvoiceProperty("",
                                                "", getContext().getResources().getString(R.string.box),
                                                "",
                                                qty_box));
                                    }
                                    if ((!qty_carton.equals("")) && (!qty_carton.equals("null"))) {
                                        invoicePropertyArrayList.add(new InvoiceProperty("",
                                                "", getContext().getResources().getString(R.string.carton),
                                                "",
                                                qty_carton));
                                    }

                                    InvoiceItem eachInvoice = new InvoiceItem(
                                            row_id,
                                            invoiceId,
                                            product_id,
                                            product_title,
                                            product_image,
                                            product_price,
                                            product_qty,
                                            product_total_amount,
                                            invoice_explain,
                                            invoicePropertyArrayList
                                    );
                                    // Adding at index i is the same as appending, because the list
                                    // already holds exactly i items at this point.
                                    pdfInvoiceItems.add(i, eachInvoice);
                                }
                                // The totals row always comes last, after every product row.
                                pdfInvoiceItems.add(new InvoiceSummary(
                                        invoiceId,
                                        sub_total,
                                        discount,
                                        total_amount
                                ));
                                SimpleDateFormat DT = new SimpleDateFormat("dd_MM_yyyy_hh_mm_ss", Locale.getDefault());
                                String strCurDate = DT.format(Calendar.getInstance().getTime());
                                // The file name is just the typed title, so the title "march"
                                // gives march.pdf in the PDF folder; saving the same title again
                                // targets the same path.
                                String strCurDatePdf = pdfBaseName + ".pdf";
                                PdfCreator mPdfCreator = new PdfCreator();
                                String lang = LocaleHelper.getSavedLanguage(getContext());
                                // The saved language decides the layout: "fa" uses
                                // generateInvoicePdf and "en" uses generateInvoiceSummaryPdf. For
                                // any other language no file is written, but the spinner is still
                                // dismissed.
                                if (lang.equals("fa")) {
                                    mPdfCreator.generateInvoicePdf(PdfStorage.getPdfFolderPath(getContext()) + strCurDatePdf, getContext(), InvoiceDetailFragment.this.invoiceId, userPrefs.getStoreName(), invoiceCount, invoiceDate, orderId, pdfInvoiceItems);
                                } else if (lang.equals("en")) {
                                    mPdfCreator.generateInvoiceSummaryPdf(PdfStorage.getPdfFolderPath(getContext()) + strCurDatePdf, getContext(), InvoiceDetailFragment.this.invoiceId, userPrefs.getStoreName(), invoiceCount, invoiceDate, orderId, pdfInvoiceItems);
                                }
                                progressDialog.dismiss();
                            } else {
                                // A "success" value other than 1 means the server refused the
                                // request, which is reported with the same message as a parse
                                // failure.
                                progressDialog.dismiss();
                                Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException ex) {
                            progressDialog.dismiss();
                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network failures and timeouts end up here once the retry policy below is
                        // used up.
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url.
                Map<String, String> params = new HashMap<>();
                params.put("invoice_id", invoiceId);
                return params;
            }
        };
        // Each request allows 20 seconds per attempt, with Volley's default retry count and
        // backoff multiplier.
        VR.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getContext());
        // The screen's queue is built once on the app's own SSL socket factory.
        HurlStack stack = new HurlStack(null, sslSocketFactoryProvider.getSocketFactory());
        // The socket stack is built on every call, but it is only used when the shared queue does
        // not exist yet.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext(), stack);
        }
        requestQueue.add(VR);
    }


    /**
     * Loads the invoice header for the given store and, on success, overwrites the date, count and
     * order id fields that generatePdf later prints. Only a response with "success" equal to 1
     * reveals the PDF controls; any other outcome leaves them hidden.
     */
    public void fetchInvoiceHeader(String invoiceId, String shopId) {
        Request<String> VR = new StringRequest(Request.Method.POST,
                invoiceHeaderUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("success");
                            if (status == 1) {
                                String m_row_id = jsonObject.getString("m_row_id");
                                // These fields, not only the labels, are updated, because the PDF
                                // builder reads invoiceDate, invoiceCount and orderId.
                                invoiceDate = jsonObject.getString("m_invoice_date");
                                invoiceCount = jsonObject.getString("m_invoice_count");
                                orderId = jsonObject.getString("m_order_id");
                                invoiceDateText.setText(invoiceDate);
                                invoiceCountText.setText(invoiceCount);
                                invoiceIdText.setText(invoiceId);
                                orderIdText.setText(orderId);
                                // The PDF controls appear only after the header values they depend
                                // on have arrived.
                                pdfLayout.setVisibility(View.VISIBLE);
                            }
                        } catch (JSONException ex) {

                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url.
                Map<String, String> params = new HashMap<>();
                // The store id comes from the caller, which passes userPrefs.getStoreId().
                params.put("invoice_id", invoiceId);
                params.put("store_id", shopId);
                return params;
            }
        };
        VR.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getContext());
        HurlStack stack = new HurlStack(null, sslSocketFactoryProvider.getSocketFactory());
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext(), stack);
        }
        requestQueue.add(VR);
    }

    /**
     * Requests one page of line items and appends it to the adapter. When the last page arrives it
     * also appends the totals row and sets lastPageReached. Every failure path shows the
     * connection block, and its retry button repeats loadCurrentPage with whatever page and filter
     * are current.
     */
    public void fetchInvoiceDetails(String invoiceId, String pageNumber, String pageVolume, String searchText) {
        connectionBlock.setVisibility(View.GONE);
        // The pull-to-refresh spinner is shown only for page 1, since later pages show a loading
        // row in the list instead.
        if (pageNumber.equals("1")) {
            swipeRefresh.setRefreshing(true);
        }
        // The serial captured here lets a late response be recognized. Example: a page 2 request
        // gets serial 4, a search then sends serial 5, and when page 2 answers, 4 is not 5, so it
        // is dropped.
        final int serial = ++requestSerial;
        Request<String> VR = new StringRequest(Request.Method.POST,
                invoiceDetailListUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {

                            // Responses are also dropped when the fragment is no longer attached,
                            // because the handler needs a Context for resources and toasts.
                            if (serial != requestSerial || getContext() == null) return;
                            JSONObject jsonObject = new JSONObject(response);
                            int status = jsonObject.getInt("success");
                            if (status == 1) {
                                String page = jsonObject.getString("page");
                                String sub_total = jsonObject.getString("sub_total");
                                String discount = jsonObject.getString("discount");
                                String total_amount = jsonObject.getString("total_amount");
                                // The server's "page" field is read as the total page count and
                                // compared with currentPage below.
                                totalPages = Integer.parseInt(page);
                                // Clearing first means items holds only this response's rows, so
                                // addAll below appends just the new page.
                                items.clear();
                                JSONArray jsonArray = jsonObject.getJSONArray("reserves");
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject stdObject = jsonArray.getJSONObject(i);
                                    String row_id = stdObject.getString("m_row_id");
                                    String product_id = stdObject.getString("m_product_id");
                                    String product_title = stdObject.getString("m_product_title");
                                    String product_image = stdObject.getString("m_product_image");
                                    String product_price = stdObject.getString("m_product_price");
                                    String product_qty = stdObject.getString("m_product_qty");
                                    String product_total_amount = stdObject.getString("m_product_total_amount");
                                    String invoice_explain = stdObject.getString("m_invoice_explain");
                                    String qty_box = stdObject.getString("m_qty_box");
                                    String qty_carton = stdObject.getString("m_qty_carton");
                                    JSONArray jsonArrayPropertySelected = stdObject.getJSONArray("property_items_selected");
                                    ArrayList<InvoiceProperty> invoicePropertyArrayList = new ArrayList<>();
                                    for (int j = 0; j < jsonArrayPropertySelected.length(); j++) {
                                        JSONObject stdObjectPropertySelected = jsonArrayPropertySelected.getJSONObject(j);
                                        String m_row_id = stdObjectPropertySelected.getString("m_row_id");
                                        String m_property_id = stdObjectPropertySelected.getString("m_property_id");
                                        String m_property_title = stdObjectPropertySelected.getString("m_property_title");
                                        String m_property_item_id = stdObjectPropertySelected.getString("m_property_item_id");
                                        String m_property_item_title = stdObjectPropertySelected.getString("m_property_item_title");
                                        InvoiceProperty eachInvoiceProperty = new InvoiceProperty(
                                                m_row_id,
                                                m_property_id,
                                                m_property_title,
                                                m_property_item_id,
                                                m_property_item_title
                                        );
                                        invoicePropertyArrayList.add(eachInvoiceProperty);

                                    }
                                    if ((!qty_box.equals("")) && (!qty_box.equals("null"))) {
                                        invoicePropertyArrayList.add(new InvoiceProperty("",
                                                "", getContext().getResources().getString(R.string.box),
                                                "",
                                                qty_box));
                                    }
                                    if ((!qty_carton.equals("")) && (!qty_carton.equals("null"))) {
                                        invoicePropertyArrayList.add(new InvoiceProperty("",
                                                "", getContext().getResources().getString(R.string.carton),
                                                "",
                                                qty_carton));
                                    }

                                    InvoiceItem eachInvoice = new InvoiceItem(
                                            row_id,
                                            invoiceId,
                                            product_id,
                                            product_title,
                                            product_image,
                                            product_price,
                                            product_qty,
                                            product_total_amount,
                                            invoice_explain,
                                            invoicePropertyArrayList
                                    );

                                    items.add(i, eachInvoice);
                                }
                                // Pages after the first have a loading row at the end from the
                                // previous response, and it is removed before the new rows are
                                // added.
                                if (currentPage != 1) adapter.removeLoadingRow();
                                adapter.addAll(items);

                                swipeRefresh.setRefreshing(false);
                                // With 20 rows per page and a total of 3 pages, pages 1 and 2 each
                                // end with a loading row, while page 3 appends the totals row and
                                // sets lastPageReached.
                                if (currentPage < totalPages) {

                                    adapter.addLoadingRow();
                                } else {
                                    // items is replaced instead of cleared, so the single totals
                                    // row is passed to addAll alone.
                                    lastPageReached = true;
                                    items = new ArrayList<>();

                                    InvoiceSummary invoiceSummary = new InvoiceSummary(invoiceId, sub_total, discount, total_amount);
                                    items.add(invoiceSummary);
                                    adapter.addAll(items);
                                }
                                // Cleared only on success; a failed page leaves loadingMore true,
                                // which keeps the scroll listener from fetching again until a
                                // retry succeeds or the list is reset.
                                loadingMore = false;

                                // The empty view is shown when the adapter holds no rows after
                                // this update.
                                if (adapter.getItemCount() < 1) {
                                    nothingLayout.setVisibility(View.VISIBLE);
                                } else {
                                    nothingLayout.setVisibility(View.GONE);
                                }
                            } else {
                                Toast.makeText(getContext(), "else", Toast.LENGTH_SHORT).show();
                                swipeRefresh.setRefreshing(false);
                                connectionBlock.setVisibility(View.VISIBLE);

                                // The retry listener is set again on each failure, so it always
                                // calls loadCurrentPage with the page and filter current at the
                                // time of the tap.
                                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadCurrentPage();
                                    }
                                });
                            }
                        } catch (JSONException ex) {
                            Toast.makeText(getContext(), "ex" + ex, Toast.LENGTH_SHORT).show();
                            swipeRefresh.setRefreshing(false);
                            connectionBlock.setVisibility(View.VISIBLE);

                            tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    loadCurrentPage();
                                }
                            });
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors use the same serial and attachment guard as successful responses,
                        // so an outdated failure cannot show the connection block over newer
                        // results.
                        if (serial != requestSerial || getContext() == null) return;
                        Toast.makeText(getContext(), "error" + error, Toast.LENGTH_SHORT).show();
                        swipeRefresh.setRefreshing(false);
                        connectionBlock.setVisibility(View.VISIBLE);

                        tryAgainButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                loadCurrentPage();
                            }
                        });
                    }
                }) {

            @Override
            protected Map<String, String> getParams() {
                // Posting parameters to post url.
                Map<String, String> params = new HashMap<>();
                // The four POST fields carry the invoice, the one-based page, the page size and
                // the filter, which may be empty.
                params.put("invoice_id", invoiceId);
                params.put("pagenumber", pageNumber);
                params.put("itemcount", pageVolume);
                params.put("search_text", searchText);
                return params;
            }
        };
        VR.setRetryPolicy(new DefaultRetryPolicy(
                20000,
                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Same lazy queue set-up as the other two requests, so whichever runs first creates the
        // shared queue.
        SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getContext());
        HurlStack stack = new HurlStack(null, sslSocketFactoryProvider.getSocketFactory());
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getContext(), stack);
        }
        requestQueue.add(VR);
    }

    // :: BackHandler callback ::
    @Override
    public void onBackPressed() {
        // Leaving by back removes only this fragment; onDestroyView then passes the back handler
        // to the screen underneath.
        clearMenuAndNavigate();
    }

    //MENU
    public void registerMenuListener() {
        // Registers this fragment as the activity's back handler. It is called again after each
        // search and clear, alongside the list rebuild.
        MenuActivity menuActivity = (MenuActivity) getActivity();
        menuActivity.setBackPressHandler(this);
    }

    @Override
    public void onRefresh() {

        // Unlike search, refresh keeps the current adapter and filter; it clears the rows and
        // reloads from page 1 with the same searchText.
        currentPage = 1;
        lastPageReached = false;
        adapter.clear();
        loadCurrentPage();
    }


}
