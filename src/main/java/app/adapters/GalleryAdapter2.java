/*
 * Backs a RecyclerView that lists galleries and can show a loading row at the end of the list. The
 * list is held by reference and changed in place. showLoading appends a placeholder GalleryItem
 * and sets loadingShown, which makes getItemViewType give the last position type 0. hideLoading
 * then removes the last item again. Because only the last position is treated as loading,
 * hideLoading has to run before addGalleries appends new data. Whole-row clicks go to the listener
 * set with setClickListener, while each row's view button gets its own GalleryRowClickListener on
 * every bind.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.models.GalleryItem;
import app.notify.FragmentNavigator;
import app.sample.R;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter2 extends RecyclerView.Adapter<RecyclerView.ViewHolder>
{
    /**
     * Held by reference, not copied, so the caller and the adapter see the same additions and
     * removals; only getItemCount allows it to be null.
     */
    ArrayList<GalleryItem> galleries;
    /**
     * True between showLoading and hideLoading; while it is set, the last position is the
     * placeholder row.
     */
    private boolean loadingShown = false;
    /**
     * Highest position animated so far; starting at -1 lets position 0 animate on its first bind,
     * and the value is never lowered.
     */
    private int lastAnimatedPosition = -1;
    /**
     * Per instance. GalleryRowClickListener reads it to start its animation.
     */
    public Context appContext;
    /**
     * Built from the same context; GalleryOpenCallback uses it to swap in the gallery image
     * screen.
     */
    FragmentNavigator fragmentSwitcher;
    /**
     * Per instance, so each GalleryAdapter2 dispatches to its own listener.
     */
    private GalleryClickListener clickListener;

    public GalleryAdapter2(Context context, ArrayList<GalleryItem> galleries)
    {
        appContext = context;
        this.galleries = galleries;
        fragmentSwitcher = new FragmentNavigator(appContext);
    }

    private RecyclerView.ViewHolder createGalleryViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v = inflater.inflate(R.layout.list_row_gallery_shop_layout, parent, false);
        return new GalleryViewHolder(v);
    }

    // Animates each row only the first time it is shown
    private void animateItem(View view, int position) {
        // Example: after rows 0 to 5 are bound the value is 5, so binding row 6 animates and sets
        // it to 6, while rebinding row 3 on scrolling back up leaves it unchanged.
        if (position > this.lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(appContext, R.anim.item_anim);
            view.startAnimation(animation);
            this.lastAnimatedPosition = position;
        }
    }

    public void addGalleries(List<GalleryItem> galleries) {
        this.galleries.addAll(galleries);
        // Rebinds every visible row, not only the appended range.
        notifyDataSetChanged();
    }

    public void showLoading() {
        this.loadingShown = true;
        // The empty GalleryItem only fills the slot. Example: with 10 galleries the placeholder
        // lands at index 10 and notifyItemInserted(10) adds the spinner row.
        this.galleries.add(new GalleryItem());
        notifyItemInserted(this.galleries.size() - 1);
    }

    public String getGalleryId(int position) {
        return this.galleries.get(position).getId();
    }

    GalleryItem getGallery(int position) {
        return this.galleries.get(position);
    }

    public ArrayList<GalleryItem> getGalleries() {
        return this.galleries;
    }

    public String getGalleryTitle(int position) {
        return this.galleries.get(position).getTitle();
    }

    public void hideLoading() {
        this.loadingShown = false;
        // Removes whatever item is last, so it belongs right after showLoading; on an empty list
        // the lookup at index -1 throws.
        int position = this.galleries.size() - 1;
        GalleryItem gallery = this.getGallery(position);
        if (gallery != null) {
            this.galleries.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setClickListener(GalleryClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return this.galleries == null ? 0 : this.galleries.size();
    }

    // 0 is the loading row shown as the last item, 1 a gallery row
    @Override
    public int getItemViewType(int position) {
        // The flag is checked as well as the position, so the last real gallery binds as a gallery
        // row whenever no loading row is present.
        if (this.loadingShown && position == this.galleries.size() - 1) {
            return 0;
        }
        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint(value={"RecyclerView"}) int position) {
        // Fetched before the type switch; for the loading row this is the placeholder and nothing
        // reads it.
        GalleryItem gallery = this.galleries.get(position);
        int viewType = this.getItemViewType(position);
        switch (viewType) {
            case 0: {
                break;
            }
            case 1: {
                ((GalleryViewHolder)holder).titleView.setText(gallery.getTitle());
                ((GalleryViewHolder)holder).viewButton.setOnClickListener(new GalleryRowClickListener(this, position));
                this.animateItem(holder.itemView, position);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        RecyclerView.ViewHolder holder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // getItemViewType yields only 0 and 1, so one of these cases always sets the holder.
        switch (type) {
            case 0: {
                View v = inflater.inflate(R.layout.item_loading, parent, false);
                holder = new GalleryLoadingViewHolder(v);
                break;
            }
            case 1: {
                holder = this.createGalleryViewHolder(parent, inflater);
            }
        }
        return holder;
    }

    public class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleView;
        private Button viewButton;

        GalleryViewHolder(View view) {
            super(view);
            // The whole row forwards click and long click to clickListener, while the view button
            // keeps the separate listener set in onBindViewHolder.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            this.titleView = (TextView)view.findViewById(R.id.gallery_title_tv_row);
            this.viewButton = (Button)view.findViewById(R.id.view_gallery_btn_row);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is read at click time, so it reflects any changes made since the
            // row was bound.
            GalleryAdapter2.this.clickListener.onItemClick(this.getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            clickListener.onItemLongClick(this.getAdapterPosition(), v);
            // Returning true consumes the long press so no ordinary click follows it.
            return true;
        }
    }

    public class GalleryLoadingViewHolder extends RecyclerView.ViewHolder {
        GalleryLoadingViewHolder(View view) {
            super(view);
        }
    }

    /**
     * Registered through setClickListener; both calls receive the adapter position and the clicked
     * row view.
     */
    public interface GalleryClickListener {
        public void onItemClick(int position, View view);

        public void onItemLongClick(int position, View view);
    }
}
