/*
 * Shows a bottom sheet that lists one product's price rows, loaded page by page over an HTTP POST.
 * When there are no rows, it shows a cart panel instead, which adds the product to a local cart
 * store or edits the entry already there. onCreateView reads the arguments, wires the listeners,
 * observes the view model's live list and starts fetchPrices. fetchPrices turns the JSON reply
 * into Note objects and pushes them into the view model, whose observer calls showItems; an empty
 * result goes to showItems directly. pageNumber, totalPages, loading and lastPageReached are
 * shared between showItems and the scroll listener that asks for more pages. quantity is shared by
 * the count field, the plus and minus buttons and add-to-cart.
 */
package app.sample.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PriceSectionAdapter;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.cart.LocalStore;
import app.dialogs.CartDialog;
import models.InvoiceProperty;
import models.Note;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.LocalizedNumberFormatter;
import app.notify.MenuVisibilityHelper;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.viewmodel.HistoryViewModel;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * cartListener is called without a null check in add-to-cart and in the adapter's cart callback,
 * so callers must set it through setCartListener before the sheet is shown.
 */
public class PriceListBottomSheet extends BottomSheetDialogFragment
{
    private View rootView;
    private FragmentNavigator navigator;
    private RecyclerView priceRecycler;
    private PriceSectionAdapter adapter;
    private LocalStore cartDatabase;

    /**
     * One-based page index; page 1 replaces the adapter, and loadMore raises it by one before each
     * later fetch.
     */
    private int pageNumber = 1;
    /**
     * Set in showItems once the page just shown is not below totalPages; the scroll listener then
     * stops asking for more.
     */
    private boolean lastPageReached = false;
    /**
     * Parsed from the "page" field of each successful response and compared with pageNumber to
     * decide whether a loading row follows.
     */
    private int totalPages;
    /**
     * pageSize is sent as the "itemcount" parameter. quantity is the cart count kept in step with
     * countEdit, the plus and minus buttons and showAddToCart or showEditInCart.
     */
    private int pageSize = 20, quantity;
    /**
     * All of these are reset to empty in onCreateView before the arguments are read, so any key
     * missing from the arguments stays empty rather than null.
     */
    private String productId, productName, productPicUrl, productCopyId, storeId, priceListUrl, loadFrom;
    /**
     * Rebuilt from scratch on every successful response before being pushed or shown.
     */
    private ArrayList<Note> items;
    /**
     * Raised by loadMore and cleared in showItems when real rows arrive, so the scroll listener
     * does not fire a second request for the same page.
     */
    private boolean loading = false;
    /**
     * Built lazily on the first fetchPrices call and stopped and dropped in onDestroy.
     */
    private com.android.volley.RequestQueue requestQueue;

    /**
     * Scoped to this fragment; fetchPrices pushes parsed pages into it and its observer hands them
     * to showItems.
     */
    public HistoryViewModel priceViewModel;
    private UserPrefs userSession;
    /**
     * Set by the close prompt's buttons: true on yes, false on cancel.
     */
    Boolean closeConfirmed;
    CartUpdateListener cartListener;
    private MenuVisibilityHelper menuVisibilityHelper;

    private Button tryAgainButton;
    private View connectionBlock;
    private ProgressBar progressBar;

    private ConstraintLayout completeOrderContainer, editCartContainer, addToCartContainer;
    private TextView productNameView, editCountView, editExplainView, cartTitleView;
    private EditText countEdit, explainEdit;
    private ImageView addCountImage, reduceCountImage;
    private LinearLayout addCartLayout, editCartLayout, cartLayout;
    private NestedScrollView scrollView;

    /**
     * Used with (false, true) after a cart item is added or the adapter reports items, and with
     * (true, false) when the adapter asks for prices to be refreshed.
     */
    public interface CartUpdateListener {
        void onCartChanged(boolean refresh, boolean updateBadge);
    }

    /**
     * Casts the context to Activity, so it only works while the fragment is attached to one.
     */
    private int getScreenHeight() {
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity) getContext()).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        return metrics.heightPixels;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts cancelable; the back-key handler turns this off while the close prompt is open,
        // and the prompt's buttons turn it back on.
        setCancelable(true);
        // Every fetchPrices request posts to this endpoint.
        priceListUrl = "https://shop.example/sample/getPriceListOneProduct.php";
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // assignViews must run right after inflation, because every line below uses the view
        // fields it fills.
        rootView = inflater.inflate(R.layout.fragment_product_price_list, container, false);
        assignViews();

        // The list, the cart panel and the complete-order bar stay hidden until the first response
        // lets showItems choose which to show.
        completeOrderContainer.setVisibility(View.GONE);
        cartLayout.setVisibility(View.GONE);
        priceRecycler.setVisibility(View.GONE);
        navigator = new FragmentNavigator(getContext());
        menuVisibilityHelper = new MenuVisibilityHelper(getContext(), getActivity());

        // Defaults to empty strings so that the equals checks later, such as
        // loadFrom.equals("model"), have a value to work on when an argument is absent.
        productCopyId = storeId = loadFrom = "";
        productId = productName = productPicUrl = "";
        items = new ArrayList<>();

        cartDatabase = new LocalStore(getContext());
        userSession = new UserPrefs(getContext());

        Bundle args = getArguments();
        // Unknown keys fall through the switch and are ignored; any subset of the six keys may be
        // present.
        if (args != null) {
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "product_id":
                        productId = args.getString(key);
                        break;
                    case "product_name":
                        productName = args.getString(key);
                        break;
                    case "product_pic_url":
                        productPicUrl = args.getString(key);
                        break;
                    case "product_copy_id":
                        productCopyId = args.getString(key);
                        break;
                    case "product_store_id":
                        storeId = args.getString(key);
                        break;
                    case "load_from":
                        loadFrom = args.getString(key);
                        break;
                }
            }
        }

        // Closes the sheet, marks the third navigation item (index 2) as checked and swaps
        // CartFragment into nav_frame.
        completeOrderContainer.setOnClickListener(v -> {
            PriceListBottomSheet.this.dismiss();
            MenuActivity.navMenu.getItem(2).setChecked(true);
            navigator.replace(new CartFragment(), R.id.nav_frame);
            menuVisibilityHelper.showMenuIfPortrait();
        });

        // Reads the count, description and session store, writes one cart row, updates the badge,
        // switches the panel to edit mode and closes the sheet.
        addToCartContainer.setOnClickListener(v -> {
            String store = userSession.getStoreId();
            String description = explainEdit.getText().toString().trim();
            String countValue = countEdit.getText().toString().trim();

            // An empty field or "0" counts as 1, so "" gives 1 and "3" gives 3.
            quantity = (countValue.equals("") || countValue.equals("0")) ? 1 : Integer.parseInt(countValue);

            // open() returns the store to use, so the field is reassigned to it before any query
            // or insert.
            cartDatabase = cartDatabase.open();
            try {
                // The store id from the arguments and the session's store id are both stored with
                // the row; the session id is also what later lookups filter on.
                cartDatabase.insertCartItem(productCopyId, productName, productPicUrl, String.valueOf(quantity), description, storeId, "", store, "");
                cartListener.onCartChanged(false, true);

                // The badge text is taken as the current count, so "2" becomes "3".
                int count = Integer.parseInt(MenuActivity.cartBadge.getText().toString().trim()) + 1;
                MenuActivity.cartBadge.setText(String.valueOf(count));
                MenuActivity.cartBadge.setVisibility(View.VISIBLE);

                // Any exception from the insert through the badge update skips the remaining
                // steps; the store is closed after the try either way.
                showEditInCart(String.valueOf(quantity), description);
                PriceListBottomSheet.this.dismiss();
            } catch (Exception ignored) { }
            cartDatabase.close();
        });

        // Looks up this product's cart row by copy id and session store, and opens the edit dialog
        // only when exactly one row matches. Column 0 is the row id, 4 the count and 5 the
        // explanation.
        editCartContainer.setOnClickListener(v -> {
            try {
                cartDatabase = cartDatabase.open();

                String store = userSession.getStoreId();
                Cursor cursor = cartDatabase.getCartItemByPrice(productCopyId, store, "");
                cursor.moveToFirst();

                if (cursor.getCount() == 1) {
                    int rowId = cursor.getInt(0);
                    String count = cursor.getString(4);
                    String explain = cursor.getString(5);

                    CartDialog dialog = new CartDialog(getContext());
                    dialog.showEditDialog(String.valueOf(rowId), count, explain, productName, new ArrayList<>(), rootView);
                    // On success the panel goes back to add mode and the badge drops by one. For
                    // example "1" becomes 0, so the badge is hidden, and a result below zero is
                    // shown as "0".
                    dialog.setRefreshListener(new CartDialog.RefreshListener() {
                        @Override
                        public void onCartChanged(boolean success, boolean error) {
                            if (success) {
                                PriceListBottomSheet.this.showAddToCart();
                                completeOrderContainer.setVisibility(View.GONE);

                                int newCount = Integer.parseInt(MenuActivity.cartBadge.getText().toString().trim()) - 1;
                                MenuActivity.cartBadge.setText(String.valueOf(newCount));
                                MenuActivity.cartBadge.setVisibility(newCount <= 0 ? View.GONE : View.VISIBLE);
                                if(newCount <= 0){
                                    MenuActivity.cartBadge.setText("0");
                                }

                                PriceListBottomSheet.this.dismiss();
                            }
                        }
                    });
                    // Only the read-only edit labels are updated here; quantity itself is not
                    // changed.
                    dialog.setEditListener(new CartDialog.EditListener() {
                        @Override
                        public void onCartEdited(boolean changed, String count, String description) {
                            if (changed) {
                                editCountView.setText(count);
                                editExplainView.setText(description);
                            }
                        }
                    });
                }
                cursor.close();
            } catch (Exception ignored) {}
        });

        // Raises the shared quantity. The setText call also runs the count watcher, which parses
        // the same number back into quantity.
        addCountImage.setOnClickListener(v -> {
            quantity++;
            countEdit.setText(String.valueOf(quantity));
        });

        // The count never goes below 1: with quantity at 1, a press gives 0, which is reset to 1.
        reduceCountImage.setOnClickListener(v -> {
            quantity--;
            if (quantity == 0) {
                quantity = 1;
            }
            countEdit.setText(String.valueOf(quantity));
        });

        // keep cursor at end
        countEdit.setSelection(countEdit.getText().length());
        // Keeps quantity in step with what the user types into the count field.
        countEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence c, int i, int i1, int i2) { }

            @Override
            public void onTextChanged(CharSequence c, int i, int i1, int i2) {
                String input = c.toString().trim();
                // Moves the cursor back to the end after each change, so typed digits are always
                // appended.
                countEdit.setSelection(countEdit.getText().length());

                // A typed "0" is replaced with "1". That setText runs this watcher again with "1",
                // which parses to 1.
                if (input.equals("0")) {
                    countEdit.setText("1");
                    quantity = 1;
                } else if (input.equals("")) {
                    // An empty field stays empty on screen while quantity counts as 1, matching
                    // the add-to-cart click rule.
                    quantity = 1;
                } else {
                    // This parses the field's current text, not the CharSequence passed in; both
                    // hold the same value here.
                    quantity = Integer.parseInt(countEdit.getText().toString().trim());
                }
            }

            @Override
            public void afterTextChanged(Editable editable) { }
        });

        priceViewModel = new ViewModelProvider(this).get(HistoryViewModel.class);
        // Tied to the view lifecycle, so the observer is removed when the view is destroyed and is
        // added again when the view is recreated.
        priceViewModel.getLiveLists().observe(getViewLifecycleOwner(), new Observer<ArrayList<Note>>() {
            @Override
            public void onChanged(ArrayList<Note> notes) {
                // A non-empty list is shown. An empty one is popped from the view model and the
                // current page is fetched again.
                if (notes.size() > 0) {
                    showItems(notes);
                } else {
                    priceViewModel.discardTop();
                    fetchPrices(storeId, productId, productCopyId, String.valueOf(pageNumber), String.valueOf(pageSize));
                }
            }
        });

        // When the sheet was opened with load_from "model", a retry first replays the list the
        // view model already holds; otherwise it fetches the current page.
        tryAgainButton.setOnClickListener(v -> {
            if (loadFrom.equals("model")) {
                reloadPrices();
            } else {
                fetchPrices(storeId, productId, productCopyId, String.valueOf(pageNumber), String.valueOf(pageSize));
            }
        });

        // The adapter has to exist before any response arrives, because showItems calls
        // adapter.clearItems on page 1.
        setupAdapter();
        fetchPrices(storeId, productId, productCopyId, String.valueOf(pageNumber), String.valueOf(pageSize));
        ((MenuActivity) getActivity()).setBackPressHandler(null);

        return rootView;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        Fragment currentFragment = ((FragmentActivity) getContext())
                .getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if (currentFragment instanceof ProductDetailFragment) {
            ((ProductDetailFragment) currentFragment).refresh();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Gives the dialog the app's bottom-sheet theme instead of the default one.
     */
    @Override
    public int getTheme() { return R.style.BottomSheetDialogTheme; }

    /**
     * Looks up every view field in rootView; it must run after inflation and before any listener
     * or show method touches these fields.
     */
    private void assignViews() {
        priceRecycler = rootView.findViewById(R.id.price_list_rv);
        completeOrderContainer = rootView.findViewById(R.id.complete_order_cl);

        addToCartContainer = rootView.findViewById(R.id.add_to_cart_cl);
        addCartLayout = rootView.findViewById(R.id.addcart_ll);
        productNameView = rootView.findViewById(R.id.product_name_tv);
        countEdit = rootView.findViewById(R.id.count_et);
        addCountImage = rootView.findViewById(R.id.add_count_img);
        reduceCountImage = rootView.findViewById(R.id.reduce_count_img);
        explainEdit = rootView.findViewById(R.id.explain_cart_et);

        editCartContainer = rootView.findViewById(R.id.edit_cart_cl);
        editCartLayout = rootView.findViewById(R.id.editcart_ll);
        editCountView = rootView.findViewById(R.id.edit_count_tv);
        editExplainView = rootView.findViewById(R.id.edit_explain_cart_tv);

        cartTitleView = rootView.findViewById(R.id.shopping_cart_title_tv);
        cartLayout = rootView.findViewById(R.id.cart_ll);
        scrollView = rootView.findViewById(R.id.price_scrollview);

        tryAgainButton = rootView.findViewById(R.id.try_again_btn);
        connectionBlock = rootView.findViewById(R.id.connection_block);
        progressBar = rootView.findViewById(R.id.price_progress_bar);
    }

    /**
     * The first page replaces the adapter; later pages append to it. Three cases follow. A placeholder note (empty row id) or an
     * empty list shows the cart panel in add or edit mode, depending on whether the cart already
     * holds this product. Real price rows show the list and the complete-order bar instead.
     */
    public void showItems(ArrayList<Note> newItems) {
        progressBar.setVisibility(View.GONE);

        // Page 1 starts from a fresh adapter. setupAdapter also rebuilds the layout manager and
        // the scroll listener.
        if (pageNumber == 1) {
            adapter.clearItems();
            setupAdapter();
        }

        if (newItems.size() > 0) {
            // An empty row id marks the placeholder note that fetchPrices builds for an empty
            // page, so no price list is shown.
            if (newItems.get(0).getRowId().equals("")) {
                priceRecycler.setVisibility(View.GONE);
                try {
                    cartDatabase = cartDatabase.open();
                    String store = userSession.getStoreId();
                    Cursor cursor = cartDatabase.getCartItemByPrice(productCopyId, store, "");
                    cursor.moveToFirst();

                    // When a matching cart row exists, the panel opens in edit mode with its
                    // stored count (column 4) and explanation (column 5); otherwise it opens in
                    // add mode.
                    if (cursor.getCount() > 0) {
                        int rowId = cursor.getInt(0);
                        String count = cursor.getString(4);
                        String description = cursor.getString(5);

                        cartLayout.setVisibility(View.VISIBLE);
                        completeOrderContainer.setVisibility(View.VISIBLE);
                        showEditInCart(count, description);
                    } else {
                        cartLayout.setVisibility(View.VISIBLE);
                        completeOrderContainer.setVisibility(View.GONE);
                        showAddToCart();
                    }
                    cursor.close();
                } catch (Exception e) { return; }
            } else {
                // Each earlier page with more to come ended with a loading row, which is removed
                // before the new rows are added.
                if (pageNumber != 1) {
                    adapter.removeLoadingRow();
                }
                adapter.addItems(newItems);

                // For example, with totalPages 3, pages 1 and 2 end with a loading row, and page 3
                // sets lastPageReached instead.
                if (pageNumber < totalPages) {
                    adapter.addLoadingRow();
                } else {
                    lastPageReached = true;
                }
                loading = false;
                progressBar.setVisibility(View.GONE);

                if (adapter.getItemCount() <= 0) {
                    priceRecycler.setVisibility(View.GONE);
                } else {
                    priceRecycler.setVisibility(View.VISIBLE);
                }

                if (adapter.getItemCount() >= 1) {
                    cartLayout.setVisibility(View.GONE);
                    completeOrderContainer.setVisibility(View.VISIBLE);
                    // Returning here skips the close at the end of the method; no store was opened
                    // on this branch.
                    return;
                } else {
                    try {
                        cartDatabase = cartDatabase.open();
                        String store = userSession.getStoreId();
                        Cursor cursor = cartDatabase.getCartItemByPrice(productCopyId, store, "");

                        if (cursor.getCount() > 0) {
                            int rowId = cursor.getInt(0);
                            String count = cursor.getString(4);
                            String description = cursor.getString(5);

                            cartLayout.setVisibility(View.VISIBLE);
                            completeOrderContainer.setVisibility(View.VISIBLE);
                            showEditInCart(count, description);
                        } else {
                            cartLayout.setVisibility(View.VISIBLE);
                            completeOrderContainer.setVisibility(View.GONE);
                            showAddToCart();
                        }
                        cursor.close();
                    } catch (Exception e) { return; }
                }
            }
        } else {
            // Reached when fetchPrices had no rows and no product id for a placeholder; it uses
            // the same add-or-edit choice as the placeholder path.
            try {
                cartDatabase = cartDatabase.open();
                String store = userSession.getStoreId();
                Cursor cursor = cartDatabase.getCartItemByPrice(productCopyId, store, "");

                if (cursor.getCount() > 0) {
                    int rowId = cursor.getInt(0);
                    String count = cursor.getString(4);
                    String description = cursor.getString(5);

                    cartLayout.setVisibility(View.VISIBLE);
                    completeOrderContainer.setVisibility(View.VISIBLE);
                    showEditInCart(count, description);
                } else {
                    cartLayout.setVisibility(View.VISIBLE);
                    completeOrderContainer.setVisibility(View.GONE);
                    showAddToCart();
                }
                cursor.close();
            } catch (Exception e) { return; }
        }

        try {
            // Closes the store opened by whichever branch ran above; a close failure is ignored.
            cartDatabase.close();
        } catch (Exception ignored) { }
    }

    /**
     * Pushing the current non-empty list again makes the observer call showItems with it. With no
     * list, it pops the top entry and fetches the current page from the network instead.
     */
    public void reloadPrices() {
        if (priceViewModel.getLiveLists().getValue() != null && priceViewModel.getLiveLists().getValue().size() > 0) {
            priceViewModel.push(priceViewModel.getLiveLists().getValue());
        } else {
            priceViewModel.discardTop();
            fetchPrices(storeId, productId, productCopyId, String.valueOf(pageNumber), String.valueOf(pageSize));
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        PriceListBottomSheet.this.dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Sets the window animation style before the dialog is shown, so it applies to the first
        // appearance.
        dialog.getWindow().setWindowAnimations(R.style.BottomSheetDialogAnimation);

        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog bottomSheetDialog = (BottomSheetDialog) dialogInterface;
                // design_bottom_sheet is the Material library's container for the sheet content;
                // the expand step is skipped when it is not found.
                FrameLayout dialogFrameLayout = bottomSheetDialog.findViewById(R.id.design_bottom_sheet);

                if (dialogFrameLayout != null) {
                    BottomSheetBehavior<FrameLayout> bottomSheetBehavior = BottomSheetBehavior.from(dialogFrameLayout);
                    ViewGroup.LayoutParams layoutParams = dialogFrameLayout.getLayoutParams();
                    PriceListBottomSheet.this.getScreenHeight();
                    dialogFrameLayout.setLayoutParams(layoutParams);
                    // Opens the sheet fully expanded, not at its peek height.
                    bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    // Taps outside are ignored once shown, so the sheet only closes through the
                    // back-key prompt or the code paths that call dismiss().
                    dialog.setCanceledOnTouchOutside(false);
                }
            }
        });

        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface v, int keyCode, KeyEvent event) {
                boolean close = false;
                // Only the key release of the back button is handled, so a single press opens one
                // prompt and not two.
                if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                    // Making the dialog non-cancelable first stops the back key from closing it
                    // directly; both prompt buttons make it cancelable again.
                    PriceListBottomSheet.this.getDialog().setCancelable(false);
                    close = PriceListBottomSheet.this.showCloseConfirm();
                }
                return close;
            }
        });
        return dialog;
    }

    private void showAddToCart() {
        // Add mode always starts from a count of 1, both in the field and in quantity.
        quantity = 1;
        countEdit.setText("1");
        productNameView.setText(productName);
        editCartLayout.setVisibility(View.GONE);
        addCartLayout.setVisibility(View.VISIBLE);
        completeOrderContainer.setVisibility(View.GONE);
        cartTitleView.setText(getContext().getResources().getString(R.string.add_to_cart));
        countEdit.setSelection(countEdit.getText().length()); // keep cursor at end
    }

    private void showEditInCart(String count, String description) {
        productNameView.setText(productName);
        // The stored count must be a plain integer string, because Integer.parseInt throws on
        // anything else.
        quantity = Integer.parseInt(count);
        editCountView.setText(count);
        editExplainView.setText(description);
        editCartLayout.setVisibility(View.VISIBLE);
        addCartLayout.setVisibility(View.GONE);
        completeOrderContainer.setVisibility(View.VISIBLE);
        cartTitleView.setText(getContext().getResources().getString(R.string.edit_in_cart));
    }

    /**
     * Yes makes the dialog cancelable again and dismisses it; cancel only makes it cancelable
     * again and leaves the sheet open.
     */
    private Boolean showCloseConfirm() {
        closeConfirmed = false;
        AlertDialog.Builder closeConfirmDialog = new AlertDialog.Builder(getContext());
        closeConfirmDialog.setTitle(getContext().getResources().getString(R.string.close_page));
        closeConfirmDialog.setMessage(getContext().getResources().getString(R.string.sure_close_page));
        closeConfirmDialog.create();
        closeConfirmDialog.setPositiveButton(getContext().getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PriceListBottomSheet.this.getDialog().setCancelable(true);
                closeConfirmed = true;
                PriceListBottomSheet.this.getDialog().dismiss();
            }
        });
        closeConfirmDialog.setNegativeButton(getContext().getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                PriceListBottomSheet.this.getDialog().setCancelable(true);
                closeConfirmed = false;
            }
        });

        closeConfirmDialog.show();
        return closeConfirmed;
    }

    public void fetchPrices(final String storeId, final String productId, final String productCopyId, final String pageNumber, final String pageSize) {
        // Every fetch hides the error block, the cart panel, the complete-order bar and the list,
        // so only the response decides what reappears.
        connectionBlock.setVisibility(View.GONE);
        cartLayout.setVisibility(View.GONE);
        completeOrderContainer.setVisibility(View.GONE);
        priceRecycler.setVisibility(View.GONE);

        com.android.volley.Request<String> priceRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, priceListUrl, new com.android.volley.Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // The response can arrive after the fragment has left its context; it is dropped
                // then, since building the notes needs string resources.
                if (getContext() == null) return;
                try {
                    JSONObject responseObject = new JSONObject(response);
                    int success = responseObject.getInt("success");
                    // Any success value other than 1, like a JSON parse error, shows the
                    // connection block with its retry button.
                    if (success == 1) {
                        String page = responseObject.getString("page");
                        totalPages = Integer.parseInt(page);
                        items = new ArrayList<>();
                        JSONArray array = responseObject.getJSONArray("reserves");
                        for (int i = 0; i < array.length(); ++i) {
                            JSONObject object = array.getJSONObject(i);
                            String rowId = object.getString("m_row_id");
                            String detail = object.getString("m_detail");
                            String price = object.getString("m_price");
                            String priceUnit = object.getString("m_unit");
                            String date = object.getString("m_date");
                            String storeId = object.getString("m_store_id");
                            String productId = object.getString("m_product_id");
                            String manageShow = object.getString("m_is_show");
                            String rejectReason = object.getString("m_reject_reason");
                            String priceBaseId = object.getString("m_price_base_id");
                            String qtyBox = object.getString("m_qty_box");
                            String qtyCarton = object.getString("m_qty_carton");
                            JSONArray selectedArray = object.getJSONArray("property_items_selected");
                            ArrayList<InvoiceProperty> selected = new ArrayList<>();

                            String formattedPrice = "";
                            // A price that is empty or the text null gives an empty formatted
                            // price; otherwise it is parsed as a double and formatted for the
                            // locale.
                            if (!price.equals("") && !price.equals("null")) {
                                formattedPrice = LocalizedNumberFormatter.format(Double.parseDouble(price.trim()));
                            }
                            // Each note's property list starts with a price entry that carries
                            // priceBaseId as its value id, followed by the server's selected
                            // properties.
                            selected.add(new InvoiceProperty("", "", getContext().getResources().getString(R.string.price), priceBaseId, formattedPrice));

                            for (int j = 0; j < selectedArray.length(); ++j) {
                                JSONObject selectedObj = selectedArray.getJSONObject(j);
                                String propertyRowId = selectedObj.getString("m_row_id");
                                String propertyId = selectedObj.getString("m_property_id");
                                String propertyTitle = selectedObj.getString("m_property_title");
                                String propertyValueId = selectedObj.getString("m_property_item_id");
                                String propertyValueName = selectedObj.getString("m_property_item_title");
                                selected.add(new InvoiceProperty(propertyRowId, propertyId, propertyTitle, propertyValueId, propertyValueName));
                            }

                            // Box and carton quantities are appended as extra rows only when they
                            // are present.
                            if (!qtyBox.equals("") && !qtyBox.equals("null")) {
                                selected.add(new InvoiceProperty("", "", getContext().getResources().getString(R.string.box), "", qtyBox));
                            }

                            if (!qtyCarton.equals("") && !qtyCarton.equals("null")) {
                                selected.add(new InvoiceProperty("", "", getContext().getResources().getString(R.string.carton), "", qtyCarton));
                            }

                            Note note = new Note(rowId, storeId, detail, price, priceUnit, date, productId, manageShow, rejectReason, priceBaseId, qtyBox, qtyCarton, selected);
                            // Inserting at index i is the same as appending here, because i always
                            // equals the list's current size in this loop.
                            items.add(i, note);
                        }

                        // An empty page still pushes one placeholder note carrying productCopyId,
                        // or productId when there is no copy id. With both empty, the empty list
                        // goes straight to showItems, which takes its empty-list path.
                        if (array.length() <= 0) {
                            Note emptyNote = new Note();
                            if (!productCopyId.equals("")) {
                                emptyNote = new Note("", "", "", "", "", "", productCopyId, "", "", "", "", "", new ArrayList<InvoiceProperty>());
                                items.add(emptyNote);
                            } else if (!productId.equals("")) {
                                // Without a copy id, the placeholder carries the product id
                                // instead.
                                emptyNote = new Note("", "", "", "", "", "", productId, "", "", "", "", "", new ArrayList<InvoiceProperty>());
                                items.add(emptyNote);
                            }
                        }
                        // An empty list goes straight to showItems. A non-empty one goes through
                        // the view model, whose observer then calls showItems.
                        if (items.isEmpty()) {
                            showItems(items);
                        } else {
                            priceViewModel.push(items);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        connectionBlock.setVisibility(View.VISIBLE);
                    }
                } catch (JSONException e) {
                    progressBar.setVisibility(View.GONE);
                    connectionBlock.setVisibility(View.VISIBLE);
                }
            }
        }, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(com.android.volley.VolleyError error) {
                progressBar.setVisibility(View.GONE);
                connectionBlock.setVisibility(View.VISIBLE);
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("store_id", storeId);
                params.put("pagenumber", pageNumber);
                params.put("itemcount", pageSize);
                params.put("product_id", productId);
                params.put("product_copy_id", productCopyId);
                return params;
            }
        };
        // The request times out after 20000 ms, is retried once, and uses a backoff multiplier of
        // 1.0.
        priceRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(20000, 1, 1.0F));
        if (requestQueue == null) {
            // The queue sends requests through an HurlStack that uses the socket factory from
            // SslSocketFactoryProvider.
            SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider(getContext());
            requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(getContext(), new com.android.volley.toolbox.HurlStack(null, sslProvider.getSocketFactory()));
        }
        requestQueue.add(priceRequest);
    }

    @Override
    public void onDestroy() {
        // Stops the queue and clears the field, so a fetch after this would build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    public void setupAdapter() {
        // Each call builds a new, empty adapter holding the product's ids and name and rootView;
        // later pages add to it through showItems.
        adapter = new PriceSectionAdapter(getContext(), new ArrayList<>(), productCopyId, productName, productPicUrl, storeId, rootView);
        adapter.setListener(new PriceSectionAdapter.ItemListener() {
            @Override
            public void onItemClick(int position, View view) { }

            @Override
            public void onItemLongClick(int position, View view) { }
        });

        // When the adapter reports cart items, the complete-order bar is shown and the badge
        // listener runs. When it reports none, the bar is hidden. A refresh request is passed on
        // separately.
        adapter.setCartCallback(new PriceSectionAdapter.CartStateListener() {
            @Override
            public void onCartChanged(Boolean hasItems, Boolean refreshPrices) {
                if (hasItems) {
                    if (completeOrderContainer.getVisibility() == View.GONE) {
                        completeOrderContainer.setVisibility(View.VISIBLE);
                    }
                    cartListener.onCartChanged(false, true);
                } else if (completeOrderContainer.getVisibility() == View.VISIBLE) {
                    completeOrderContainer.setVisibility(View.GONE);
                }
                if (refreshPrices) {
                    cartListener.onCartChanged(true, false);
                }
            }
        });

        // A vertical, non-reversed list, created with the application context.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(getContext().getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        priceRecycler.setLayoutManager(layoutManager);
        priceRecycler.setItemAnimator(new DefaultItemAnimator());
        priceRecycler.setAdapter(adapter);

        // setupAdapter runs again for each page-1 result, so old scroll listeners are cleared
        // first to avoid stacking duplicate load-more triggers.
        priceRecycler.clearOnScrollListeners();
        priceRecycler.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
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
                // loading is raised before the page number is increased and the request is sent,
                // so further scrolls are ignored until showItems clears it.
                loading = true;
                pageNumber++;
                fetchPrices(storeId, productId, productCopyId, String.valueOf(pageNumber), String.valueOf(pageSize));
            }
        });
    }

    /**
     * Must be called before the sheet is used, since the cart actions call this listener directly.
     */
    public void setCartListener(CartUpdateListener listener) {
        cartListener = listener;
    }
}
