/*
 * Pages through product images in a RecyclerView, one PhotoView per row. Glide scales each image
 * to fit inside its view, and the row also shows its 1-based number and a total-count text taken
 * from the item. Tapping the photo builds a ProductImageFragment with the image and a "zoomable"
 * status in its arguments and swaps it into nav_frame through FragmentNavigator. Other taps and
 * long presses on the row go to the GalleryClickListener. addLoading and removeLoading append and
 * drop a blank GalleryImageItem that the loading flag turns into a footer.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.notify.FragmentNavigator;

import app.sample.R;

import app.sample.fragments.ProductImageFragment;

import com.bumptech.glide.Glide;
import com.github.chrisbanes.photoview.PhotoView;

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import model.GalleryImageItem;

import java.util.ArrayList;
import java.util.List;

public class GalleryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ITEM = 1;

    /**
     * Context that this instance passes to Glide.
     */
    private Context context;
    /**
     * Assigned by reference, and getItems hands out this same list.
     */
    ArrayList<GalleryImageItem> items;
    private Fragment fragment;
    private FragmentNavigator navigator;

    private boolean loading = false;
    /**
     * Listener of this instance. A row click before setListener throws
     * NullPointerException.
     */
    private GalleryClickListener listener;


    public GalleryAdapter(Context context, ArrayList<GalleryImageItem> items, Fragment fragment) {

        this.context = context;
        this.items = items;
        this.fragment = fragment;
        // Built once from the constructor's context and reused by every photo tap.
        navigator = new FragmentNavigator(context);

    }

    public void addAll(List<GalleryImageItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addLoading() {
        loading = true;
        items.add(new GalleryImageItem());
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    GalleryImageItem getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns the adapter's own list, not a copy, so a caller that edits it must also notify the
     * adapter.
     */
    public ArrayList<GalleryImageItem> getItems() {
        return items;
    }

    public void removeLoading() {
        loading = false;
        // Assumes the last element is the placeholder from addLoading; on an empty list
        // getItem(-1) throws IndexOutOfBoundsException.
        int position = items.size() - 1;
        GalleryImageItem item = getItem(position);
        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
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
            // Only the last slot becomes the footer while loading is set; with 4 entries, position
            // 3 is the footer.
            return (position == items.size() - 1 ? VIEW_TYPE_LOADING : VIEW_TYPE_ITEM);
        } else {
            return VIEW_TYPE_ITEM;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {

        final GalleryImageItem item = items.get(position);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM:
                final GalleryImageViewHolder viewHolder = (GalleryImageViewHolder) holder;
                // Derived from the position, so position 2 gives "gallery_image2". Each visible
                // row gets a distinct name that follows its slot, not its image.
                final String transitionName = "gallery_image" + position;
                ViewCompat.setTransitionName(viewHolder.photoView, transitionName);
                Glide.with(context)
                        .load(item.getImage())
                        .placeholder(R.drawable.gradient_grey)
                        .error(R.drawable.gradient_grey)
                        .transition(DrawableTransitionOptions.withCrossFade())
                        .fitCenter()
                        .into(viewHolder.photoView);

                viewHolder.allCountText.setText(item.getAllCount());
                // Shows the 1-based index, so position 0 displays "1".
                viewHolder.imageCountText.setText(String.valueOf(position + 1));



                // The photo gets its own listener, so taps on it open the image fragment instead
                // of reaching the row listener set in the holder.
                viewHolder.photoView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        // item was captured as final at bind time, so the tap opens the image this
                        // row showed when it was bound.
                        String image = item.getImage();
                        // This local fragment shadows the adapter's fragment field; only the new
                        // ProductImageFragment is passed to the navigator.
                        Fragment fragment = new ProductImageFragment();
                        Bundle bundle = new Bundle();
                        bundle.putString("image", image);
                        bundle.putString("status", "zoomable");
                        fragment.setArguments(bundle);
                        navigator.replaceWithAnimation(fragment, R.id.nav_frame);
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
                holder = new GalleryLoadingViewHolder(viewLoading);
                break;
            case VIEW_TYPE_ITEM:
                holder = createGalleryViewHolder(parent, inflater);
                break;
        }

        return holder;
    }

    private RecyclerView.ViewHolder createGalleryViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View viewGallery = inflater.inflate(R.layout.list_row_gallery_image_layout, parent, false);
        return new GalleryImageViewHolder(viewGallery);
    }

    public class GalleryImageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private PhotoView photoView;
        private TextView allCountText;
        private TextView imageCountText;



        GalleryImageViewHolder(View itemView) {
            super(itemView);
            // Whole-row taps go to listener, except on the PhotoView, which has its own click
            // handler from onBindViewHolder.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            photoView = itemView.findViewById(R.id.image_phv_row);
            allCountText = itemView.findViewById(R.id.pdf_all_count_tv_row);
            imageCountText = itemView.findViewById(R.id.pdf_image_count_row);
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
