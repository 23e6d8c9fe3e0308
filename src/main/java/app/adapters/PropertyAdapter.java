/*
 * Lists InvoiceProperty title and value pairs as rows, with an optional loading row at the end.
 * The type given to the constructor decides the title colour of the first row, and the value
 * "invoice" turns that highlight off. showLoading appends an empty placeholder and sets the
 * loading flag so the last position is inflated as a loading row; hideLoading clears the flag and
 * removes the last item. Taps and long presses on a row go, with its adapter position, to the
 * static itemListener.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sample.R;
import app.cart.LocalStore;
import models.InvoiceProperty;

import java.util.List;

public class PropertyAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list is kept by reference, so appending and the loading placeholder change that
     * same list.
     */
    private List<InvoiceProperty> properties;
    private boolean loading = false;
    /**
     * Static, so one listener is shared by every instance of this adapter; row clicks call it
     * without a null check.
     */
    private static PropertyItemClickListener itemListener;
    public Context context;
    /**
     * Compared against "invoice" on every bind.
     */
    private String type;
    LocalStore store;

    public PropertyAdapter(Context context, List<InvoiceProperty> list) {
        this.context = context;
        this.properties = list;
        // An empty type lets the highlight rule in onBindViewHolder call equals without a null check. A null
        // type passed to the other constructor would fail there.
        this.type = "";
    }

    public PropertyAdapter(Context context, List<InvoiceProperty> list, String type) {
        this.context = context;
        this.properties = list;
        this.type = type;
    }

    public class PropertyLoadingViewHolder extends RecyclerView.ViewHolder {
        PropertyLoadingViewHolder(View view) {
            super(view);
        }
    }

    public class PropertyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleView, valueView;

        PropertyViewHolder(View alphaView) {
            super(alphaView);
            alphaView.setOnClickListener(this);
            alphaView.setOnLongClickListener(this);

            titleView = (TextView) alphaView.findViewById(R.id.property_title_tv_row);
            valueView = (TextView) alphaView.findViewById(R.id.property_value_tv_row);
        }

        @Override
        public void onClick(View view) {
            itemListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            itemListener.onItemLongClick(getAdapterPosition(), view);
            return true;
        }
    }

    public void appendProperties(List<InvoiceProperty> moreProperties) {
        properties.addAll(moreProperties);
        notifyDataSetChanged();
    }

    public void showLoading() {
        loading = true;
        // The placeholder is an empty InvoiceProperty; the view type is decided by position, not
        // by its content.
        properties.add(new InvoiceProperty());
        notifyItemInserted(properties.size() - 1);
    }

    InvoiceProperty getProperty(int propertyIndex) {
        return properties.get(propertyIndex);
    }

    public void hideLoading() {
        loading = false;
        // This always removes the last item, so it should follow showLoading; on an empty list
        // get(-1) throws.
        int propertyIndex = properties.size() - 1;
        if (getProperty(propertyIndex) != null) {
            properties.remove(propertyIndex);
            notifyItemRemoved(propertyIndex);
        }
    }

    public void setItemListener(PropertyItemClickListener clickListener) {
        itemListener = clickListener;
    }

    public interface PropertyItemClickListener {
        void onItemClick(int position, View alphaView);

        void onItemLongClick(int position, View alphaView);
    }

    @Override
    public int getItemCount() {
        // A null list counts as zero rows.
        return (properties == null) ? 0 : properties.size();
    }

    // view type 0 is the loading row, 1 a property row
    @Override
    public int getItemViewType(int position) {
        // For example, with loading true and 3 properties, position 2 returns 0 and positions 0
        // and 1 return 1.
        return (loading && position == properties.size() - 1) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The item is fetched before the type check, so a loading row reads its placeholder but
        // never uses it.
        final InvoiceProperty property = properties.get(position);
        RecyclerView.ViewHolder viewHolder = holder;
        store = new LocalStore(context);

        // Loading rows have no text views to fill. With the two-argument constructor, row 0 gets
        // green_300 and every other row gets blue.
        if (getItemViewType(position) != 0) {
            // the first row is highlighted unless the list belongs to an invoice
            ((PropertyViewHolder) viewHolder).titleView.setBackgroundColor((position == 0 && !type.equals("invoice")) ? androidx.core.content.ContextCompat.getColor(context, R.color.green_300) : androidx.core.content.ContextCompat.getColor(context, R.color.blue));
            ((PropertyViewHolder) viewHolder).titleView.setText(property.getTitle());
            ((PropertyViewHolder) viewHolder).valueView.setText(property.getValue());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewAlpha, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(viewAlpha.getContext());
        RecyclerView.ViewHolder viewHolder = null;
        View view;
        // Any view type other than 0 or 1 leaves the holder null; getItemViewType only returns
        // those two.
        if (viewType == 0) {
            view = inflater.inflate(R.layout.item_loading, viewAlpha, false);
            viewHolder = new PropertyLoadingViewHolder(view);
        } else if (viewType == 1) {
            viewHolder = createPropertyViewHolder(viewAlpha, inflater);
        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createPropertyViewHolder(ViewGroup viewAlpha, LayoutInflater inflater) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is passed
        // only for layout params.
        View view = inflater.inflate(R.layout.list_row_price_property_item_layout, viewAlpha, false);
        return new PropertyViewHolder(view);
    }
}
