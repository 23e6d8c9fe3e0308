/*
 * Shows an image from a URL in a PopupWindow centered on the activity and dims the activity behind
 * it until the popup is dismissed. The popup is shown first and the dim is applied next. The image
 * request is started last, so the image fills in after the popup is already visible. dimBackground
 * and clearDimming add and remove a black overlay on the window's root view. The context is cast
 * to Activity to get the window and the display size, so it must be an Activity.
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

import app.sample.R;

import com.bumptech.glide.Glide;

public class ImageDialog {

    /**
     * Must be an Activity, because it is cast to one for the window manager, the decor view and
     * the dimming.
     */
    Context context;

    public ImageDialog(Context context) {
        this.context = context;
    }

    //  use this method to set dim effect for popupWindow.
    public static void dimBackground(ViewGroup container, float dimAmount) {
        // The overlay drawable covers the container's current bounds, with alpha 255 * dimAmount:
        // 0.7f gives 178 after the int cast. Each call stacks one more layer.
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, container.getWidth(), container.getHeight());
        dim.setAlpha((int) (255 * dimAmount));

        container.getOverlay().add(dim);
    }

    //set clearDimming method for dismissing popup.
    public static void clearDimming(ViewGroup container) {
        // Clears every drawable in the root view's overlay.
        container.getOverlay().clear();
    }

    /**
     * The URL goes straight to Glide. A load that fails shows the error drawable instead of
     * throwing here.
     */
    public void showImageDialog(String imageUrl) {


        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //  get content view.
        @SuppressLint("InflateParams") View addressDialogView = layoutInflater.inflate(R.layout.show_image_dialog, null);
        ImageView imageView = (ImageView) addressDialogView.findViewById(R.id.img);

        PopupWindow popupWindow = new PopupWindow(context);

        // The scale-in animation starts on the content view before the popup shows it, and its
        // duration is forced to 250 ms whatever the resource sets.
        Animation chooserAnimation = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        chooserAnimation.setDuration(250);
        addressDialogView.startAnimation(chooserAnimation);

        WindowManager wm = ((Activity) context).getWindowManager();
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        // The width is the display width in pixels minus 50 (1080 gives 1030), which leaves a
        // margin at the sides. The height fills the window.
        popupWindow.setWidth(size.x - 50);
        popupWindow.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        //  set the content view to the PopupWindow.
        popupWindow.setContentView(addressDialogView);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setOutsideTouchable(true);

        // Anchored on the activity's decor view, so the caller does not pass a view.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.CENTER,0,0);

        // Overlay dimming needs API 18. Below that level, the popup window itself gets
        // FLAG_DIM_BEHIND at 0.7 through its own layout params.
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

        // Loads into the ImageView asynchronously, with a cross-fade from the placeholder once the
        // image arrives.
        Glide.with(context)
                .load(imageUrl)
                .placeholder(R.drawable.gradient_grey)
                .error(R.drawable.gradient_grey)
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade())
                .placeholder(R.drawable.noimageicon)
                .error(R.drawable.noimageicon)
                .into(imageView);

        //  add OnDismissListener event.
        popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {

            @Override
            public void onDismiss() {
                // Only the overlay is cleared here, since the window-flag dim used below API 18
                // ends with the popup window.
                if (Build.VERSION.SDK_INT >= 18) {
                    clearDimming((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView());
                }
            }
        });
    }
}
