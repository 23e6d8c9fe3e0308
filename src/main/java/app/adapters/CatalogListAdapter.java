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

import app.notify.FragmentNavigator;
import app.sample.R;
import app.sample.fragments.CatalogImageFragment;

import app.models.CatalogItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The type Catalog list adapter.
 */
public class CatalogListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The constant context.
     */
    public static Context context;
    /**
     * The Catalogs.
     */
    ArrayList<Object> catalogs;
    private boolean loadingShown = false;

    private static CatalogClickListener clickListener;
    private FragmentNavigator navigator;

    /**
     * Instantiates a new Catalog list adapter.
     *
     * @param context  the context
     * @param catalogs the catalogs
     */
    public CatalogListAdapter(Context context, ArrayList<Object> catalogs) {
        // Static field, so every new adapter replaces the context seen by all instances.
        this.context = context;
        this.catalogs = catalogs;
        // Built once from the constructor context and shared by every row's view button.
        navigator = new FragmentNavigator((context));
    }


    private RecyclerView.ViewHolder createCatalogViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.list_row_catalog_home_layout, parent, false);
        return new CatalogViewHolder(v1);
    }

    /**
     * Add catalogs.
     *
     * @param catalogList the catalog list
     */
    public void addCatalogs(List<Object> catalogList){
        catalogs.addAll(catalogList);
        notifyDataSetChanged();
    }

    /**
     * Gets catalog id.
     *
     * @param position the position
     * @return the catalog id
     */
    public String getCatalogId(int position){
        // The list holds Objects. Every element must be a CatalogItem, or this cast and the one in
        // getCatalogTitle throw ClassCastException.
        CatalogItem item = (CatalogItem) catalogs.get(position);
        return item.getId();
    }

    /**
     * Gets catalog title.
     *
     * @param position the position
     * @return the catalog title
     */
    public String getCatalogTitle(int position){
        CatalogItem item = (CatalogItem) catalogs.get(position);
        return item.getTitle();
    }

    /**
     * Sets click listener.
     *
     * @param itemClickListener the item click listener
     */
    public void setClickListener(CatalogClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return catalogs == null ? 0 : catalogs.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Only one row type exists, and onCreateViewHolder handles just 1.
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder,@SuppressLint("RecyclerView") int position) {
        int holderType = getItemViewType(position);

        if (holderType == 1) {
            CatalogItem currentItem = (CatalogItem) catalogs.get(position);
            CatalogViewHolder viewHolder = (CatalogViewHolder) holder;
            viewHolder.titleView.setText(currentItem.getTitle());
            // Set on every bind, replacing the listener left from the item this recycled holder
            // showed before.
            viewHolder.viewButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Bundle args = new Bundle();
                    // The id and title are handed to the new fragment under these keys.
                    args.putString("catalog_id", getCatalogId(position));
                    args.putString("catalog_title", getCatalogTitle(position));

                    Fragment fragment = new CatalogImageFragment();
                    fragment.setArguments(args);
                    // Replaces whatever is in nav_frame with the catalog's image screen.
                    navigator.replaceWithAnimation(fragment, R.id.nav_frame);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        // Any type other than 1 leaves the holder null.
        switch (type) {
            case 1:
                viewHolder = createCatalogViewHolder(parent, inflater);
                break;
        }
        return viewHolder;
    }

    /**
     * The interface Catalog click listener.
     */
    public interface CatalogClickListener {
        /**
         * On Catalog item click.
         *
         * @param position the position
         * @param view     the view
         */
        void onItemClick(int position, View view);

        /**
         * On Catalog item long click.
         *
         * @param position the position
         * @param view     the view
         */
        void onItemLongClick(int position, View view);
    }

    /**
     * The type Catalog view holder.
     */
    public class CatalogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
            View.OnLongClickListener {

        private TextView titleView;
        private Button viewButton;

        /**
         * Instantiates a new Catalog view holder.
         *
         * @param itemView the item view
         */
        CatalogViewHolder(View itemView) {
            super(itemView);
            // Taps on the view button go to the button's own listener set in onBindViewHolder. The
            // row listener gets taps elsewhere on the row.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            titleView = (TextView) itemView.findViewById(R.id.catalog_title_row);
            viewButton = (Button) itemView.findViewById(R.id.view_catalog_btn_row);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(), view);
            return true;
        }


    }

}
