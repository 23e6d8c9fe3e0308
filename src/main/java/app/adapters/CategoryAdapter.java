/*
 * Shows categories as selectable chips in a RecyclerView, using one of two row layouts picked by
 * the orientation string given to the constructor. A loading footer is appended by addLoading and
 * dropped by removeLoading. The row whose id equals selectedId gets the red border and a visible
 * close button. Tapping a row's container reports the choice to the CategorySelectListener, stores
 * that id and rebinds every row so the highlight moves. The close button reports a removal and
 * resets only that row's look. Whole-row taps and long presses go separately to a static
 * ItemClickListener, and each listener is called without a null check.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sample.R;

import models.CategoryItem;

import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int VIEW_TYPE_LOADING = 0;
    private static final int VIEW_TYPE_ITEM = 1;
    private static final int VIEW_TYPE_ITEM_LANDSCAPE = 2;

    public Context context;
    /**
     * Assigned by reference, so the caller's list and this adapter share every change made by
     * addAll, addLoading and clear.
     */
    List<CategoryItem> items;

    private boolean loading = false;
    /**
     * Static, so setClickListener on any CategoryAdapter replaces the listener for all instances.
     */
    private static ItemClickListener clickListener;
    /**
     * Compared with equals against each bound item's id. A null value matches no row, but an item
     * whose id is null throws when bound.
     */
    private String selectedId;

    /**
     * Only the exact string "landscape" picks the landscape layout; null, as left by the
     * three-argument constructor, or any other value picks portrait.
     */
    private String orientation;

    public CategorySelectListener selectListener;


    public CategoryAdapter(Context context, List<CategoryItem> items, String id) {

        this.context = context;
        this.items = items;
        this.selectedId = id;
    }
    public CategoryAdapter(Context context, List<CategoryItem> items, String id, String orientation) {

        this.context = context;
        this.items = items;
        this.selectedId = id;
        this.orientation = orientation;
    }

    public void addAll(List<CategoryItem> items) {
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    public void addLoading() {
        loading = true;
        // Appends a blank CategoryItem that stands in for the footer row; its fields are never
        // read because footer rows skip binding.
        items.add(new CategoryItem());
        notifyItemInserted(items.size() - 1);
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }

    CategoryItem getItem(int position) {
        return items.get(position);
    }

    public void removeLoading() {
        loading = false;
        // Assumes the last element is the placeholder from addLoading; on an empty list
        // getItem(-1) throws IndexOutOfBoundsException.
        int position = items.size() - 1;
        CategoryItem item = getItem(position);
        // The check only skips removal when the stored element is null; it does not guard an empty
        // list.
        if (item != null) {
            items.remove(position);
            notifyItemRemoved(position);
        }
    }

    public void setSelectListener(CategorySelectListener listener) {
        this.selectListener = listener;
    }

    public interface CategorySelectListener{

        /**
         * This adapter sends status true with remove false when a row's container is tapped, and
         * status false with remove true when its close button is tapped.
         */
        void onCategorySelected(boolean status, boolean remove, String id, String title);
    }
    public void setClickListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (loading) {
            // Example: landscape orientation, 6 entries and loading set give VIEW_TYPE_LOADING at
            // position 5 and VIEW_TYPE_ITEM_LANDSCAPE at positions 0 to 4.
            return (position == items.size() - 1 ? VIEW_TYPE_LOADING : ("landscape".equals(orientation)?VIEW_TYPE_ITEM_LANDSCAPE:VIEW_TYPE_ITEM));
        } else {
            return ("landscape".equals(orientation)?VIEW_TYPE_ITEM_LANDSCAPE:VIEW_TYPE_ITEM);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched for every view type, including the footer placeholder, which the switch then
        // skips.
        final CategoryItem item = items.get(position);
        switch (getItemViewType(position)) {
            case VIEW_TYPE_ITEM:
                final CategoryViewHolder categoryViewHolder = (CategoryViewHolder) holder;
                categoryViewHolder.titleText.setText(item.getTitle());
                // getId is dereferenced here, so every real category needs a non-null id.
                if (item.getId().equals(selectedId)){
                    categoryViewHolder.container.setBackgroundResource(R.drawable.border_red_background);
                    categoryViewHolder.closeButton.setVisibility(View.VISIBLE);
                }else {
                    categoryViewHolder.container.setBackgroundResource(R.drawable.border_blue_background_3);
                    categoryViewHolder.closeButton.setVisibility(View.GONE);
                }
                // Listeners are attached again on each bind so they capture the item now in this
                // recycled holder rather than one from an earlier bind.
                categoryViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Only this row's views change; selectedId keeps the same id, so a later
                        // rebind of this row still matches it and restores the highlight.
                        categoryViewHolder.container.setBackgroundResource(R.drawable.border_blue_background_3);
                        categoryViewHolder.closeButton.setVisibility(View.GONE);
                        selectListener.onCategorySelected(false, true, item.getId(), item.getTitle());
                    }
                });

                categoryViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The listener is called before selectedId changes. notifyDataSetChanged
                        // then rebinds every row, clearing the old highlight and drawing the new
                        // one.
                        selectListener.onCategorySelected(true, false, item.getId(), item.getTitle());
                        selectedId = item.getId();
                        notifyDataSetChanged();

                    }
                });
                break;
            case VIEW_TYPE_ITEM_LANDSCAPE:
                final CategoryLandscapeViewHolder categoryLandscapeViewHolder = (CategoryLandscapeViewHolder) holder;
                categoryLandscapeViewHolder.titleText.setText(item.getTitle());
                if (item.getId().equals(selectedId)){
                    categoryLandscapeViewHolder.container.setBackgroundResource(R.drawable.border_red_background);
                    categoryLandscapeViewHolder.closeButton.setVisibility(View.VISIBLE);
                }else {
                    // Resource id 0 removes the background entirely, where portrait rows fall back
                    // to the blue border.
                    categoryLandscapeViewHolder.container.setBackgroundResource(0);
                    categoryLandscapeViewHolder.closeButton.setVisibility(View.GONE);
                }
                categoryLandscapeViewHolder.closeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        categoryLandscapeViewHolder.container.setBackgroundResource(0);
                        categoryLandscapeViewHolder.closeButton.setVisibility(View.GONE);
                        selectListener.onCategorySelected(false, true, item.getId(), item.getTitle());
                    }
                });

                categoryLandscapeViewHolder.container.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectListener.onCategorySelected(true, false, item.getId(), item.getTitle());
                        selectedId = item.getId();
                        notifyDataSetChanged();

                    }
                });
                break;
            case VIEW_TYPE_LOADING:
                break;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // getItemViewType only yields the three types handled below, so every case assigns a
        // holder.
        RecyclerView.ViewHolder holder = null;
        final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case VIEW_TYPE_LOADING:
                final View viewLoading = inflater.inflate(R.layout.item_loading, parent, false);
                holder = new CategoryLoadingViewHolder(viewLoading);
                break;
            case VIEW_TYPE_ITEM:
                holder = createPortraitViewHolder(parent, inflater);
                break;
            case VIEW_TYPE_ITEM_LANDSCAPE:
                // The landscape layout is read with the same view ids as the portrait one, so both
                // holder classes look up identical ids.
                final View viewItemLandscape = inflater.inflate(R.layout.list_row_horizontal_category_landscape, parent, false);
                holder = new CategoryLandscapeViewHolder(viewItemLandscape);
                break;
        }

        return holder;
    }

    private RecyclerView.ViewHolder createPortraitViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View viewPortrait = inflater.inflate(R.layout.list_row_horizontal_category, parent, false);
        return new CategoryViewHolder(viewPortrait);
    }

    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleText;
        private ImageView closeButton;

        private RelativeLayout container;


        CategoryViewHolder(View itemView) {
            super(itemView);
            // These whole-row listeners go to clickListener; the container and close button get
            // their own listeners at bind time.
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            titleText = itemView.findViewById(R.id.category_tv_row);
            closeButton = itemView.findViewById(R.id.category_close_img_row);
            container = itemView.findViewById(R.id.category_rl_row);

        }


        @Override
        public void onClick(View v) {

            // Throws NullPointerException if setClickListener has not been called on any instance.
            clickListener.onItemClick(getAdapterPosition(), v);
        }


        @Override
        public boolean onLongClick(View v) {

            clickListener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }

    }

    public class CategoryLandscapeViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleText;
        private ImageView closeButton;

        private RelativeLayout container;


        CategoryLandscapeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            titleText = itemView.findViewById(R.id.category_tv_row);
            closeButton = itemView.findViewById(R.id.category_close_img_row);
            container = itemView.findViewById(R.id.category_rl_row);

        }


        @Override
        public void onClick(View v) {

            clickListener.onItemClick(getAdapterPosition(), v);
        }


        @Override
        public boolean onLongClick(View v) {

            clickListener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }

    }
    public class CategoryLoadingViewHolder extends RecyclerView.ViewHolder {

        CategoryLoadingViewHolder(View itemView) {
            super(itemView);
        }

    }

    public interface ItemClickListener {

        void onItemClick(int position, View v);

        void onItemLongClick(int position, View itemView);
    }
}
