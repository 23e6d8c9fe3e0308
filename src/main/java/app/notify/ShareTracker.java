/*
 * Keeps one running count under "share_count"; each recordShare reads the count, adds one and
 * writes it back.
 */
package app.notify;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Counts the shares the user starts (store card, image, the app itself) in the "share_info"
 * preferences file; mode 0 is MODE_PRIVATE.
 */
public class ShareTracker {
    private Context context;
    private SharedPreferences prefs;

    public ShareTracker(Context c) {
        context = c;
        prefs = context.getSharedPreferences("share_info", Context.MODE_PRIVATE);
    }

    /**
     * Called just before the share chooser opens, so a cancelled share is counted too.
     */
    public void recordShare() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.putInt("share_count", prefs.getInt("share_count", 0) + 1);
        // apply updates the in-memory value at once and writes to disk in the background, so a
        // read right after sees the new count; the first share stores 1.
        editor.apply();
    }
}
