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
public class CategoryFooterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Per instance, so each adapter keeps the context it was built with.
     */
    public Context context;
    /**
     * Kept by reference, so the caller's list changes along with the adapter's.
     */
    List<Category> categories;
    /**
     * One listener serves all instances. It must be set before a row is clicked, since the holders
     * call it without a null check.
     */
    private static FooterClickListener clickListener;
    private boolean loadingShown = false;

    /**
     * Instantiates a new CategoryFooter Adapter.
     *
     * @param context    the context
     * @param categories the categories to be provided
     */
    public CategoryFooterAdapter(Context context, List<Category> categories) {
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
        return new FooterCategoryViewHolder(v1);
    }

    /**
     * Add more categories to the adapter
     *
     * @param categoryList the category list to be added
     */
    public void addCategories(List<Category> categoryList) {
        categories.addAll(categoryList);
        // Full refresh. If the footer is showing, hide it first so it remains the last item.
        notifyDataSetChanged();
    }

    /**
     * Shows loading indicator.
     */
    public void showLoading() {
        // Set before the add so that the new last position is already typed as loading when it is
        // inserted.
        loadingShown = true;
        // The footer is an empty Category kept at the end of the list.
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
        // Drops the last element whatever it is, so call this only after showLoading. An empty
        // list gives pos -1 and get throws.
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
    public void setClickListener(FooterClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }

    @Override
    public int getItemCount() {
        return categories == null ? 0 : categories.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, 10 items with the footer shown give type 0 at position 9 and type 1
        // everywhere else.
        return loadingShown && position == categories.size() - 1 ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The footer is a real, empty Category, so this lookup succeeds for it too. It is simply
        // not bound.
        Category category = categories.get(position);
        int holderType = getItemViewType(position);

        if (holderType == 1) {
            FooterCategoryViewHolder viewHolder = (FooterCategoryViewHolder) holder;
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
                // The footer view is never bound after it is created.
                viewHolder = new FooterLoadingViewHolder(v2);
                break;
            case 1:
                viewHolder = createCategoryViewHolder(parent, inflater);
                break;
            default:
        }
        return viewHolder;
    }

    /**
     * The interface Footer click listener.
     */
    public interface FooterClickListener {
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
     * The type Footer category view holder.
     */
    public class FooterCategoryViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        private TextView titleView;
        private TextView postCountView;

        /**
         * Instantiates a new Footer category view holder.
         *
         * @param itemView the item view
         */
        FooterCategoryViewHolder(View itemView) {
            super(itemView);
            // Clicks anywhere on the row are forwarded to the static listener.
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
            // Returning true marks the long press as handled, so no click follows it.
            return true;
        }


    }

    /**
     * The type Footer loading view holder.
     */
    public class FooterLoadingViewHolder extends RecyclerView.ViewHolder {
        /**
         * Instantiates a new Footer loading view holder.
         *
         * @param itemView the item view
         */
        FooterLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }
}
