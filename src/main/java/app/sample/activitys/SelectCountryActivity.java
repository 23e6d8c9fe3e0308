/*
 * Shows a spinner of countries fetched from the server in the saved language and passes the chosen
 * country's dialing prefix on to LoginActivity. onCreate reads the saved language and the "page"
 * extra, wires the spinner and button, then calls loadCountries. The reply fills two parallel
 * lists: Country objects and display names, with a prompt entry at index 0. Picking an item looks
 * its name up in the Country list to set phoneCode and countryId, which the Next button requires.
 * Back goes to the menu or the language screen depending on "page".
 */
package app.sample.activitys;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.Toast;

import app.sample.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import base.BaseActivity;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import models.Country;

import app.notify.LocaleHelper;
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

public  class SelectCountryActivity extends BaseActivity {
    private String countriesUrl="https://app.server.example/sample/getCountrysLng.php";
    private RequestQueue requestQueue;
    Button nextButton;
    /**
     * Spinner index applied after loading. It stays 0, the prompt, unless the saved language is
     * "fa" and a matching entry is found.
     */
    int selectedIndex;
    /**
     * phoneCode is empty while nothing real is picked. The Next button checks it to decide whether
     * a country was chosen.
     */
    String phoneCode,selectedCountry,language,countryId;
    String page;
    ProgressDialog progressDialog;
    ArrayList<String> countryNames;
    ArrayList<Country> countries;
    ArrayAdapter<String> adapter;
    Spinner countrySpinner;
    UserPrefs session;
    /**
     * Posts the language code and, on "success" equal to 1, rebuilds the country data and sets the
     * spinner's selection. Other replies and errors close the dialog and show a toast.
     */
    public void loadCountries(final String language) {
        progressDialog.setMessage(getResources().getString(R.string.progress_message_loading));
        progressDialog.show();
        Request<String> loginReq = new StringRequest(Request.Method.POST, countriesUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        try {
                            JSONObject jObj = new JSONObject(response);
                            int res = jObj.getInt("success");
                            if (res == 1) {
                                progressDialog.dismiss();
                                // Only the Country list is cleared here. The name list keeps its
                                // earlier entries and gets a new prompt at index 0.
                                countries.clear();
                                JSONArray jArray;
                                JSONObject row;
                                jArray = jObj.getJSONArray("countrys");

                                String id, iso, name, nicename, iso3, numcode, phonecode;
                                // The prompt takes index 0, which onItemSelected treats as "no
                                // country".
                                countryNames.add(0, getResources().getString(R.string.select));
                                for (int i = 0; i < jArray.length(); i++) {
                                    row = jArray.getJSONObject(i);
                                    id = row.getString("m_country_id");
                                    iso = row.getString("m_country_iso");
                                    name = row.getString("m_country_name");
                                    nicename = row.getString("m_country_nicename");
                                    iso3 = row.getString("m_country_iso3");
                                    numcode = row.getString("m_country_numcode");
                                    phonecode = row.getString("m_country_phonecode");
                                    Country country = new Country(
                                            id,
                                            iso,name,nicename,iso3,numcode,phonecode
                                    );
                                    // Countries go in server order, but each name is inserted at
                                    // index 1, after the prompt. For server rows A, B, C the names
                                    // read [prompt, C, B, A]. That is why selection matches by
                                    // nicename, not by index.
                                    countries.add(i, country);
                                    countryNames.add(1, nicename);
                                }
                                adapter.notifyDataSetChanged();
                                // For Persian, picks the first name containing "ایران" or,
                                // case-insensitively, "iran", and stops at the first hit.
                                if(SelectCountryActivity.this.language.equals("fa")) {
                                    for (int i = 0; i < countryNames.size(); i++) {
                                        String item=countryNames.get(i);
                                         if (item.contains("ایران") ||  item.toLowerCase().contains("iran")) {selectedIndex=i;break;}
                                    }
                                }

                                // Calling setSelection fires onItemSelected, which sets phoneCode
                                // and countryId for the preselected entry.
                                countrySpinner.setSelection(selectedIndex);

                            } else {
                                progressDialog.dismiss();

                                Toast.makeText(SelectCountryActivity.this, getResources().getString(R.string.failed_add), Toast.LENGTH_SHORT).show();

                            }
                        } catch (JSONException e) {
                            progressDialog.dismiss();
                            Toast.makeText(SelectCountryActivity.this, getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();

                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(SelectCountryActivity.this, getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            //adding parmas
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("language", language);


                return params;
            }



        };
        //adding request to que
        loginReq.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // HurlStack with a null URL rewriter, using the socket factory from
        // SslSocketFactoryProvider. The queue is built only on the first call.
        SslSocketFactoryProvider ssl=new SslSocketFactoryProvider(this);
        HurlStack ns = new HurlStack(null, ssl.getSocketFactory());
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(this,ns);
        }
        requestQueue.add(loginReq);
    }

    /**
     * Stops the queue's dispatchers and drops the reference on teardown.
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
     * super.onBackPressed runs first, then the next screen opens. "account" returns to the menu,
     * and any other page returns to language selection.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent=null;
        if(page.equals("account"))

            intent= new Intent(SelectCountryActivity.this,MenuActivity.class);

        else
            intent= new Intent(SelectCountryActivity.this,SelectLanguageActivity.class);
        // CLEAR_TASK with NEW_TASK starts the target as the only activity in a fresh task.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
        finish();
    }

    @Override
protected void onCreate(Bundle b)
{

    super.onCreate(b);
    LocaleHelper.applySavedLanguage(this);setContentView(R.layout.activity_select_country);
    countrySpinner=(Spinner)findViewById(R.id.country_spinner);
    nextButton=(Button)findViewById(R.id.next_btn);
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
        // Marshmallow
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary,getTheme()));
    } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
        // Lollipop
        getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
    }
    // Sent to the server and also used for the Persian preselection check below.
    language=LocaleHelper.getSavedLanguage(this);
    progressDialog=new ProgressDialog(this);
    session=new UserPrefs(this);
    countries = new ArrayList<Country>();
    countryNames = new ArrayList<String>();
    page = "";
    phoneCode="";
    // Reset to the prompt entry before any data arrives.
    selectedIndex=0;
    Bundle bundle = getIntent().getExtras();
    if (bundle != null) {
        page = bundle.getString("page", "");
    }
    // Unless opened from the account page, the session is marked logged out, so the user has to
    // sign in again after choosing a country.
    if (!page.equals("account")) {
        session.setLoggedIn(false);
    }
    // The adapter wraps countryNames itself, so the in-place inserts in loadCountries appear after
    // notifyDataSetChanged.
    adapter = new ArrayAdapter<String>(this,
            android.R.layout.simple_spinner_dropdown_item, countryNames);
    countrySpinner.setAdapter(adapter);
    countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Position 0 is the prompt. Any other position is resolved by nice name to that Country's
        // phone code and id.
        if(position!=0) {
            selectedCountry = adapterView.getItemAtPosition(position).toString();
            for (int i = 0; i < countries.size(); i++) {
                if (countries.get(i).getNiceName().equals(selectedCountry)) {
                    phoneCode = countries.get(i).getPhoneCode();
                    countryId=countries.get(i).getId();
                    break;
                }
            }
            // Adds the international dialing prefix. A phonecode of "98" becomes "0098".
            phoneCode="00"+phoneCode;
        } else {
            // Selecting the prompt clears both values, so Next refuses to continue.
            phoneCode="";
            countryId="";
        }}

        @Override
        public void onNothingSelected(AdapterView<?> adapterView) {

        }
    });
    nextButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // A non-empty phoneCode means a real country is selected. countryId is saved to the
            // session before leaving.
            if (!phoneCode.equals("")) {

                session.setCountryId(countryId);
                Intent intent = new Intent(SelectCountryActivity.this, LoginActivity.class);
                intent.putExtra("phone_code", phoneCode);
                // "page" is passed on so LoginActivity can tell the account-page flow from first
                // sign-in.
                intent.putExtra("page", page);
                startActivity(intent);
                finish();
            }

            else

                Toast.makeText(SelectCountryActivity.this, getResources().getString(R.string.select_country), Toast.LENGTH_SHORT).show();



        }
    });
    // Runs last, after the lists, adapter and listeners exist, because the reply callback uses all
    // of them.
    loadCountries(language);
}

}
