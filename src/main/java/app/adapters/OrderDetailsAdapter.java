/*
 * Shows the lines of an order. Each line has a product name, a count, an optional explanation, and
 * a Glide-loaded image that opens in a dialog when tapped. It also has an availability icon and
 * label chosen from a status code, and a horizontal nested list of properties. Every bind builds a
 * new PropertyAdapter, layout manager and load-more scroll listener for the row's inner
 * RecyclerView and fills it with that line's properties. The paging fields that the listener reads
 * and writes belong to this outer adapter, so all rows share them. A placeholder entry marked by
 * hasLoadingFooter turns the last position into a loading row.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import app.sample.R;
import app.sample.utils.ExpandableTextView;
import app.dialogs.ImageDialog;
import models.InvoiceProperty;
import model.OrderDetail;
import app.notify.CarouselLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

public class OrderDetailsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {


    List<OrderDetail> orderDetails;
    /**
     * Static, so the listener is shared by all instances.
     */
    private static OnItemClickListener listener;

    /**
     * True while the last entry is the placeholder added by addLoadingFooter.
     */
    private boolean hasLoadingFooter = false;
    private Context appContext;
    /**
     * These two fields are overwritten on every bind, so they refer only to the inner list of the
     * row bound most recently.
     */
    private LinearLayoutManager nestedLayoutManager;
    private PropertyAdapter nestedAdapter;
    /**
     * Starts at 1 and is raised by the scroll listener of any row; each bind compares it with
     * pageCount to decide whether the nested list gets a loading item.
     */
    private int page = 1;
    private boolean lastPage = false;
    private int pageSize = 20;
    private int pageCount;
    /**
     * Set by loadMore and cleared at the end of every bind; the scroll listener reads it through
     * isLoading.
     */
    private boolean isLoading = false;

    /**
     * Points at whichever holder was bound last; the image click handler captures orderDetail
     * instead, so later binds do not change what earlier rows open.
     */
    OrderDetailsViewHolder currentHolder;

    public class OrderDetailsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView productText;
        private TextView countText;
        private ImageView productImage;
        private TextView availableText;
        private ImageView availableIcon;
        private ExpandableTextView explainText;
        private RecyclerView propertyList;


        OrderDetailsViewHolder(View view) {
            super(view);
            // Whole-row clicks and long clicks go to the shared listener; the image gets its own
            // handler in onBindViewHolder.
            view.setOnClickListener(this);
            view.setOnLongClickListener(this);
            productText = view.findViewById(R.id.ordered_product_tv);
            countText = view.findViewById(R.id.ordered_product_count_tv);
            productImage = view.findViewById(R.id.ordered_product_img);
            availableText = view.findViewById(R.id.ordered_available_tv);
            availableIcon = view.findViewById(R.id.ordered_available_img);
            explainText = view.findViewById(R.id.ordered_product_explain_tv);
            propertyList = view.findViewById(R.id.property_list_rv_row);
        }

        @Override
        public void onClick(View v) {
            // setOnItemClickListener must have been called before a row is tapped.
            listener.onItemClick(getAdapterPosition(), v);
        }

        @Override
        public boolean onLongClick(View v) {
            listener.onItemLongClick(getAdapterPosition(), v);
            return true;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, View v);
        void onItemLongClick(int position, View v);
    }

    public void setOnItemClickListener(final OnItemClickListener listener) {
        this.listener = listener;
    }

    public OrderDetailsAdapter(Context context, List<OrderDetail> orderDetails) {
        this.appContext = context;
        this.orderDetails = orderDetails;
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return (orderDetails == null) ? 0 : orderDetails.size();
    }

    // view type 0 is the loading footer, 1 is an order detail row
    @Override
    public int getItemViewType(int position) {
        // Example: four lines plus the footer make a list of five, so position 4 is type 0.
        return (hasLoadingFooter && position == orderDetails.size() - 1) ? 0 : 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Read even for the footer's placeholder; only type 1 rows are bound.
        final OrderDetail orderDetail = orderDetails.get(position);
        int viewType = getItemViewType(position);
        if (viewType == 1) {
            currentHolder = (OrderDetailsViewHolder) holder;
            currentHolder.productText.setText(orderDetail.getProductName());
            currentHolder.countText.setText(orderDetail.getCount());
            currentHolder.explainText.setText(orderDetail.getExplanation());
            // getExplanation must not be null; an empty one hides the view with GONE, so it takes
            // no space in the row.
            if (orderDetail.getExplanation().equals("")) {
                currentHolder.explainText.setVisibility(View.GONE);
            } else {
                currentHolder.explainText.setVisibility(View.VISIBLE);
            }

            // The same grey gradient is shown while the image loads and when loading fails.
            int loadingIconId = R.drawable.gradient_grey;
            // CenterCrop runs before RoundedCorners, so the 2-pixel corner radius is applied to
            // the cropped bitmap, and the result fades in over the placeholder.
            Glide.with(appContext).load(orderDetail.getImageUrl())
                    .placeholder(loadingIconId)
                    .error(loadingIconId)
                    .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                    .transform(new com.bumptech.glide.load.resource.bitmap.CenterCrop(), new com.bumptech.glide.load.resource.bitmap.RoundedCorners(2))
                    .into(currentHolder.productImage);
            currentHolder.productImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With an empty URL a tap does nothing and only the placeholder stays visible.
                    if (!orderDetail.getImageUrl().equals("")) {
                        ImageDialog imageDialog = new ImageDialog(appContext);
                        imageDialog.showImageDialog(orderDetail.getImageUrl());
                    }
                }
            });

            // "0" not answered yet, "1" available, "2" unavailable
            switch (orderDetail.getStatus()) {
                // Each case sets the icon, its tint, the label and the label colour together: grey
                // for "0", blue for "1", red for "2".
                case "0":
                    currentHolder.availableIcon.setImageResource(R.drawable.ic_baseline_horizontal_rule_24);
                    currentHolder.availableIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.grey_700));
                    currentHolder.availableText.setText(appContext.getResources().getString(R.string.not_answered_yet));
                    currentHolder.availableText.setTextColor(ContextCompat.getColor(appContext, R.color.grey_700));
                    break;
                case "1":
                    currentHolder.availableIcon.setImageResource(R.drawable.ic_check_black_24dp);
                    currentHolder.availableIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.blue_500));
                    currentHolder.availableText.setText(appContext.getResources().getString(R.string.available));
                    currentHolder.availableText.setTextColor(ContextCompat.getColor(appContext, R.color.blue_500));
                    break;
                case "2":
                    currentHolder.availableIcon.setImageResource(R.drawable.ic_baseline_schedule_24);
                    currentHolder.availableIcon.setColorFilter(ContextCompat.getColor(appContext, R.color.red_500));
                    currentHolder.availableText.setText(appContext.getResources().getString(R.string.unavailable));
                    currentHolder.availableText.setTextColor(ContextCompat.getColor(appContext, R.color.red_500));
                    break;
            }

            ArrayList<InvoiceProperty> props = new ArrayList<>();
            // The line's own property list replaces the empty list made just above; it is appended
            // to the nested adapter below.
            props = orderDetail.getProperties();

            // A new nested adapter on every bind, so a recycled row never shows the properties of
            // the line it held before.
            nestedAdapter = new PropertyAdapter(appContext, new ArrayList<InvoiceProperty>());
            // Both callbacks are empty, so tapping a property has no effect here.
            nestedAdapter.setItemListener(new PropertyAdapter.PropertyItemClickListener() {
                @Override
                public void onItemClick(int position, View v) {
                }

                @Override
                public void onItemLongClick(int position, View v) {
                }
            });
            // Horizontal and not reversed, built on the application context.
            nestedLayoutManager = new LinearLayoutManager(appContext.getApplicationContext(), RecyclerView.HORIZONTAL, false);
            currentHolder.propertyList.setLayoutManager(nestedLayoutManager);
            currentHolder.propertyList.setItemAnimator(new DefaultItemAnimator());
            currentHolder.propertyList.setAdapter(nestedAdapter);
            // Clearing first stops a recycled RecyclerView from gathering one more scroll listener
            // on each bind.
            currentHolder.propertyList.clearOnScrollListeners();
            currentHolder.propertyList.addOnScrollListener(new CarouselLoadMoreListener(nestedLayoutManager) {
                @Override
                protected void loadMore() {
                    // Marks a load as running and moves to the next page; nothing is fetched here,
                    // and the next bind reacts to the new page value.
                    isLoading = true;
                    page += 1;
                }

                @Override
                public boolean isLastPage() {
                    // These getters report the shared paging fields to the scroll listener.
                    return lastPage;
                }

                @Override
                public boolean isLoading() {
                    return isLoading;
                }
            });

            // Example: on the first bind page is 1, so hideLoading is skipped. With pageCount at
            // its default 0, 1 < 0 fails and lastPage becomes true. After any row's loadMore
            // raises page to 2, every later bind calls hideLoading before appending.
            if (page != 1) nestedAdapter.hideLoading();
            nestedAdapter.appendProperties(props);
            if (page < pageCount) nestedAdapter.showLoading();
            else lastPage = true;
            // Cleared after every bind, so a load started by one row's scroll ends when any row is
            // next bound.
            isLoading = false;

            // Hides the inner list when it has no items, so an empty strip takes no space.
            if (nestedAdapter.getItemCount() < 1) {
                currentHolder.propertyList.setVisibility(View.GONE);
            } else {
                currentHolder.propertyList.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder viewholder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // A view type other than 0 or 1 leaves viewholder null.
        switch (viewType) {
            case 0:
                View v0 = inflater.inflate(R.layout.item_loading, parent, false);
                viewholder = new LoadingViewHolder(v0);
                break;
            case 1:
                viewholder = createOrderDetailsViewHolder(parent, inflater);
                break;
        }

        return viewholder;
    }

    private RecyclerView.ViewHolder createOrderDetailsViewHolder(ViewGroup parent, LayoutInflater inflater) {
        View v1 = inflater.inflate(R.layout.list_row_order_details_layout, parent, false);
        return new OrderDetailsViewHolder(v1);
    }

    public class LoadingViewHolder extends RecyclerView.ViewHolder {
        LoadingViewHolder(View v) {
            super(v);
        }
    }

    public void addOrderDetails(List<OrderDetail> orderDetails) {
        // Adds to the list object the adapter was built with, then redraws every row.
        this.orderDetails.addAll(orderDetails);
        notifyDataSetChanged();
    }

    public void clearOrderDetails() {
        this.orderDetails.clear();
        notifyDataSetChanged();
    }

    public void addLoadingFooter() {
        hasLoadingFooter = true;
        // The empty OrderDetail only holds the last position for the loading row.
        orderDetails.add(new OrderDetail());
        notifyItemInserted(orderDetails.size() - 1);
    }
    public void removeLoadingFooter() {
        // Only call this while a footer is present: it removes whatever is last, and on an empty
        // list get(-1) throws.
        hasLoadingFooter = false;
        int position = orderDetails.size() - 1;
        OrderDetail item = getOrderDetail(position);

        if (item != null) {
            orderDetails.remove(position);
            notifyItemRemoved(position);
        }
    }

    public OrderDetail getOrderDetail(int position) {
        // Indexes the list directly, so an out-of-range position throws.
        return orderDetails.get(position);
    }

    public String getOrderDetailId(int position) {
        // Returns the id of the line at this position, with the same range rule as getOrderDetail.
        return orderDetails.get(position).getId();
    }
}
