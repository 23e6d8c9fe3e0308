/*
 * Lists highlight items as text rows in a RecyclerView, with a loading row type that applies only
 * when hasFooter is set. Row taps and long taps go to a static HighlightClickListener shared by
 * every instance. showCatalogPopup opens a popup under an anchor view offering catalog and
 * gallery. Picking one dismisses the popup and replaces the nav_frame content with that fragment
 * through FragmentNavigator. The popup dims the screen behind it while open, and context must be
 * an Activity for it to work.
 */
package app.adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.dialogs.PopupDialogs;
import app.models.HighlightItem;
import app.notify.FragmentNavigator;
import app.sample.R;
import app.sample.fragments.CatalogFragment;
import app.sample.fragments.GalleryFragment;

import java.util.ArrayList;
import java.util.List;

public class HighlightAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * The caller's list itself; addItems changes it in place.
     */
    ArrayList<HighlightItem> items;
    public Context context;
    /**
     * Static, so setting it on one HighlightAdapter replaces it for all, and it must be set before
     * a row is tapped.
     */
    private static HighlightClickListener itemClickListener;
    /**
     * Never set to true here, so every row uses the highlight layout.
     */
    private boolean hasFooter = false;

    FragmentNavigator fragmentNavigator;

    public HighlightAdapter(Context context, ArrayList<HighlightItem> items) {
        this.context = context;
        this.items = items;
        fragmentNavigator = new FragmentNavigator(context);
    }

    //定义viewType
    // 0: loading row, 1: highlight row
    @Override
    public int getItemViewType(int position) {
        if (hasFooter) {
            // Example with five items and a footer: positions 0 to 3 give 1 and position 4 gives
            // the loading row.
            return position == items.size() - 1 ? 0 : 1;
        } else {
            return 1;
        }
    }

    //根据不同ViewType显示不同view
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null for any type other than 0 or 1.
        RecyclerView.ViewHolder viewHolder = null;
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        switch (viewType) {
            case 1:
                viewHolder = createHighlightViewHolder(parent, inflater);
                break;
            case 0:
                View itemView = inflater.inflate(R.layout.item_loading, parent, false);
                viewHolder = new HighlightLoadingViewHolder(itemView);
                break;

        }
        return viewHolder;
    }

    private RecyclerView.ViewHolder createHighlightViewHolder(ViewGroup parent, LayoutInflater inflater) {
        RecyclerView.ViewHolder viewHolder;
        View v1 = inflater.inflate(R.layout.list_row_highlight_layout, parent, false);
        viewHolder = new HighlightViewHolder(v1);
        return viewHolder;
    }

    public void showCatalogPopup(View anchorView) {

        // context is cast to Activity below for the screen size and window, so any other Context
        // throws ClassCastException.
        LayoutInflater inflater = (LayoutInflater)
                (context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        View popupView = inflater.inflate(R.layout.menu_catalog_gallery_dialog, null);
        FrameLayout gallery_fl = (FrameLayout) popupView.findViewById(R.id.gallery_fl);
        FrameLayout catalog_fl = (FrameLayout) popupView.findViewById(R.id.catalog_fl);
        Animation scaleIn = AnimationUtils.loadAnimation(context,R.anim.scale_in);
        // Scale-in of 250 ms, started on the content before the popup is shown.
        scaleIn.setDuration(250);
        popupView.startAnimation(scaleIn);
        final PopupWindow popupWindow = new PopupWindow(context);
        //get screen width
        Display display = ((Activity) context).getWindowManager().getDefaultDisplay();
        android.graphics.Point size = new android.graphics.Point();
        display.getSize(size);
        int width = size.x;

        // 50 px narrower than the screen, e.g. 1080 px gives 1030 px.
        popupWindow.setWidth(width-50);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable and outside-touchable with a transparent background, so a touch outside or
        // back dismisses the popup.
        popupWindow.setFocusable(true);
        popupWindow.setContentView(popupView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        popupWindow.setOutsideTouchable(true);
        // Shown 5 px to the left and 10 px below the anchor.
        popupWindow.showAsDropDown(anchorView,
                -5,
                10);
        // Apply background dimming
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            final ViewGroup parent = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
            PopupDialogs.dimBackground(parent, 0.7f);
        } else {
            final View container = (View) popupWindow.getContentView().getParent();
            final WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            final WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.7f;
            wm.updateViewLayout(container, p);
        }
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Remove background dimming
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    // Only the API 18+ dimming needs removing; the older flag belongs to the popup
                    // window and goes away with it.
                    final ViewGroup parent = (ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView();
                    PopupDialogs.clearDimming(parent);
                }
            }
        });
        //浏览所有目录
        catalog_fl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                CatalogFragment catalogFragment = new CatalogFragment();
                fragmentNavigator.replaceWithAnimation(catalogFragment, R.id.nav_frame);
            }
        });
        //click gallery
        gallery_fl.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                GalleryFragment galleryFragment = new GalleryFragment();
                fragmentNavigator.replaceWithAnimation(galleryFragment, R.id.nav_frame);
            }
        });
    }

    //add new
    public void addItems(List<HighlightItem> items) {
        // Appends and refreshes every row.
        this.items.addAll(items);
        notifyDataSetChanged();
    }

    /**
     * Reads the item at an adapter position; an index outside the list throws.
     */
    public String getProductTitle(int position) {
        HighlightItem model = items.get(position);
        return model.getProductTitle();
    }

    public void setItemClickListener(HighlightClickListener clickListener) {
        itemClickListener = clickListener;
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") final int position) {
        // Binds only the highlight text; the loading row needs no data.
        final HighlightItem item = items.get(position);
        switch (getItemViewType(position)) {
            case 1:

                final HighlightAdapter.HighlightViewHolder holder1 = (HighlightAdapter.HighlightViewHolder) holder;
                holder1.titleText.setText(item.getHighlightText());

                break;


            default:
                break;
        }

    }

    /**
     * Receives the adapter position and the tapped view.
     */
    public interface HighlightClickListener {
        void onItemClick(int position, View v);

        void onItemLongClick(int position, View v);
    }



    /**
     * Holds no views; it only shows the loading layout.
     */
    public class HighlightLoadingViewHolder extends RecyclerView.ViewHolder {
        HighlightLoadingViewHolder(View itemView) {
            super(itemView);
        }
    }


    /**
     * Taps and long taps on the whole row go to the static itemClickListener with the current
     * adapter position.
     */
    public class HighlightViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private TextView titleText;
        private ImageView imageView;
        private FrameLayout frameLayout;

        HighlightViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            titleText = (TextView) itemView.findViewById(R.id.highlight_tv_row);
            imageView = (ImageView) itemView.findViewById(R.id.highlight_iv_row);
            frameLayout = (FrameLayout)itemView.findViewById(R.id.highlight_fl_row);

        }

        @Override
        public void onClick(View view) {
            itemClickListener.onItemClick(getAdapterPosition(), view);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returning true consumes the long press, so no plain click follows it.
            itemClickListener.onItemLongClick(getAdapterPosition(), view);
            return true;
        }

    }
}
