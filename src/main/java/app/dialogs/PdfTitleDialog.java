/*
 * Builds an AlertDialog from the pdf_title_dialog layout, with a title field, an OK button and a
 * close area, and drives the soft keyboard through the SearchHistory helper made in the
 * constructor. Callers must call setTitleListener before the user presses OK, because the OK
 * handler calls the listener without a null check.
 */
package app.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.sample.R;

import app.notify.SearchHistory;

/**
 * Asks for a title and passes the trimmed text to titleListener.onConfirm. An empty field passes
 * "". The keyboard is opened when the dialog shows, and both ways out close it.
 */
public class PdfTitleDialog {

    Activity activity;
    /**
     * Null until setTitleListener runs. Pressing OK while it is null throws a NullPointerException
     * after the dialog has already closed.
     */
    public TitleListener titleListener;

    /**
     * Created once per PdfTitleDialog and used only for showKeyboard and hideKeyboard on the same
     * activity.
     */
    SearchHistory keyboardHelper;

    public PdfTitleDialog(Activity activity) {
        this.activity = activity;
        keyboardHelper = new SearchHistory(activity);
    }

    public void setTitleListener(TitleListener titleListener) {
        this.titleListener = titleListener;
    }

    public interface TitleListener {
        void onConfirm(String which);
    }

    public void showTitleDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Back presses and outside touches do not close the dialog, so the close area and OK are
        // the only ways out, and both hide the keyboard.
        builder.setCancelable(false);

        LayoutInflater layoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.pdf_title_dialog, null);
        builder.setView(view);
        final android.app.AlertDialog dialog = builder.create();

        Button okBtn = (Button) view.findViewById(R.id.pdf_title_ok_btn);
        TextView titleEt = (TextView) view.findViewById(R.id.pdf_title_et);

        LinearLayout closeLl = view.findViewById(R.id.close_dialog_ll);


        // The scale-in animation is set to 250 ms and started on the content view before the
        // dialog is shown.
        Animation chooserAnimation = AnimationUtils.loadAnimation(activity, R.anim.scale_in);
        chooserAnimation.setDuration(250);
        view.startAnimation(chooserAnimation);

        // The keyboard is requested before dialog.show().
        keyboardHelper.showKeyboard(activity);

        closeLl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                keyboardHelper.hideKeyboard(activity);
            }
        });

        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming turns "  Q3 report " into "Q3 report", and a field holding only spaces
                // yields "".
                final String pdfTitle = titleEt.getText().toString().trim();
                keyboardHelper.hideKeyboard(activity);
                dialog.dismiss();
                // Called last, after the keyboard is hidden and the dialog is dismissed.
                titleListener.onConfirm(pdfTitle);
            }
        });

        dialog.show();
    }
}
