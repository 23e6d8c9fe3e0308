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
 * how each category should be displayed on RecyclerView
 */
public class CategoryListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Per instance, so each adapter keeps the context it was built with.
     */
    public Context context;
    /**
     * Held by reference, so adding or removing items here also changes the caller's list.
     */
    List<Category> categories;
    private boolean loadingShown = false;

    /**
     * Static and shared by all instances. It must be set before any row is clicked, since the
     * holders call it without a null check.
     */
    private static CategoryClickListener clickListener;

    /**
     * Instantiates a new CategoryList Adapter.
     *
     * @param context    the context
     * @param categories the categories to be provided
     */
    public CategoryListAdapter(Context context, List<Category> categories) {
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
        return new CategoryViewHolder(v1);
    }

    /**
     * Add more categories to the adapter
     *
     * @param categoryList the category list to be added
     */
    public void addCategories(List<Category> categoryList){
        // Refreshes every row. Call hideLoading first, or the loading placeholder ends up mid-list
        // and is bound as an empty category.
        categories.addAll(categoryList);
        notifyDataSetChanged();
    }

    /**
     * Shows the loading.
     */
    public void showLoading(){
        // The flag is set before the placeholder is added, so getItemViewType already reports the
        // new last row as loading.
        loadingShown = true;
        // An empty Category stands in for the loading row and is counted by getItemCount like any
        // other item.
        categories.add(new Category());
        notifyItemInserted(categories.size() -1);
    }

    /**
     * Gets the category id.
     *
     * @param position the position
     * @return the category id
     */
    public String getCategoryId(int position){
        return categories.get(position).getId();
    }

    /**
     * Gets the category.
     *
     * @param position the position
     * @return the category
     */
    Category getCategory(int position){
        return categories.get(position);
    }

    /**
     * Gets the category title.
     *
     * @param position the position
     * @return the category title
     */
    public String getCategoryTitle(int position){
        return categories.get(position).getTitle();
    }

    /**
     * Hide loading.
     */
    public void hideLoading(){
        loadingShown = false;
        // Removes whatever is last, so this must follow a showLoading. On an empty list pos is -1
        // and get throws.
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
    public void setClickListener(CategoryClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 0 is the loading row and 1 a category row. With 5 items and loading shown, only position
        // 4 is type 0.
        return loadingShown && position == categories.size() - 1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Fetched before the type check. The placeholder is a real object, so the lookup also
        // succeeds for the loading row.
        Category category = categories.get(position);
        int holderType = getItemViewType(position);

        if (holderType == 1) {
            CategoryViewHolder viewHolder = (CategoryViewHolder) holder;
            viewHolder.titleView.setText(category.getTitle());
            viewHolder.postCountView.setText(category.getPostCount());
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int type) {
        // Uses the parent's context rather than the context field, so each row is inflated against
        // the list it is attached to.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        RecyclerView.ViewHolder viewHolder = null;

        switch (type) {
            case 0:
                View v2 = inflater.inflate(R.layout.item_loading, parent, false);
                viewHolder = new CategoryLoadingViewHolder(v2);
                break;
            case 1:
                viewHolder = createCategoryViewHolder(parent, inflater);
                break;
            default:
        }
        return viewHolder;
    }

    /**
     * The interface Category click listener.
     */
    public interface CategoryClickListener {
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
     * The type Category view holder.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleView;
        private TextView postCountView;

        /**
         * Instantiates a new Category view holder.
         *
         * @param itemView the item view
         */
        CategoryViewHolder(View itemView) {
            super(itemView);
            // The whole row is clickable, and both callbacks go to the shared static listener.
            itemView.setOnClickListener(this);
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
            // Returning true consumes the long press, so onClick does not also fire for it.
            return true;
        }


    }

    /**
     * Has nothing to bind, and onBindViewHolder skips type 0.
     */
    public class CategoryLoadingViewHolder extends RecyclerView.ViewHolder {
        CategoryLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
