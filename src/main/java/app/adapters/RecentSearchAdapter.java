/*
 * Lists recent search strings in a RecyclerView, each row with a close icon. Tapping the icon
 * deletes that string from the LocalStore created in the constructor and then removes the row from
 * the list. Row taps and long presses are passed with their adapter position to a
 * RecentSearchListener kept in a static field. addAll and clear change the shared list and refresh
 * the whole view.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.cart.LocalStore;

import app.sample.R;

import java.util.ArrayList;
import java.util.List;

public class RecentSearchAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    public Context context;
    /**
     * Assigned by reference, so removals made here also change the caller's list.
     */
    ArrayList<String> items;

    /**
     * Created once per adapter, then opened and closed around each single deletion.
     */
    private LocalStore database;

    private boolean loading = false;
    /**
     * Static, so setListener on any instance replaces the listener for every RecentSearchAdapter,
     * and a row tap before any call throws NullPointerException.
     */
    private static RecentSearchListener listener;


    public RecentSearchAdapter(Context context, ArrayList<String> items) {

        this.context = context;
        this.items = items;
        database = new LocalStore(context);
    }

    public void addAll(List<String> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }


    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public String getItem(int position) {
        return items.get(position);
    }

    public void removeItem(int position){
        items.remove(position);
        // After the removal animation is queued, the full refresh rebinds the remaining rows.
        // Their close listeners then capture the shifted positions rather than the ones from
        // before the removal.
        notifyItemRemoved(position);
        notifyDataSetChanged();
    }


    public void setListener(RecentSearchListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (loading) {
            return (position == items.size() - 1 ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM);
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        // Fetched for every view type; the string that is actually shown comes from getItem below.
        final String item = items.get(position);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM:
                final RecentSearchViewHolder viewHolder = (RecentSearchViewHolder) holder;
                viewHolder.titleText.setText(getItem(position));

                // Created on each bind because it captures this bind's position. Example: with
                // ["a","b","c"], closing "b" deletes getItem(1) from the store and removes index
                // 1, leaving ["a","c"].
                viewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {

                            // The open, delete and close steps run before removeItem, so the row
                            // only disappears when all three return normally.
                            database.open();
                            database.deleteRecentSearch(getItem(position));
                            database.close();

                            removeItem(position);
                        }catch (Exception e){

                        }

                    }
                });
                break;
            case VIEW_TYPE_LOADING:
                break;
        }

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = null;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                final View viewLoading = inflater.inflate(R.layout.item_loading, parent, false);
                holder = new RecentSearchLoadingViewHolder(viewLoading);
                break;
            case VIEW_TYPE_ITEM:
                holder = createRecentViewHolder(parent, inflater);
                break;
        }

        return holder;
    }

    private RecyclerView.ViewHolder createRecentViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View viewRecent = inflater.inflate(R.layout.list_row_recent_search_layout, parent, false);
        return new RecentSearchViewHolder(viewRecent);
    }

    public class RecentSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleText;
        private ImageView closeButton;


        RecentSearchViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            titleText = itemView.findViewById(R.id.recent_search_tv_row);
            closeButton = itemView.findViewById(R.id.close_recent_iv_row);

        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed, and the listener receives it unchanged.
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {

            listener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }

    }
    public class RecentSearchLoadingViewHolder extends RecyclerView.ViewHolder {

        RecentSearchLoadingViewHolder(View itemView) {
            super(itemView);
        }

    }

    public interface RecentSearchListener {

        void onItemClick(int position, View v);

        void onItemLongClick(int position, View itemView);
    }
}
