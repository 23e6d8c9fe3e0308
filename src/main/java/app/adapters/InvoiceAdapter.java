/*
 * Shows invoices in a RecyclerView, with an optional loading row at the end for paging. The footer
 * is a placeholder Invoice appended to the same list and marked by hasLoadingFooter, so while the
 * flag is set the last position is view type 0, and onCreateViewHolder and onBindViewHolder branch
 * on that type. Taps on a row go to one static listener. Each row's view button puts the invoice's
 * values in a Bundle and shows a detail fragment through the navigator.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.sample.R;
import app.sample.fragments.InvoiceDetailFragment;
import models.Invoice;
import app.notify.FragmentNavigator;

import java.util.List;

public class InvoiceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Invoice> invoices;
    /**
     * Static, so whichever adapter last called setOnItemClickListener decides what row taps do in
     * every instance.
     */
    private static OnItemClickListener listener;

    /**
     * True from addLoadingFooter until removeLoadingFooter, while the last list entry is a
     * placeholder rather than a real invoice.
     */
    private boolean hasLoadingFooter = false;
    /**
     * Per instance, so each adapter keeps the context it was built with.
     */
    private Context appContext;
    private FragmentNavigator navigator;
    private String orderId;


    public class InvoiceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView orderIdText;
        private TextView invoiceIdText;
        private TextView dateText;
        private TextView countText;

        private Button viewButton;


        /**
         * Clicks and long clicks on the whole row go to the shared listener; the view button gets
         * its own handler in onBindViewHolder.
         */
        InvoiceViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            orderIdText = (TextView) v.findViewById(R.id.invoice_order_id_tv_row);
            invoiceIdText = (TextView) v.findViewById(R.id.invoice_id_tv_row);
            dateText = (TextView) v.findViewById(R.id.invoice_date_tv_row);
            countText = (TextView) v.findViewById(R.id.invoice_count_tv_row);
            viewButton = (Button) v.findViewById(R.id.invoice_view_btn_row);
        }

        @Override
        public void onClick(View v) {
            // setOnItemClickListener must have been called before a row is tapped;
            // getAdapterPosition is the row's current place in the adapter.
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public InvoiceAdapter(Context context, List<Invoice> invoices, String orderId) {
        this.appContext = context;
        this.invoices = invoices;
        this.orderId = orderId;
        // Built once from the constructor's context and reused by every row's view button.
        navigator = new FragmentNavigator(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are shown.
        return (invoices == null) ? 0 : invoices.size();
    }

    // view type 0 is the loading footer, 1 is an invoice row
    @Override
    public int getItemViewType(int position) {
        // Example: three invoices plus the footer make a list of four, so position 3 is type 0 and
        // positions 0 to 2 are type 1.
        return (hasLoadingFooter && position == invoices.size() - 1) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // The item is read even for the footer's placeholder, but only type 1 rows are filled in;
        // the loading row has nothing to bind.
        final Invoice invoice = invoices.get(position);
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            InvoiceViewHolder viewHolder = (InvoiceViewHolder) holder;
            // An order id of "125" is shown as "#125"; the invoice id gets the same prefix.
            String ordId = "#"+invoice.getOrderId();
            String invId = "#"+invoice.getInvoiceId();
            viewHolder.orderIdText.setText(ordId);
            viewHolder.invoiceIdText.setText(invId);
            viewHolder.dateText.setText(invoice.getInvoiceDate());
            viewHolder.countText.setText(invoice.getInvoiceCount());

            // A new handler is set on every bind, so a recycled button opens the invoice now shown
            // in its row, captured through the final local.
            viewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment frg = new InvoiceDetailFragment();
                    Bundle args = new Bundle();
                    // These four string keys are the whole argument set handed to the detail
                    // fragment.
                    args.putString("invoice_id", invoice.getInvoiceId());
                    args.putString("order_id", invoice.getOrderId());
                    args.putString("invoice_date", invoice.getInvoiceDate());
                    args.putString("invoice_count", invoice.getInvoiceCount());
                    frg.setArguments(args);

                    // Replaces whatever is shown in the nav_frame container with the detail
                    // fragment.
                    navigator.replaceWithAnimation(frg, R.id.nav_frame);
                }
            });

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A view type other than 0 or 1 leaves viewholder null.
        switch (viewType) {
            case 0:
                View v0 = inflater.inflate(R.layout.item_loading, parent, false);
                viewholder = new LoadingViewHolder(v0);
                break;
            case 1:
                viewholder = createInvoiceViewHolder(parent, inflater);
                break;
        }

        return viewholder;
    }

    private RecyclerView.ViewHolder createInvoiceViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.list_row_invoice_layout, parent, false);
        return new InvoiceViewHolder(v1);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View v) {
            super(v);
        }
    }

    public void addInvoices(List<Invoice> invoices) {
        // Adds to the same list object the adapter was built with, then redraws every row.
        this.invoices.addAll(invoices);
        notifyDataSetChanged();
    }

    public void clearInvoices() {
        this.invoices.clear();
        notifyDataSetChanged();
    }
    public void addLoadingFooter() {
        hasLoadingFooter = true;
        // The empty Invoice only holds the last position for the loading row; notifyItemInserted
        // announces just that one position.
        invoices.add(new Invoice());
        notifyItemInserted(invoices.size() - 1);
    }
    public void removeLoadingFooter() {
        // Only call this while a footer is present: it removes whatever the last entry is, and on
        // an empty list get(-1) throws.
        hasLoadingFooter = false;

        int position = invoices.size() - 1;
        Invoice item = getInvoice(position);

        if (item != null) {
            invoices.remove(position);
            notifyItemRemoved(position);
        }
    }
    /**
     * Reads the list directly, so an out-of-range position throws.
     */
    Invoice getInvoice(int position) {
        return invoices.get(position);
    }
}
