/*
 * Shows a company's name, office address and factory text in a centered PopupWindow, dims the
 * activity behind it while it is open, and offers a button that copies all three to the clipboard.
 * The static dimBackground and clearDimming helpers add and remove a black overlay on the window's
 * root view. showAddressDialog calls dimBackground after the popup is shown and calls clearDimming
 * from the dismiss listener. The context is cast to Activity to reach its window, so it must be an
 * Activity.
 */
package app.dialogs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import app.sample.R;

public class AddressDialog {

    /**
     * Used to inflate the layout, get system services and read string resources, and cast to
     * Activity when dimming.
     */
    Context context;

    public AddressDialog(Context context) {
        this.context = context;
    }

    /**
     * Adds one black drawable the size of the container to its overlay, with alpha 255 * dimAmount
     * truncated to int: 0.7f gives 178. The bounds come from the container's current size, so the
     * container should already be laid out. Each call adds another drawable, and they stack until
     * clearDimming runs.
     */
    public static void dimBackground(ViewGroup container, float dimAmount) {
        Drawable dim = new ColorDrawable(Color.BLACK);
        dim.setBounds(0, 0, container.getWidth(), container.getHeight());
        dim.setAlpha((int) (255 * dimAmount));

        container.getOverlay().add(dim);
    }

    /**
     * Empties the whole overlay, so it also removes any drawable that other code added to it, not
     * only the dim layer.
     */
    public static void clearDimming(ViewGroup container) {
        container.getOverlay().clear();
    }

    /**
     * The view only supplies the window the popup attaches to, because Gravity.CENTER with zero
     * offsets places the popup in the middle of that window.
     */
    public void showAddressDialog(String name_fa,String companyAddress,  String companyFactory,View view) {
        LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        //  get content view.
        @SuppressLint("InflateParams") View addressDialogView = layoutInflater.inflate(R.layout.address_layout, null);

        TextView companyNameFrTv = (TextView) addressDialogView.findViewById(R.id.company_name_fr_tv);
        TextView companyAddressTv = (TextView) addressDialogView.findViewById(R.id.office_address_tv);
        TextView companyFactoryTv = (TextView) addressDialogView.findViewById(R.id.factory_tv);

        Button cancelBtn = (Button) addressDialogView.findViewById(R.id.cancel_address_btn);
        Button copyBtn = (Button) addressDialogView.findViewById(R.id.copy_address_btn);


        PopupWindow popupWindow = new PopupWindow(context);

        popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setFocusable(true);
        //  set the content view to the PopupWindow.
        popupWindow.setContentView(addressDialogView);
        // A non-null background lets outside touches close the popup on older platform versions,
        // and transparency keeps the layout's own look.
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        popupWindow.setOutsideTouchable(true);

        // Shown before dimming, because the branch below API 18 reads the popup window's layout
        // params, and those exist only after the window is attached.
        popupWindow.showAtLocation(view, Gravity.CENTER,0,0);

        // View overlays arrived in API 18. Below that level, the popup's own window gets
        // FLAG_DIM_BEHIND instead.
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
                // Below API 18 the dim belongs to the popup window and goes away with it, so only
                // the overlay case needs clearing.
                if (Build.VERSION.SDK_INT >= 18) {
                    clearDimming((ViewGroup) ((Activity) context).getWindow().getDecorView().getRootView());
                }
            }
        });

        companyNameFrTv.setText(name_fa);
        companyAddressTv.setText(companyAddress);
        companyFactoryTv.setText(companyFactory);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });

        copyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The copied text is three lines, each prefixed by its resource label, and the
                // factory line has no trailing newline.
                String comNameFa = context.getResources().getString(R.string.view_majmue) + name_fa + "\n";
                String comAddress = context.getResources().getString(R.string.view_address) + companyAddress + "\n";
                String comFactory = context.getResources().getString(R.string.view_factory) + companyFactory;
                String companyFinalString = comNameFa + comAddress + comFactory;

                ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                // The clip gets an empty label and only the plain text is placed on the clipboard.
                ClipData clip = ClipData.newPlainText("", companyFinalString);
                clipboard.setPrimaryClip(clip);

                Toast.makeText(context, context.getResources().getString(R.string.address_copied), Toast.LENGTH_LONG).show();
            }
        });
    }
}
