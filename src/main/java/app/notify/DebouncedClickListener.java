/*
 * Forwards a click to onSingleClick only when more than 3000 ms have passed since the previous
 * click.
 */
package app.notify;

import android.os.SystemClock;
import android.view.View;

public abstract class DebouncedClickListener implements View.OnClickListener {
    private long lastClickTime = 0;

    public abstract void onSingleClick(View v);

    @Override
    public void onClick(View v) {
        long elapsedRealtime = SystemClock.elapsedRealtime();
        if (elapsedRealtime - lastClickTime > 3000) {
            onSingleClick(v);
        }
        // Set even on dropped clicks, so taps 2 s apart are all dropped after the first.
        lastClickTime = elapsedRealtime;
    }
}
