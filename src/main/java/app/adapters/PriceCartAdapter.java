/*
 * Lists an item's invoice properties as title and value cells, with an optional trailing loading
 * row; PriceSectionAdapter builds one of these for each row it binds. The adapter keeps the item's
 * id, name, code and group so that a cart row type can query the local cart store (LocalStore)
 * using the session's store id. Depending on whether a cart entry exists, the cart row shows
 * either an add button or an edit area. Each of these opens a CartDialog whose callbacks switch
 * the two views and adjust the MenuActivity cart badge. Row taps go to a per-instance
 * ItemListener.
 */
package app.adapters;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import app.cart.LocalStore;
import app.dialogs.CartDialog;
import models.InvoiceProperty;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;

import java.util.ArrayList;
import java.util.List;

public class PriceCartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Type codes: getItemViewType returns TYPE_LOADING only for the last position while
     * showLoading is set, and TYPE_ITEM for every other position.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_ITEM_CART = 2;
    private static final int TYPE_LOADING = 0;

    /**
     * Each instance keeps its own listener. Calling setListener replaces it only for this
     * adapter, and PriceSectionAdapter installs a new one on every row bind.
     */
    private ItemListener listener;
    private boolean showLoading = false;
    /**
     * Identify the item this adapter belongs to: itemId keys the cart lookups, and itemGroup is
     * compared with the group already in the cart before an add.
     */
    String itemId,itemName,itemCode,itemGroup;
    /**
     * The caller's list, held by reference. The cart logic treats index 0 specially (it is dropped
     * before dialogs) and reads its key from index 1, so it needs at least two entries.
     */
    private ArrayList<InvoiceProperty> items;
    public Context context;
    /**
     * Opened and closed around each lookup; open() returns the handle, and the code stores it back
     * into this field.
     */
    LocalStore cartDb;
    private View anchorView; // anchor for dialog
    private UserPrefs session;

    public PriceCartAdapter(Context con, ArrayList<InvoiceProperty> l, String itemId, String itemName, String itemCode, String itemGroup, View anchorView) {
        this.context = con;
        this.items = l;
        this.itemId = itemId;
        this.itemName = itemName;
        this.itemCode = itemCode;
        this.itemGroup = itemGroup;
        this.anchorView = anchorView;
        session = new UserPrefs(con);
        cartDb = new LocalStore(con);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        switch (viewType) {
            case TYPE_LOADING:
                View v2 = inflater.inflate(R.layout.item_loading, parent, false);
                viewHolder = new LoadingViewHolder(v2);
                break;
            case TYPE_ITEM:
                viewHolder = createPropertyHolder(parent, inflater);
                break;
            case TYPE_ITEM_CART:
                View v = inflater.inflate(R.layout.list_row_cart_layout, parent, false);
                viewHolder = new CartViewHolder(v);
                break;
        }
        return viewHolder;
    }

    // Create Item ViewHolder.
    private RecyclerView.ViewHolder createPropertyHolder(ViewGroup parent,
                                                   LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.list_row_price_property_item_layout, parent, false);
        return new PropertyViewHolder(v);
    }


    /**
     * Call removeLoadingRow before appending a new page, otherwise showLoading marks the new last
     * entry as loading and the old placeholder is bound as a property row.
     */
    public void addItems(List<InvoiceProperty> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * With 4 entries the placeholder becomes index 4, the only position reported as TYPE_LOADING.
     */
    public void addLoadingRow() {
        showLoading = true;
        items.add(new InvoiceProperty());
        notifyItemInserted(items.size() - 1);
    }

    InvoiceProperty getItem(int position) {
        return items.get(position);
    }

    /**
     * Removes the last entry whatever it holds; on an empty list position is -1 and getItem
     * throws.
     */
    public void removeLoadingRow() {
        showLoading = false;
        int position = items.size() - 1;

        if (getItem(position) != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setListener(ItemListener l) {
        listener = l;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        return showLoading && position == items.size() - 1 ? TYPE_LOADING : TYPE_ITEM;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        InvoiceProperty object = items.get(position);
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                PropertyViewHolder propertyViewHolder = (PropertyViewHolder) holder;
                propertyViewHolder.titleView.setText(object.getTitle());
                propertyViewHolder.valueView.setText(object.getValue());
                break;
            case TYPE_ITEM_CART:
                CartViewHolder cartViewHolder = (CartViewHolder) holder;
                // The edit area shows if the store already has a row for this item, store id and
                // property key; otherwise the add button shows. Any exception skips the switch and
                // leaves both views as they were.
                try {
                    cartDb = cartDb.open();
                    String sellerId = session.getStoreId();
                    if(cartDb.getCartItemByPrice(itemId,sellerId,readPropertyKey()).getCount()>0){
                        cartViewHolder.editCartLayout.setVisibility(View.VISIBLE);
                        cartViewHolder.addToCartView.setVisibility(View.GONE);
                    }else {
                        cartViewHolder.editCartLayout.setVisibility(View.GONE);
                        cartViewHolder.addToCartView.setVisibility(View.VISIBLE);
                    }
                    cartDb.close();
                }catch (Exception e){}

                // Before the add dialog opens, the first cart row's group (column 6) and seller
                // (column 7) are read. With an empty cart, both default to this item's own values,
                // so the check passes.
                cartViewHolder.addToCartView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            cartDb = cartDb.open();
                            String sellerId1 = session.getStoreId();
                            Cursor cursor = cartDb.getCartItemsByBuyer(sellerId1);
                            String itemGroupId = itemGroup;
                            String sellerId = session.getStoreId();
                            if (cursor.getCount() > 0) {
                                cursor.moveToFirst();
                                itemGroupId = cursor.getString(6);
                                sellerId = cursor.getString(7);
                            }
                            // The add is refused only when both the group and the seller differ;
                            // the same group with another seller still goes ahead.
                            if (!itemGroupId.equals(itemGroup) && !sellerId.equals(session.getStoreId())) {
                                Toast.makeText(context, context.getResources().getString(R.string.forbiden_add_cart), Toast.LENGTH_SHORT).show();
                            } else {
                                // The dialog gets a copy of the properties without index 0, so
                                // items itself is unchanged.
                                ArrayList<InvoiceProperty> newList = new ArrayList<InvoiceProperty>(items);
                                newList.remove(0);
                                CartDialog dialog = new CartDialog(context);
                                dialog.showAddDialog(itemId, itemName, itemCode, itemGroup, "", newList, anchorView);

                                // RefreshListener reports (removed, added) and only added is
                                // handled here. The row switches to edit mode and the menu badge
                                // goes up by one, which needs the badge text to parse as an
                                // integer or parseInt throws.
                                dialog.setRefreshListener(new CartDialog.RefreshListener() {
                                    @Override
                                    public void onCartChanged(boolean removed, boolean added) {
                                        if (added) {
                                            cartViewHolder.editCartLayout.setVisibility(View.VISIBLE);
                                            cartViewHolder.addToCartView.setVisibility(View.GONE);
                                            int Badge = Integer.parseInt(MenuActivity.cartBadge.getText().toString().trim());
                                            Badge = Badge + 1;
                                            MenuActivity.cartBadge.setText(String.valueOf(Badge));
                                            MenuActivity.cartBadge.setVisibility(View.VISIBLE);

                                        }
                                    }
                                });
                            }
                            cartDb.close();
                        }catch (Exception e){}

                    }
                });


                // The edit dialog opens only when exactly one cart row matches the item, store id
                // and property key. Its columns 0, 4 and 5 give the row id, selected option and
                // note; with zero or several matches nothing happens.
                cartViewHolder.editCartLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            cartDb = cartDb.open();
                            String sellerId1 = session.getStoreId();
                            Cursor cursor = cartDb.getCartItemByPrice(itemId, sellerId1, readPropertyKey());
                            cursor.moveToFirst();
                            if (cursor.getCount() == 1) {
                                int rowId = cursor.getInt(0);
                                String selectedOption = cursor.getString(4);
                                String cartNote = cursor.getString(5);
                                ArrayList<InvoiceProperty> newList2 = new ArrayList<InvoiceProperty>(items);
                                newList2.remove(0);
                                CartDialog dialog = new CartDialog(context);
                                dialog.showEditDialog(String.valueOf(rowId), selectedOption, cartNote, itemName, newList2, anchorView);

                                dialog.setRefreshListener(new CartDialog.RefreshListener() {
                                    @Override
                                    public void onCartChanged(boolean removed, boolean added) {
                                        // On removal the row goes back to the add button and the
                                        // badge drops by one. A result of 0 or below is shown as 0
                                        // and the badge is hidden, e.g. 1 becomes 0 and
                                        // disappears.
                                        if (removed) {
                                            cartViewHolder.editCartLayout.setVisibility(View.GONE);
                                            cartViewHolder.addToCartView.setVisibility(View.VISIBLE);
                                            int badge = Integer.parseInt(MenuActivity.cartBadge.getText().toString().trim());
                                            badge = badge - 1;
                                            MenuActivity.cartBadge.setText(String.valueOf(badge));

                                            if (badge <= 0) {
                                                MenuActivity.cartBadge.setText("0");
                                                MenuActivity.cartBadge.setVisibility(View.GONE);
                                            } else {
                                                MenuActivity.cartBadge.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }
                                });

                                dialog.setEditListener(new CartDialog.EditListener() {
                                    @Override
                                    public void onCartEdited(boolean edited, String optionLabel, String note) {

                                    }
                                });

                            }
                        }catch (Exception e){
                            // In this handler a failure shows a toast with the exception text,
                            // whereas the other cart paths here drop exceptions silently.
                            Toast.makeText(context, "e = "+e, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                break;
        }
    }

    /**
     * The cart key for this item is the id of the entry at index 1; a list with fewer than two
     * entries throws IndexOutOfBoundsException.
     */
    private String readPropertyKey(){
        String key = items.get(1).getId();
        items.get(1).getValue();
        return key;
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds the add-to-cart image and the edit area; the cart branch makes exactly one of them
     * visible.
     */
    public class CartViewHolder extends RecyclerView.ViewHolder{

        private ImageView addToCartView;
        private RelativeLayout editCartLayout;
        CartViewHolder(View itemView) {
            super(itemView);
            addToCartView = (ImageView) itemView.findViewById(R.id.add_to_cart_img_row);
            editCartLayout = (RelativeLayout) itemView.findViewById(R.id.edit_cart_rl_row);
        }
    }

    /**
     * The whole row is clickable and forwards to this adapter's listener. setListener must have been
     * called before the first tap, otherwise listener is null and the click throws.
     */
    public class PropertyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleView, valueView;

        PropertyViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            titleView = (TextView) v.findViewById(R.id.property_title_tv_row);
            valueView = (TextView) v.findViewById(R.id.property_value_tv_row);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }
    }

    /**
     * Receives the row's adapter position, which may be -1 (NO_POSITION), and the tapped view.
     */
    public interface ItemListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }
}
