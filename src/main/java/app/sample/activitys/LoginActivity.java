/*
 * Takes the national number, builds the phone id from it, sends it to the server and then moves to
 * the code screen. onCreate reads page, phone_code and, when editing, the old phone id from the
 * intent. The button handler cleans the typed number, checks the input and the network, and calls
 * sendVerificationCode, whose reply either opens VerificationActivity with the same extras or
 * shows a toast. The request queue lives with the activity and is stopped in onDestroy.
 */
package app.sample.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.HashMap;
import java.util.Map;

import app.sample.R;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.notify.NetworkHelper;
import app.notify.SslSocketFactoryProvider;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

/**
 * Phone sign-in. The number typed after the chosen country's code becomes the phone id the server
 * keeps: the code ("0098") followed by the national number without its leading 0. A verification
 * code is requested for it, then VerificationActivity asks for that code. With "edit_number" the
 * number comes back from VerificationActivity to be corrected.
 */
public class LoginActivity extends BaseActivity {
    private String sendCodeUrl = "https://api.shop.example/sample/sendVerificationCode.php";
    /**
     * One queue per screen, built on the first send and stopped with the activity.
     */
    private RequestQueue requestQueue;
    /**
     * Passed on unchanged to VerificationActivity and SelectCountryActivity; it is "" when the
     * intent has none.
     */
    String pageName;
    /**
     * The country code as text, such as "0098", put in front of the national number to form the
     * phone id.
     */
    String phoneCountryCode;
    /**
     * The last phone id built or received, for example "00989121234567".
     */
    String phoneNumber;
    ProgressDialog progressDialog;
    NetworkHelper connectivityChecker;

    EditText phoneInput;
    TextView phoneCodeView;
    Button sendCodeButton;

    /**
     * Asks the server to make a code for this phone id and send it by SMS. On success the code
     * screen opens with the phone id, the country code and the page.
     */
    public void sendVerificationCode(final String phone) {
        // Not cancelable, so the user cannot send a second request while the first is running.
        progressDialog.setMessage(getResources().getString(R.string.progress_message_sending_code));
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, sendCodeUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    // A missing "error" key throws and is handled as a bad reply in the catch
                    // below.
                    boolean error = jsonResponse.getBoolean("error");
                    // Dismissed before either branch, so the progress dialog never outlives the
                    // request.
                    progressDialog.dismiss();
                    if (error) {
                        Toast.makeText(LoginActivity.this, getResources().getString(R.string.failed_send_code), Toast.LENGTH_SHORT).show();
                    } else {
                        Intent intent = new Intent(LoginActivity.this, VerificationActivity.class);
                        intent.putExtra("phone", phone);
                        intent.putExtra("phone_code", phoneCountryCode);
                        intent.putExtra("page", pageName);
                        startActivity(intent);
                        // Finished, so Back from the code screen does not return to this one.
                        finish();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(LoginActivity.this, getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The posted form field from which the server reads the phone id.
                params.put("phone_number", phone);
                return params;
            }
        };
        // Sets a 20-second timeout and one retry; with multiplier 1.0 Volley doubles the timeout,
        // so the retry waits up to 40 seconds.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getApplicationContext());
        if (requestQueue == null) {
            // Built on the activity context with the socket factory from SslSocketFactoryProvider;
            // later sends reuse it.
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, sslSocketFactoryProvider.getSocketFactory()));
        }
        requestQueue.add(stringRequest);
    }

    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            // Stops the queue's dispatcher threads with the screen; setting it to null lets a
            // later send build a new queue.
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        phoneCodeView = findViewById(R.id.phone_code_tv);
        phoneInput = findViewById(R.id.phone_et);
        sendCodeButton = findViewById(R.id.send_code_btn);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        progressDialog = new ProgressDialog(this);
        connectivityChecker = new NetworkHelper(this);
        // Empty defaults, so the equals and startsWith calls below never see null.
        pageName = "";
        phoneCountryCode = "";
        phoneNumber = "";

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            pageName = extras.getString("page", "");
            phoneCountryCode = extras.getString("phone_code", "");
            // Back from the code screen: the stored phone id is shown as the national number, its
            // country code swapped for a leading 0.
            if (extras.getBoolean("edit_number", false)) {
                phoneNumber = extras.getString("phone", "");
                // With code "0098" and phone "00989121234567" the field shows "09121234567"; with
                // no code, or a phone that does not start with it, the stored text is shown as it
                // is.
                if (!phoneCountryCode.equals("") && phoneNumber.startsWith(phoneCountryCode)) {
                    phoneInput.setText("0" + phoneNumber.substring(phoneCountryCode.length()));
                } else {
                    phoneInput.setText(phoneNumber);
                }
            }
        }
        // Shows "" when no code came with the intent.
        phoneCodeView.setText(phoneCountryCode);

        sendCodeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The number may be typed with Persian digits.
                String number = VerificationActivity.convertPersianDigits(phoneInput.getText().toString().trim());
                // Only one leading 0 is removed: "09121234567" becomes "9121234567", and with code
                // "0098" the phone id is "00989121234567".
                if (number.startsWith("0")) {
                    number = number.substring(1);
                }
                // Checked after the 0 is cut, so a field holding only "0" counts as empty.
                if (number.equals("")) {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
                } else if (connectivityChecker.isNetworkAvailable()) {
                    phoneNumber = phoneCountryCode + number;
                    sendVerificationCode(phoneNumber);
                } else {
                    Toast.makeText(LoginActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Back returns to the country choice, keeping the page.
     */
    @Override
    public void onBackPressed() {
        // The page is passed on so the country screen continues the same flow.
        super.onBackPressed();
        Intent intent = new Intent(this, SelectCountryActivity.class);
        intent.putExtra("page", pageName);
        startActivity(intent);
        finish();
    }
}
