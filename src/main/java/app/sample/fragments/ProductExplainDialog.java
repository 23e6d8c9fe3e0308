/*
 * Shows a product title and explanation, passed in as arguments, in a dialog docked to the end
 * edge of the screen. onCreateDialog sets the window animation and background, onCreateView
 * inflates the layout and fills the two text views, and onStart sizes and places the window each
 * time the dialog becomes visible. The close icon dismisses the dialog, and so does any
 * configuration change. Creating the view also clears the host MenuActivity's back-press handler.
 */
package app.sample.fragments;

import android.app.Dialog;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.DialogFragment;

import app.sample.R;
import app.sample.activitys.MenuActivity;

public class ProductExplainDialog extends DialogFragment {

    private TextView titleView;
    private TextView explainView;
    private ImageView closeView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The dialog can be cancelled, for example with the back key, as well as closed with the
        // close icon.
        setCancelable(true);
    }

    @Override
    public View onCreateView (LayoutInflater inflater, ViewGroup container,
                              Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_product_explain_land, container, false);
        this.titleView = view.findViewById(R.id.product_title_tv);
        this.explainView = view.findViewById(R.id.product_text_tv);
        this.closeView = view.findViewById(R.id.explain_close_iv);

        // The empty defaults cover argument keys that are absent, so the text views are then set
        // to empty text.
        this.productTitle = "";
        this.productExplain = "";
        this.productNote = "";

        Bundle arguments = getArguments();
        if (arguments != null) {
            // Keys other than the two handled below are ignored, and the order of the keys does
            // not matter.
            for (String key : getArguments().keySet()) {
                switch (key) {
                    case "product_title":
                        this.productTitle = arguments.getString(key);
                        break;
                    case "product_explain":
                        this.productExplain = arguments.getString(key);
                        break;
                }
            }
        }

        this.titleView.setText(this.productTitle);
        this.explainView.setText(this.productExplain);

        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        ((MenuActivity)getActivity()).setBackPressHandler(null);
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Display metrics are read from the current resources, so the size follows the screen as
        // it is when onStart runs.
        DisplayMetrics dm = getResources().getDisplayMetrics();
        int heightPixels = dm.heightPixels;
        int widthPixels = dm.widthPixels;
        Window win = getDialog().getWindow();
        // dock the dialog to the end side, half the screen wide and full height
        if(win != null) {
            WindowManager.LayoutParams params = win.getAttributes();
            params.gravity = Gravity.END;
            // Integer division gives half the width, for example 1080 pixels becomes 540 and 1081
            // also becomes 540.
            params.width = widthPixels / 2;
            params.height = heightPixels;
            // The params object is changed in place, and the window applies the new values once it
            // is passed back through setAttributes.
            win.setAttributes(params);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Every configuration change runs dismiss(), the same call the close icon makes.
        dismiss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The animation and background are set once when the dialog is built. Size and gravity are
        // applied later, in onStart.
        dialog.getWindow().setWindowAnimations(R.style.RightDialogAnimation);
        dialog.getWindow().setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.border_white_left));

        return dialog;
    }

    String productTitle, productExplain, productNote;
}
