/*
 * Turns each connectivity broadcast into a fresh network check through NetworkHelper; a broadcast
 * received while a network is available does nothing.
 */
package receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import app.notify.NetworkHelper;
import app.sample.R;
import app.sample.activitys.MenuActivity;

/**
 * Watches the connection for MenuActivity, which registers it for CONNECTIVITY_ACTION and also
 * sends it one broadcast right away. When no network is connected, the current menu activity
 * shows the no-connection message.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // currentActivity is set by MenuActivity before the first broadcast is sent.
        if (MenuActivity.currentActivity != null && !new NetworkHelper(context).isNetworkAvailable()) {
            // The toast and its text both come from the static activity rather than the receiver's
            // context, so the null check above has to pass first or getResources would fail.
            Toast.makeText(MenuActivity.currentActivity, MenuActivity.currentActivity.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_LONG).show();
        }
    }
}
