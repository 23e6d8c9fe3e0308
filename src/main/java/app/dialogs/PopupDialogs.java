/*
 * Builds the activity's popup choosers: a filter menu, a vertical navigation menu, a search-kind
 * picker and a display-type picker. Each method inflates its layout, shows a PopupWindow, dims the
 * activity window behind it, and clears the dim when the popup closes. Three of the pickers report
 * the tapped option as a fixed string through the listener set beforehand. The navigation menu
 * instead swaps fragments in R.id.nav_frame and checks the matching item in MenuActivity.navMenu.
 * The context is cast to Activity throughout, so it must be an Activity. showFilterDialog and
 * showNavigationMenu return their window so the caller can close it, for example with
 * dismissPopup.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import app.sample.R;
import app.sample.activitys.MenuActivity;

import app.notify.FragmentNavigator;
import app.sample.fragments.CartFragment;
import app.sample.fragments.PostsFragment;
import app.sample.fragments.OtherFragment;
import app.sample.fragments.ProductListFragment;
import app.sample.fragments.ShopInfoFragment;

public class PopupDialogs {

    /**
     * Must be an Activity, since every popup casts it to reach the window manager and the decor
     * view.
     */
    private Context context;
    /**
     * Read when a filter option is tapped. It is null until setFilterListener runs, and a tap
     * while it is null throws a NullPointerException.
     */
    public FilterListener filterListener;
    /**
     * Read only by the search-kind popup's option clicks, so setKindListener must run before any
     * of them is tapped.
     */
    KindListener kindListener;
    /**
     * Read only by the display-type popup's option clicks, so setShowTypeListener must run first.
     */
    ShowTypeListener showTypeListener;
    /**
     * Replaced with a new FragmentNavigator on every showNavigationMenu call, and the menu's click
     * handlers use it.
     */
    private FragmentNavigator navigator;

    public PopupDialogs(Context context) {
        this.context = context;
    }

    public void setFilterListener(FilterListener filterListener) {
        this.filterListener = filterListener;
    }

    public interface FilterListener {
        /**
         * Receives "search" or "category".
         */
        void onChoose(String which);
    }

    public void setKindListener(KindListener kindListener) {
        this.kindListener = kindListener;
    }

    public interface KindListener {
        /**
         * Receives "products", "catalogs" or "posts".
         */
        void onChoose(String which);
    }

    public void setShowTypeListener(ShowTypeListener showTypeListener) {
        this.showTypeListener = showTypeListener;
    }

    public interface ShowTypeListener {
        /**
         * Receives "list", "grid" or "slide".
         */
        void onChoose(String which);
    }

    //  use this method to set dim effect for popupWindow.
    public static void dimBackground(ViewGroup container, float dimAmount) {
        // Alpha is 255 * dimAmount cast to int, so 0.7f gives 178. The layer takes the container's
        // size at call time, and repeated calls stack layers.
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, container.getWidth(), container.getHeight());
        dim.setAlpha((int) (255 * dimAmount));

        container.getOverlay().add(dim);
    }

    //set clearDimming method for dismissing popup.
    public static void clearDimming(ViewGroup container) {
        // Removes every overlay drawable on the container, not only the dim layer.
        container.getOverlay().clear();
    }


    /**
     * Dismiss popup window and clear the background overlay
     */
    public void dismissPopup(PopupWindow popupWindow) {
        // A PopupWindow holds one dismiss listener, so this replaces the one the show method set
        // with an equivalent one. It must be set before dismiss() below so that it runs for this
        // dismissal.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
            // Remove the dimming overlay
            @Override
            public void onDismiss() {
                // Clear the dimming overlay
                if (Build.VERSION.SDK_INT >= 18) {
                    clearDimming((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView());
                }
            }
        });
        // Dismiss popup
        popupWindow.dismiss();
    }

    @NonNull
    public PopupWindow showFilterDialog(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //  get content view.
        View filterDialogView = layoutInflater.inflate(R.layout.filter_dialog, null);

        RelativeLayout searchRl = (RelativeLayout) filterDialogView.findViewById(R.id.filter_search_rl);
        RelativeLayout categoryRl = (RelativeLayout) filterDialogView.findViewById(R.id.filter_categories_rl);

        PopupWindow popupWindow = new PopupWindow(context);

        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The popup sizes itself to its content.
        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        //  set the content view to the PopupWindow.
        popupWindow.setContentView(filterDialogView);
        // A non-null transparent background lets outside touches close the popup on older platform
        // versions without changing the layout's look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


        popupWindow.setOutsideTouchable(true);
        // The view supplies the window, and the popup sits at that window's bottom end corner.
        popupWindow.showAtLocation(view, Gravity.END | Gravity.BOTTOM, 0, 0);

        // Overlay dimming requires API 18. Below that level, FLAG_DIM_BEHIND with dimAmount 0.7 is
        // set on the popup window's own layout params, and that dim ends when the window goes
        // away.
        if (Build.VERSION.SDK_INT >= 18) {
            dimBackground((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView(), 0.7f);
        } else {
            //  API level is less than 18
            View container = (View) popupWindow.getContentView().getParent();
            WindowManager wm2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.7f;
            wm2.updateViewLayout(container, p);
        }

        //  add OnDismissListener event.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (Build.VERSION.SDK_INT >= 18) {
                    clearDimming((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView());
                }
            }
        });

        searchRl.setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        // Dismissing first triggers the dismiss listener, so the dim is cleared
                        // before the listener reacts to the choice.
                        popupWindow.dismiss();
                        filterListener.onChoose("search");
                    }
                }
        );
        categoryRl.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        filterListener.onChoose("category");
                    }
                }
        );
        return popupWindow;
    }

    @NonNull
    public PopupWindow showNavigationMenu(View view) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //  get content view.
        View navigationLayoutView = layoutInflater.inflate(R.layout.navigation_vertical_layout, null);

        // The five icons map to navMenu items 0 to 4 and to their fragments, in the order of the
        // click handlers below.
        ImageView homeIv = (ImageView) navigationLayoutView.findViewById(R.id.home_iv);
        ImageView productIv = (ImageView) navigationLayoutView.findViewById(R.id.product_iv);
        ImageView shoppingIv = (ImageView) navigationLayoutView.findViewById(R.id.shopping_iv);
        ImageView infoIv = (ImageView) navigationLayoutView.findViewById(R.id.info_iv);
        ImageView settingIv = (ImageView) navigationLayoutView.findViewById(R.id.setting_iv);

        navigator = new FragmentNavigator(context);

        PopupWindow popupWindow = new PopupWindow(context);

        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        //  set the content view to the PopupWindow.
        popupWindow.setContentView(navigationLayoutView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Applies the enter and exit animations from the MenuVerticalAnimation style.
        popupWindow.setAnimationStyle(R.style.MenuVerticalAnimation);

        popupWindow.setOutsideTouchable(true);


        // The overload that takes a gravity needs API 19. It places the popup 10 pixels below the
        // anchor with center gravity, while older devices use the default drop-down position under
        // the anchor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(view, 0, 10, Gravity.CENTER);
        } else {
            popupWindow.showAsDropDown(view);
        }

        // Dims only after the popup is showing, because the branch below API 18 reads the attached
        // window's params.
        if (Build.VERSION.SDK_INT >= 18) {
            dimBackground((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView(), 0.7f);
        } else {
            //  API level is less than 18
            View container = (View) popupWindow.getContentView().getParent();
            WindowManager wm2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.7f;
            wm2.updateViewLayout(container, p);
        }

        //  add OnDismissListener event.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (Build.VERSION.SDK_INT >= 18) {
                    clearDimming((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView());
                }
            }
        });

        homeIv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        // Checks item 0 of MenuActivity.navMenu so that it matches the fragment
                        // now placed into R.id.nav_frame. Each handler below does the same with
                        // its own index, up to 4.
                        MenuActivity.navMenu.getItem(0).setChecked(true);
                        navigator.replace(new PostsFragment(), R.id.nav_frame);
                    }
                }
        );
        productIv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The popup closes before the fragment swap, as in every handler of this
                        // menu.
                        popupWindow.dismiss();
                        MenuActivity.navMenu.getItem(1).setChecked(true);
                        navigator.replace(new ProductListFragment(), R.id.nav_frame);
                    }
                }
        );
        shoppingIv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        MenuActivity.navMenu.getItem(2).setChecked(true);
                        navigator.replace(new CartFragment(), R.id.nav_frame);
                    }
                }
        );
        infoIv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        MenuActivity.navMenu.getItem(3).setChecked(true);
                        navigator.replace(new ShopInfoFragment(), R.id.nav_frame);
                    }
                }
        );

        settingIv.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        MenuActivity.navMenu.getItem(4).setChecked(true);
                        navigator.replace(new OtherFragment(), R.id.nav_frame);
                    }
                }
        );
        return popupWindow;
    }

    /**
     * selected marks the current choice in the popup, and view is the anchor the popup drops down
     * from.
     */
    public void showSearchKindDialog(String selected, View view) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //  get content view.
        @SuppressLint("InflateParams") View kindDialogView = layoutInflater.inflate(R.layout.search_kind_dialog, null);

        RelativeLayout productsRl = (RelativeLayout) kindDialogView.findViewById(R.id.kind_products_rl);
        RelativeLayout catalogsRl = (RelativeLayout) kindDialogView.findViewById(R.id.kind_catalogs_rl);
        RelativeLayout postsRl = (RelativeLayout) kindDialogView.findViewById(R.id.kind_posts_rl);

        ImageView productsImg = (ImageView) kindDialogView.findViewById(R.id.kind_products_img);
        ImageView catalogsImg = (ImageView) kindDialogView.findViewById(R.id.kind_catalogs_img);
        ImageView postsImg = (ImageView) kindDialogView.findViewById(R.id.kind_posts_img);

        PopupWindow popupWindow = new PopupWindow(context);

        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        //  set the content view to the PopupWindow.
        popupWindow.setContentView(kindDialogView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setOutsideTouchable(true);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            popupWindow.showAsDropDown(view, 0, 10, Gravity.CENTER);
        } else {
            popupWindow.showAsDropDown(view);
        }

        // Dims in the same way as the other popups, with the overlay from API 18 and the popup
        // window's dim flag below that.
        if (Build.VERSION.SDK_INT >= 18) {
            dimBackground((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView(), 0.7f);
        } else {
            //  API level is less than 18
            View container = (View) popupWindow.getContentView().getParent();
            WindowManager wm2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.7f;
            wm2.updateViewLayout(container, p);
        }

        //  add OnDismissListener event.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (Build.VERSION.SDK_INT >= 18) {
                    clearDimming((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView());
                }
            }
        });

        // A null selected throws a NullPointerException here, because Java switches on a String
        // call hashCode on it. An unknown value such as "videos" falls to default and highlights
        // products.
        switch (selected) {
            case "products":
            default:
                // The chosen row gets the border background and a visible check image, and the
                // other two get white and GONE. Each branch sets all three rows, so the result
                // does not depend on the layout's defaults.
                productsRl.setBackground(ContextCompat.getDrawable(context, R.drawable.border_grey_background_2));
                catalogsRl.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                postsRl.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                productsImg.setVisibility(View.VISIBLE);
                catalogsImg.setVisibility(View.GONE);
                postsImg.setVisibility(View.GONE);

                break;

            case "catalogs":
                productsRl.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                catalogsRl.setBackground(ContextCompat.getDrawable(context, R.drawable.border_grey_background_2));
                postsRl.setBackgroundColor(ContextCompat.getColor(context, R.color.white));

                productsImg.setVisibility(View.GONE);
                catalogsImg.setVisibility(View.VISIBLE);
                postsImg.setVisibility(View.GONE);
                break;

            case "posts":
                productsRl.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                catalogsRl.setBackgroundColor(ContextCompat.getColor(context, R.color.white));
                postsRl.setBackground(ContextCompat.getDrawable(context, R.drawable.border_grey_background_2));

                productsImg.setVisibility(View.GONE);
                catalogsImg.setVisibility(View.GONE);
                postsImg.setVisibility(View.VISIBLE);
                break;
        }

        // Each row reports its own fixed string whatever was selected, so tapping the current
        // choice still calls the listener.
        productsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                kindListener.onChoose("products");
            }
        });
        catalogsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                kindListener.onChoose("catalogs");
            }
        });
        postsRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                kindListener.onChoose("posts");
            }
        });
    }

    /**
     * Centered on the activity's decor view, so no anchor view is needed, and selected marks the
     * current display type.
     */
    public void showTypeDialog(String selected) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //  get content view.
        @SuppressLint("InflateParams") View showTypeDialogView = layoutInflater.inflate(R.layout.show_type_dialog, null);

        RelativeLayout listRl = (RelativeLayout) showTypeDialogView.findViewById(R.id.list_view_rl);
        RelativeLayout gridRl = (RelativeLayout) showTypeDialogView.findViewById(R.id.grid_view_rl);
        RelativeLayout slideRl = (RelativeLayout) showTypeDialogView.findViewById(R.id.slide_view_rl);

        ImageView listImg = (ImageView) showTypeDialogView.findViewById(R.id.list_check_img);
        ImageView gridImg = (ImageView) showTypeDialogView.findViewById(R.id.grid_check_img);
        ImageView slideImg = (ImageView) showTypeDialogView.findViewById(R.id.slide_check_img);

        // The scale-in animation is set to 250 ms and started on the content view before the popup
        // shows it.
        Animation chooserAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        chooserAnimation.setDuration(250);
        showTypeDialogView.startAnimation(chooserAnimation);

        PopupWindow popupWindow = new PopupWindow(context);

        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The width is the display width in pixels minus 50 (1440 gives 1390), and the height
        // wraps the content.
        popupWindow.setWidth(size.x - 50);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);

        //  set the content view to the PopupWindow.
        popupWindow.setContentView(showTypeDialogView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setOutsideTouchable(true);

        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER, 0, 0);

        // Dims in the same way as the other popups, with the overlay on API 18 and later and the
        // popup window's flag on older versions.
        if (Build.VERSION.SDK_INT >= 18) {
            dimBackground((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView(), 0.7f);
        } else {
            //  API level is less than 18
            View container = (View) popupWindow.getContentView().getParent();
            WindowManager wm2 = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            WindowManager.LayoutParams p = (WindowManager.LayoutParams) container.getLayoutParams();
            p.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
            p.dimAmount = 0.7f;
            wm2.updateViewLayout(container, p);
        }

        //  add OnDismissListener event.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                if (Build.VERSION.SDK_INT >= 18) {
                    clearDimming((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView());
                }
            }
        });

        // A null selected throws a NullPointerException. Any value other than "grid" or "slide"
        // shows the list check mark, since "list" shares the default branch.
        switch (selected) {

            case "list":
            default:
                listImg.setVisibility(View.VISIBLE);
                gridImg.setVisibility(View.GONE);
                slideImg.setVisibility(View.GONE);
                break;

            case "grid":
                listImg.setVisibility(View.GONE);
                gridImg.setVisibility(View.VISIBLE);
                slideImg.setVisibility(View.GONE);
                break;

            case "slide":
                listImg.setVisibility(View.GONE);
                gridImg.setVisibility(View.GONE);
                slideImg.setVisibility(View.VISIBLE);
                break;

        }

        // Each row dismisses the popup, which clears the dim, and then reports its fixed string to
        // showTypeListener.
        listRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showTypeListener.onChoose("list");
            }
        });
        gridRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showTypeListener.onChoose("grid");
            }
        });
        slideRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                showTypeListener.onChoose("slide");
            }
        });
    }
}
