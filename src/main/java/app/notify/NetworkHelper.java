/*
 * Checks connectivity and opens web addresses in an external viewer, showing a short toast instead
 * when there is no active network.
 */
package app.notify;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Toast;

import app.sample.R;

public class NetworkHelper {

    Context context;

    public NetworkHelper(Context context) {
        this.context = context;
    }

    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // True only when an active network exists and reports itself as connected.
        return connectivityManager.getActiveNetworkInfo() != null && connectivityManager.getActiveNetworkInfo().isConnected();
    }

    public void openUrl(String url) {
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Unlike isNetworkAvailable, this checks only that an active network exists, not that it
        // is connected.
        if (connectivityManager.getActiveNetworkInfo() == null) {
            Toast.makeText(context, context.getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
        } else {
            if (!url.startsWith("https://") && !url.startsWith("http://")){
                url = "http://" + url;
            }
            Intent openUrlIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            context.startActivity(openUrlIntent);
        }
    }

}
