/*
 * Shows two modal notices built the same way: a non-cancelable AlertDialog.Builder gets an
 * inflated custom layout and creates a Dialog, whose content plays a scale-in animation trimmed to
 * 250 ms before the dialog is shown. One notice offers only an OK button that closes it. The other
 * shows a new version name and lets the user close it or open the update page through
 * NetworkHelper. Both methods are static and keep no state between calls.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.TextView;

import app.notify.NetworkHelper;
import app.sample.R;

public class AppDialogs {
    public static void showNotUpdatedDialog(final Context context) {
        final Dialog dialog;
        final Button okBTN;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // With cancelation off, back presses and outside touches leave the dialog open, so the
        // buttons wired below are the only way to close it.
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.dont_update_dialog, null);
        builder.setView(dialogView);
        // The dialog is created before the listeners exist; they capture this final reference and
        // dismiss it later.
        dialog = builder.create();

        //Elements
        okBTN = (Button) dialogView.findViewById(R.id.ok_btn);
        Animation alert = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        // Overrides whatever duration the animation resource declares.
        alert.setDuration(250);
        dialogView.startAnimation(alert);

        okBTN.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    public static void showUpdateDialog(final Context context, String versionName) {
        final Dialog dialog;
        final Button later, update;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setCancelable(false);
        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View dialogView = inflater.inflate(R.layout.update_dialog, null);
        builder.setView(dialogView);
        dialog = builder.create();

        //Elements
        later = (Button) dialogView.findViewById(R.id.later_btn);
        update = (Button) dialogView.findViewById(R.id.update_btn);
        TextView newVersion = (TextView) dialogView.findViewById(R.id.new_version_name_tv);
        Animation alert = AnimationUtils.loadAnimation(context, R.anim.scale_in);
        alert.setDuration(250);
        dialogView.startAnimation(alert);
        newVersion.setText(versionName);

        update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already gone when the page opens; the URL
                // comes from the update_page string resource.
                dialog.dismiss();
                NetworkHelper helper = new NetworkHelper(context);
                helper.openUrl(context.getResources().getString(R.string.update_page));
            }
        });

        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
