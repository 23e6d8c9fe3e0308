/*
 * Presents a full-width PopupWindow for adding a product to the local cart or editing a cart line,
 * both built from the same shopping_cart_dialog layout. Each show call replaces the shared items
 * list, fills a horizontal RecyclerView of invoice properties through setupRecycler, dims the
 * screen behind the popup, and wires plus, minus and a text watcher that reset the quantity to 1
 * when it reaches 0 or is emptied. Confirming opens the LocalStore, writes or updates rows,
 * reports through RefreshListener or EditListener, and closes the store. Dismissing clears the
 * overlay dim. The Context must be an Activity, because it is cast to one.
 */
package app.dialogs;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroupOverlay;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.PropertyAdapter;
import app.cart.LocalStore;
import app.notify.CarouselLoadMoreListener;
import app.notify.UserPrefs;
import app.sample.R;

import java.util.ArrayList;
import java.util.List;

import models.InvoiceProperty;

public class CartDialog {

    /**
     * Receives the add result; the add confirm calls it without a null check, so set it through
     * setRefreshListener before the user can confirm.
     */
    RefreshListener refreshListener;

    /**
     * Receives the edit result from the confirm button of showEditDialog.
     */
    EditListener editListener;
    private UserPrefs userPrefs;
    private Context context;
    /**
     * The paging fields below are read by setupRecycler and the scroll listener; totalPages is
     * private and never assigned in this class, so it stays 0.
     */
    private int totalPages;
    private boolean isLoading = false;
    private boolean isLastPage = false;
    private int currentPage = 1;
    private int pageSize = 20;
    private LinearLayoutManager layoutManager;
    private PropertyAdapter adapter;
    /**
     * Replaced wholesale by each show call with the caller's list, so the adapter and the confirm
     * handler both see the properties of the most recent dialog.
     */
    private List<InvoiceProperty> items;
    private RecyclerView propertyList;
    private LocalStore cartRepo;
    /**
     * One counter is shared by the add and edit dialogs; the quantity parameter of showEditDialog
     * shadows it, hence the CartDialog.this.quantity form there.
     */
    private int quantity;

    public CartDialog(Context context) {
        this.context = context;
        items = new ArrayList<>();
        userPrefs = new UserPrefs(context);
    }

    /**
     * Draws a black rectangle on rootView's overlay, sized to the view's current width and height,
     * so an unlaid-out view gets 0 by 0 bounds. The alpha is 255 times amount truncated, so 0.7
     * gives 178. Each call adds another drawable, so repeated calls stack darker.
     */
    public static void dimBackground(ViewGroup rootView, float amount) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, rootView.getWidth(), rootView.getHeight());
        dim.setAlpha((int) (255 * amount));
        ViewGroupOverlay overlay = rootView.getOverlay();
        overlay.add(dim);
    }

    /**
     * Removes every drawable from the overlay, not only the dim added above.
     */
    public static void clearDimming(ViewGroup rootView) {
        ViewGroupOverlay overlay = rootView.getOverlay();
        overlay.clear();
    }

    /**
     * Requires propertyList to be assigned first, which both show methods do right before calling
     * it. The item click callbacks are empty, so taps on a property do nothing here.
     */
    private void setupRecycler() {
        int orientation = LinearLayoutManager.HORIZONTAL;
        adapter = new PropertyAdapter(context, new ArrayList<>());
        adapter.setItemListener(new PropertyAdapter.PropertyItemClickListener() {
            @Override
            public void onItemClick(int position, View v) {

            }

            @Override
            public void onItemLongClick(int position, View v) {

            }
        });
        layoutManager = new LinearLayoutManager(context.getApplicationContext(),
                orientation, false);
        propertyList.setLayoutManager(layoutManager);
        propertyList.setItemAnimator(new DefaultItemAnimator());
        propertyList.setAdapter(adapter);
        // The listener reads state only through isLastPage and isLoading; loadMore just marks
        // loading and advances currentPage, and starts no fetch here.
        propertyList.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
            @Override
            public boolean isLastPage() {
                return CartDialog.this.isLastPage;
            }

            @Override
            public boolean isLoading() {
                return CartDialog.this.isLoading;
            }

            @Override
            protected void loadMore() {
                CartDialog.this.isLoading = true;
                CartDialog.this.currentPage += 1;
            }
        });
        // On the first page there is no loading footer yet, so hiding one is skipped.
        if (currentPage != 1)
            adapter.hideLoading();
        adapter.appendProperties(items);
        // With currentPage 1 and totalPages 0, 1 < 0 is false, so the list is marked as the last
        // page and no loading footer is added.
        if (currentPage < totalPages) {
            adapter.showLoading();
        } else {
            isLastPage = true;
        }
        isLoading = false;
        // An empty property list hides the RecyclerView entirely instead of leaving a blank strip.
        if (adapter.getItemCount() < 1) {
            propertyList.setVisibility(View.GONE);
        } else {
            propertyList.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The product fields are stored as given in the cart row on confirm; anchor, when not null,
     * must be a ViewGroup because it is cast to one for dimming.
     */
    public void showAddDialog(final String productId, final String productName, final String productPrice,
                              final String productImage, final String productCode,
                              ArrayList<InvoiceProperty> invoiceProperties, final View anchor) {
        // Assigned before setupRecycler runs, since that method appends the current items to the
        // adapter.
        items = invoiceProperties;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.shopping_cart_dialog, null);
        TextView productNameTV = (TextView) layout.findViewById(R.id.product_name_tv);
        final EditText countET = (EditText) layout.findViewById(R.id.count_et);
        ImageView add = (ImageView) layout.findViewById(R.id.add_count_img);
        ImageView minus = (ImageView) layout.findViewById(R.id.reduce_count_img);
        Button confirmBTN = (Button) layout.findViewById(R.id.confirm_cart_btn);
        final EditText explainET = (EditText) layout.findViewById(R.id.explain_cart_et);
        Button closeBTN = (Button) layout.findViewById(R.id.close_cart_btn);
        TextView tvTitle = (TextView) layout.findViewById(R.id.shopping_cart_title_tv);
        LinearLayout closeLL = (LinearLayout) layout.findViewById(R.id.close_ll);

        propertyList = layout.findViewById(R.id.price_property_list_rv);
        setupRecycler();

        Animation dialog = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        dialog.setDuration(250);
        layout.startAnimation(dialog);

        cartRepo = new LocalStore(context);
        // The counter and the text field both start at 1; the watcher is attached later and does
        // not see this initial text.
        quantity = 1;
        countET.setText("1");
        productNameTV.setText(productName);
        tvTitle.setText(context.getResources().getString(R.string.add_to_cart));

        // Width fills the screen and height wraps the content; the transparent background leaves
        // only the layout's own drawing, and focusable lets the EditTexts take input.
        final PopupWindow popup = new PopupWindow(context);
        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(layout);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);
        // Outside touches do not close the popup, so it closes through the close confirmations or
        // the confirm button.
        popup.setOutsideTouchable(false);
        // Without an anchor, the popup's own inflated layout is passed as the parent view for
        // positioning.
        if (anchor == null)
            popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        else
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        // From API 18 on, dimming uses a ViewGroupOverlay on the anchor or the decor root. On
        // older releases the popup window's layout params get FLAG_DIM_BEHIND at the same 0.7
        // strength.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
            // A non-null anchor is dimmed instead of the whole window, and the cast means it must
            // be a ViewGroup.
            final ViewGroup anotherView = anchor != null ? (ViewGroup) anchor : rootView;
            dimBackground(anotherView, 0.7f);
        } else {
            View container = (View) popup.getContentView().getParent();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.7f;
            if (anchor == null)
                wm.updateViewLayout(container, params);
            else
                wm.updateViewLayout(anchor, params);
        }

        // The close row and the close button both ask for confirmation; only Yes dismisses the
        // popup, and Cancel leaves it open.
        closeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.close_page));
                builder.setMessage(context.getResources().getString(R.string.sure_close_page));
                builder.create();
                // The buttons are added after create(), and show() builds a fresh dialog from the
                // builder, so they still appear.
                builder.setPositiveButton(context.getResources().getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popup.dismiss();
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

        closeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.close_page));
                builder.setMessage(context.getResources().getString(R.string.sure_close_page));
                builder.create();
                builder.setPositiveButton(context.getResources().getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popup.dismiss();
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

        // No upper bound is applied; each tap adds one and rewrites the field, which also fires
        // the text watcher.
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                quantity++;
                countET.setText(String.valueOf(quantity));
            }
        });

        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A drop to 0 snaps back to 1, so from 1 the field stays at 1, and from 3 it goes
                // to 2.
                quantity--;
                if (quantity == 0)
                    quantity = 1;
                countET.setText(String.valueOf(quantity));
            }
        });

        countET.setSelection(countET.getText().length());
        countET.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            // Typing 0 replaces the text with 1; that nested change reenters this method, parses 1
            // and returns, then the outer call falls through and also sets 1. Cleared text sets
            // the counter to 1, and any other text is parsed directly.
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String value = s.toString().trim();
                // Keeps the cursor at the end after each change.
                countET.setSelection(countET.getText().length());
                if (value.equals("0"))
                    countET.setText("1");
                else if (!value.equals("")) {
                    quantity = Integer.parseInt(value);
                    return;
                }
                quantity = 1;
            }
        });

        confirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String explain = explainET.getText().toString().trim();
                final String quantityString = countET.getText().toString().trim();
                // Reads the field again rather than the counter; blank text or 0 becomes 1, so ""
                // and "0" both save quantity 1.
                if (!quantityString.equals("") && !quantityString.equals("0"))
                    quantity = Integer.parseInt(quantityString);
                else
                    quantity = 1;
                final String storeId = userPrefs.getStoreId();
                // open() returns the store to use, so the reference is replaced with its result.
                cartRepo = cartRepo.open();
                try {
                    // The popup is dismissed before the writes, so its dim listener runs even if a
                    // write fails.
                    popup.dismiss();
                    String propertiesJson = "";
                    // Only the first property's value goes on the item row as propertiesJson; an
                    // empty list stores an empty string.
                    if (items.size() > 0)
                        propertiesJson = items.get(0).getPropertyValue();
                    cartRepo.insertCartItem(productId, productName, productPrice, String.valueOf(quantity),
                            explain, productImage, productCode, storeId, propertiesJson);
                    // The id of the row just inserted links each property row below to its cart
                    // item.
                    String lastItemId = cartRepo.getLastInsertId();
                    for (InvoiceProperty property : items) {
                        cartRepo.insertCartProperty(lastItemId, property.getPropertyId(), property.getPropertyName(),
                                property.getPropertyValue(), property.getPropertyPrice());
                    }
                    // Reports successful as false and forAdd as true. Any exception from the
                    // writes or from a null listener is caught and ignored, and the store is
                    // closed afterwards either way.
                    refreshListener.onCartChanged(false, true);
                } catch (Exception e) {
                }
                cartRepo.close();
            }
        });

        // Only the overlay path is undone; on older releases nothing is cleared here.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    final ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
                    // Clears the same view that was dimmed: the decor root without an anchor, the
                    // anchor otherwise.
                    if (anchor == null)
                        clearDimming(rootView);
                    else
                        clearDimming((ViewGroup) anchor);
                }
            }
        });

    }

    /**
     * quantity is parsed straight into the counter, so it must be a decimal integer string; id
     * names the cart row that confirm updates.
     */
    public void showEditDialog(final String id, final String quantity,
                               final String explain, String productName,
                               ArrayList<InvoiceProperty> invoiceProperties, final View anchor) {

        items = invoiceProperties;
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.shopping_cart_dialog, null);
        TextView productNameTV = (TextView) layout.findViewById(R.id.product_name_tv);
        final EditText countET = (EditText) layout.findViewById(R.id.count_et);
        ImageView add = (ImageView) layout.findViewById(R.id.add_count_img);
        ImageView minus = (ImageView) layout.findViewById(R.id.reduce_count_img);
        Button confirmBTN = (Button) layout.findViewById(R.id.confirm_cart_btn);
        // The note field is read through the TextView type here, which is enough to set and read
        // its text.
        final TextView explainTV = (TextView) layout.findViewById(R.id.explain_cart_et);
        Button closeBTN = (Button) layout.findViewById(R.id.close_cart_btn);
        TextView tvTitle = (TextView) layout.findViewById(R.id.shopping_cart_title_tv);
        LinearLayout closeLL = (LinearLayout) layout.findViewById(R.id.close_ll);

        propertyList = layout.findViewById(R.id.price_property_list_rv);
        // Created before setupRecycler here, unlike the add path; setupRecycler does not use it.
        cartRepo = new LocalStore(context);
        setupRecycler();

        Animation dialog = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        dialog.setDuration(250);
        layout.startAnimation(dialog);

        productNameTV.setText(productName);
        // The counter and the field are set from the same string, so they start in agreement.
        this.quantity = Integer.parseInt(quantity);
        countET.setText(quantity);
        explainTV.setText(explain);
        tvTitle.setText(context.getResources().getString(R.string.edit_in_cart));

        final PopupWindow popup = new PopupWindow(context);
        Point size = new Point();
        ((Activity) context).getWindowManager().getDefaultDisplay().getSize(size);
        popup.setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        popup.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popup.setContentView(layout);
        popup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popup.setFocusable(true);
        popup.setOutsideTouchable(false);
        if (anchor == null)
            popup.showAtLocation(layout, Gravity.CENTER, 0, 0);
        else
            popup.showAtLocation(anchor, Gravity.CENTER, 0, 0);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
            final ViewGroup anotherView = anchor != null ? (ViewGroup) anchor : rootView;
            dimBackground(anotherView, 0.7f);
        } else {
            View container = (View) popup.getContentView().getParent();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final WindowManager.LayoutParams params = (WindowManager.LayoutParams) container.getLayoutParams();
            params.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            params.dimAmount = 0.7f;
            if (anchor == null)
                wm.updateViewLayout(container, params);
            else
                wm.updateViewLayout(anchor, params);
        }

        // Same confirmation flow as in the add dialog: only Yes dismisses.
        closeLL.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.close_page));
                builder.setMessage(context.getResources().getString(R.string.sure_close_page));
                builder.create();
                builder.setPositiveButton(context.getResources().getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popup.dismiss();
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartDialog.this.quantity++;
                countET.setText(String.valueOf(CartDialog.this.quantity));
            }
        });

        // Same floor as in the add dialog: reaching 0 resets the counter to 1.
        minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CartDialog.this.quantity--;
                if (CartDialog.this.quantity == 0)
                    CartDialog.this.quantity = 1;
                countET.setText(String.valueOf(CartDialog.this.quantity));
            }
        });

        countET.setSelection(countET.getText().length());
        countET.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                String value = s.toString().trim();
                countET.setSelection(countET.getText().length());
                if (value.equals("0"))
                    countET.setText("1");
                else if (!value.equals("")) {
                    // Reads the field's own text, which matches s once trimmed.
                    CartDialog.this.quantity = Integer.parseInt(countET.getText().toString().trim());
                    return;
                }
                CartDialog.this.quantity = 1;
            }
        });

        confirmBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final String explain = explainTV.getText().toString().trim();
                // Same fallback as the add dialog: blank text or 0 saves 1.
                String quantityString = countET.getText().toString().trim();
                if (!quantityString.equals("") && !quantityString.equals("0"))
                    CartDialog.this.quantity = Integer.parseInt(quantityString);
                else
                    CartDialog.this.quantity = 1;
                cartRepo = cartRepo.open();
                try {
                    // The listener gets the saved quantity and note, and the popup closes only
                    // after both calls succeed; if either throws, the popup stays open and the
                    // exception is dropped.
                    cartRepo.updateCartItem(id, String.valueOf(CartDialog.this.quantity), explain);
                    editListener.onCartEdited(true, String.valueOf(CartDialog.this.quantity), explain);
                    popup.dismiss();
                } catch (Exception e) {
                }
                cartRepo.close();
            }
        });

        // Second close control with the same Yes or Cancel confirmation.
        closeBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(context.getResources().getString(R.string.close_page));
                builder.setMessage(context.getResources().getString(R.string.sure_close_page));
                builder.create();
                builder.setPositiveButton(context.getResources().getString(R.string.yes), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        popup.dismiss();
                    }
                });
                builder.setNegativeButton(context.getResources().getString(R.string.cancel), new android.content.DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.show();
            }
        });

        // Undoes the overlay dim on the view chosen at show time.
        popup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    final ViewGroup rootView = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
                    if (anchor == null)
                        clearDimming(rootView);
                    else
                        clearDimming((ViewGroup) anchor);
                }
            }
        });
    }

    /**
     * Receives the quantity and note just saved for an edited cart line; showEditDialog passes
     * successful as true.
     */
    public interface EditListener {
        void onCartEdited(boolean successful, String countValue, String explain);
    }

    /**
     * Signals a cart change; the add path passes forAdd as true.
     */
    public interface RefreshListener {
        void onCartChanged(boolean successful, boolean forAdd);
    }

    /**
     * Call this before an add can be confirmed.
     */
    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    /**
     * Call this before an edit can be confirmed, since confirm uses the listener without a null
     * check.
     */
    public void setEditListener(EditListener listener) {
        this.editListener = listener;
    }


}
