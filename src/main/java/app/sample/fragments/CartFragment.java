/*
 * Shows the shopping cart for the store id held in UserPrefs, reading rows from LocalStore into
 * CartItem objects for a CartAdapter list. onCreateView binds the views, builds the adapter in
 * setupCartList and only then calls loadCartOrders, because loading writes straight into that
 * adapter. loadCartOrders opens the store, reads each cart row and that row's property rows,
 * closes both, then updates the count badge, the list and the empty view. Pull-to-refresh clears
 * the adapter and runs the same load again. The adapter's change callback keeps the badge in step
 * with later edits, and two header buttons play a click animation before replacing nav_frame with
 * the order or invoice list.
 */
package app.sample.fragments;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.CartAdapter;
import app.cart.LocalStore;
import models.CartItem;
import models.InvoiceProperty;
import app.notify.AnimationPlayer;
import app.notify.FragmentNavigator;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;

import java.util.ArrayList;

public class CartFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {
    private FragmentNavigator navigator;

    private TextView cartCountView;
    private RecyclerView cartList;
    private ArrayList<CartItem> cartOrders;

    private CartAdapter adapter;
    private LocalStore localDatabase;
    private UserPrefs sessionStore;

    private View rootView;
    private TextView emptyTextView;
    private LinearLayout myOrdersLayout;
    private LinearLayout myInvoicesLayout;

    private SwipeRefreshLayout swipeRefresh;
    private View emptyLayout;


    /**
     * Cart columns are read by position, 0 to 7, in the order the CartItem constructor takes them.
     * Each cart row runs a second query for its properties, so three cart rows mean four cursors
     * in all. Any exception inside the try is caught with no action, and the steps after the throw
     * are not reached for that call.
     */
    private void loadCartOrders() {
        // open() returns the store used for the queries, and the field is replaced with it;
        // close() below pairs with this call on every load.
        localDatabase = localDatabase.open();
        cartOrders = new ArrayList<>();
        try {
            String shopId = sessionStore.getStoreId();
            Cursor cartData = localDatabase.getCartItemsByBuyer(shopId);
            // The badge shows the number of cart rows: three rows give "3" and make it visible,
            // while zero rows give "0" and hide it.
            if (cartData.getCount() > 0) {
                cartCountView.setText(String.valueOf(cartData.getCount()));
                cartCountView.setVisibility(View.VISIBLE);
                int count = 0;
                cartData.moveToFirst();
                while (!cartData.isAfterLast()) {
                    String cartId = cartData.getString(0);
                    String cartPioductName = cartData.getString(1);
                    String cartProductPrice = cartData.getString(2);
                    String cartProductImage = cartData.getString(3);
                    String cartQuantity = cartData.getString(4);
                    String cartColor = cartData.getString(5);
                    String cartSize = cartData.getString(6);
                    String cartShopName = cartData.getString(7);

                    ArrayList<InvoiceProperty> propertyList = new ArrayList<InvoiceProperty>();
                    Cursor propertyData = localDatabase.getCartProperties(cartId);
                    // Property columns 0, 2, 3, 4 and 5 feed InvoiceProperty; column 1 is not
                    // read.
                    if (propertyData.getCount() > 0) {
                        propertyData.moveToFirst();
                        while (!propertyData.isAfterLast()) {
                            String invoiceId = propertyData.getString(0);
                            String title = propertyData.getString(2);
                            String value = propertyData.getString(3);
                            String valueType = propertyData.getString(4);
                            String sort = propertyData.getString(5);
                            InvoiceProperty invoiceModel = new InvoiceProperty(invoiceId, title, value, valueType, sort);

                            propertyList.add(invoiceModel);
                            propertyData.moveToNext();
                        }
                    }

                    // Each property cursor is closed inside the row loop, including when it
                    // returned no rows.
                    propertyData.close();

                    CartItem cartItem = new CartItem(cartId, cartPioductName, cartProductPrice, cartProductImage, cartQuantity, cartColor, cartSize,
                            cartShopName, propertyList);
                    // count always equals the list size here, so insertion at count appends and
                    // rows keep cursor order.
                    cartOrders.add(count, cartItem);

                    count++;
                    cartData.moveToNext();
                }

                // After the rows, one CartItem from the no-arg constructor is appended, so three
                // cart rows hand four items to the adapter. It is added only when at least one row
                // exists.
                cartOrders.add(new CartItem());
            } else {
                cartCountView.setText("0");
                cartCountView.setVisibility(View.GONE);
            }
            // The cursor and the store are closed before the adapter is touched, so the view
            // update holds no database handles.
            cartData.close();
            localDatabase.close();

            adapter.addItems(cartOrders);

            swipeRefresh.setRefreshing(false);
            // The empty layout is shown only when the adapter ends with no items; with any cart
            // row the appended extra item keeps the count at two or more.
            if (adapter.getItemCount() < 1) {
                emptyLayout.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {

        }
    }

    /**
     * Must run before loadCartOrders, which calls adapter.addItems and would fail on a null
     * adapter.
     */
    private void setupCartList() {
        adapter = new CartAdapter(getContext(), new ArrayList<CartItem>(), rootView);
        adapter.setItemClickListener(new CartAdapter.ItemClickListener() {
            public void onItemClick(final int position, View v) {
            }

            public void onItemLongClick(int position, View v) {
            }
        });

        adapter.setChangeListener(new CartAdapter.CartChangeListener() {
            @Override
            public void onCartChanged(boolean success, int cartCount) {
                // A reported failure changes nothing. On success the badge takes the new count,
                // and a count of zero or less also clears the list and shows the empty layout.
                if (success) {
                    cartCountView.setText(String.valueOf(cartCount));
                    if (cartCount <= 0) {
                        adapter.clearItems();
                        emptyLayout.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext().getApplicationContext(), RecyclerView.VERTICAL, false);
        cartList.setLayoutManager(mLayoutManager);
        cartList.setItemAnimator(new DefaultItemAnimator());
        cartList.setAdapter(adapter);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_shopping_cart, container, false);

        cartCountView = rootView.findViewById(R.id.cart_count_tv);

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        cartList = (RecyclerView) rootView.findViewById(R.id.cart_list_rv);
        emptyLayout = rootView.findViewById(R.id.nothing_layout);
        myOrdersLayout = (LinearLayout) rootView.findViewById(R.id.my_orders_ll);
        myInvoicesLayout = (LinearLayout) rootView.findViewById(R.id.my_invoices_ll);
        emptyTextView = (TextView) rootView.findViewById(R.id.nothing_tv);

        cartOrders = new ArrayList<>();
        navigator = new FragmentNavigator(getContext());

        // Only constructed here; each loadCartOrders call opens and closes it again.
        localDatabase = new LocalStore(getContext());
        sessionStore = new UserPrefs(getContext());

        swipeRefresh.setOnRefreshListener(this);
        cartList.setHasFixedSize(true);


        emptyTextView.setText((getContext()).getResources().getString(R.string.cart_is_empty));

        // Navigation waits for the click animation's callback and happens only when it reports
        // finished.
        myOrdersLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final AnimationPlayer animationPlayer = new AnimationPlayer(getContext());
                animationPlayer.startAnimation(view, "click");
                animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean isFinished) {
                        if (isFinished) {
                            OrderListFragment userOrdersFragment = new OrderListFragment();
                            navigator.replaceWithAnimation(userOrdersFragment, R.id.nav_frame);
                        }
                    }
                });
            }
        });

        myInvoicesLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                final AnimationPlayer animationPlayer = new AnimationPlayer(getContext());
                animationPlayer.startAnimation(view, "click");
                animationPlayer.setCallback(new AnimationPlayer.AnimationCallback() {
                    @Override
                    public void onFinished(boolean isFinished) {
                        if (isFinished) {
                            InvoiceListFragment fragment = new InvoiceListFragment();
                            navigator.replaceWithAnimation(fragment, R.id.nav_frame);

                        }
                    }
                });
            }
        });

        setupCartList();

        loadCartOrders();

        // The host activity is cast to MenuActivity, so this fragment assumes that host; passing
        // null clears any back handler another screen left registered.
        MenuActivity menuActivity = (MenuActivity) getActivity();
        menuActivity.setBackPressHandler(null);

        return rootView;
    }

    /**
     * Registers with MenuActivity as onCreateView does (no back handler of its own); a screen
     * that closes over the cart calls it.
     */
    public void refreshMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
    }

    @Override
    public void onRefresh() {
        // The adapter is emptied first so the reload rebuilds the list from an empty state.
        adapter.clearItems();
        loadCartOrders();
    }
}
