/*
 * Shows a shopping cart in a RecyclerView where the last entry of the list is drawn as an OK
 * button row instead of as a product, so that entry's own data is never shown. Product rows show
 * image, title, count and note. Their buttons change the count, edit or delete the entry through
 * LocalStore, keeping the badge in MenuActivity and the CartChangeListener in step. Pressing OK
 * posts every other row to the server with submitOrder. On success the local cart and the list are
 * cleared and the view moves to OrderListFragment. Each product row also hosts a horizontal
 * property list fed by a PropertyAdapter.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.LocalStore;
import app.dialogs.CartDialog;
import models.CartItem;
import models.InvoiceProperty;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.FragmentNavigator;
import app.notify.NotificationSender;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.sample.fragments.OrderListFragment;
import app.sample.fragments.ProductDetailFragment;
import app.sample.utils.ExpandableTextView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The context this instance uses for toasts, dialogs and requests.
     */
    Context appContext;
    /**
     * Passed to CartDialog.showEditDialog when a row is edited.
     */
    View rootView;
    /**
     * The caller's list itself, not a copy; addItems, clearItems and removeItem change it in
     * place, so the caller sees every change.
     */
    List<CartItem> items;
    /**
     * Reassigned to the result of open() before each write and closed right after; the constructor
     * does not open it.
     */
    LocalStore cartDatabase;
    CartChangeListener changeListener;
    /**
     * Endpoint that submitOrder posts the order form to.
     */
    String submitUrl = "https://api.shop.example/sample/AddShoppingCart.php";
    /**
     * One dialog reused for every submit; each outcome path of the request dismisses it.
     */
    private ProgressDialog progressDialog;
    private FragmentNavigator fragmentNavigator;
    private UserPrefs sessionManager;
    AnimationPlayer animationPlayer;
    /**
     * When true the last position becomes the loading row (type 0) instead of the OK row; nothing
     * shown here sets it.
     */
    private boolean hasFooter = false;
    /**
     * Static, so it is shared by every CartAdapter; setting it on one instance replaces it for
     * all, and it must be set before any product row is tapped.
     */
    private static ItemClickListener itemClickListener;
    /**
     * Replaced on every product bind, so it holds only the adapter of the row bound most recently.
     */
    private PropertyAdapter innerAdapter;
    /**
     * This paging state, and the fields that follow up to sellerId, is held once per adapter and
     * shared by the property lists of all rows.
     */
    private int currentPage = 1;
    private LinearLayoutManager layoutManager;
    private int totalPages;
    private boolean reachedEnd = false;
    private int pageSize = 20;
    private boolean loadingMore = false;
    /**
     * Filled from entry 0 when OK is pressed and sent for the whole order.
     */
    private String sellerId;
    private String sellerName;

    public CartAdapter(Context context, List<CartItem> items, View v) {
        this.appContext = context;
        this.items = items;
        this.rootView = v;
        cartDatabase = new LocalStore(context);
        progressDialog = new ProgressDialog(context);
        sessionManager = new UserPrefs(context);
        fragmentNavigator = new FragmentNavigator(context);

        animationPlayer = new AnimationPlayer(context);
    }

    //定义viewType
    // 0: loading row, 1: product row, 2: OK button row
    @Override
    public int getItemViewType(int position) {
        // Example with four entries and no footer: positions 0 to 2 give 1 (product) and position
        // 3 gives 2 (OK row); an empty list never reaches here because getItemCount is then 0.
        if (hasFooter) {
            return position == items.size() - 1 ? 0 : 1;
        } else {
            if (items.size() > 0) {
                return position == items.size() - 1 ? 2 : 1;
            }
            return 1;
        }
    }

    //根据不同ViewType显示不同view
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for a type other than 0, 1 or 2; getItemViewType produces only those.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                viewHolder = createProductViewHolder(parent, inflater);
                break;
            case 0:
                View itemView = inflater.inflate(R.layout.item_loading, parent, false);
                viewHolder = new LoadingViewHolder(itemView);
                break;
            case 2:
                View okView = inflater.inflate(R.layout.shopping_cart_ok_btn_layout, parent, false);
                viewHolder = new OkButtonViewHolder(okView);
                break;

        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createProductViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.list_row_shopping_cart_layout, parent, false);
        viewHolder = new ProductViewHolder(v1);
        return viewHolder;
    }

    /**
     * Sends every entry but the last, the one under the OK button row. The list passed in (the
     * adapter's own list when called from the OK row) is left as it is, so a failed send can be
     * retried with the same rows.
     */
    public void submitOrder(List<CartItem> items, final String customer_id, final String seller_id, final String seller_name) {
        // The copy is taken now because getParams runs later, when Volley sends the request, and
        // the adapter's list may change before then. An empty list makes subList(0, -1) throw
        // before anything is shown.
        final List<CartItem> orderItems = new ArrayList<>(items.subList(0, items.size() - 1));
        String progressMessage = appContext.getResources().getString(R.string.progress_message_sending);
        progressDialog.setMessage(progressMessage);
        // Not cancellable, so it blocks the screen until one of the listeners dismisses it.
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest submitRequest = new StringRequest(Request.Method.POST, submitUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject myJson = new JSONObject(response);
                            // The server answers with JSON: any "success" value other than 1 shows
                            // the "error" text and leaves the cart untouched. On 1, "m_order_id"
                            // and the store id are passed on in a cart notification.
                            if (myJson.getInt("success") != 1) {
                                progressDialog.dismiss();
                                String error = myJson.getString("error");
                                Toast.makeText(appContext, error, Toast.LENGTH_SHORT).show();
                                return;
                            } else {
                                progressDialog.dismiss();
                                String m_order_id = myJson.getString("m_order_id");
                                String submitted_id = sessionManager.getStoreId();
                                String click_view_msg = appContext.getResources().getString(R.string.click_view);
                                String order_msg = seller_name + "=>" + appContext.getResources().getString(R.string.new_order);
                                NotificationSender.sendCartNotification("cart", submitted_id, m_order_id,
                                        click_view_msg, order_msg, appContext,"");
                            }
                        } catch (JSONException e) {
                            // A response that is not valid JSON, or lacks a read key, stops here
                            // as well, so the cart is cleared only after a parsed success.
                            Toast.makeText(appContext, "ex " + e, Toast.LENGTH_SHORT).show();
                            progressDialog.dismiss();
                            return;
                        }

                        // Runs only on success. Any exception is swallowed, so a failure part way
                        // leaves the later steps, such as the navigation, undone.
                        try {
                            LocalStore clearStore = new LocalStore(appContext).open();
                            clearStore.clearShoppingCart();
                            // The badge is set to "0" and hidden, matching the emptied store.
                            MenuActivity.cartBadge.setText("0");
                            MenuActivity.cartBadge.setVisibility(View.GONE);
                            clearItems();
                            notifyDataSetChanged();
                            // Marks the third bottom menu item checked to match the
                            // OrderListFragment shown next.
                            MenuActivity.navMenu.getItem(2).setChecked(true);
                            OrderListFragment fragment = new OrderListFragment();
                            fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                        } catch (Exception e) {
                        }
                    }

                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        Toast.makeText(appContext, "error " + error, Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                }
        ) {

            @Override
            protected Map<String, String> getParams() {
                // Keys are indexed per row, e.g. two rows give productIdLists[0],
                // productIdLists[1], countLists[0] and so on. priceIdLists[i] is put only for rows
                // with properties, using the price id of the first one, so its indexes can have
                // gaps.
                Map<String, String> params = new HashMap<String, String>();
                //foreach
                int i = 0;
                for (CartItem itm : orderItems) {
                    params.put("productIdLists[" + i + "]", itm.getProductId());
                    params.put("countLists[" + i + "]", itm.getCount());
                    params.put("explainLists[" + i + "]", itm.getExplain());
                    if (itm.getProperties().size() > 0) {
                        ArrayList<InvoiceProperty> itemList = itm.getProperties();
                        params.put("priceIdLists[" + i + "]", itemList.get(0).getPriceId());
                    }
                    i++;
                }
                params.put("customer_id", customer_id);
                params.put("seller_id", seller_id);
                return params;
            }
        };
        int socketTimeout = 20000;//20 seconds
        // One retry; with Volley's DefaultRetryPolicy a multiplier of 1.0 adds the current timeout
        // to itself, so the first try waits 20 s and the retry 40 s.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0f);
        submitRequest.setRetryPolicy(policy);
        SslSocketFactoryProvider sslFactoryProvider = new SslSocketFactoryProvider(appContext);
        // No URL rewriter, and HTTPS sockets come from the factory that SslSocketFactoryProvider
        // builds.
        HurlStack networkStack= new HurlStack(null, sslFactoryProvider.getSocketFactory());

        // A new request queue is built for every submit and stopped once its request finishes.
        NotificationSender.sendOnce(appContext, networkStack, submitRequest);
    }

    // append
    public void addItems(List<CartItem> items) {
        // Appends to the shared list, so the last of the new entries becomes the one under the OK
        // row.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    // clear
    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    public String getProductId(int position) {
        CartItem model = items.get(position);
        return model.getProductId();
    }

    // delete
    public void removeItem(int position) {
        // The full refresh after notifyItemRemoved rebinds every row, so the listeners that
        // captured a position in onBindViewHolder get the shifted positions.
        items.remove(position);
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }

    /**
     * Must be set before a delete is confirmed or reported by the edit dialog, since those paths
     * call it without a check.
     */
    public void setChangeListener(CartChangeListener listener) {
        this.changeListener = listener;
    }

    public void setItemClickListener(ItemClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; the count includes the entry under the OK row.
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Fetched for every row type, including the OK row, so the list must hold an entry at each
        // position.
        final CartItem item = items.get(position);
        switch (getItemViewType(position)) {
            case 1:
                final ProductViewHolder holder1 = (ProductViewHolder) holder;

                // Shows a grey gradient while loading and on error, then center crops and rounds
                // the corners by 2 px.
                Glide.with(appContext)
                        .load(item.getImage())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                        .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(2))
                        .into(holder1.productImage);

                holder1.titleText.setText(item.getTitle());
                holder1.countText.setText(item.getCount());
                // A note that is empty or the literal text "null" hides the view; clearing the
                // text as well keeps a recycled row from showing an earlier note.
                if (!item.getExplain().equals("") && !item.getExplain().equals("null")) {
                    holder1.explainText.setText(item.getExplain());
                    holder1.explainText.setVisibility(View.VISIBLE);
                } else {
                    holder1.explainText.setText("");
                    holder1.explainText.setVisibility(View.GONE);
                }
                // Opens the product detail with the product id under "view_product_copy_id"; the
                // bookmark listener given to it ignores its calls.
                holder1.productImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Bundle bundle = new Bundle();
                        String productId = getProductId(position);
                        bundle.putString("view_product_copy_id", productId);
                        ProductDetailFragment productDetailFragment = new ProductDetailFragment();
                        productDetailFragment.setArguments(bundle);
                        fragmentNavigator.replaceWithAnimation(productDetailFragment, R.id.nav_frame);
                        productDetailFragment.setBookmarkListener(new ProductDetailFragment.BookmarkListener() {
                            @Override
                            public void onBookmarkChanged(Boolean isFav, Boolean isCart, Object extra) {

                            }
                        });
                    }
                });

                //click remove
                holder1.removeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // animationPlayer is one shared instance, so each tap replaces its
                        // callback with this button's; the dialog opens only when the callback
                        // reports clickable.
                        animationPlayer.startAnimation(view, "click");
                        animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                            @Override
                            public void onFinished(boolean clickable) {
                                if (clickable) {

                                    androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(appContext);
                                    builder.setTitle(appContext.getResources().getString(R.string.confirm_delete));
                                    builder.setMessage(appContext.getResources().getString(R.string.delete_sure));
                                    builder.setPositiveButton(appContext.getResources().getString(R.string.yes),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int which) {
                                                    //clear db
                                                    cartDatabase = cartDatabase.open();
                                                    try {
                                                        // Errors from the delete are swallowed, so the row
                                                        // is still removed from the view and the badge still
                                                        // decremented.
                                                        cartDatabase.deleteCartItem(item.getCartItemId());
                                                    } catch (Exception e) {
                                                    }
                                                    cartDatabase.close();
                                                    //clear view
                                                    removeItem(position);
                                                    //set cart notification
                                                    int cartCount = Integer.parseInt(MenuActivity.cartBadge.getText().toString().trim());
                                                    cartCount = cartCount - 1;
                                                    MenuActivity.cartBadge.setText(String.valueOf(cartCount));
                                                    if (cartCount <= 0) {
                                                        MenuActivity.cartBadge.setText("0");
                                                        MenuActivity.cartBadge.setVisibility(View.GONE);
                                                    } else MenuActivity.cartBadge.setVisibility(View.VISIBLE);
                                                    changeListener.onCartChanged(true, cartCount);
                                                }
                                            });
                                    builder.create();
                                    builder.setNegativeButton(appContext.getResources().getString(R.string.cancel),
                                            new DialogInterface.OnClickListener() {
                                                @Override
                                                public void onClick(DialogInterface dialog, int id) {
                                                    dialog.cancel();
                                                }
                                            });
                                    builder.show();
                                }
                            }
                        });
                    }
                });

                //click edit
                holder1.editButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animationPlayer.startAnimation(view, "click");
                        animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                            @Override
                            public void onFinished(boolean clickable) {
                                if (clickable) {
                                    CartDialog cartDialog = new CartDialog(appContext);
                                    // The dialog gets the entry's id, count, note, title and
                                    // properties so it can show and save them itself.
                                    cartDialog.showEditDialog(
                                            item.getCartItemId(),
                                            item.getCount(),
                                            item.getExplain(),
                                            item.getTitle(),
                                            item.getProperties(),
                                            rootView);
                                    //listen
                                    cartDialog.setEditListener(new CartDialog.EditListener() {
                                        @Override
                                        public void onCartEdited(boolean edited, String count, String explain) {
                                            // Both the model and the views are updated, and
                                            // notifyItemChanged rebinds the row from the model.
                                            if (edited) {
                                                holder1.countText.setText(count);
                                                holder1.explainText.setText(explain);
                                                item.setCount(count);
                                                item.setExplain(explain);
                                                notifyItemChanged(position);
                                            }
                                        }
                                    });
                                    cartDialog.setRefreshListener(new CartDialog.RefreshListener() {
                                        @Override
                                        public void onCartChanged(boolean delete, boolean isOrder) {
                                            // Repeats the remove button's view and badge steps
                                            // without touching cartDatabase here.
                                            if (delete) {
                                                removeItem(position);
                                                //set cart notification
                                                int cartCount = Integer.parseInt(MenuActivity.cartBadge.getText().toString().trim());
                                                cartCount = cartCount - 1;
                                                MenuActivity.cartBadge.setText(String.valueOf(cartCount));
                                                if (cartCount <= 0) {
                                                    MenuActivity.cartBadge.setText("0");
                                                    MenuActivity.cartBadge.setVisibility(View.GONE);
                                                } else MenuActivity.cartBadge.setVisibility(View.VISIBLE);
                                                changeListener.onCartChanged(true, cartCount);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    }
                });

                holder1.addCountImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The count is kept as a string, so it is parsed, incremented, written
                        // back to the model, the view and the store; a non-numeric count throws.
                        int intCount = Integer.parseInt(item.getCount());
                        intCount++;
                        item.setCount(String.valueOf(intCount));
                        notifyItemChanged(position);
                        holder1.countText.setText(String.valueOf(intCount));
                        //update db
                        cartDatabase = cartDatabase.open();
                        try {
                            cartDatabase.updateCartItem(item.getCartItemId(),
                                    String.valueOf(intCount),
                                    item.getExplain());
                        } catch (Exception e) {

                        }

                        cartDatabase.close();
                    }
                });

                holder1.reduceCountImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int intCount = Integer.parseInt(item.getCount());
                        intCount--;
                        // The count never drops below 1: e.g. 1 becomes 0 and is reset to 1, which
                        // is still written to the store.
                        if (intCount == 0) intCount = 1;
                        item.setCount(String.valueOf(intCount));
                        notifyItemChanged(position);
                        holder1.countText.setText(String.valueOf(intCount));
                        //update db
                        cartDatabase = cartDatabase.open();
                        try {
                            cartDatabase.updateCartItem(item.getCartItemId(),
                                    String.valueOf(intCount),
                                    item.getExplain());
                        } catch (Exception e) {

                        }

                        cartDatabase.close();
                    }
                });
                //property
                ArrayList<InvoiceProperty> list = new ArrayList<>();
                list = item.getProperties();

                // A fresh PropertyAdapter for each bind; its click listener ignores both kinds of
                // click.
                innerAdapter = new PropertyAdapter(appContext, new ArrayList<InvoiceProperty>());
                innerAdapter.setItemListener(new PropertyAdapter.PropertyItemClickListener() {
                    @Override
                    public void onItemClick(int position, View v) {

                    }

                    @Override
                    public void onItemLongClick(int position, View v) {

                    }
                });
                // Stored in the shared field too, so the field always refers to the row bound
                // last.
                layoutManager = new LinearLayoutManager(appContext.getApplicationContext(), RecyclerView.HORIZONTAL, false);
                holder1.propertyList.setLayoutManager(layoutManager);
                holder1.propertyList.setItemAnimator(new DefaultItemAnimator());
                holder1.propertyList.setAdapter(innerAdapter);
                // Removing old listeners first keeps a recycled holder from collecting one more
                // scroll listener with every bind.
                holder1.propertyList.clearOnScrollListeners();
                holder1.propertyList.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
                    @Override
                    public boolean isLoading() {
                        return loadingMore;
                    }

                    @Override
                    public boolean isLastPage() {
                        return reachedEnd;
                    }

                    @Override
                    protected void loadMore() {
                        loadingMore = true;
                        // Only advances the page and marks loading; the next bind reads these
                        // fields.
                        currentPage += 1;
                    }
                });

                // With the page past 1, the loading marker is removed before the properties are
                // appended.
                if (currentPage != 1) innerAdapter.hideLoading();
                innerAdapter.appendProperties(list);
                if (currentPage < totalPages) {
                    innerAdapter.showLoading();
                } else {
                    // reachedEnd is shared by all rows and never reset here, so once set it holds
                    // for every later bind.
                    reachedEnd = true;
                }
                loadingMore = false;

                // A row whose entry has no properties hides the list entirely.
                int propertyCount = innerAdapter.getItemCount();
                //if no item added,line is hidden!

                if (propertyCount < 1) {
                    holder1.propertyList.setVisibility(View.GONE);
                } else {
                    holder1.propertyList.setVisibility(View.VISIBLE);
                }

                break;

            case 2:
                final OkButtonViewHolder errorHolder1 = (OkButtonViewHolder) holder;

                //click OK button
                errorHolder1.okButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        animationPlayer.startAnimation(view, "click");
                        animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                            @Override
                            public void onFinished(boolean clickable) {
                                if (clickable) {
                                    // The seller of entry 0 and the store id from UserPrefs as
                                    // customer id are sent with the whole list.
                                    sellerId = items.get(0).getSellerId();
                                    sellerName = items.get(0).getSellerName();
                                    submitOrder(items, sessionManager.getStoreId(), sellerId, sellerName);
                                }
                            }
                        });
                    }
                });
                break;

            default:
                break;
        }

    }

    public interface ItemClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    /**
     * Receives whether an entry was deleted and the badge count after the change.
     */
    public interface CartChangeListener {
        void onCartChanged(boolean deleted, int count);
    }

    /**
     * Holds no views; it only shows the loading layout.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class OkButtonViewHolder extends RecyclerView.ViewHolder {
        private Button okButton;

        public OkButtonViewHolder(View itemView) {
            super(itemView);
            okButton = (Button) itemView.findViewById(R.id.ok_cart_btn);

        }
    }

    /**
     * Taps and long taps on the whole row go to the static itemClickListener with the holder's
     * current adapter position.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleText;
        TextView countText;
        ExpandableTextView explainText;
        private Button removeButton;
        private Button editButton;
        private ImageView productImage;
        private ImageView addCountImage;
        private ImageView reduceCountImage;
        private RecyclerView propertyList;

        ProductViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            removeButton = (Button) itemView.findViewById(R.id.cart_product_remove_btn);
            productImage = (ImageView) itemView.findViewById(R.id.cart_product_img);
            addCountImage = (ImageView) itemView.findViewById(R.id.add_count_img);
            reduceCountImage = (ImageView) itemView.findViewById(R.id.reduce_count_img);
            titleText = (TextView) itemView.findViewById(R.id.cart_product_title_tv);
            countText = (TextView) itemView.findViewById(R.id.cart_product_count_tv);
            explainText = (ExpandableTextView) itemView.findViewById(R.id.cart_product_explain_tv);
            editButton = (Button) itemView.findViewById(R.id.edit_cart_btn);
            propertyList = (RecyclerView) itemView.findViewById(R.id.property_list_rv_row);

        }

        @Override
        public void onClick(View view) {
            itemClickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            itemClickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press, so no plain click follows it.
            return true;
        }

    }
}
