/*
 * Wraps the InputMethodManager calls for the soft keyboard; both methods look up the focused view
 * of the given activity on each call and keep no state between calls.
 */
package app.notify;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows and hides the soft keyboard for an activity: shown when a screen or dialog with a text
 * field opens, hidden after a search is submitted or cleared, a dialog is dismissed or a screen is
 * left.
 */
public class SearchHistory {

    Context context;

    public SearchHistory(Context context) {
        this.context = context;
    }

    /**
     * Shows the keyboard for the focused view. With nothing focused yet (a screen just created, or
     * a dialog about to open) it is forced up for the window that takes the focus next.
     */
    public void showKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view != null) {
            // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, for example by
            // hideKeyboard.
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
        } else {
            // toggleSoftInput needs no view; if the keyboard is already showing, the toggle closes
            // it instead.
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Hides the keyboard from the focused view, or from the window when nothing has focus.
     */
    public void hideKeyboard(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        View view = activity.getCurrentFocus();
        if (view == null) {
            // The decor view always exists and carries the window token, so hiding works with
            // nothing focused.
            view = activity.getWindow().getDecorView();
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }
}
