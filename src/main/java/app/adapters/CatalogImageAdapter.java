/*
 * Shows album images in a RecyclerView, with an optional trailing loading row for paging. Callers
 * append pages with addItems, wrap a fetch in addLoadingRow and removeLoadingRow, and register an
 * ItemListener for row taps. Each image row loads its picture with Glide and shows a 1-based
 * index. Tapping the image opens ProductImageFragment in nav_frame, passing the URL and a
 * transition name that matches the one set on the row's image view.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.sample.fragments.ProductImageFragment;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import models.Album;
import app.notify.FragmentNavigator;
import app.sample.R;

import java.util.ArrayList;
import java.util.List;

public class CatalogImageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type codes: getItemViewType returns TYPE_LOADING only for the last position while
     * showLoading is set, and TYPE_ITEM for every other position.
     */
    private static final int TYPE_ITEM = 1;
    private static final int TYPE_LOADING = 0;

    /**
     * Static, so every CatalogImageAdapter shares it: setListener on any instance replaces the
     * listener for all of them, and a row tap throws if none was ever set.
     */
    private static ItemListener listener;
    /**
     * True between addLoadingRow and removeLoadingRow; while true, the last entry of items is the
     * placeholder Album.
     */
    private boolean showLoading = false;
    private FragmentNavigator navigator;
    /**
     * Per instance, so each adapter uses its own context for Glide loads.
     */
    private Context context;
    /**
     * Holds the caller's list by reference, so the caller and this adapter see the same changes;
     * the loading placeholder is stored in it too.
     */
    ArrayList<Album> items;
    private Fragment fragment;

    public CatalogImageAdapter(Context con, ArrayList<Album> l, Fragment fragment) {
        context = con;
        this.items = l;
        this.fragment = fragment;
        this.navigator = new FragmentNavigator(con);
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
                viewHolder = createImageHolder(parent, inflater);
                break;
        }
        return viewHolder;
    }

    // Create Item ViewHolder.
    private RecyclerView.ViewHolder createImageHolder(ViewGroup parent,
                                               LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.list_row_catalog_image_layout, parent, false);
        return new ImageViewHolder(v);
    }

    /**
     * Call removeLoadingRow before this, otherwise showLoading marks the new last item as the
     * loading row and the old placeholder is bound as an image row.
     */
    public void addItems(List<Album> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
    }

    /**
     * With 10 items the placeholder lands at index 10, and getItemViewType(10) then returns
     * TYPE_LOADING.
     */
    public void addLoadingRow() {
        showLoading = true;
        items.add(new Album());
        notifyItemInserted(items.size() - 1);
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    Album getItem(int position) { return items.get(position); }

    public ArrayList<Album> getItems() {
        return items;
    }

    public String getImageUrl(int position){
        return items.get(position).getImage();
    }

    /**
     * Removes whatever is last, taking it to be the placeholder from addLoadingRow; on an empty
     * list position is -1 and get throws.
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

    @SuppressLint({"RecyclerView", "SetTextI18n"})
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        Album m = items.get(position);
        // Only TYPE_ITEM has a case, so loading rows get no binding.
        switch (getItemViewType(position)) {
            case TYPE_ITEM:
                ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
                // One name per position, e.g. position 3 gives catalog_image3; the click handler
                // rebuilds the same string and passes it as image_transition_name.
                String transitionName = "catalog_image" + position;
                ViewCompat.setTransitionName(imageViewHolder.imageView, transitionName);
                // The grey gradient shows while the image loads and when it fails; the loaded
                // image then cross-fades in.
                Glide.with(context)
                        .load(m.getImage())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .fitCenter()
                        .into(imageViewHolder.imageView);
                imageViewHolder.allCountView.setText(m.getTotalCount());
                // Shows a 1-based index, so position 0 displays 1.
                imageViewHolder.imageCountView.setText(""+(position+1));

                // Set on the image view itself, so taps on the image open the zoomable viewer,
                // while taps elsewhere in the row reach the row listener.
                imageViewHolder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String imageTransitionName = "catalog_image" + position;
                        // The URL is read when the tap happens, using the position captured at
                        // bind time.
                        String imageUrl = getImageUrl(position);
                        ProductImageFragment fragment2 = new ProductImageFragment();
                        Bundle bundle2 = new Bundle();
                        bundle2.putString("image", imageUrl);
                        bundle2.putString("status", "zoomable");
                        bundle2.putString("image_transition_name", imageTransitionName);
                        fragment2.setArguments(bundle2);
                        navigator.replaceWithAnimation(fragment2, R.id.nav_frame);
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
     * The whole row forwards clicks and long clicks to the static listener with
     * getAdapterPosition, which is -1 (NO_POSITION) if the row is no longer tied to an item.
     */
    public class ImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private ImageView imageView;
        private TextView allCountView, imageCountView;

        ImageViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            imageView = (ImageView) v.findViewById(R.id.image_phv_row);
            allCountView = (TextView) v.findViewById(R.id.pdf_all_count_tv_row);
            imageCountView = (TextView) v.findViewById(R.id.pdf_image_count_row);
        }

        @Override
        public void onClick(View v) {
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so no ordinary click follows it.
            return true;
        }
    }

    public interface ItemListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }
}
