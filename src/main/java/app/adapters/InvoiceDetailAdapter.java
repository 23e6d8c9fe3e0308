/*
 * Shows an invoice as purchased-item rows followed by a totals row, with an optional loading
 * placeholder at the end. The backing list mixes InvoiceItem and InvoiceSummary objects.
 * getItemViewType picks the row type from the position and the loadingVisible flag, and
 * onBindViewHolder casts the element to match, so the summary must be the last element whenever no
 * loading row is shown. Item rows parse price and total strings, append the toman label and fill a
 * nested horizontal PropertyAdapter. The paging counters and inner adapter are held once per
 * adapter and shared by every item row it binds.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.LocalStore;
import app.notify.AnimationPlayer;
import app.notify.CarouselLoadMoreListener;
import app.notify.EnglishNumberFormatter;
import app.notify.FragmentNavigator;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.utils.ExpandableTextView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import models.InvoiceItem;
import models.InvoiceProperty;
import models.InvoiceSummary;

public class InvoiceDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * True from addLoadingRow until removeLoadingRow; while set, the last element is the
     * placeholder and no row is given the totals type.
     */
    private boolean loadingVisible = false;

    /**
     * The caller's list is stored by reference, so additions and removals made here change that
     * same list.
     */
    List<Object> items;

    private Context context;

    private LocalStore sessionStore;
    private ProgressDialog progressDialog;
    private UserPrefs priceFormatter;

    private FragmentNavigator navigator;
    private AnimationPlayer animationPlayer;

    /**
     * Paging state for the property carousels lives on the adapter, not on a row, so every item
     * row reads and advances the same counters.
     */
    private int currentPage = 1;
    private boolean lastPage = false;
    private int totalPages;
    private int pageSize = 20;
    private boolean loading = false;

    private LinearLayoutManager layoutManager;

    /**
     * Reassigned on every item-row bind, so it points at the property adapter of the row bound
     * most recently.
     */
    private PropertyAdapter innerAdapter;

    public InvoiceDetailAdapter(Context context, List<Object> items) {

        this.context     = context;
        this.items       = items;
        this.sessionStore     = new LocalStore(context);
        this.progressDialog   = new ProgressDialog(context);
        this.priceFormatter   = new UserPrefs(context);
        this.navigator        = new FragmentNavigator(context);
        this.animationPlayer      = new AnimationPlayer(context);
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    // 0 = loading row, 1 = invoice item, 2 = invoice totals (last row when not loading)
    @Override
    public int getItemViewType(int position) {

        // Example with five elements: if loadingVisible is set, position 4 is type 0 and positions
        // 0 to 3 are type 1; if not, position 4 is type 2. An empty list is never asked about
        // because the count is then 0.
        if (loadingVisible) {

            return (position == items.size() - 1) ? 0 : 1;

        } else {

            return (items.size() > 0 && position == items.size() - 1) ? 2 : 1;

        }
    }


    /**
     * Appends after whatever is last, so a showing loading row should be removed first to keep the
     * placeholder or summary in the last position the types rely on.
     */
    public void addAll(List<Object> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * The placeholder is an empty InvoiceItem; only the flag and its last position mark it as the
     * loading row.
     */
    public void addLoadingRow() {
        loadingVisible = true;
        items.add(new InvoiceItem());
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public String getInvoiceId(int position) {
        return ((InvoiceItem) items.get(position)).getInvoiceId();
    }

    /**
     * Removes the last element whatever it is, so call it only while the placeholder is last. On
     * an empty list the index is -1 and getItem throws.
     */
    public void removeLoadingRow() {

        loadingVisible = false;

        int position = items.size() - 1;

        Object item = getItem(position);

        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        RecyclerView.ViewHolder viewHolder = null;

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Codes match getItemViewType: 1 is an item row, 2 the totals row, 0 the loading row; any
        // other value returns null.
        switch (viewType) {
            case 1:

                viewHolder = createInvoiceRow(parent, inflater);

                break;

            case 2:

                View row2 = inflater.inflate(R.layout.total_invoice_layout, parent, false);

                viewHolder = new InvoiceTotalViewHolder(row2);

                break;

            case 0:

                View row1 = inflater.inflate(R.layout.item_loading, parent, false);

                viewHolder = new LoadingViewHolder(row1);

                break;

        }

        return viewHolder;

    }



    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        int viewType = getItemViewType(position);

        switch (viewType) {

            case 1:

                int row_position = position;

                InvoiceViewHolder invoiceViewHolder = (InvoiceViewHolder) holder;
                
                InvoiceItem invoiceItem = (InvoiceItem) items.get(row_position);

                Glide.with(context).load(invoiceItem.getImageUrl())
                        .placeholder(R.drawable.gradient_grey).error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(new CenterCrop(), new RoundedCorners(2))
                        .into(invoiceViewHolder.image);

                invoiceViewHolder.titleView.setText(invoiceItem.getTitle());
                invoiceViewHolder.qtyView.setText(invoiceItem.getQty());
                invoiceViewHolder.explainView.setText(invoiceItem.getExplain());

                // An empty explanation hides the expandable text entirely; a null explanation
                // would throw here.
                if (invoiceItem.getExplain().equals(""))
                    invoiceViewHolder.explainView.setVisibility(View.GONE);
                else
                    invoiceViewHolder.explainView.setVisibility(View.VISIBLE);

                // Price text is trimmed and parsed, so " 15000 " becomes 15000.0 and is shown as
                // the formatter's output plus a space and the toman string. Non-numeric text
                // throws NumberFormatException during binding.
                double price = Double.parseDouble(invoiceItem.getPrice().trim());

                String formatedPrice = EnglishNumberFormatter.format(price) + " " + context.getResources().getString(R.string.toman);

                invoiceViewHolder.priceView.setText(formatedPrice);


                double total = Double.parseDouble(invoiceItem.getTotal().trim());

                String formatedTotal = EnglishNumberFormatter.format(total) + " " + context.getResources().getString(R.string.toman);

                invoiceViewHolder.totalView.setText(formatedTotal);


                //property list:
                ArrayList<InvoiceProperty> propertyList = new ArrayList<>();

                // The empty list created on the line above is replaced at once by the item's own
                // property list.
                propertyList = invoiceItem.getProperties();

                // A new, empty inner adapter is built on each bind and filled below, so a recycled
                // holder never keeps the previous item's properties.
                innerAdapter = new PropertyAdapter(context, new ArrayList<>(), "invoice");

                innerAdapter.setItemListener(new PropertyAdapter.PropertyItemClickListener() {
                    @Override
                    public void onItemClick(int position, View view) {

                    }

                    @Override
                    public void onItemLongClick(int position, View view) {

                    }
                });

                // Built on the application context and stored in the shared field; the scroll
                // listener below receives this same manager.
                layoutManager = new LinearLayoutManager(context.getApplicationContext(), LinearLayoutManager.HORIZONTAL, false);

                invoiceViewHolder.propertyList.setLayoutManager(layoutManager);

                invoiceViewHolder.propertyList.setItemAnimator(new DefaultItemAnimator());

                invoiceViewHolder.propertyList.setAdapter(innerAdapter);

                // Clearing first keeps a recycled holder from stacking one more scroll listener
                // per bind.
                invoiceViewHolder.propertyList.clearOnScrollListeners();
                invoiceViewHolder.propertyList.addOnScrollListener(new CarouselLoadMoreListener(layoutManager) {
                    @Override
                    protected void loadMore() {

                        // this will call on every recycler view loadMore event

                        loading = true;

                        currentPage += 1;

                    }

                    @Override
                    public boolean isLastPage() {
                        return lastPage;
                    }

                    @Override
                    public boolean isLoading() {
                        return loading;
                    }


                });

                // After the first page, the inner loader is hidden before new properties are
                // appended. A loader is then shown if pages remain; otherwise lastPage is set.
                // With totalPages at its default 0, currentPage 1 is not below it, so the first
                // bind marks the last page and no loader appears.
                if (currentPage != 1) innerAdapter.hideLoading();
                innerAdapter.appendProperties(propertyList);
                if (currentPage < totalPages) {
                    innerAdapter.showLoading();
                } else {
                    lastPage = true;
                }
                loading = false;

                // Counted after appending, so a shown inner loader counts too; an item with no
                // properties and no loader hides the carousel.
                int smsCount = innerAdapter.getItemCount();

                if (smsCount < 1) {
                    invoiceViewHolder.propertyList.setVisibility(View.GONE);
                } else {
                    invoiceViewHolder.propertyList.setVisibility(View.VISIBLE);
                }

                break;
            case 2:
                //set total
                InvoiceTotalViewHolder invoiceTotalViewHolder = (InvoiceTotalViewHolder) holder;

                // The last position holds the summary; subtotal, discount and final amount go
                // through the same trim, parse and toman formatting as item prices.
                InvoiceSummary invoiceTotal = (InvoiceSummary) items.get(position);

                double subtotal = Double.parseDouble(invoiceTotal.getSubtotal().trim());

                String formatedSubtotal = EnglishNumberFormatter.format(subtotal) + " " + context.getResources().getString(R.string.toman);

                invoiceTotalViewHolder.subtotalView.setText(formatedSubtotal);


                double discount = Double.parseDouble(invoiceTotal.getDiscount().trim());

                String formatedDiscount = EnglishNumberFormatter.format(discount) + " " + context.getResources().getString(R.string.toman);

                invoiceTotalViewHolder.discountView.setText(formatedDiscount);

                double finalAmount = Double.parseDouble(invoiceTotal.getFinalAmount().trim());

                String formatedFinalAmount = EnglishNumberFormatter.format(finalAmount) + " " + context.getResources().getString(R.string.toman);

                invoiceTotalViewHolder.finalAmountView.setText(formatedFinalAmount);

                break;

        }
    }


    private RecyclerView.ViewHolder createInvoiceRow(ViewGroup parent, LayoutInflater inflater) {

        View row = inflater.inflate(R.layout.list_row_invoice_detail_layout, parent, false);

        return new InvoiceViewHolder(row);
    }


    /**
     * Static, so one listener is shared by every instance of this adapter and the latest
     * setClickListener call wins. It must be set before any row is tapped, since the holder calls
     * it without a null check.
     */
    private static InvoiceClickListener clickListener;

    public void setClickListener(InvoiceClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    public interface InvoiceClickListener {

        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }


    /**
     * Whole-row taps and long presses are forwarded with getAdapterPosition, which is -1 while the
     * row is being removed or a data change awaits layout.
     */
    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleView;
        private TextView qtyView;
        private TextView priceView;
        private TextView totalView;
        private ExpandableTextView explainView;
        private ImageView image;

        private RecyclerView propertyList;

        InvoiceViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            image       = (ImageView) itemView.findViewById(R.id.invoice_product_img_row);
            titleView   = (TextView) itemView.findViewById(R.id.invoice_product_title_tv_row);
            priceView   = (TextView) itemView.findViewById(R.id.invoice_price_tv_row);
            qtyView     = (TextView) itemView.findViewById(R.id.invoice_qty_tv_row);
            totalView   = (TextView) itemView.findViewById(R.id.invoice_total_tv_row);
            explainView = (ExpandableTextView) itemView.findViewById(R.id.invoice_explain_etv);

            propertyList = (RecyclerView) itemView.findViewById(R.id.property_list_rv_row);

        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(), view);
            // Returning true consumes the long press so no ordinary click follows it.
            return true;
        }
    }

    public class InvoiceTotalViewHolder extends RecyclerView.ViewHolder {

        private TextView finalAmountView;
        private TextView discountView;
        private TextView subtotalView;

        public InvoiceTotalViewHolder(View v) {
            super(v);
            this.subtotalView           = (TextView) v.findViewById(R.id.total_invoice_subtotal_tv_row);
            this.discountView           = (TextView) v.findViewById(R.id.total_invoice_discount_tv_row);
            this.finalAmountView        = (TextView) v.findViewById(R.id.total_invoice_final_amount_tv_row);
        }

    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {

        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }



}
