/*
 * A RecyclerView adapter that shows catalog items as rows with an image and a title, plus an
 * optional loading row at the end of the list. The adapter works on the caller's own list. clear,
 * addItems and the loading-row methods change that list and then notify the view. getItemViewType
 * marks the loading row as type 0 and every other row as type 1. onCreateViewHolder and
 * onBindViewHolder choose their layout and binding by that type. Row clicks go to a listener that
 * setListener stores, and it must be set before any row is tapped.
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

import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import app.models.CatalogItem;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class CatalogAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Static, so one listener is shared by all adapter instances, and setListener on any instance
     * replaces it for all of them.
     */
    private static OnItemClickListener listener;
    /**
     * Static and overwritten by each constructor with the application context of the context passed
     * last; rows load animations and images with their own view's context.
     */
    public static Context appContext;

    public interface OnItemClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }

    /**
     * This is the same list passed to the constructor, not a copy, so clear and addItems also
     * change the caller's list.
     */
    ArrayList<CatalogItem> items;
    private boolean hasLoadingItem = false;
    /**
     * Highest position animated so far; it starts at -1 so that position 0 animates first.
     */
    private int lastAnimatedPosition = -1;

    public CatalogAdapter(Context context, ArrayList<CatalogItem> i) {
        super();
        appContext = context.getApplicationContext();
        items = i;
    }

    private RecyclerView.ViewHolder createItemViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View view = inflater.inflate(R.layout.list_row_catalog_layout, parent, false);
        return new CatalogViewHolder(view);
    }

    /**
     * Only rows past the furthest one already animated will animate. For example, after rows 0 to
     * 5 are bound, scrolling back to row 3 plays nothing, while row 6 animates.
     */
    private void runItemAnimation(View target, int position) {
        if (position > lastAnimatedPosition) {
            Animation anim = AnimationUtils.loadAnimation(target.getContext(), R.anim.item_anim);
            target.startAnimation(anim);
            lastAnimatedPosition = position;
        }
    }


    /**
     * Call this before reloading the list so that rows animate again from position 0.
     */
    public void resetAnimation() {
        lastAnimatedPosition = -1;
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    public void addItems(List<CatalogItem> posts) {
        this.items.addAll(posts);
        notifyDataSetChanged();
    }

    /**
     * The loading row is a blank CatalogItem appended to the list. The flag makes getItemViewType
     * report type 0 for the last position.
     */
    public void addLoadingItem() {
        hasLoadingItem = true;
        items.add(new CatalogItem());
        notifyItemInserted(items.size() - 1);
    }

    /**
     * The flag is cleared first, and then the last element is removed. The list must not be empty,
     * since getItem(-1) would throw.
     */
    public void removeLoadingItem() {
        hasLoadingItem = false;

        int position = items.size() - 1;
        CatalogItem item = getItem(position);

        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    CatalogItem getItem(int position) {
        return items.get(position);
    }


    public class CatalogViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleView;
        private ImageView imageView;

        CatalogViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            v.setOnLongClickListener(this);
            titleView = (TextView) v.findViewById(R.id.catalog_title_tv_row);
            imageView = (ImageView) v.findViewById(R.id.catalog_img_row);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) if the row is being removed
            // or the list is being relaid.
            listener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            // Returning true consumes the long press, so onClick does not also fire.
            return true;
        }
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return (items == null) ? 0 : items.size();
    }

    // View type 0 is the loading row at the end of the list, 1 a catalog row.
    @Override
    public int getItemViewType(int position) {
        // For example, with 10 items and the flag set, position 9 gives 0 and positions 0 to 8
        // give 1.
        return (hasLoadingItem && position == items.size() - 1) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        CatalogItem item = items.get(position);


        // The loading row gets no binding; its layout is static.
        if (getItemViewType(position) == 1) {
            CatalogViewHolder catalogHolder = (CatalogViewHolder) holder;
            // The Glide request follows the image view's lifecycle. A grey gradient is shown while
            // loading and on failure. The image is center-cropped and then given 5-pixel rounded
            // corners, in that order.
            Glide.with(catalogHolder.imageView).load(item.getImageUrl()).placeholder(R.drawable.gradient_grey).error(R.drawable.gradient_grey).transition(DrawableTransitionOptions.withCrossFade())
                    .transform(new CenterCrop(), new RoundedCorners(5)).into(catalogHolder.imageView);
            catalogHolder.titleView.setText(item.getTitle());
            runItemAnimation(holder.itemView, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        RecyclerView.ViewHolder v;
        LayoutInflater inflater = LayoutInflater.from(viewGroup.getContext());
        // Only 0 and 1 come from getItemViewType; any other type gives null.
        switch (i) {
            case 0:
                View vh1 = inflater.inflate(R.layout.item_loading, viewGroup, false);
                v = new LoadingViewHolder(vh1);
                break;
            case 1:
                v = createItemViewHolder(viewGroup, inflater);
                break;
            default:
                v = null;
        }
        return v;
    }

    /**
     * If the loading row is present, its position holds a blank CatalogItem.
     */
    public String getCode(int position) {
        return items.get(position).getCode();
    }


    /**
     * This returns the live backing list, so changes made through it bypass the notify calls.
     */
    public ArrayList<CatalogItem> getItems() {
        return items;
    }

    public String getTitle(int position) {
        return items.get(position).getTitle();
    }
}
