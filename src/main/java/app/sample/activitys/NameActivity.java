/*
 * Runs the guest sign-in screen, where the user types a display name and the app registers them
 * with the server in two chained POST calls. A button click sends the name plus the country id,
 * store id and the session value read by getShenase() to registerGuest. Only a successful reply to
 * that call triggers setSingleShop. Success there updates the UserPrefs session, notifies the
 * admin and opens MenuActivity. Both calls share one lazily built Volley queue and one progress
 * dialog, and onDestroy tears the queue down.
 */
package app.sample.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import app.sample.R;

import java.util.HashMap;
import java.util.Map;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.notify.LocaleHelper;
import app.notify.NotificationSender;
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

public  class NameActivity extends BaseActivity {

    private String addGuestUrl = "https://app.server.example/sample/addStoreGuest.php";
    private String setSingleShopUrl = "https://app.server.example/sample/setSingleShop.php";
    /**
     * Built on the first request by whichever method runs first, then reused by both request
     * methods. Cleared in onDestroy.
     */
    private RequestQueue requestQueue;
    Button loginButton;
    EditText nameEditText;
    ProgressDialog progressDialog;
    UserPrefs session;
    private SearchHistory keyboardHelper;
    private String page;


    /**
     * Posts the guest's details and, on a reply whose "error" flag is false, chains to
     * setSingleShop. Any failure shows a toast and stops the chain. The progress dialog must
     * already be created in onCreate before this is called.
     */
    public void registerGuest(final String name,
                               final String city,
                               final String cityId,
                               final String shenase,
                               final String storeId,
                               final String countryId,
                               final String version)
    {
        progressDialog.setMessage(getResources().getString(R.string.progress_message_checking));
        progressDialog.show();
        Request<String> loginReq = new StringRequest(Request.Method.POST, addGuestUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // Closes the dialog as soon as any reply arrives, before parsing, so every
                        // branch below starts with it hidden.
                        progressDialog.dismiss();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getBoolean throws JSONException when "error" is missing or not a
                            // boolean, which routes to the catch toast instead of the success
                            // path.
                            boolean error = jObj.getBoolean("error");
                            if (error) {
                                progressDialog.dismiss();

                                Toast.makeText(NameActivity.this, getResources().getString(R.string.failed_add), Toast.LENGTH_SHORT).show();

                            } else {
                                // The trimmed update_name string resource is sent as app_name. The
                                // session's store id, not a user id from this reply, is sent as
                                // user_id.
                                String app_name = getResources().getString(R.string.update_name).trim();
                                setSingleShop(name, session.getStoreId(), app_name);
                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(NameActivity.this, getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(NameActivity.this, getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            //adding parmas
            @Override
            protected Map<String, String> getParams() {
                // city and city_id arrive as empty strings from the click handler. Volley encodes
                // this map as the form body of the POST.
                Map<String, String> params = new HashMap<>();
                params.put("city", city);
                params.put("city_id", cityId);
                params.put("shenase", shenase);
                params.put("store_id", storeId);
                params.put("person_name", name);
                params.put("country_id", countryId);
                params.put("version",version);

                return params;
            }};
        // 20 s first timeout and one retry. With multiplier 1.0 Volley grows the timeout by 20000
        // × 1.0, so the retry waits up to 40 s.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        SslSocketFactoryProvider ssl=new SslSocketFactoryProvider(getApplicationContext());
        // No URL rewriter. Connections use the socket factory from SslSocketFactoryProvider. The
        // first call builds the activity's request queue.
        HurlStack ns = new HurlStack(null, ssl.getSocketFactory());
        // Builds the queue only once, so the second chained request reuses the queue and HurlStack
        // from the first.
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this,ns);
        }
        requestQueue.add(loginReq);
    }
    /**
     * Second step of sign-in. Posts user_id and app_name, and treats only "success" equal to 1 as
     * done. Any other value or a parse or network error leaves the session flags untouched.
     */
    public void setSingleShop(final String name, final String userId, final String appName) {
        Request<String> loginReq = new StringRequest(Request.Method.POST, setSingleShopUrl ,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getInt accepts a number or numeric string. For example,
                            // {"success":"1"} still passes, while a missing key throws and lands
                            // in the catch.
                            int res = jObj.getInt("success");
                            if (res == 1) {
                                progressDialog.dismiss();
                                // The session flags are written before leaving this screen, so the
                                // next launch sees a signed-in, not-first-time user.
                                session.setFirstTime(false);
                                session.setLoggedIn(true);
                                NotificationSender.sendNotificationToAdmin("guest",
                                        "مهمان : \n" + name, NameActivity.this);
                                Toast.makeText(NameActivity.this, getResources().getString(R.string.welcome), Toast.LENGTH_SHORT).show();
                                keyboardHelper.hideKeyboard(NameActivity.this);
                                // finish() after startActivity removes this screen from the back
                                // stack, so Back from the menu does not return to the name form.
                                Intent intent=new Intent(NameActivity.this,MenuActivity.class);
                                startActivity(intent);
                                finish();

                            } else {
                                Toast.makeText(NameActivity.this, getResources().getString(R.string.failed_add), Toast.LENGTH_SHORT).show();
                                progressDialog.dismiss();
                            }

                        } catch (JSONException e) {

                            progressDialog.dismiss();
                            Toast.makeText(NameActivity.this, getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(NameActivity.this, getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            //adding parmas
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", userId);
                params.put("app_name", appName);
                return params;
            }

        };
        // Same timeout and retry numbers as the first request, so the whole chain can take up to
        // about 120 s in the worst case.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        SslSocketFactoryProvider ssl=new SslSocketFactoryProvider(this);
        HurlStack ns = new HurlStack(null, ssl.getSocketFactory());
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this,ns);
        }
        requestQueue.add(loginReq);
    }

    /**
     * Stops the queue's dispatchers and drops the reference, so a later request would have to
     * build a new queue.
     */
    @Override
    protected void onDestroy() {
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
    /**
     * The incoming configuration goes through LocaleHelper.updateConfiguration before the base
     * class applies it, so the activity's resources use the adjusted configuration.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(LocaleHelper.updateConfiguration(this, overrideConfiguration));
    }
    @Override
    protected  void onCreate(Bundle b)
    {
        super.onCreate(b);
        // Called before setContentView, so any locale it sets is in place when the layout is
        // inflated.
        LocaleHelper.applySavedLanguage(this);
        setContentView(R.layout.activity_name);
        nameEditText=(EditText)findViewById(R.id.name_et);
        loginButton=findViewById(R.id.login_to_app_btn);
        // setStatusBarColor exists from Lollipop on. Marshmallow and later use the theme-aware
        // getColor overload, and older devices keep the default bar color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Marshmallow
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary,getTheme()));
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Lollipop
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }
        nameEditText.setText("");
        // These helpers must exist before the click listener can fire, because registerGuest and
        // its callbacks use session and progressDialog directly.
        session=new UserPrefs(this);
        progressDialog=new ProgressDialog(this);
        keyboardHelper =new SearchHistory (this);
        keyboardHelper.showKeyboard(this);
        page = "";
        // "page" defaults to the empty string when the intent has no extras or lacks the key, so
        // it is never null.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            page = bundle.getString("page", "");
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty and gets the
                // fill-all-fields toast instead of a request.
                String name=nameEditText.getText().toString().trim();
                if(name.equals("")){
                    Toast.makeText(NameActivity.this, getResources().getString(R.string.fill_all_fields), Toast.LENGTH_SHORT).show();
                }
                else {
                    // The version sent to the server is fixed at "15".
                    String version=String.valueOf(15);
                    registerGuest(name,"","",session.getShenase(),session.getStoreId(),session.getCountryId(),version);

                }
            }
        });
    }
}
