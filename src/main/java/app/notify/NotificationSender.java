/*
 * Posts form-encoded notification requests through Volley to two fixed server endpoints, one for
 * the admin and one for cart events. Each public sender builds a StringRequest whose getParams
 * supplies the body fields and sets a retry policy. It then builds a HurlStack with a socket
 * factory from SslSocketFactoryProvider and hands both to sendOnce, which runs the request on its
 * own queue and stops that queue once the request finishes. The response listeners parse a JSON
 * reply and dismiss the ProgressDialog made for that call.
 */
package app.notify;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import com.android.volley.VolleyError;

public class NotificationSender {

    /**
     * Returns right after queueing; the outcome reaches only the listeners below, which Volley
     * calls on the main thread.
     */
    public static void sendNotificationToAdmin(final String page, final String message, final Context context) {

        ProgressDialog loading = new ProgressDialog(context);

        /** Set SslSocketFactory to volley request manually */

        // 1 = POST
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, "https://api.shop.example/sample/fcm/sendNotificationToAdmin_sample.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            // Dismissed before parsing, so the dialog closes whatever the JSON
                            // parse does.
                            loading.dismiss();
                            JSONObject jsonResponse = new JSONObject(response);
                            // getBoolean throws JSONException when the key is missing, which lands
                            // in the catch below.
                            boolean error = jsonResponse.getBoolean("error");

                            if (error) {
                                String error_message = jsonResponse.getString("error_message");
                            }
                        } catch (JSONException e) {
                            loading.dismiss();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A network error or exhausted retries only closes the dialog, and the
                        // caller is not told.
                        loading.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes this map into the POST body.
                Map<String, String> params = new HashMap<>();

                params.put("page", page);
                params.put("message", message);

                return params;
            }
        };
        // The first attempt times out at 20 s and one retry is allowed. Volley adds timeout times
        // multiplier before retrying, so the retry waits 40 s, about 60 s in all.
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                20000,
                1,
                1.0F
        ));

        // A new provider per call re-reads the certificate resource and rebuilds the socket
        // factory each time. It also replaces the process-wide HttpsURLConnection defaults.
        SslSocketFactoryProvider socketFactoryProvider = new SslSocketFactoryProvider(context);

        /*Pass SSLSocketFactory to the network stack*/
        com.android.volley.toolbox.HurlStack networkStack = new com.android.volley.toolbox.HurlStack(null, socketFactoryProvider.getSocketFactory());

        sendOnce(context, networkStack, stringRequest);
    }

    /**
     * Same flow as sendNotificationToAdmin but against the cart endpoint. type must not be null
     * because getParams calls equals on it.
     */
    public static void sendCartNotification(final String type, final String storeId, final String orderId, final String message, final String title,
                                            final Context context, final String orderDetailId) {

        ProgressDialog loading = new ProgressDialog(context);

        // 1 = POST
        com.android.volley.toolbox.StringRequest stringRequest = new com.android.volley.toolbox.StringRequest(com.android.volley.Request.Method.POST, "https://api.shop.example/sample/fcm/sendNotification_addCart.php",
                new com.android.volley.Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            int success = jsonResponse.getInt("success");

                            // Only success == 1 counts as success; any other integer, such as 0,
                            // takes the else branch, which also reads error_message.
                            if (success == 1) {
                                loading.dismiss();
                            } else {
                                loading.dismiss();
                                String error_message = jsonResponse.getString("error_message");
                            }
                        } catch (JSONException e) {
                            loading.dismiss();
                        }
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        loading.dismiss();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();

                params.put("store_id", storeId);
                params.put("order_id", orderId);
                params.put("message", message);
                params.put("title", title);

                // Only the exact, case-sensitive "parent" adds order_detail_id; for any other type
                // the key is left out of the body rather than sent empty.
                if (type.equals("parent")) {
                    params.put("order_detail_id", orderDetailId);
                }

                return params;
            }
        };
        stringRequest.setRetryPolicy(new com.android.volley.DefaultRetryPolicy(
                20000,
                1,
                1.0F
        ));

        SslSocketFactoryProvider socketFactoryProvider = new SslSocketFactoryProvider(context);

        /*Pass SSLSocketFactory to the network stack*/
        com.android.volley.toolbox.HurlStack networkStack = new com.android.volley.toolbox.HurlStack(null, socketFactoryProvider.getSocketFactory());

        sendOnce(context, networkStack, stringRequest);
    }

    /** Sends one request on a queue of its own, which is stopped once that request has finished. */
    public static void sendOnce(Context context, com.android.volley.toolbox.HurlStack networkStack, com.android.volley.Request<String> request) {
        // newRequestQueue starts the queue's dispatcher threads at once, so each call owns its own
        // threads until stop.
        final com.android.volley.RequestQueue requestQueue = com.android.volley.toolbox.Volley.newRequestQueue(context, networkStack);
        requestQueue.addRequestFinishedListener(new com.android.volley.RequestQueue.RequestFinishedListener<String>() {
            @Override
            public void onRequestFinished(com.android.volley.Request<String> finished) {
                // Stopping ends those threads; the queue holds only this one request, so nothing
                // else is cut off.
                requestQueue.stop();
            }
        });
        // Added after the listener is registered, so the finish event cannot happen before anyone
        // is listening.
        requestQueue.add(request);
    }

}
