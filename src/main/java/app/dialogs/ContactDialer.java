/*
 * Looks up a store's phone numbers with a POST to the server and lists them in a dialog. show
 * queues the request on one queue shared by all instances; Volley calls onResponse on the main
 * thread. onResponse parses the JSON, turns each number into local form with toLocalNumber and
 * hands the three results to showNumbers. showNumbers builds the dialog, and bindNumber fills or
 * hides each number row, so an empty string marks a missing number all the way through. Every
 * failure ends in a short toast instead of a dialog.
 */
package app.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.notify.SslSocketFactoryProvider;
import app.sample.R;

/**
 * Fetches a store's phone numbers by store id and shows them in a dialog titled with the store
 * name. Tapping a number opens the dialer with it (ACTION_DIAL, so no call permission is needed).
 * The language decides the dialog's direction: "fa" is right to left.
 */
public class ContactDialer {

    /**
     * Used for the toasts, the dialog and the dialer intent, so it has to be a context that can
     * show a dialog, such as an Activity.
     */
    Context context;
    private String storeContactUrl = "https://api.example/sample/getStoreSocialInfo.php";
    /**
     * Static, so one queue serves every ContactDialer; it is built once on the application
     * context, so it holds on to no screen.
     */
    private static RequestQueue requestQueue;

    public ContactDialer(Context context) {
        this.context = context;
    }

    /**
     * Returns at once; the outcome is either the dialog or one toast. storeId goes to the server,
     * storeName only to the dialog title and language only to its layout direction.
     */
    public void show(final String storeId, final String storeName, final String language) {
        // method 1 is POST
        Request<String> request = new StringRequest(Request.Method.POST, storeContactUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jsonResponse = new JSONObject(response);
                            // Any value other than 1 is a failure; a missing key throws and lands
                            // in the same toast through the catch below.
                            if (jsonResponse.getInt("success") == 1) {
                                String countryPhoneCode = jsonResponse.getString("m_country_phone_code");
                                // Each of the three keys must be present, or getString throws and
                                // the whole reply is treated as bad.
                                String mobile = toLocalNumber(jsonResponse.getString("m_mobile"), countryPhoneCode);
                                String phone = toLocalNumber(jsonResponse.getString("m_phone"), countryPhoneCode);
                                String phone2 = toLocalNumber(jsonResponse.getString("m_phone2"), countryPhoneCode);
                                showNumbers(storeName, language, mobile, phone, phone2);
                            } else {
                                // server_catch_error marks a reply that arrived but could not be
                                // used, while the error listener uses server_response_error for a
                                // failed request.
                                Toast.makeText(context, context.getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            Toast.makeText(context, context.getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Toast.makeText(context, context.getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley sends these as the form-encoded POST body, so the server reads store_id
                // from the posted fields.
                Map<String, String> params = new HashMap<>();
                params.put("store_id", storeId);
                return params;
            }
        };

        // 20 seconds timeout, one retry
        request.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));

        // Only the first call builds the queue; later calls reuse it. HurlStack gets the socket
        // factory from SslSocketFactoryProvider, so every request on this queue uses it, and the
        // null argument leaves URLs unchanged.
        if (requestQueue == null) {
            Context appContext = context.getApplicationContext();
            SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider(appContext);
            requestQueue = Volley.newRequestQueue(appContext, new HurlStack(null, sslProvider.getSocketFactory()));
        }
        requestQueue.add(request);
    }

    /**
     * As on the store screens: a number that starts with the country code gets a "0" in its place.
     * "" and the text "null" (a JSON null) mean no number and are returned as "".
     */
    private String toLocalNumber(String number, String countryPhoneCode) {
        // Trace with country code "0098": "00989121234567" becomes "09121234567", "9121234567" is
        // returned as it is, and "null" becomes "".
        if (number.equals("") || number.equals("null")) {
            return "";
        }
        if (number.startsWith(countryPhoneCode)) {
            return "0" + number.substring(countryPhoneCode.length());
        }
        return number;
    }

    private void showNumbers(String storeName, String language, String mobile, String phone, String phone2) {
        // With no number at all no dialog is built, and only a toast tells the user.
        if (mobile.equals("") && phone.equals("") && phone2.equals("")) {
            Toast.makeText(context, context.getResources().getString(R.string.no_phone_number), Toast.LENGTH_SHORT).show();
            return;
        }

        final Dialog dialog;
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent because setView places it in the dialog.
        View dialogView = inflater.inflate(R.layout.contact_dialer_dialog, null);
        // Any language other than "fa", including "", gives left to right.
        dialogView.setLayoutDirection(language.equals("fa") ? View.LAYOUT_DIRECTION_RTL : View.LAYOUT_DIRECTION_LTR);
        builder.setView(dialogView);
        // Created before the rows are bound, because the number and cancel listeners close this
        // same dialog.
        dialog = builder.create();

        TextView storeNameTv = dialogView.findViewById(R.id.dialer_store_name_tv);
        Button cancelBtn = dialogView.findViewById(R.id.dialer_cancel_btn);
        storeNameTv.setText(storeName);

        // Each row is either filled with its number or removed, so the dialog shows one to three
        // rows.
        bindNumber(dialog, (TextView) dialogView.findViewById(R.id.dialer_mobile_tv), mobile);
        bindNumber(dialog, (TextView) dialogView.findViewById(R.id.dialer_phone1_tv), phone);
        bindNumber(dialog, (TextView) dialogView.findViewById(R.id.dialer_phone2_tv), phone2);

        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * GONE rather than INVISIBLE, so an empty row takes no space in the dialog.
     */
    private void bindNumber(final Dialog dialog, TextView numberTv, final String number) {
        if (number.equals("")) {
            numberTv.setVisibility(View.GONE);
            return;
        }
        numberTv.setText(number);
        numberTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closed first, so the dialog is gone when the user comes back from the dialer.
                dialog.dismiss();
                // For example the number "09121234567" gives the URI tel:09121234567, which the
                // dialer opens with the number filled in but not called.
                Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
                context.startActivity(callIntent);
            }
        });
    }
}
