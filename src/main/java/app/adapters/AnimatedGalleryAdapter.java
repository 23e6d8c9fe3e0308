/*
 * Feeds a RecyclerView with GalleryItem rows. Each row shows an image loaded through Glide and a
 * subtitle, and rows slide in with item_anim the first time they scroll in from below. A paging
 * caller appends data with addAll and wraps each fetch in addLoading and removeLoading. Those two
 * calls push and pop an empty GalleryItem at the end of the list, and while the loading flag is
 * set, getItemViewType reports that last slot as a loading footer. Row taps and long presses go,
 * with their adapter position, to a GalleryClickListener kept in a static field.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sample.R;

import com.bumptech.glide.Glide;

import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import app.models.GalleryItem;

import java.util.List;

public class AnimatedGalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Per instance; used for Glide and for loading the animation.
     */
    public Context context;
    /**
     * Assigned by reference in the constructor, so the caller's list and this adapter share every
     * addition and removal.
     */
    List<GalleryItem> items;

    private boolean loading = false;
    /**
     * Static, so setListener on any instance replaces the listener for every
     * AnimatedGalleryAdapter, and a row click before any call throws NullPointerException.
     */
    private static GalleryClickListener listener;

    /**
     * Highest position animated so far. Starting at -1 lets position 0 animate on its first bind.
     */
    private int lastAnimatedPosition = -1;



    public AnimatedGalleryAdapter(Context context, List<GalleryItem> items) {

        this.context = context;
        this.items = items;
    }

    public void addAll(List<GalleryItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addLoading() {
        // The flag is set before the insert notification so that getItemViewType already reports
        // the new last slot as the footer when RecyclerView asks for it.
        loading = true;
        items.add(new GalleryItem());
        notifyItemInserted(items.size() - 1);
    }

    public String getId(int position) {
        return items.get(position).getId();
    }
    GalleryItem getItem(int position) {
        return items.get(position);
    }

    public String getSubtitle(int position) {
        return items.get(position).getSubtitle();
    }

    public void removeLoading() {
        loading = false;
        // Assumes the last element is the placeholder from addLoading. Without it, the last real
        // item is removed, and on an empty list getItem(-1) throws IndexOutOfBoundsException.
        int position = items.size() - 1;
        GalleryItem item = getItem(position);
        // This check only skips removal when the stored element is itself null; it does not guard
        // an empty list.
        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void resetAnimation(){
        // Call this before showing a fresh list from the top; otherwise rows at positions up to
        // the old maximum stay still.
        lastAnimatedPosition = -1;
    }

    public void setListener(GalleryClickListener clickListener) {
        this.listener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (loading) {
            // Only the last slot becomes the footer, and only while loading is set. For example,
            // with 11 entries and loading true, position 10 is the footer and positions 0 to 9 are
            // items.
            return (position == items.size() - 1 ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM);
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Read before the switch, so footer positions also fetch their placeholder item, which is
        // never used.
        final GalleryItem item = items.get(position);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM:
                final GalleryViewHolder galleryItemHolder = (GalleryViewHolder) holder;
                Glide.with(context)
                        .load(item.getImage())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .transform(new CenterCrop(), new RoundedCorners(5))
                        .into(galleryItemHolder.image);
                galleryItemHolder.titleText.setText(item.getSubtitle());

                animateItem(holder.itemView, position);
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
                holder = new GalleryLoadingViewHolder(viewLoading);
                break;
            case VIEW_TYPE_ITEM:
                holder = createGalleryViewHolder(parent, inflater);
                break;
        }

        return holder;
    }

    private RecyclerView.ViewHolder createGalleryViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View viewGallery = inflater.inflate(R.layout.list_row_gallery_layout, parent, false);
        return new GalleryViewHolder(viewGallery);
    }


    // Animates each row only the first time it is shown
    private void animateItem(View itemView, int position) {
        // Example: as the list first fills, positions 0 to 7 bind and lastAnimatedPosition becomes
        // 7. Scrolling back to 3 binds it without animation, while scrolling on to 8 animates it
        // and raises the mark to 8.
        if (position > lastAnimatedPosition) {
            Animation animation = AnimationUtils.loadAnimation(context, R.anim.item_anim);
            itemView.startAnimation(animation);
            lastAnimatedPosition = position;
        }
    }
    public class GalleryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleText;
        private ImageView image;


        GalleryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            titleText = itemView.findViewById(R.id.gallery_title_tv_row);
            image = itemView.findViewById(R.id.gallery_img_row);

        }

        @Override
        public void onClick(View v) {

            // getAdapterPosition can be RecyclerView.NO_POSITION (-1) while the row is being
            // removed or a layout is pending, and the listener receives that value unchanged.
            listener.onItemClick(getAdapterPosition(), v);
        }


        @Override
        public boolean onLongClick(View v) {

            listener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }

    }
    public class GalleryLoadingViewHolder extends RecyclerView.ViewHolder {

        GalleryLoadingViewHolder(View itemView) {
            super(itemView);
        }

    }

    public interface GalleryClickListener {

        void onItemClick(int position, View v);

        void onItemLongClick(int position, View itemView);
    }
}
