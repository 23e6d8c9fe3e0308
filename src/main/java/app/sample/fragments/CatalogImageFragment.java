/*
 * Shows a catalog's images as a paged, pull-to-refresh list and can build a PDF from all of the
 * catalog's images. Pages are fetched with Volley POST requests; each response is appended to the
 * adapter and mirrored into the CategoryState view model, so bindViews can rebuild the list after
 * a rotation without going back to the network. A custom scroll listener asks for the next page
 * while the currentPage, reachedLastPage and isLoadingPage fields allow it. The PDF path first
 * checks storage permission on older Android versions, then asks for a title, then fetches image
 * URLs and loads them with Glide before handing their JPEG bytes to PdfCreator. The back-press
 * handler on MenuActivity is registered while this screen is active and is handed back to
 * CatalogFragment when the view is destroyed.
 */
package app.sample.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.transition.Transition;
import androidx.transition.TransitionInflater;

import app.adapters.CatalogImageAdapter;
import app.dialogs.PdfTitleDialog;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.pdf.PdfCreator;
import app.pdf.PdfStorage;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import interfaces.BackHandler;
import models.Album;
import app.viewmodel.CategoryState;

import com.bumptech.glide.Glide;
import com.google.android.material.appbar.AppBarLayout;

import java.io.ByteArrayOutputStream;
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

public class CatalogImageFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, BackHandler {

    private View rootView;
    /**
     * Page count reported by the server in the "page" field; compared with currentPage to decide
     * whether more pages remain.
     */
    private int totalPages;
    private RecyclerView recyclerView;
    /**
     * Holds only the most recent page from the server, because each response clears it before
     * filling it; the adapter keeps the accumulated list.
     */
    private List<Album> imageItems;
    private CatalogImageAdapter imageAdapter;
    private LinearLayout emptyLayout;
    private LinearLayout backButton;
    private Button tryAgainButton;
    private View connectionBlock;
    private FragmentNavigator navigator;
    /**
     * One-based number of the page to request next; loadMore increments it before loading.
     */
    private int currentPage = 1;
    /**
     * Set once currentPage reaches totalPages, so the load-more listener stops asking for pages;
     * onRefresh and onCreateView reset it.
     */
    private boolean reachedLastPage = false;
    /**
     * Number of items asked for per page request, sent as "itemcount".
     */
    private int pageSize = 20;
    /**
     * Set by loadMore and cleared only after a successful page response, so the load-more listener
     * does not start a second request while one is pending.
     */
    private boolean isLoadingPage = false;
    private boolean reloadPending = false;
    private CategoryState catalogViewModel;
    private LinearLayoutManager layoutManager;
    private SwipeRefreshLayout refreshLayout;
    private String catalogId, catalogTitle;
    private TextView titleText;
    private String catalogImageListUrl = "https://catalog.example/sample/getCatalogImageList.php";
    private String pdfImageListUrl = "https://catalog.example/sample/getPdfCatalogImageList.php";
    /**
     * Storage permission checked before PDF creation; an empty string on API 33 and above, where
     * the permission check is skipped.
     */
    private String storagePermission;
    private ProgressDialog progressDialog;
    private CoordinatorLayout createPdfLayout, showPdfLayout;
    private String pdfName;
    private UserPrefs pdfSettings;
    private AppBarLayout appBar;
    /**
     * Opens the app's system settings page so the user can grant a permission that can no longer
     * be requested with a dialog.
     */
    private ActivityResultLauncher<Intent> settingsLauncher;
    private SharedPreferences permissionPrefs;
    private SearchHistory keyboardHelper;
    /**
     * Created lazily by getPageQueue and stopped in onDestroy; shared by the page and PDF
     * requests.
     */
    private com.android.volley.RequestQueue pageQueue;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The inflated transform transition is used when a shared element returns to this
        // fragment.
        TransitionInflater inflater = TransitionInflater.from(requireContext());
        Transition transition = inflater.inflateTransition(R.transition.change_image_transform);
        setSharedElementReturnTransition(transition);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup containerView, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_catalog_image_list, containerView, false);
        navigator = new FragmentNavigator(getContext());
        // Paging state is reset on every view creation; bindViews may then overwrite it from the
        // view model if items were saved earlier.
        currentPage = 1;
        reachedLastPage = false;
        imageItems = new ArrayList<>();
        progressDialog = new ProgressDialog(getContext());
        pdfSettings = new UserPrefs(getContext());
        keyboardHelper = new SearchHistory(getContext());
        // Scoped to this fragment, so the saved items, page number and scroll position outlive
        // view recreation and rotation.
        catalogViewModel = new ViewModelProvider(this).get(CategoryState.class);
        catalogId = "";
        catalogTitle = "";
        Bundle args = getArguments();
        if (args != null) {
            // Missing argument keys yield null here, replacing the empty-string defaults set just
            // above.
            catalogId = args.getString("catalog_id");
            catalogTitle = args.getString("catalog_title");
        }
        // API 29 and below need write access to save the PDF, API 30 to 32 need read access, and
        // API 33 and above use no storage permission at all.
        if (Build.VERSION.SDK_INT < 33) {
            if (Build.VERSION.SDK_INT <= 29) {
                storagePermission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            } else {
                storagePermission = Manifest.permission.READ_EXTERNAL_STORAGE;
            }
        }else{
            storagePermission = "";
        }
        settingsLauncher = registerForActivityResult(new androidx.activity.result.contract.ActivityResultContracts.StartActivityForResult(), new ActivityResultCallback<ActivityResult>() {
            @Override
            public void onActivityResult(ActivityResult result) {
                // A result code of 0 is Activity.RESULT_CANCELED, meaning the user came back from
                // settings without a positive result.
                if (result.getResultCode() == 0) {
                    return;
                }
                result.getResultCode();
            }
        });
        // Binding also triggers the first page load or restores the saved list, so it runs after
        // catalogId and the view model are ready.
        bindViews(getResources().getConfiguration().orientation, rootView);
        setMenuCallback();
        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // When this fragment goes away, the catalog fragment in the same container takes back the
        // back-press handling it gave up.
        androidx.fragment.app.Fragment currentFragment = (( FragmentActivity ) getContext()).getSupportFragmentManager()
                .findFragmentById(R.id.nav_frame);
        if (currentFragment instanceof CatalogFragment) {
            (( CatalogFragment ) currentFragment).enableMenuCallback();
        }
    }

    @Override
    public void onBackPressed() {
        // A back press on this screen either scrolls the list to the top or, if it is already
        // there or empty, leaves the screen.
        refreshOrScrollToTop();
    }

    @Override
    public void onConfigurationChanged(Configuration configuration) {
        super.onConfigurationChanged(configuration);
        ViewGroup parent = ( ViewGroup ) getView();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The layout is inflated again in place so the orientation-specific resources are used;
        // bindViews then restores the list from the view model rather than from the network.
        parent.removeAllViewsInLayout();
        rootView = inflater.inflate(R.layout.fragment_catalog_image_list, parent);
        bindViews(getResources().getConfiguration().orientation, rootView);
    }

    /**
     * Makes this fragment the receiver of back presses in MenuActivity; it is called again on
     * downward scrolls so the registration is restored if another screen replaced it.
     */
    public void setMenuCallback() {
        (( MenuActivity ) getActivity()).setBackPressHandler(this);
    }

    /**
     * Clears the back-press handler before this fragment removes itself, so MenuActivity no longer
     * calls into a departing fragment.
     */
    public void clearMenuCallback() {
        (( MenuActivity ) getActivity()).setBackPressHandler(null);
    }

    // Leaves the screen when the list is empty or already at the top, otherwise scrolls back to the top.
    private void refreshOrScrollToTop() {
        // findFirstVisibleItemPosition returns 0 when the first row is showing, so a back press at
        // the top closes the screen instead of doing nothing.
        if (imageItems.size() == 0 || layoutManager.findFirstVisibleItemPosition() == 0) {
            startLoading();
        } else {
            recyclerView.scrollToPosition(0);
        }
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh restarts from page 1 with a fresh adapter, dropping every loaded row
        // before requesting the first page again.
        currentPage = 1;
        reachedLastPage = false;
        setupRecyclerView();
        imageAdapter.clearItems();
        loadCurrentPage();
    }

    /**
     * Despite the name, this leaves the screen: the back-press handler is cleared, then the
     * navigator removes this fragment with an animation.
     */
    private void startLoading() {
        clearMenuCallback();
        navigator.removeWithAnimation(this);
    }

    /**
     * Looks up every view, wires clicks, then either restores the list saved in the view model or
     * loads the current page, and finally restores the saved scroll position.
     */
    private void bindViews(final int orientation, View view) {
        recyclerView = view.findViewById(R.id.picture_list_rv);
        emptyLayout = view.findViewById(R.id.nothing_layout_kala);
        connectionBlock = view.findViewById(R.id.connection_block);
        tryAgainButton = view.findViewById(R.id.try_again_btn);
        refreshLayout = view.findViewById(R.id.swipeRefresh);
        backButton = view.findViewById(R.id.actionbar_back_btn);
        titleText = view.findViewById(R.id.name_bar);
        createPdfLayout = view.findViewById(R.id.create_pdf_cl);
        showPdfLayout = view.findViewById(R.id.show_pdf_cl);
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // The app bar is only looked up in portrait, so later code touches appBar only in that
            // orientation.
            appBar = view.findViewById(R.id.catalog_image_appbar);
        }
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        titleText.setText(catalogTitle);
        createPdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On API 33 and above no storage permission is needed, so the title dialog opens
                // at once; below that it opens only after checkStoragePermission reports the
                // permission as granted.
                if (Build.VERSION.SDK_INT >= 33) {
                    PdfTitleDialog pdfTitleDialog = new PdfTitleDialog(getActivity());
                    pdfTitleDialog.showTitleDialog();
                    pdfTitleDialog.setTitleListener(new PdfTitleDialog.TitleListener() {
                        @Override
                        public void onConfirm(String name) {
                            pdfName = name;
                            // An empty title starts no PDF; any other title is stored in pdfName
                            // and used as the file name.
                            if (!pdfName.equals("")) {
                                loadPdfImages(catalogId);
                            }
                        }
                    });
                } else {
                    if (checkStoragePermission()) {
                        PdfTitleDialog pdfTitleDialog = new PdfTitleDialog(getActivity());
                        pdfTitleDialog.showTitleDialog();
                        pdfTitleDialog.setTitleListener(new PdfTitleDialog.TitleListener() {
                            @Override
                            public void onConfirm(String name) {
                                pdfName = name;
                                if (!pdfName.equals("")) {
                                    loadPdfImages(catalogId);
                                }
                            }
                        });
                    }
                }
            }
        });
        showPdfLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PdfStorage.showPdfFiles(getContext());
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startLoading();
            }
        });
        setupRecyclerView();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape the grid snaps so that a row of cells settles in view after a fling.
            androidx.recyclerview.widget.LinearSnapHelper snapHelper = new androidx.recyclerview.widget.LinearSnapHelper();
            snapHelper.attachToRecyclerView(recyclerView);
        }
        imageItems = catalogViewModel.getItems();
        if (imageItems.size() > 0) {
            // The view model stores the page number of the last loaded page, so loading resumes
            // after it; for example a saved 2 of 5 keeps adding pages from 3.
            currentPage = catalogViewModel.getPageSize();
            totalPages = catalogViewModel.getTotal();
            // When more pages remain, the list was saved after addLoadingRow had run, so its last
            // entry is left out and a fresh loading row is added just below instead.
            imageAdapter.addItems(currentPage < totalPages ? imageItems.subList(0, imageItems.size() - 1) : imageItems);
            refreshLayout.setRefreshing(false);
            if (currentPage < totalPages) {
                imageAdapter.addLoadingRow();
            } else {
                reachedLastPage = true;
            }
            isLoadingPage = false;
            if (imageAdapter.getItemCount() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }
        } else {
            // Nothing saved in the view model means a first visit, so page currentPage (1) is
            // fetched from the server.
            loadCurrentPage();
        }
        setMenuCallback();
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls re-register the back-press handler; upward and sideways
                // scrolls leave it as it is.
                if (dy > 0) {
                    setMenuCallback();
                }
            }
        });
        final int savedPosition = catalogViewModel.getPageIndex();
        if (savedPosition > 0) {
            // The scroll is delayed by 100 ms so it happens after the restored items have been
            // laid out; a saved position of 0 needs no scroll.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    recyclerView.scrollToPosition(savedPosition);
                    if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                        // The app bar is collapsed after restoring a scroll position so the
                        // restored row is not pushed down by the expanded bar.
                        appBar.setExpanded(false);
                    }
                }
            }, 100);
        }
    }

    private void setupRecyclerView() {
        // A new adapter with an empty list is made on each call, so callers must add items
        // afterwards; onRefresh and bindViews both rely on this.
        imageAdapter = new CatalogImageAdapter(getContext(), new ArrayList<Album>(), CatalogImageFragment.this);
        imageAdapter.setListener(new CatalogImageAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, View v) {
            }

            @Override
            public void onItemLongClick(int position, View v) {
            }
        });
        int currentOrientation = getResources().getConfiguration().orientation;
        // Portrait shows a single vertical column; landscape shows a two-column vertical grid.
        if (currentOrientation == Configuration.ORIENTATION_PORTRAIT) {
            layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), RecyclerView.VERTICAL, false);
        } else {
            layoutManager = new GridLayoutManager(getContext().getApplicationContext(), 2, GridLayoutManager.VERTICAL, false);
        }
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(imageAdapter);
        // The listener asks isLastPage and isLoading before calling loadMore, which marks a load
        // as running and requests the next page number.
        recyclerView.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return reachedLastPage;
            }
            @Override
            public boolean isLoading() {
                return isLoadingPage;
            }
            @Override
            protected void loadMore() {
                isLoadingPage = true;
                currentPage++;
                loadCurrentPage();
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                // State 0 is SCROLL_STATE_IDLE; once scrolling stops, the first visible position
                // is saved so bindViews can scroll back to it later.
                if (newState == 0 && imageAdapter.getItemCount() > 0) {
                    int catalogPosition = layoutManager.findFirstVisibleItemPosition();
                    catalogViewModel.setPageIndex(catalogPosition);
                }
                super.onScrollStateChanged(recyclerView, newState);
            }
        });
    }

    /**
     * Returns true only when the PDF can be written now; otherwise it shows the right prompt and
     * returns false, so the user must tap again after granting.
     */
    private boolean checkStoragePermission() {
        boolean checked;
        if (Build.VERSION.SDK_INT < 33) {
            // The "permissionStatus" preferences record whether this permission has been requested
            // before, which separates a first request from a permanent denial.
            permissionPrefs = getActivity().getSharedPreferences("permissionStatus", getActivity().MODE_PRIVATE);
            if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), storagePermission) != PackageManager.PERMISSION_GRANTED) {
                // The system asks for a rationale after an earlier denial, so an explanation
                // dialog comes first and the permission is requested again only if the user
                // agrees.
                if (ActivityCompat.shouldShowRequestPermissionRationale(getActivity(), storagePermission)) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getResources().getString(R.string.access_permission_title));
                    builder.setMessage(getResources().getString(R.string.access_permission_pdf));
                    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            ActivityCompat.requestPermissions(getActivity(), new String[]{storagePermission}, 100);
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                } else if (!permissionPrefs.getBoolean(storagePermission, false)) {
                    ActivityCompat.requestPermissions(getActivity(), new String[]{storagePermission}, 100);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
                    builder.setTitle(getResources().getString(R.string.access_permission_title));
                    builder.setMessage(getResources().getString(R.string.access_permission_pdf));
                    builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                            Uri uri = Uri.fromParts("package", getActivity().getPackageName(), null);
                            intent.setData(uri);
                            settingsLauncher.launch(intent);
                            Toast.makeText(getContext(), getResources().getString(R.string.do_permission), Toast.LENGTH_LONG).show();
                        }
                    });
                    builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
                // Every not-granted path returns false and marks the permission as asked, so the
                // next call can tell a permanent denial from a first request.
                checked = false;
                SharedPreferences.Editor editor = permissionPrefs.edit();
                editor.putBoolean(storagePermission, true);
                editor.apply();
            } else {
                checked = true;
            }
        } else {
            checked = true;
        }
        return checked;
    }

    /**
     * Posts the catalog id, reads the image URLs, loads each with Glide as a bitmap, and writes
     * the PDF once every bitmap has arrived.
     */
    public void loadPdfImages(final String pdf_id) {
        progressDialog.setMessage(getResources().getString(R.string.progress_message_doing));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(false);
        // The dialog cannot be cancelled and is dismissed on every response and error path below.
        progressDialog.show();
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                pdfImageListUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getInt("success") == 1) {
                        final List<String> imageUrls = new ArrayList<>();
                        JSONArray images = jsonResponse.getJSONArray("images");
                        for (int i = 0; i < images.length(); i++) {
                            JSONObject image = images.getJSONObject(i);
                            String imagePic = image.getString("m_pic_url");
                            imageUrls.add(imagePic);
                        }
                        // One slot per URL, starting at null, so bitmaps that arrive out of order
                        // land at their own index and keep the page order of the PDF.
                        final List<Object> imageBytes = new ArrayList<>(java.util.Collections.nCopies(imageUrls.size(), null));
                        for (int i = 0; i < imageUrls.size(); i++) {
                            final int index = i;
                            Glide.with(getContext())
                                    .asBitmap()
                                    .load(imageUrls.get(i))
                                    .into(new com.bumptech.glide.request.target.CustomTarget< Bitmap >() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, com.bumptech.glide.request.transition.Transition<? super Bitmap> transition) {
                                            byte[] bytes = toJpegBytes(resource);
                                            imageBytes.set(index, bytes);
                                            // The PDF is written only when no slot is null; for
                                            // three URLs the first two arrivals only fill slots
                                            // and the third triggers generation. An empty image
                                            // list starts no Glide load, so no PDF is written.
                                            if (!imageBytes.contains(null)) {
                                                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd_MM_yyyy_hh_mm_ss", Locale.getDefault());
                                                String fullDate = simpleDateFormat.format(Calendar.getInstance().getTime());
                                                String mPdfName = pdfName + ".pdf";
                                                PdfCreator pdfCreator = new PdfCreator();
                                                // The file goes into the PdfStorage folder as the
                                                // user's title plus ".pdf"; catalogTitle and the
                                                // saved store name are passed to PdfCreator as well.
                                                pdfCreator.generateCatalogPdf(PdfStorage.getPdfFolderPath(CatalogImageFragment.this.getContext()) + mPdfName, CatalogImageFragment.this.getContext(), catalogTitle, pdfSettings.getStoreName(), imageBytes);
                                            }
                                        }
                                        @Override
                                        public void onLoadFailed(Drawable errorDrawable) {
                                            // A failed image leaves its slot null, so no PDF is
                                            // generated for that request.
                                            Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
                                        }
                                        @Override
                                        public void onLoadCleared(Drawable placeholder) {
                                        }
                                    });
                        }
                        // This runs as soon as all Glide loads have been started, so the dialog
                        // closes before the bitmaps are decoded and the PDF is written.
                        progressDialog.dismiss();
                    } else {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                }
            }
        },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        progressDialog.dismiss();
                        Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("pdf_id", pdf_id);
                return params;
            }
        };
        // 20 second timeout, one retry, and a backoff multiplier of 1.0 so the retry keeps the
        // same timeout.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                20000,
                1,
                1.0F));
        getPageQueue().add(stringRequest);
    }

    /**
     * Requests whatever page currentPage holds; the retry buttons call this too, so a failed page
     * is asked for again with the same number.
     */
    public void loadCurrentPage() {
        loadCatalogPage(catalogId, String.valueOf(currentPage),
                String.valueOf(pageSize));
    }

    public void loadCatalogPage(final String catalog_id, final String page_number, final String item_count) {
        connectionBlock.setVisibility(View.GONE);
        // Only the first page shows the pull-to-refresh spinner; later pages rely on the loading
        // row at the list's end.
        if (page_number.equals("1")) {
            refreshLayout.setRefreshing(true);
        }
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST,
                catalogImageListUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    if (jsonResponse.getInt("success") == 1) {
                        String page = jsonResponse.getString("page");
                        // Integer.parseInt throws NumberFormatException, not JSONException, if
                        // "page" is not numeric, so the catch below does not cover that case.
                        totalPages = Integer.parseInt(page);
                        connectionBlock.setVisibility(View.GONE);
                        imageItems.clear();
                        JSONArray images = jsonResponse.getJSONArray("images");
                        for (int i = 0; i < images.length(); i++) {
                            JSONObject image = images.getJSONObject(i);
                            String picId = image.getString("m_id");
                            String picUrl = image.getString("m_pic_url");
                            String totalCount = image.getString("m_total_count");
                            Album imageItem = new Album(picId, picUrl, totalCount, catalog_id);
                            imageItems.add(imageItem);
                        }
                        // Page 1 goes into a fresh adapter with no loading row, while every later
                        // page replaces the row added after the previous one.
                        if (currentPage != 1) {
                            imageAdapter.removeLoadingRow();
                        }
                        imageAdapter.addItems(imageItems);
                        refreshLayout.setRefreshing(false);
                        // With totalPages 3, pages 1 and 2 add a loading row for the next page;
                        // page 3 marks the last page instead.
                        if (currentPage < totalPages) {
                            imageAdapter.addLoadingRow();
                        } else {
                            reachedLastPage = true;
                        }
                        // Cleared only on success, so after an error the load-more listener stays
                        // blocked until a retry or refresh succeeds.
                        isLoadingPage = false;
                        if (imageAdapter.getItemCount() < 1) {
                            emptyLayout.setVisibility(View.VISIBLE);
                        } else {
                            emptyLayout.setVisibility(View.GONE);
                        }
                        // The full adapter list, the page number just loaded and the page total
                        // are saved together so bindViews can rebuild the same state.
                        catalogViewModel.setItems(imageAdapter.getItems());
                        catalogViewModel.setPageSize(Integer.parseInt(page_number));
                        catalogViewModel.setTotal(totalPages);
                    } else {
                        refreshLayout.setRefreshing(false);
                        String errorMessage = jsonResponse.getString("error_message");
                        // Every error message, including "failed", goes to the same
                        // connection-error block with a retry button.
                        switch (errorMessage) {
                            case "failed":
                            default:
                                connectionBlock.setVisibility(View.VISIBLE);
                                tryAgainButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        loadCurrentPage();
                                    }
                                });
                        }
                    }
                } catch (JSONException e) {
                    refreshLayout.setRefreshing(false);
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
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(com.android.volley.VolleyError error) {
                        refreshLayout.setRefreshing(false);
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
                Map<String, String> params = new HashMap<>();
                params.put("pagenumber", page_number);
                params.put("itemcount", item_count);
                // The catalog id is sent under the "pdf_id" key, the same key the PDF request
                // uses.
                params.put("pdf_id", catalog_id);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                20000,
                1,
                1.0F));
        getPageQueue().add(stringRequest);
    }

    /**
     * Builds the queue once per fragment instance, using HurlStack with the socket factory from
     * SslSocketFactoryProvider for HTTPS connections.
     */
    private com.android.volley.RequestQueue getPageQueue() {
        if (pageQueue == null) {
            SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getContext());
            pageQueue = com.android.volley.toolbox.Volley.newRequestQueue(getContext(), new com.android.volley.toolbox.HurlStack(null, sslSocketFactoryProvider.getSocketFactory()));
        }
        return pageQueue;
    }

    @Override
    public void onDestroy() {
        // Stopping the queue ends its dispatcher threads; nulling it lets getPageQueue build a new
        // one if the fragment is used again.
        if (pageQueue != null) {
            pageQueue.stop();
            pageQueue = null;
        }
        super.onDestroy();
    }

    /**
     * Compresses the bitmap to JPEG at quality 100, the highest setting, and returns the bytes for
     * PdfCreator.
     */
    public byte[] toJpegBytes(Bitmap bitmap) {
        ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
        return outputStream.toByteArray();
    }
}
