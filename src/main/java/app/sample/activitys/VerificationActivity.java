/*
 * Runs the verification-code screen: the user enters the code sent for a phone number, and the
 * code is checked with the server. On submit, Persian digits are turned into ASCII, network access
 * is checked, and verifyCode POSTs the code and phone number. A successful reply stores the store
 * id, phone and country code in UserPrefs. Existing users then go through a second POST,
 * setSingleShop, which marks the session logged in and opens MenuActivity. New users have their
 * stored lists reset and go to NameActivity. Both requests share one lazily built Volley queue,
 * and Back or change-number returns to LoginActivity with the phone extras.
 */
package app.sample.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import app.sample.R;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.notify.LocaleHelper;
import app.notify.NetworkHelper;
import app.notify.SearchHistory;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

public class VerificationActivity extends BaseActivity {
    String pageName;
    String phoneCountryCode;
    /**
     * Endpoint of the second request, sent only after verifyCode reports an existing user.
     */
    private String setSingleShopUrl = "https://backend.example/sample/setSingleShop.php";
    /**
     * Set by isCodeFilled from the trimmed input, then replaced with its digit-normalized form in
     * onBtnLoginClick before it is sent.
     */
    String enteredCode;
    /**
     * Comes from the "phone" extra, is normalized in place on submit, and is handed back to
     * LoginActivity on Back or change-number.
     */
    String phoneNumber;
    String codeExtra;
    /**
     * Created in onCreate and shared by both requests, so the dialog shown in verifyCode can stay
     * up across the chained setSingleShop call.
     */
    ProgressDialog progressDialog;

    UserPrefs sessionStore;
    NetworkHelper connectivityChecker;

    EditText codeInput;

    private SearchHistory keyboardHelper;

    TextView returnToLoginView;
    TextView descriptionView;
    Bundle extras;
    private String verificationUrl = "https://backend.example/sample/verification.php";
    /**
     * Null until the first request builds it; later requests reuse it, and onDestroy stops it and
     * clears it.
     */
    private RequestQueue requestQueue;

    /**
     * Replaces each Persian digit with the ASCII digit of the same value, leaving every other
     * character alone; for example "۰۹۱۲" becomes "0912". The input must be non-null because
     * contains is called on it directly.
     */
    public static String convertPersianDigits(String input) {
        if (input.contains("۰")) {
            input = input.replace("۰", "0");
        }
        if (input.contains("۱")) {
            input = input.replace("۱", "1");
        }
        if (input.contains("۲")) {
            input = input.replace("۲", "2");
        }
        if (input.contains("۳")) {
            input = input.replace("۳", "3");
        }
        if (input.contains("۴")) {
            input = input.replace("۴", "4");
        }
        if (input.contains("۵")) {
            input = input.replace("۵", "5");
        }
        if (input.contains("۶")) {
            input = input.replace("۶", "6");
        }
        if (input.contains("۷")) {
            input = input.replace("۷", "7");
        }
        if (input.contains("۸")) {
            input = input.replace("۸", "8");
        }
        if (input.contains("۹")) {
            input = input.replace("۹", "9");
        }

        return input;
    }

    /**
     * Has a side effect: the trimmed text is stored in enteredCode, which onBtnLoginClick then
     * reads. A blank or whitespace-only entry shows the fill_all_fields toast and returns false.
     */
    public boolean isCodeFilled() {
        enteredCode = codeInput.getText().toString().trim();
        if (!enteredCode.equals(""))
            return true;
        else {
            Toast.makeText(this, getResources().getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
            return false;
        }
    }

    /**
     * sends the store id and app name to the server and opens the menu on success
     */
    public void setSingleShop(final String storeId, final String appName) {
        // The success path is the only place where setFirstTime(false) and setLoggedIn(true) are
        // written, so a user counts as logged in only after this second request succeeds.
        StringRequest stringRequestDialog = new StringRequest(Request.Method.POST, setSingleShopUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    int success = jsonResponse.getInt("success");
                    // Any value other than 1 is treated as failure and leaves the user on this
                    // screen.
                    if (success == 1) {
                        progressDialog.dismiss();
                        sessionStore.setFirstTime(false);
                        sessionStore.setLoggedIn(true);
                        Toast.makeText(VerificationActivity.this, getResources().getString(R.string.welcome), Toast.LENGTH_SHORT).show();
                        keyboardHelper.hideKeyboard(VerificationActivity.this);
                        Intent intent = new Intent(VerificationActivity.this, MenuActivity.class);
                        startActivity(intent);
                        // Finishing removes this screen from the back stack, so Back from the menu
                        // does not return to code entry.
                        finish();
                    } else {
                        Toast.makeText(VerificationActivity.this, getResources().getString(R.string.failed_add), Toast.LENGTH_SHORT).show();
                        progressDialog.dismiss();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(VerificationActivity.this, getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(VerificationActivity.this, getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            // Sent as form fields; the store id travels under the key user_id.
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", storeId);
                params.put("app_name", appName);
                return params;
            }
        };
        // Sets a 20000 ms initial timeout, with Volley's default retry count and backoff
        // multiplier.
        stringRequestDialog.setRetryPolicy(new DefaultRetryPolicy(
                20000, DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue

        SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(this);
        // Only the first request creates the queue, so the socket factory built on later calls is
        // not used.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, sslSocketFactoryProvider.getSocketFactory()));
        }
        requestQueue.add(stringRequestDialog);
    }

    /**
     * checking verification code
     *
     * @param code        entered by user
     * @param phoneNumber phone number entered by the user
     */
    public void verifyCode(final String code, final String phoneNumber) {
        // The dialog cannot be cancelled, so the user cannot submit again while a request is in
        // flight. Every callback path dismisses it, either directly or through setSingleShop's
        // callbacks.
        progressDialog.setMessage(getResources().getString(R.string.progress_message_checking));
        progressDialog.setCancelable(false);
        progressDialog.show();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, verificationUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject jsonResponse = new JSONObject(response);
                    //decide if the phone number has been registered before or not
                    boolean error = jsonResponse.getBoolean("error");
                    // Both flags are read before error is checked, so a reply without "exist" goes
                    // to the catch block even when it reports an error.
                    boolean exist = jsonResponse.getBoolean("exist");
                    if (error) {
                        progressDialog.dismiss();
                        String errorMessage = jsonResponse.getString("error_msg");
                        // "failed" and any unrecognized message both show failed_add; only
                        // incorrect_code gets its own toast.
                        switch (errorMessage) {
                            case "failed":
                                Toast.makeText(VerificationActivity.this, getResources().getString(R.string.failed_add), Toast.LENGTH_SHORT).show();
                                break;
                            case "incorrect_code":
                                Toast.makeText(VerificationActivity.this, getResources().getString(R.string.incorrect_code), Toast.LENGTH_SHORT).show();
                                break;
                            default:
                                Toast.makeText(VerificationActivity.this, getResources().getString(R.string.failed_add), Toast.LENGTH_SHORT).show();
                                break;
                        }
                    } else {
                        //get user's essential data
                        String successMessage = jsonResponse.getString("error_msg");
                        // The values are stored before the exist branch, so both existing and new
                        // users keep their store id, phone and country code.
                        String storeId = jsonResponse.getString("m_store_id");
                        sessionStore.setStoreId(storeId);
                        sessionStore.setShenase(VerificationActivity.this.phoneNumber);
                        sessionStore.setCountryPhoneCode(VerificationActivity.this.phoneCountryCode);
                        //user exist
                        if (exist) {
                            // The store name is updated only for non-guest users; guests keep
                            // whatever name was stored before.
                            boolean isGuest = jsonResponse.getBoolean("is_guest");
                            if (!isGuest) {
                                String userJobId = jsonResponse.getString("user_job_id");
                                String userMainJobId = jsonResponse.getString("user_main_job_id");
                                String userStoreName = jsonResponse.getString("user_store_name");
                                sessionStore.setStoreName(userStoreName);
                            }
                            String appName = getResources().getString(R.string.update_name).trim();
                            // The progress dialog is not dismissed here; setSingleShop's callbacks
                            // close it.
                            setSingleShop(storeId, appName);
                        }
                        //user does not have a record yet
                        else {
                            progressDialog.dismiss();
                            //reset the stored user information
                            sessionStore.setStoreName("");
                            sessionStore.setBadgeCount("0");
                            ArrayList<String> listArray = new ArrayList<>();
                            sessionStore.setList(listArray);
                            sessionStore.setSecondList(listArray);
                            keyboardHelper.hideKeyboard(VerificationActivity.this);
                            Intent intent = new Intent(VerificationActivity.this, NameActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(VerificationActivity.this, getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(VerificationActivity.this, getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The verification code is sent under the key register_id.
                params.put("register_id", code);
                params.put("phone_number", phoneNumber);
                return params;
            }
        };
        //adding request to request queue

        SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getApplicationContext());
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this, new HurlStack(null, sslSocketFactoryProvider.getSocketFactory()));
        }
        requestQueue.add(stringRequest);

    }

    @Override
    protected void onDestroy() {
        // Stopping the queue halts its dispatchers. Setting the field to null lets a later request
        // build a fresh queue instead of adding to a stopped one.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verification);

        LocaleHelper.applySavedLanguage(this);

        //initialize variables
        returnToLoginView = findViewById(R.id.return_to_login);
        codeInput = findViewById(R.id.code_et);
        descriptionView = findViewById(R.id.txtview2);

        //decorate the status bar for Android Lollipop and Marshmallow
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        keyboardHelper = new SearchHistory(this);
        // Handler() binds to the main thread's looper, so showKeyboard runs on the UI thread about
        // 500 ms after onCreate.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                keyboardHelper.showKeyboard(VerificationActivity.this);
            }
        }, 500);

        // Defaults to an empty string, so onBackPressed passes "" rather than null when the intent
        // has no "page" extra.
        pageName = "";
        progressDialog = new ProgressDialog(this);
        sessionStore = new UserPrefs(this);
        connectivityChecker = new NetworkHelper(this);

        //get the phone number and change the text of the description label
        extras = getIntent().getExtras();

        // Keys other than the four handled are ignored, and the description text is set only when
        // the intent carries extras.
        if (extras != null) {
            for (String k : getIntent().getExtras().keySet()) {
                switch (k) {
                    case "code":
                        codeExtra = extras.getString(k);
                        break;
                    case "phone":
                        phoneNumber = extras.getString(k);
                        break;
                    case "phone_code":
                        phoneCountryCode = extras.getString(k);
                        break;
                    case "page":
                        pageName = extras.getString(k);
                        break;
                }
            }

            //put the phone number into the description text view
            String phoneDespiction = getResources().getString(R.string.code_number_request_part1) + " " + phoneNumber + " " +
                    getResources().getString(R.string.code_number_request_part2);
            descriptionView.setText(phoneDespiction);
        }
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Apply saved locale to any new configuration passed to this context
        super.applyOverrideConfiguration(LocaleHelper.updateConfiguration(this, overrideConfiguration));
    }

    @Override
    public void onBackPressed() {
        // Starts LoginActivity in edit mode and forwards the page name, unlike
        // onBtnChangePNumerClick, which sends the same extras without "page".
        super.onBackPressed();
        keyboardHelper.hideKeyboard(VerificationActivity.this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("phone_code", phoneCountryCode);
        intent.putExtra("edit_number", true);
        intent.putExtra("page", pageName);
        startActivity(intent);
        finish();
    }


    /**
     * Returns to LoginActivity with the current number prefilled and edit_number set, so the user
     * can correct it.
     */
    public void onBtnChangePNumerClick(View view) {
        keyboardHelper.hideKeyboard(VerificationActivity.this);
        Intent intent = new Intent(this, LoginActivity.class);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("phone_code", phoneCountryCode);
        intent.putExtra("edit_number", true);
        startActivity(intent);
        finish();
    }

    /**
     * user entered a verification code and submits it
     */
    public void onBtnLoginClick(View view) {
        // Nothing is sent unless the field is non-empty and a network is available; otherwise only
        // a toast is shown.
        if (isCodeFilled()) {
            //the code and phone number may contain Persian digits
            enteredCode = VerificationActivity.convertPersianDigits(enteredCode);
            phoneNumber = VerificationActivity.convertPersianDigits(phoneNumber);
            //send the code only when a connection is available
            if (connectivityChecker.isNetworkAvailable()) {
                verifyCode(enteredCode, phoneNumber);
            } else {
                Toast.makeText(this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
