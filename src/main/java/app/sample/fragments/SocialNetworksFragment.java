/*
 * Shows a store's contact details (phones, mobile, WhatsApp, website, Instagram, address and
 * email) and turns taps on each row into a dial, link or email intent. onCreateView binds the
 * views, fills every field with an empty string and wires the click handlers, then starts
 * loadSocialInfo and registers the fragment as the activity's back-press handler. The handlers and
 * the network callback share the string fields: the handlers read whatever the fields hold at tap
 * time, so taps before the reply arrives see empty values and show a toast. Leaving through back
 * or the back button clears the handler and removes the fragment; onDestroyView stops the request
 * queue and updates whichever fragment then sits in nav_frame.
 */
package app.sample.fragments;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.notify.FragmentNavigator;
import app.notify.NetworkHelper;
import app.notify.SslSocketFactoryProvider;
import interfaces.BackHandler;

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

public class SocialNetworksFragment extends Fragment implements BackHandler {

    /**
     * Row labels plus the title bar text; each label shows the matching string field after the
     * server reply replaces it.
     */
    private TextView phoneText, phone2Text, mobileText, whatsappText, websiteText,
            instagramText, titleText, addressText, emailText;
    /**
     * Clickable rows; each one's listener reads the matching string field at click time, not at
     * setup.
     */
    private RelativeLayout phoneLayout, phone2Layout, mobileLayout, whatsappLayout,
            websiteLayout, instagramLayout, addressLayout, emailLayout;
    private ProgressBar progressBar;
    private FragmentNavigator menuNavigator;
    private LinearLayout backButton;
    /**
     * Endpoint that the POST in loadSocialInfo is sent to with the store id as a form parameter.
     */
    private String storeSocialInfoUrl = "https://api.example/sample/getStoreSocialInfo.php";
    private NetworkHelper linkLauncher;
    /**
     * Created lazily by the first loadSocialInfo call and reused by later calls; onDestroyView
     * stops it and sets it back to null so a recreated view builds a new one.
     */
    private RequestQueue requestQueue;
    
    /**
     * Hold the values from the last successful reply, or empty strings before that; the handlers
     * treat both "" and the text "null" as missing, since a JSON null read with getString arrives
     * as "null".
     */
    private String whatsappNumber, instagramId, websiteUrl, phone, phone2, mobile, address, email;
    
    /**
     * Clears the back handler before removing the fragment, so later back presses no longer reach
     * this fragment; the cast requires the host activity to be a MenuActivity.
     */
    private void returnToMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
        menuNavigator.removeWithAnimation(this);
    }
    
    @Override
    public void onBackPressed() {
        // Hardware back behaves the same as the action bar back button.
        returnToMenu();
    }
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stopping the queue keeps pending requests from being processed after the view is gone;
        // nulling it lets loadSocialInfo build a fresh queue on the next view.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        // Looks up the fragment now in nav_frame so it can update itself once this one is gone;
        // the cast requires the context to be a FragmentActivity.
        Fragment f = ((FragmentActivity) getContext()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
        if (f instanceof CartFragment) {
            ((CartFragment) f).refreshMenu();
        }
        if (f instanceof FairFragment) {
            ((FairFragment) f).registerWithActivity();
        }
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_social_networks, container, false);
        
        // Initialize views
        phoneLayout = rootView.findViewById(R.id.tel_rl);
        phone2Layout = rootView.findViewById(R.id.tel2_rl);
        mobileLayout = rootView.findViewById(R.id.mobile_rl);
        whatsappLayout = rootView.findViewById(R.id.whatsapp_rl);
        websiteLayout = rootView.findViewById(R.id.website_rl);
        instagramLayout = rootView.findViewById(R.id.instagram_rl);
        addressLayout = rootView.findViewById(R.id.address_rl);
        emailLayout = rootView.findViewById(R.id.email_rl);
        phoneText = rootView.findViewById(R.id.tel_tv);
        phone2Text = rootView.findViewById(R.id.tel2_tv);
        mobileText = rootView.findViewById(R.id.mobile_tv);
        whatsappText = rootView.findViewById(R.id.whatsapp_tv);
        websiteText = rootView.findViewById(R.id.website_tv);
        instagramText = rootView.findViewById(R.id.instagram_tv);
        addressText = rootView.findViewById(R.id.address_tv);
        emailText = rootView.findViewById(R.id.email_tv);
        progressBar = rootView.findViewById(R.id.info_progress_bar);
        backButton = rootView.findViewById(R.id.actionbar_back_btn);
        titleText = rootView.findViewById(R.id.name_bar);

        // Sets the action bar title to the social networks string.
        titleText.setText(getContext().getResources().getString(R.string.social_networks));
        menuNavigator = new FragmentNavigator(getContext());
        linkLauncher = new NetworkHelper(getContext());

        // Every field starts as "" so the click handlers never call methods on null before the
        // reply arrives, and each tap in that window shows the matching "no value" toast.
        phone = phone2 = mobile = whatsappNumber = instagramId = websiteUrl =
                address = email = "";

        phoneText.setText(phone);
        phone2Text.setText(phone2);
        mobileText.setText(mobile);
        whatsappText.setText(whatsappNumber);
        instagramText.setText(instagramId);
        websiteText.setText(websiteUrl);
        addressText.setText(address);
        emailText.setText(email);

        whatsappLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Trims before testing, so a number made only of spaces counts as missing; the
                // website, Instagram and email checks below do not trim.
                if (whatsappNumber.trim().equals("") || whatsappNumber.trim().equals("null")) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_mobile_whatsapp), Toast.LENGTH_SHORT).show();
                } else {
                    // Uses the stored number as received, not the shortened form shown in the
                    // label.
                    String number = whatsappNumber;
                    // Drops a leading international "00", e.g. "0044123" becomes "44123", before
                    // it is put into the link.
                    if (number.startsWith("00")) {
                        number = number.substring(2);
                    }
                    // The link is built as part1 + prefix + number + part3, all text from
                    // resources around the number.
                    String urlPart1 = getContext().getResources().getString(R.string.whatsapp_url_part1),
                            urlPart2 = getContext().getResources().getString(R.string.whatsapp_url_ir_prefix),
                            urlPart3 = getContext().getResources().getString(R.string.whatsapp_url_part3);
                    linkLauncher.openUrl(urlPart1 + urlPart2 + number + urlPart3);
                }
            }
        });

        websiteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Any non-empty value other than "null" is passed to openUrl unchanged.
                if (websiteUrl.equals("") || websiteUrl.equals("null")) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_site), Toast.LENGTH_SHORT).show();
                } else {
                    linkLauncher.openUrl(websiteUrl);
                }
            }
        });
        instagramLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (instagramId.equals("") || instagramId.equals("null")) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_instagram), Toast.LENGTH_SHORT).show();
                } else {
                    // The profile link is the instagram_url resource followed by the stored id.
                    linkLauncher.openUrl(getResources().getString(R.string.instagram_url) + instagramId);
                }
            }
        });
        phoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phone.trim().equals("") || phone.trim().equals("null")) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_phone1), Toast.LENGTH_SHORT).show();
                } else {
                    // ACTION_DIAL opens the dialer with the number filled in and does not place
                    // the call, so no call permission is needed.
                    Uri uri = Uri.parse("tel:" + phone);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    getContext().startActivity(intent);
                }
            }
        });
        phone2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (phone2.trim().equals("") || phone2.trim().equals("null")) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_phone2), Toast.LENGTH_SHORT).show();
                } else {
                    // Same as the first phone row, using the second phone field.
                    Uri uri = Uri.parse("tel:" + phone2);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    getContext().startActivity(intent);
                }
            }
        });
        mobileLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mobile.trim().equals("") || mobile.trim().equals("null")) {
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.no_mobile), Toast.LENGTH_SHORT).show();
                } else {
                    // Same dial flow for the mobile field.
                    Uri uri = Uri.parse("tel:" + mobile);
                    Intent intent = new Intent(Intent.ACTION_DIAL, uri);
                    getContext().startActivity(intent);
                }
            }
        });
        emailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (email.equals("") || email.equals("null")) {
                    Toast.makeText(getContext(), getResources().getString(R.string.no_email), Toast.LENGTH_SHORT).show();
                } else {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    // NEW_TASK is set because startActivity is called through the context rather
                    // than the fragment.
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setType("vnd.android.cursor.item/email");
                    // EXTRA_EMAIL expects an array of recipients; here it holds the single stored
                    // address.
                    String to[] = {email};
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, to);
                    // A chooser lets the user pick which app sends the mail.
                    getContext().startActivity(Intent.createChooser(emailIntent, getResources().getString(R.string.sned_mail_using)));
                }
            }
        });
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                returnToMenu();
            }
        });

        // Runs after every field and listener exists, because the reply writes into the fields and
        // labels.
        loadSocialInfo(MenuActivity.shopId);
        // Registers after the view is built so onBackPressed can route to returnToMenu.
        attachToMenu();
        return rootView;
    }
    
    public void loadSocialInfo(final String shopId) {
        // Shown until any result arrives; each branch below hides it again.
        progressBar.setVisibility(View.VISIBLE);
        // method 1 is POST
        Request<String> socialInfoRequest = new StringRequest(Request.Method.POST, storeSocialInfoUrl,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        // A reply can arrive after the fragment is detached; with no context there
                        // is nothing to update, so the reply is dropped.
                        if (getContext() == null) {
                            return;
                        }
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // getInt throws JSONException if "success" is missing, which the catch
                            // below turns into the error toast.
                            int success = jObj.getInt("success");
                            if (success == 1) {
                                progressBar.setVisibility(View.GONE);
                                String countryCode;
                                // Every key is read with getString, so one missing key throws and
                                // none of the labels are updated.
                                SocialNetworksFragment.this.phone = jObj.getString("m_phone");
                                SocialNetworksFragment.this.phone2 = jObj.getString("m_phone2");
                                SocialNetworksFragment.this.mobile = jObj.getString("m_mobile");
                                SocialNetworksFragment.this.whatsappNumber = jObj.getString("m_whatsapp");
                                SocialNetworksFragment.this.email = jObj.getString("m_email");
                                SocialNetworksFragment.this.websiteUrl = jObj.getString("m_website");
                                SocialNetworksFragment.this.address = jObj.getString("m_address");
                                SocialNetworksFragment.this.instagramId = jObj.getString("m_instagram");
                                // The country code is only used to rewrite the numbers below and
                                // is not kept.
                                countryCode = jObj.getString("m_country_phone_code");

                                // A number that starts with the country code has it replaced by a
                                // leading zero, e.g. code "44" and "4420123" becomes "020123";
                                // numbers without that prefix are kept as received.
                                if (!SocialNetworksFragment.this.phone.equals("") &&
                                        !SocialNetworksFragment.this.phone.equals("null") &&
                                        SocialNetworksFragment.this.phone.startsWith(countryCode)) {
                                    // The stored field itself is rewritten, so the dial handler
                                    // later uses the shortened number.
                                    SocialNetworksFragment.this.phone =
                                            SocialNetworksFragment.this.phone.substring(countryCode.length());
                                    SocialNetworksFragment.this.phone = "0" + SocialNetworksFragment.this.phone;
                                }
                                if (!SocialNetworksFragment.this.phone2.equals("") &&
                                        !SocialNetworksFragment.this.phone2.equals("null") &&
                                        SocialNetworksFragment.this.phone2.startsWith(countryCode)) {
                                    SocialNetworksFragment.this.phone2 =
                                            SocialNetworksFragment.this.phone2.substring(countryCode.length());
                                    SocialNetworksFragment.this.phone2 = "0" + SocialNetworksFragment.this.phone2;
                                }
                                if (!SocialNetworksFragment.this.mobile.equals("") &&
                                        !SocialNetworksFragment.this.mobile.equals("null") &&
                                        SocialNetworksFragment.this.mobile.startsWith(countryCode)) {
                                    SocialNetworksFragment.this.mobile =
                                            SocialNetworksFragment.this.mobile.substring(countryCode.length());
                                    SocialNetworksFragment.this.mobile = "0" + SocialNetworksFragment.this.mobile;
                                }
                                // The WhatsApp number is only shortened for display; the stored value stays as received
                                String whatsapp = SocialNetworksFragment.this.whatsappNumber;
                                // Same prefix rule as the phones, but applied only to the local
                                // copy used for the label.
                                if (!SocialNetworksFragment.this.whatsappNumber.equals("") &&
                                        !SocialNetworksFragment.this.whatsappNumber.equals("null") &&
                                        SocialNetworksFragment.this.whatsappNumber.startsWith(countryCode)) {
                                    whatsapp = "0" + whatsapp.substring(countryCode.length());
                                }
                                
                                // Labels are set only in the success branch; on failure they keep
                                // their earlier text.
                                SocialNetworksFragment.this.phoneText.setText(SocialNetworksFragment.this.phone);
                                SocialNetworksFragment.this.phone2Text.setText(SocialNetworksFragment.this.phone2);
                                SocialNetworksFragment.this.mobileText.setText(SocialNetworksFragment.this.mobile);
                                SocialNetworksFragment.this.whatsappText.setText(whatsapp);
                                SocialNetworksFragment.this.instagramText.setText(SocialNetworksFragment.this.instagramId);
                                SocialNetworksFragment.this.websiteText.setText(SocialNetworksFragment.this.websiteUrl);
                                SocialNetworksFragment.this.addressText.setText(SocialNetworksFragment.this.address);
                                SocialNetworksFragment.this.emailText.setText(SocialNetworksFragment.this.email);
                            } else {
                                // A reply with success other than 1 counts as a server-side
                                // failure.
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getContext(), 
                                        getContext().getResources().getString(R.string.server_catch_error), 
                                        Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            // Malformed JSON or a missing key ends up here.
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), 
                                    getContext().getResources().getString(R.string.server_catch_error), 
                                    Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors arriving after detach are ignored for the same reason as in
                        // onResponse.
                        if (getContext() == null) {
                            return;
                        }
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), 
                                getContext().getResources().getString(R.string.server_response_error), 
                                Toast.LENGTH_SHORT).show();
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String,String> params = new HashMap<>();
                // Volley sends these as form-encoded POST body parameters.
                params.put("store_id", shopId);
                return params;
            }
        };
        // Timeout starts at 20 seconds with one retry; with multiplier 1.0 Volley adds the full
        // current timeout, so the retry waits 40 seconds.
        socialInfoRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0F));
        // A new provider and stack are built on every call, but they are only used when the queue
        // does not exist yet.
        SslSocketFactoryProvider sslProvider = new SslSocketFactoryProvider(getContext());
        HurlStack stack = new HurlStack(null, sslProvider.getSocketFactory());
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(getContext(), stack);
        // Adding starts the request; the callbacks run later on the main thread.
        requestQueue.add(socialInfoRequest);
    }

    /**
     * Makes this fragment receive the activity's back presses until returnToMenu sets the handler
     * back to null.
     */
    public void attachToMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(this);
    }
}
