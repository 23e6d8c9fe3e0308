/*
 * Lets the user pick Persian ("fa") or English ("en") either during first setup or, when opened
 * with language_page "OtherFragment", from an existing session. The radio group's listener keeps
 * the language field in sync, and the OK button branches on the page. In setup it persists the
 * language and moves on to country selection. From OtherFragment it shows a confirmation dialog
 * whose OK persists the language, posts it with the session's country id, and on success restarts
 * the app at the menu.
 */
package app.sample.activitys;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import app.sample.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import base.BaseActivity;

import org.json.JSONException;
import org.json.JSONObject;

import app.cart.LocalStore;

import app.notify.DateConverter;
import app.notify.LocaleHelper;
import app.notify.NetworkHelper;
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

public  class SelectLanguageActivity extends BaseActivity {
    Button okButton;
    private String countryLanguageUrl = "https://app.server.example/sample/getUserCountryLng.php";
    private RequestQueue requestQueue;
    String page;
    ProgressDialog progressDialog;
    LocalStore languageStore;
    UserPrefs session;
    /**
     * Filled each time the change-language dialog is built, from today's date run through
     * DateConverter.
     */
    String persianDate;
 private    RadioButton persianRadio,englishRadio;

  private  RadioGroup languageGroup;
  /**
   * Empty means no choice yet. OK refuses to go on until the radio listener sets "fa" or "en".
   */
  private String language;
    /**
     * Builds the confirmation dialog from change_language_info. Its own OK button persists the
     * language and calls saveCountryLanguage with the session's country id.
     */
    private void showChangeLanguageDialog() {

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(true);
        View mView = getLayoutInflater().inflate(R.layout.change_language_info, null);
        builder.setView(mView);
        Dialog dialog = builder.create();
        Button okButton = (Button) mView.findViewById(R.id.ok_change_language);
        // Today's date is formatted as year-month-day and split on "-", so items[0..2] hold year,
        // month and day, parsed to ints for DateConverter.
        String date = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                .format(new Date());
        String[]items=date.split("-");
        int integralYear = Integer.valueOf(items[0]);
        int integralMonth = Integer.valueOf(items[1]);
        int integralDay = Integer.valueOf(items[2]);
        DateConverter t = new DateConverter(integralYear, integralMonth, integralDay);
        persianDate=t.getDate();



        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The language is stored and applied before the server call, so it stays saved
                // even if that request fails.
                LocaleHelper.persistAndApplyLanguage(SelectLanguageActivity.this,language);
                saveCountryLanguage(language,session.getCountryId());
            }
        });
        dialog.show();
    }
    /**
     * Starts MenuActivity as the only activity in a new task, then exits the whole process with
     * status 0.
     */
    public void restartToMenu(android.app.Activity activity) {
        Intent intent = new Intent(activity,MenuActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
        Runtime.getRuntime().exit(0);
        activity.finish();
    }
    /**
     * Posts country_id and language. On "success" equal to 1 the app restarts at the menu. Other
     * values only close the dialog, and parse or network errors also show a toast.
     */
    public void saveCountryLanguage(final String language, final String countryId) {
        // The dialog can't be cancelled, so the user can't leave while the request is pending.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.progress_message_get));
        progressDialog.show();

        Request<String> loginReq = new StringRequest(Request.Method.POST, countryLanguageUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int res = jObj.getInt("success");
                            if (res == 1) {

                                // The value is not kept, but getString throws JSONException if
                                // "m_country_title" is missing, sending a success reply without it
                                // to the error toast instead of the restart.
                                jObj.getString("m_country_title");
                                progressDialog.dismiss();
                                restartToMenu(SelectLanguageActivity.this);


                            } else {
                                // A non-1 "success" closes the dialog with no message, leaving the
                                // user on this screen.
                                progressDialog.dismiss();

                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(SelectLanguageActivity.this, getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(SelectLanguageActivity.this, getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();

            }
        }) {
            //adding parmas
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("country_id", countryId);
                params.put("language", language);

                return params;
            }
        };

        // 20 s first timeout and one retry. With multiplier 1.0 the retry timeout grows to 40 s.
        loginReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        SslSocketFactoryProvider ssl=new SslSocketFactoryProvider(this);
        HurlStack ns = new HurlStack(null, ssl.getSocketFactory());
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this,ns);
        }
        requestQueue.add(loginReq);

    }

    /**
     * Stops the queue's dispatchers and drops the reference when the activity is destroyed.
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
     * class applies it.
     */
    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        super.applyOverrideConfiguration(LocaleHelper.updateConfiguration(this, overrideConfiguration));
    }
    /**
     * From OtherFragment the menu is started and this activity finished. super.onBackPressed then
     * runs in every case.
     */
    @Override
    public void onBackPressed() {
        if (page.equals("OtherFragment")) {

             startActivity(new Intent(SelectLanguageActivity.this,MenuActivity.class));
            finish();
        }
      super.onBackPressed();

    }
    @Override
protected void onCreate(Bundle b)
{

    super.onCreate(b);
    // The saved language is applied before the layout is inflated.
    LocaleHelper.applySavedLanguage(this);    setContentView(R.layout.activity_select_language);
    okButton=(Button)findViewById(R.id.ok_language_btn);
    persianRadio=(RadioButton)findViewById(R.id.persian_rb);
    englishRadio=(RadioButton)findViewById(R.id.english_rb);
    languageGroup=(RadioGroup) findViewById(R.id.select_language_rg);
    session=new UserPrefs(this);


    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Marshmallow
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary,getTheme()));
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Lollipop
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
    }
    progressDialog=new ProgressDialog(this);
    languageStore=new LocalStore(this);

    page = "";
    language="";
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
        // This screen reads the "language_page" key, not "page", and defaults to the empty string.
        page = bundle.getString("language_page", "");
    }
    // The field is set straight from the saved language. The radio listener is not registered yet,
    // so checking a button here does not change it.
    if (page.equals("OtherFragment")) {
        language=LocaleHelper.getSavedLanguage(this);
        if(language.equals("fa"))
              persianRadio.setChecked(true);
              else
            if(language.equals("en"))
        englishRadio.setChecked(true);
    }
    // Maps the checked radio id to a language code. Any other id, such as -1 when cleared, resets
    // the code to empty.
    languageGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(RadioGroup radioGroup, int i) {
            if(i==R.id.persian_rb)
                language="fa";
            else
            if(i==R.id.english_rb)
            language="en";
            else
                language="";
        }
    });
    okButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if(language.equals(""))
                Toast.makeText(SelectLanguageActivity.this, getResources().getString(R.string.select_language), Toast.LENGTH_SHORT).show();
               else
           {
                // OtherFragment needs the confirmation and server update. The setup flow persists
                // the language locally and continues.
                if (page.equals("OtherFragment")) {
                    showChangeLanguageDialog();
                }
                else
            { LocaleHelper.persistAndApplyLanguage(SelectLanguageActivity.this,language);
                // Without a network connection only a toast is shown. The language has already
                // been persisted, and the user stays here.
                if (new NetworkHelper(SelectLanguageActivity.this).isNetworkAvailable()) {
               Intent intent=new Intent(SelectLanguageActivity.this,SelectCountryActivity.class);
                // Opens country selection in a fresh task, so Back from there cannot return to
                // this screen.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    finish();
            }
                else
                Toast.makeText(SelectLanguageActivity.this, getResources().getString(R.string.no_internet_connection), Toast.LENGTH_SHORT).show();
            }
            }
        }
    });
}
}
