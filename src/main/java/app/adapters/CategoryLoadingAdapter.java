package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sample.R;

import models.Category;

import java.util.List;

/**
 * Custom {@link RecyclerView.Adapter} class providing categories data wrapped in a layout that represents
 * how each category should be displayed on RecyclerView accompanied with loading indicator
 */
public class CategoryLoadingAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Per instance, so each adapter keeps the context it was built with.
     */
    public Context context;
    /**
     * Not copied, so the adapter and the caller share one list.
     */
    List<Category> categories;
    /**
     * A single listener for every instance. Set it before the first click, since the holders call
     * it without a null check.
     */
    private static LoadingClickListener clickListener;
    private boolean loadingShown = false;

    /**
     * Instantiates a new Category Loading Adapter.
     *
     * @param context    the context
     * @param categories the categories to be provided
     */
    public CategoryLoadingAdapter(Context context, List<Category> categories) {
        this.context = context;
        this.categories = categories;
    }

    /**
     * Creates the category view holder.
     *
     * @param parent   the view group
     * @param inflater the layout inflater
     * @return the view holder
     */
    private RecyclerView.ViewHolder createCategoryViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.list_row_view_category_layout, parent, false);
        return new LoadingCategoryViewHolder(v1);
    }

    /**
     * Add more categories to the adapter
     *
     * @param categoryList the category list to be added
     */
    public void addCategories(List<Category> categoryList) {
        // Rebinds everything. Hide the loading row first so that it stays at the end of the list.
        categories.addAll(categoryList);
        notifyDataSetChanged();
    }

    /**
     * Shows loading indicator.
     */
    public void showLoading() {
        // Raised before the add, so the appended row is already typed as loading when it is
        // inserted.
        loadingShown = true;
        // The loading row is represented by an empty Category appended to the data.
        categories.add(new Category());
        notifyItemInserted(categories.size() - 1);
    }

    /**
     * Gets the category id.
     *
     * @param position the position
     * @return the category id
     */
    public String getCategoryId(int position) {
        return categories.get(position).getId();
    }

    /**
     * Gets the category.
     *
     * @param position the position
     * @return the category
     */
    Category getCategory(int position) {
        return categories.get(position);
    }

    /**
     * Gets the category title.
     *
     * @param position the position
     * @return the category title
     */
    public String getCategoryTitle(int position) {
        return categories.get(position).getTitle();
    }

    /**
     * Hides the loading indicator.
     */
    public void hideLoading() {
        loadingShown = false;
        // Whatever sits last is removed, so pair each call with a prior showLoading. With no
        // items, pos is -1 and get throws.
        int pos = categories.size() - 1;
        if (getCategory(pos) != null) {
            categories.remove(pos);
            notifyItemRemoved(pos);
        }
    }


    // allows clicks events to be caught

    /**
     * Sets click listener.
     *
     * @param itemClickListener the item click listener
     */
    public void setClickListener(LoadingClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // With 3 items and loading shown, position 2 is type 0 (the loading row) and positions 0
        // and 1 are type 1.
        return loadingShown && position == categories.size() - 1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The placeholder is a real object, so this lookup does not fail on the loading row; that
        // row is just left unbound.
        Category category = categories.get(position);
        int holderType = getItemViewType(position);

        if (holderType == 1) {
            LoadingCategoryViewHolder viewHolder = (LoadingCategoryViewHolder) holder;
            viewHolder.titleView.setText(category.getTitle());
            viewHolder.postCountView.setText(category.getPostCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        switch (type) {
            case 0:
                View v2 = inflater.inflate(R.layout.item_loading, parent, false);
                // The loading view is inflated once and never bound.
                viewHolder = new LoadingViewHolder(v2);
                break;
            case 1:
                viewHolder = createCategoryViewHolder(parent, inflater);
                break;
            default:
        }
        return viewHolder;
    }

    /**
     * The interface Loading click listener.
     */
    public interface LoadingClickListener {
        /**
         * On item click.
         *
         * @param position the position
         * @param view     the view
         */
        void onItemClick(int position, View view);

        /**
         * On item long click.
         *
         * @param position the position
         * @param view     the view
         */
        void onItemLongClick(int position, View view);
    }

    /**
     * The type Loading category view holder.
     */
    public class LoadingCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleView;
        private TextView postCountView;

        /**
         * Instantiates a new Loading category view holder.
         *
         * @param itemView the item view
         */
        LoadingCategoryViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            // Both click kinds on the row go to the shared static listener.
            itemView.setOnLongClickListener(this);

            titleView = (TextView) itemView.findViewById(R.id.category_title_tv_row);
            postCountView = (TextView) itemView.findViewById(R.id.category_post_count_tv_row);
        }

        @Override
        public void onClick(View view) {
            clickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            clickListener.onItemLongClick(getAdapterPosition(), view);
            // true tells the view the long press was handled, so no ordinary click is delivered.
            return true;
        }


    }

    /**
     * The type Loading view holder.
     */
    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Instantiates a new Loading view holder.
         *
         * @param itemView the item view
         */
        LoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
