/*
 * Shows orders in a RecyclerView, with an optional loading row at the end for paging. While
 * hasLoadingFooter is set, a placeholder Order at the end of the list is the last position, which
 * getItemViewType reports as type 0, so it gets the loading layout and no data binding. Real rows
 * show the order id, date, count and a status label mapped from the status code. Their view button
 * passes these values in a Bundle to a detail fragment shown through the navigator. Row taps and
 * long presses go to one static listener.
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
import app.sample.fragments.YourOrderDetailFragment;
import models.Order;
import app.notify.FragmentNavigator;

import java.util.List;

public class OrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    List<Order> orders;
    /**
     * Static, so the listener set last by any instance handles row taps for all of them.
     */
    private static OnItemClickListener listener;

    /**
     * True from addLoadingFooter until removeLoadingFooter; while it is set the last entry is a
     * placeholder Order.
     */
    private boolean hasLoadingFooter = false;
    /**
     * Per instance, so each adapter keeps the context it was built with.
     */
    private Context appContext;
    private FragmentNavigator navigator;
    private String customerId;


    public class OrderViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView orderIdText;
        private TextView dateText;
        private TextView statusText;
        private TextView countText;

        private Button viewButton;


        OrderViewHolder(View v) {
            super(v);
            // Whole-row clicks and long clicks go to the shared listener; the view button's
            // handler is set separately in onBindViewHolder.
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            orderIdText = (TextView) v.findViewById(R.id.order_id_tv);
            dateText = (TextView) v.findViewById(R.id.order_date_tv);
            statusText = (TextView) v.findViewById(R.id.order_status_tv);
            countText = (TextView) v.findViewById(R.id.order_count_tv);
            viewButton = (Button) v.findViewById(R.id.order_view_btn);
        }

        @Override
        public void onClick(View v) {
            // setOnItemClickListener must have been called before a row is tapped.
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no click follows.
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

    public OrderAdapter(Context context, List<Order> orders, String customerId) {
        this.appContext = context;
        this.orders = orders;
        this.customerId = customerId;
        // One navigator per adapter, shared by every row's view button.
        navigator = new FragmentNavigator(context);
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, giving zero rows.
        return (orders == null) ? 0 : orders.size();
    }

    // view type 0 is the loading footer, 1 is an order row
    @Override
    public int getItemViewType(int position) {
        // Example: two orders plus the footer make a list of three, so position 2 is type 0 and
        // positions 0 and 1 are type 1.
        return (hasLoadingFooter && position == orders.size() - 1) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Read for every position, the footer's placeholder included; only type 1 rows are filled
        // in.
        final Order order = orders.get(position);
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            OrderViewHolder viewHolder = (OrderViewHolder) holder;
            // An order id "42" is shown as "#42".
            String ord = "#"+order.getOrderId();
            viewHolder.orderIdText.setText(ord);
            viewHolder.dateText.setText(order.getOrderDate());
            viewHolder.countText.setText(order.getOrderCount());

            // Status "0" shows waiting_answer and "1" shows is_replied. Any other value blanks the
            // label, so a recycled row does not keep an older status.
            switch (order.getOrderStatus()) {
                case "0":
                    viewHolder.statusText.setText(appContext.getResources().getString(R.string.waiting_answer));
                    break;
                case "1":
                    viewHolder.statusText.setText(appContext.getResources().getString(R.string.is_replied));
                    break;
                default:
                    viewHolder.statusText.setText("");
                    break;
            }

            // A new handler on every bind, so a recycled button opens the order now shown in its
            // row.
            viewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Fragment frg = new YourOrderDetailFragment();
                    Bundle args = new Bundle();
                    // These four keys are the fragment's whole argument set; the status is passed
                    // as the raw code, not the label.
                    args.putString("order_id", order.getOrderId());
                    args.putString("order_date", order.getOrderDate());
                    args.putString("order_status", order.getOrderStatus());
                    args.putString("order_count", order.getOrderCount());
                    frg.setArguments(args);

                    // Replaces what the nav_frame container shows with the detail fragment.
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
                viewholder = createOrderViewHolder(parent, inflater);
                break;
        }

        return viewholder;
    }

    private RecyclerView.ViewHolder createOrderViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.list_row_order_layout, parent, false);
        return new OrderViewHolder(v1);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View v) {
            super(v);
        }
    }

    public void addOrders(List<Order> orders) {
        // Adds to the list object the adapter was built with, then redraws every row.
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    public void clearOrders() {
        // The adapter holds the caller's list object, so this empties it for the caller too.
        this.orders.clear();
        notifyDataSetChanged();
    }
    public void addLoadingFooter() {
        hasLoadingFooter = true;
        // The empty Order only holds the last position for the loading row; just that position is
        // announced as inserted.
        orders.add(new Order());
        notifyItemInserted(orders.size() - 1);
    }
    public void removeLoadingFooter() {
        // Only call this while a footer is present: it removes whatever is last, and on an empty
        // list get(-1) throws.
        hasLoadingFooter = false;

        int position = orders.size() - 1;
        Order item = getOrder(position);

        if (item != null) {
            orders.remove(position);
            notifyItemRemoved(position);
        }
    }
    /**
     * Indexes the list directly, so an out-of-range position throws.
     */
    Order getOrder(int position) {
        return orders.get(position);
    }
}
