/*
 * Shows or hides a menu layout in the given activity, allowing it to be shown only in portrait
 * orientation. The layout is looked up once in the constructor, so the activity's content view
 * must already contain it.
 */
package app.notify;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.view.View;
import android.widget.RelativeLayout;

import app.sample.R;

public class MenuVisibilityHelper {

    private Activity activity;
    private Context context;
    private RelativeLayout menuLayout;
    /**
     * Refreshed from the current resources on each call; only showMenuIfPortrait reads it.
     */
    private int orientation;

    public MenuVisibilityHelper(Context context, Activity activity) {
        this.context = context;
        this.activity = activity;
        menuLayout = (RelativeLayout) activity.findViewById(R.id.relativeLayout_menu);
    }

    public void hideMenu() {
        orientation = context.getResources().getConfiguration().orientation;
        if(menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
        }
    }

    public void hideMenuAfterRotation() {
        orientation = context.getResources().getConfiguration().orientation;
        if(menuLayout.getVisibility() == View.VISIBLE) {
            menuLayout.setVisibility(View.GONE);
        }
    }

    public void showMenuIfPortrait() {
        orientation = context.getResources().getConfiguration().orientation;
        // In landscape the menu is left as it is, so a menu hidden earlier stays hidden.
        if(orientation == Configuration.ORIENTATION_PORTRAIT) {
            if(menuLayout.getVisibility() == View.GONE) {
                menuLayout.setVisibility(View.VISIBLE);
            }
        }
    }
}
