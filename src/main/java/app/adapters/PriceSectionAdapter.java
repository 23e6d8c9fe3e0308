/*
 * Lists the price options of one item, each a Note whose first property is the price. The
 * remaining properties fill a horizontal nested list driven by a new PriceCartAdapter. Binding a
 * row also asks the local cart store whether an entry exists for this item, the session's store id
 * and the price's property id, and shows an add button or an edit area to match. Add and edit open
 * a CartDialog, whose callbacks update the row, the MenuActivity cart badge and the owner's
 * CartStateListener. Paging fields are shared by all rows.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.LocalStore;
import app.dialogs.CartDialog;
import models.InvoiceProperty;
import models.Note;
import app.notify.CarouselLoadMoreListener;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;

import java.util.ArrayList;
import java.util.List;

public class PriceSectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{

    /**
     * Type codes: getItemViewType returns TYPE_LOADING only for the last position while
     * showLoading is set, and TYPE_ITEM for every other position.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADING = 0;
    /**
     * Static, so every PriceSectionAdapter shares it: setListener on one instance changes row taps
     * for all of them, and a tap throws if none was set.
     */
    private static ItemListener listener;
    /**
     * While true, the last entry of items is the placeholder Note added by addLoadingRow.
     */
    private boolean showLoading = false;
    List<Note> items;
    /**
     * Per instance, so each adapter keeps the context it was built with.
     */
    public Context context;
    /**
     * Paging state for the nested lists. These fields belong to the adapter, not to a row, so
     * every row's scroll listener reads and advances the same page, reachedEnd and loadingMore.
     */
    private int page = 1;
    private int pageCount;
    private boolean reachedEnd = false;
    private int pageSize = 20;
    /**
     * propertyId keys every cart lookup and is passed to CartDialog and to each nested adapter as
     * the item id; itemGroup is compared with the group already in the cart before an add.
     */
    String propertyId,itemName,itemCode,itemGroup;
    LocalStore cartDb;
    UserPrefs session;
    /**
     * Receives (true, false) when a price of this item is found in or added to the cart, and
     * (false, true) when the item's last cart row goes away.
     */
    public CartStateListener cartCallback;
    private View anchorView; // anchor for dialog

    public PriceSectionAdapter(Context con, List<Note> l,
                               String propertyId, String itemName, String itemCode, String itemGroup, View anchorView) {
        context = con;
        this.items = l;
        this.propertyId = propertyId;
        this.itemName = itemName;
        this.itemCode = itemCode;
        this.itemGroup = itemGroup;
        cartDb = new LocalStore(con);
        session = new UserPrefs(con);
        this.anchorView = anchorView;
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
                viewHolder = createPriceHolder(parent, inflater);
                break;
        }
        return viewHolder;
    }

    // Create Item ViewHolder.
    private RecyclerView.ViewHolder createPriceHolder(ViewGroup parent,
                                                LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.list_row_price_property_layout, parent, false);
        return new PriceViewHolder(v);
    }


    /**
     * Call removeLoadingRow before appending a new page, otherwise showLoading marks the new last
     * note as loading and the old placeholder is bound as a price row.
     */
    public void addItems(List<Note> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * With 5 notes the placeholder Note becomes index 5, the only position reported as
     * TYPE_LOADING.
     */
    public void addLoadingRow() {
        showLoading = true;
        items.add(new Note());
        notifyItemInserted(items.size() - 1);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    Note getItem(int position) {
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

    /**
     * Set this before rows bind. The in-cart path calls it inside a try, so a null here throws
     * there and skips the button switch for that row.
     */
    public void setCartCallback(CartStateListener cartCallback){
        this.cartCallback = cartCallback;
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

    /**
     * Reassigned on every bind, so they always hold the instances made for the most recently bound
     * row, not one per row.
     */
    private LinearLayoutManager layoutManager;
    private PriceCartAdapter cartAdapter;
    private boolean loadingMore = false;
    @SuppressLint({"RecyclerView", "CheckResult"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Note note = items.get(position);
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                PriceViewHolder priceViewHolder = (PriceViewHolder) holder;
                // Striping: odd positions are white and even ones grey_200, so position 0 is grey
                // and 1 is white. It is set on every bind because holders are recycled.
                if (position % 2 != 0) {
                    priceViewHolder.parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                } else {
                    priceViewHolder.parentLayout.setBackgroundColor(ContextCompat.getColor(context, R.color.grey_200));
                }

                priceViewHolder.explainView.setText(note.getExplain());
                // getExplain must not return null, because equals is called on it; an empty string
                // hides the text view so it takes no space.
                if(note.getExplain().equals("")){
                    priceViewHolder.explainView.setVisibility(View.GONE);
                }else {
                    priceViewHolder.explainView.setVisibility(View.VISIBLE);
                }

                // Copied so that removing the price does not change the note's own property list.
                ArrayList<InvoiceProperty> newList = new ArrayList<InvoiceProperty>(note.getProperties());
                // Index 0 is the price, shown in this row's own title and value cells, so the
                // nested list gets only the rest. A Note with no properties throws here.
                newList.remove(0);
                // A new nested adapter is built on each bind, starting from an empty list and
                // given this adapter's item fields and anchor view.
                cartAdapter = new PriceCartAdapter(context, new ArrayList<>(), propertyId, itemName, itemCode, itemGroup, anchorView);
                // Nested row taps do nothing, but a listener is set because PriceCartAdapter rows
                // call it on every tap.
                cartAdapter.setListener(new PriceCartAdapter.ItemListener() {
                    @Override
                    public void onItemClick(int position, View v) {
                    }

                    @Override
                    public void onItemLongClick(int position, View v) {

                    }
                });

                // Horizontal, so the extra properties scroll sideways inside the price row.
                layoutManager = new LinearLayoutManager(context.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

                priceViewHolder.propertyList.setLayoutManager(layoutManager);
                priceViewHolder.propertyList.setItemAnimator(new DefaultItemAnimator());
                priceViewHolder.propertyList.setAdapter(cartAdapter);
                // Clearing first keeps a recycled holder from piling up one scroll listener per
                // bind.
                priceViewHolder.propertyList.clearOnScrollListeners();
                // CarouselLoadMoreListener asks isLastPage and isLoading. loadMore only sets
                // loadingMore and advances the shared page; it starts no fetch itself.
                priceViewHolder.propertyList.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
                        @Override
                        public boolean isLastPage() {
                            return reachedEnd;
                        }

                        @Override
                        public boolean isLoading() {
                            return loadingMore;
                        }

                        @Override
                        protected void loadMore() {
                            loadingMore = true;
                            page = page+1;
                        }
                });

                if(page!=1){
                    cartAdapter.removeLoadingRow();
                }
                cartAdapter.addItems(newList);

                // A trailing loading cell is added while page is below pageCount; otherwise
                // reachedEnd is set, and the scroll listener then reports the last page.
                if (page < pageCount) {
                    cartAdapter.addLoadingRow();
                } else {
                    reachedEnd = true;
                }
                loadingMore = false;

                // The count is 0 when the price was the note's only property and no loading cell
                // was added, e.g. a Note with one property; the list is then hidden.
                if (cartAdapter.getItemCount() < 1) {
                    priceViewHolder.propertyList.setVisibility(View.GONE);
                } else {
                    priceViewHolder.propertyList.setVisibility(View.VISIBLE);
                }

                // The lookup key is (propertyId, store id, price property id). A match reports the
                // item as added to cartCallback and shows the edit area; otherwise the add button
                // shows. An exception leaves both views as they were.
                try {
                    cartDb = cartDb.open();
                    String sellerId = session.getStoreId();
                    Cursor priceCursor = cartDb.getCartItemByPrice(propertyId,sellerId,note.getProperties().get(0).getId());
                    boolean inCart = priceCursor.getCount()>0;
                    priceCursor.close();
                    if(inCart){
                        cartCallback.onCartChanged(true, false);
                        priceViewHolder.editCartLayout.setVisibility(View.VISIBLE);
                        priceViewHolder.addToCartView.setVisibility(View.GONE);
                    }else {
                        priceViewHolder.editCartLayout.setVisibility(View.GONE);
                        priceViewHolder.addToCartView.setVisibility(View.VISIBLE);
                    }
                    cartDb.close();
                }catch (Exception e){}

                // The first property is shown as the price cell: the price label on a green_300
                // background, with the property's value beside it.
                priceViewHolder.titleView.setBackgroundColor(ContextCompat.getColor(context, R.color.green_300));
                priceViewHolder.titleView.setText(context.getResources().getString(R.string.price));
                priceViewHolder.valueView.setText(note.getProperties().get(0).getValue());

                // The add is blocked only when the first cart row's group (column 6) and seller
                // (column 7) both differ from this item's. With an empty cart, both default to
                // this item's own values and the add goes ahead.
                priceViewHolder.addToCartView.setOnClickListener(new View.OnClickListener() {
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
                            cursor.close();
                            if (!itemGroupId.equals(itemGroup) && !sellerId.equals(session.getStoreId())) {
                                Toast.makeText(context, context.getResources().getString(R.string.forbiden_add_cart), Toast.LENGTH_SHORT).show();
                            } else {
                                // Unlike the nested list, the add dialog receives the full
                                // property list, price included.
                                ArrayList<InvoiceProperty> newList2 = new ArrayList<InvoiceProperty>(note.getProperties());
                                CartDialog dialog = new CartDialog(context);
                                dialog.showAddDialog(propertyId, itemName, itemCode, itemGroup, "", newList2, anchorView);

                                // CartDialog reports (removed, added) while CartStateListener
                                // takes (isAdded, isRemoved), so an add is passed on as (true,
                                // false) and a removal as (false, true).
                                dialog.setRefreshListener(new CartDialog.RefreshListener() {
                                    @Override
                                    public void onCartChanged(boolean removed, boolean added) {
                                        if (added) {
                                            cartCallback.onCartChanged(true, false);
                                            priceViewHolder.editCartLayout.setVisibility(View.VISIBLE);
                                            priceViewHolder.addToCartView.setVisibility(View.GONE);
                                            // The badge text must parse as an integer or parseInt
                                            // throws; on success the badge goes up by one and is
                                            // made visible.
                                            int Badge = Integer.parseInt(MenuActivity.cartBadge.getText().toString().trim());
                                            Badge = Badge + 1;
                                            MenuActivity.cartBadge.setText(String.valueOf(Badge));
                                            MenuActivity.cartBadge.setVisibility(View.VISIBLE);

                                        } else if (removed) {
                                            cartCallback.onCartChanged(false, true);
                                        }
                                    }
                                });
                            }
                            cartDb.close();
                        }catch (Exception e){}

                    }
                });

                // The edit dialog opens only when exactly one cart row matches this item, store id
                // and price. Columns 0, 4 and 5 give the row id, selected option and note for the
                // edit dialog; otherwise nothing opens.
                priceViewHolder.editCartLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            cartDb = cartDb.open();
                            String sellerId1 = session.getStoreId();
                            Cursor cursor = cartDb.getCartItemByPrice(propertyId, sellerId1, note.getProperties().get(0).getId());
                            cursor.moveToFirst();
                            if (cursor.getCount() == 1) {
                                int rowId = cursor.getInt(0);
                                String selectedOption = cursor.getString(4);
                                String cartNote = cursor.getString(5);
                                ArrayList<InvoiceProperty> newList2 = new ArrayList<InvoiceProperty>(note.getProperties());
                                CartDialog dialog = new CartDialog(context);
                                dialog.showEditDialog(String.valueOf(rowId), selectedOption, cartNote, itemName, newList2, anchorView);

                                dialog.setRefreshListener(new CartDialog.RefreshListener() {
                                    @Override
                                    public void onCartChanged(boolean removed, boolean added) {
                                        // On removal the row goes back to add mode and the badge
                                        // is decremented. A result of 0 or below is shown as 0 and
                                        // hidden, e.g. a badge of 1 becomes 0 and disappears.
                                        if (removed) {
                                            priceViewHolder.editCartLayout.setVisibility(View.GONE);
                                            priceViewHolder.addToCartView.setVisibility(View.VISIBLE);
                                            int badge = Integer.parseInt(MenuActivity.cartBadge.getText().toString().trim());
                                            badge = badge - 1;
                                            MenuActivity.cartBadge.setText(String.valueOf(badge));

                                            if (badge <= 0) {
                                                MenuActivity.cartBadge.setText("0");
                                                MenuActivity.cartBadge.setVisibility(View.GONE);
                                            } else {
                                                MenuActivity.cartBadge.setVisibility(View.VISIBLE);
                                            }

                                            // The owner hears of the removal only when getCartItem
                                            // finds no cart row left for this item and store id.
                                            // Any failure in this lookup is dropped without a
                                            // message.
                                            try {
                                                cartDb.open();
                                                String sellerId = session.getStoreId();
                                                Cursor itemCursor = cartDb.getCartItem(propertyId,sellerId);
                                                boolean noneLeft = itemCursor.getCount()<=0;
                                                itemCursor.close();
                                                if(noneLeft){
                                                    cartCallback.onCartChanged(false, true);
                                                }
                                                cartDb.close();
                                            }catch (Exception e){}
                                        }
                                    }
                                });

                                dialog.setEditListener(new CartDialog.EditListener() {
                                    @Override
                                    public void onCartEdited(boolean edited, String optionLabel, String note) {

                                    }
                                });

                            }
                            cursor.close();
                        }catch (Exception e){
                            // In this handler a failure shows a toast with the exception text,
                            // whereas the other cart paths in this adapter drop exceptions
                            // silently.
                            Toast.makeText(context, "e = "+e, Toast.LENGTH_SHORT).show();
                        }

                    }
                });
                break;
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Holds both the price cell and the nested property list. The whole row forwards clicks and
     * long clicks to the static listener, with a position that may be -1 (NO_POSITION).
     */
    public class PriceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView explainView, titleView, valueView;
        private LinearLayout parentLayout;
        private RecyclerView propertyList;
        private RelativeLayout editCartLayout;
        private ImageView addToCartView;

        PriceViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            propertyList = (RecyclerView) v.findViewById(R.id.price_property_list_rv);
            explainView = (TextView) v.findViewById(R.id.price_explain_tv_row);
            parentLayout = (LinearLayout) v.findViewById(R.id.price_property_parent_ll);
            addToCartView = (ImageView) v.findViewById(R.id.add_to_cart_img_row);
            editCartLayout = (RelativeLayout) v.findViewById(R.id.edit_cart_rl_row);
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

    public interface ItemListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    /**
     * Arguments are (isAdded, isRemoved), the reverse of the order CartDialog.RefreshListener
     * uses.
     */
    public interface CartStateListener {
        void onCartChanged(Boolean isAdded, Boolean isRemoved);
    }
}
