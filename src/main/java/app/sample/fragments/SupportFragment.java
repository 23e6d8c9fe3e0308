/*
 * Loads the shop's contact details from a server and shows each one as a tappable row.
 * onCreateView binds the views, resets every value to an empty string, hides the empty rows, wires
 * the click handlers and starts loadSupportInfo. The Volley response overwrites the shared string
 * fields, puts the phone numbers into local form and refreshes the texts and row visibility. The
 * handlers read those fields at click time, so they act on whatever the last response set. Back
 * press clears the activity's back handler and removes the fragment, and onDestroy stops the
 * request queue.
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

import app.cart.LocalStore;
import app.notify.FragmentNavigator;
import app.notify.NetworkHelper;
import app.notify.SslSocketFactoryProvider;
import app.sample.R;
import app.sample.activitys.MenuActivity;

import interfaces.BackHandler;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONException;
import org.json.JSONObject;

public class SupportFragment extends Fragment implements BackHandler {

    /**
     * Endpoint that every loadSupportInfo call posts to.
     */
    private String supportUrl = "https://app.vendor.example/sample/getSupportInfo.php";
    private RelativeLayout telRl, tel2Rl, mobileRl, whatsappRl, websiteRl,
            instagramRl, addressRl, emailRl;
    private TextView telTv, tel2Tv, mobileTv, whatsappTv, websiteTv,
            instagramTv, addressTv, emailTv, aboutTv, moreAboutTv, developedTv;
    private LinearLayout aboutLl;
    private ProgressBar progressBar;
    /**
     * Values from the last successful response, or empty strings before one arrives; phone, phone2
     * and mobile hold the local form once loadSupportInfo strips the country code.
     */
    private String phone, phone2, mobile, whatsapp, email, website, address,
            instagram, aboutShop, countryPhoneCode;
    private NetworkHelper urlOpener;
    private FragmentNavigator fragmentNavigator;
    private LocalStore supportStore;
    /**
     * Created on the first request and reused after that; onDestroy stops it and sets it back to
     * null.
     */
    private RequestQueue requestQueue;

    /**
     * Clears the handler before removing the fragment, so the activity no longer holds this
     * fragment as its back handler once it is gone.
     */
    private void detachMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(null);
        fragmentNavigator.removeWithAnimation(this);
    }

    /**
     * A value counts as present only when it is neither empty nor the literal text "null". Each
     * row and the about section is shown or set to GONE from its own value alone; for example,
     * phone "null" hides telRl even when phone2 is set.
     */
    private void updateVisibility() {
        if (!aboutShop.equals("") && !aboutShop.equals("null"))
            aboutLl.setVisibility(View.VISIBLE);
        else
            aboutLl.setVisibility(View.GONE);
        if (!phone.equals("") && !phone.equals("null"))
            telRl.setVisibility(View.VISIBLE);
        else
            telRl.setVisibility(View.GONE);
        if (!phone2.equals("") && !phone2.equals("null"))
            tel2Rl.setVisibility(View.VISIBLE);
        else
            tel2Rl.setVisibility(View.GONE);
        if (!mobile.equals("") && !mobile.equals("null"))
            mobileRl.setVisibility(View.VISIBLE);
        else
            mobileRl.setVisibility(View.GONE);
        if (!whatsapp.equals("") && !whatsapp.equals("null"))
            whatsappRl.setVisibility(View.VISIBLE);
        else
            whatsappRl.setVisibility(View.GONE);
        if (!website.equals("") && !website.equals("null"))
            websiteRl.setVisibility(View.VISIBLE);
        else
            websiteRl.setVisibility(View.GONE);
        if (!instagram.equals("") && !instagram.equals("null"))
            instagramRl.setVisibility(View.VISIBLE);
        else
            instagramRl.setVisibility(View.GONE);
        if (!email.equals("") && !email.equals("null"))
            emailRl.setVisibility(View.VISIBLE);
        else
            emailRl.setVisibility(View.GONE);
        if (!address.equals("") && !address.equals("null"))
            addressRl.setVisibility(View.VISIBLE);
        else
            addressRl.setVisibility(View.GONE);
    }

    /**
     * Only delegates to loadSupportInfo, which sends a new request on each call.
     */
    private void refresh() {
        loadSupportInfo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_support_app, container, false);
        telRl = rootView.findViewById(R.id.tel_rl);
        tel2Rl = rootView.findViewById(R.id.tel2_rl);
        mobileRl = rootView.findViewById(R.id.mobile_rl);
        whatsappRl = rootView.findViewById(R.id.whatsapp_rl);
        websiteRl = rootView.findViewById(R.id.website_rl);
        instagramRl = rootView.findViewById(R.id.instagram_rl);
        addressRl = rootView.findViewById(R.id.address_rl);
        emailRl = rootView.findViewById(R.id.email_rl);
        telTv = rootView.findViewById(R.id.tel_tv);
        tel2Tv = rootView.findViewById(R.id.tel2_tv);
        mobileTv = rootView.findViewById(R.id.mobile_tv);
        whatsappTv = rootView.findViewById(R.id.whatsapp_tv);
        websiteTv = rootView.findViewById(R.id.website_tv);
        instagramTv = rootView.findViewById(R.id.instagram_tv);
        addressTv = rootView.findViewById(R.id.address_tv);
        emailTv = rootView.findViewById(R.id.email_tv);
        aboutTv = rootView.findViewById(R.id.about_tv);
        moreAboutTv = rootView.findViewById(R.id.more_about_tv);
        aboutLl = rootView.findViewById(R.id.about_ll);
        progressBar = rootView.findViewById(R.id.info_progress_bar);
        developedTv = rootView.findViewById(R.id.developed_tv);
        urlOpener = new NetworkHelper(getContext());
        fragmentNavigator = new FragmentNavigator(getContext());
        supportStore = new LocalStore(getContext());
        // Every value starts empty, so the updateVisibility call below hides all rows and the
        // about section until a response arrives.
        phone = "";
        phone2 = "";
        mobile = "";
        whatsapp = "";
        address = "";
        instagram = "";
        website = "";
        email = "";
        countryPhoneCode = "";
        aboutShop = "";
        telTv.setText("");
        tel2Tv.setText(phone2);
        mobileTv.setText(mobile);
        whatsappTv.setText(whatsapp);
        instagramTv.setText(instagram);
        websiteTv.setText(website);
        addressTv.setText(address);
        emailTv.setText(email);
        aboutTv.setText(aboutShop);
        updateVisibility();
        developedTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                urlOpener.openUrl("https://www.vendor.example");
            }
        });
        telRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Trims before checking, so a value made only of spaces counts as absent;
                // ACTION_DIAL opens the dialer with the number filled in and places no call by
                // itself.
                if (!phone.trim().equals("") && !phone.trim().equals("null")) {
                    Uri number = Uri.parse("tel:" + phone);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    getContext().startActivity(callIntent);
                } else
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.no_phone1),
                            Toast.LENGTH_SHORT).show();
            }
        });
        tel2Rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!phone2.trim().equals("") && !phone2.trim().equals("null")) {
                    Uri number = Uri.parse("tel:" + phone2);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    getContext().startActivity(callIntent);
                } else
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.no_phone2),
                            Toast.LENGTH_SHORT).show();
            }
        });
        mobileRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mobile.trim().equals("") && !mobile.trim().equals("null")) {
                    Uri number = Uri.parse("tel:" + mobile);
                    Intent callIntent = new Intent(Intent.ACTION_DIAL, number);
                    getContext().startActivity(callIntent);
                } else
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.no_mobile),
                            Toast.LENGTH_SHORT).show();
            }
        });
        whatsappRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!whatsapp.trim().equals("") && !whatsapp.trim().equals("null")) {
                    String no;
                    // A leading "00" is dropped before the number goes into the link, for example
                    // "00441234" becomes "441234"; three string resources then frame the result.
                    if (whatsapp.startsWith("00"))
                        no = whatsapp.substring(2);
                    else
                        no = whatsapp;
                    String url = getContext().getResources().getString(R.string.whatsapp_url_part1)
                            + getContext().getResources().getString(R.string.whatsapp_url_ir_prefix)
                            + no + getContext().getResources().getString(R.string.whatsapp_url_part3);
                    urlOpener.openUrl(url);
                } else
                    Toast.makeText(getContext(),
                            getContext().getResources().getString(R.string.no_mobile_whatsapp),
                            Toast.LENGTH_SHORT).show();
            }
        });
        websiteRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike the phone rows, this check does not trim the value.
                if (!website.equals("") && !website.equals("null"))
                    urlOpener.openUrl(website);
                else
                    Toast.makeText(getContext(), getResources().
                            getString(R.string.no_site), Toast.LENGTH_SHORT).show();
            }
        });
        instagramRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!instagram.equals("") && !instagram.equals("null")) {
                    // The stored value is appended as is to the instagram_url resource.
                    urlOpener.openUrl(getResources().getString(R.string.instagram_url) + instagram);
                } else
                    Toast.makeText(getContext(), getResources().
                            getString(R.string.no_instagram), Toast.LENGTH_SHORT).show();
            }
        });
        emailRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!email.equals("") && !email.equals("null")) {
                    Intent emailIntent = new Intent(Intent.ACTION_SEND);
                    emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    emailIntent.setType("vnd.android.cursor.item/email");
                    // EXTRA_EMAIL takes an array of addresses, so the single address is wrapped in
                    // a one-element array; the chooser lets the user pick the mail app.
                    emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
                    getContext().startActivity(Intent.createChooser(emailIntent,
                            getResources().getString(R.string.sned_mail_using)));
                } else {
                    Toast.makeText(getContext(), getResources().
                            getString(R.string.no_email), Toast.LENGTH_SHORT).show();
                }
            }
        });
        addressRl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Directions go to the loaded address text
                String map = "http://maps.google.com/maps?f=d&hl=en&daddr="
                        + Uri.encode(address);
                // Uri.encode escapes spaces and other special characters of the address, so it
                // fits into the query string.
                Intent intent = new Intent(android.content.Intent.ACTION_VIEW,
                        Uri.parse(map));
                startActivity(Intent.createChooser(intent,
                        getContext().getResources().getString(R.string.select_app)));
            }
        });
        moreAboutTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no about text the tap does nothing; otherwise the text goes to
                // AboutShopFragment under the "about_shop" key and is shown in nav_frame.
                if (!aboutShop.equals("") && !aboutShop.equals("null")) {
                    Fragment fragment = new AboutShopFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("about_shop", aboutShop);
                    fragment.setArguments(bundle);
                    fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                }
            }
        });
        // Runs after all listeners are set; a later response only changes the fields and views
        // those listeners already read.
        refresh();
        ((MenuActivity) getActivity()).setBackPressHandler(this);
        return rootView;
    }

    public void loadSupportInfo() {
        // The bar stays visible until a successful response, a failed status, a parse error or a
        // Volley error hides it.
        progressBar.setVisibility(View.VISIBLE);
        // method 1 is POST
        final Request<String> stringRequest = new StringRequest(Request.Method.POST, supportUrl,
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        // The response can arrive after the fragment is detached; getContext() is
                        // then null, and no view or toast is touched.
                        if (getContext() == null)
                            return;
                        try {
                            JSONObject jsonObject = new JSONObject(response);
                            // Any success value other than 1 counts as a server-side failure and
                            // shows the same toast as a parse error.
                            if (jsonObject.getInt("success") == 1) {
                                progressBar.setVisibility(View.GONE);
                                supportStore = supportStore.open();
                                // getString throws JSONException when a key is missing, so a
                                // missing later key leaves the earlier fields already overwritten,
                                // and the catch below shows the error toast.
                                phone = jsonObject.getString("m_phone");
                                phone2 = jsonObject.getString("m_phone2");
                                mobile = jsonObject.getString("m_mobile");
                                whatsapp = jsonObject.getString("m_whatsapp");
                                email = jsonObject.getString("m_email");
                                website = jsonObject.getString("m_website");
                                address = jsonObject.getString("m_address");
                                instagram = jsonObject.getString("m_instagram");
                                aboutShop = jsonObject.getString("m_about_shop");
                                countryPhoneCode = jsonObject.getString("m_country_phone_code");
                                updateVisibility();
                                // Puts an international number into local form for display and
                                // dialing: with countryPhoneCode "44" and phone "442071234567",
                                // the prefix is cut to "2071234567" and a "0" is added, giving
                                // "02071234567". Numbers that do not start with the code are kept
                                // as they are.
                                if (!phone.equals("") && !phone.equals("null") &&
                                        phone.startsWith(countryPhoneCode)) {
                                    phone = phone.substring(countryPhoneCode.length());
                                    phone = "0" + phone;
                                }
                                if (!phone2.equals("") && !phone2.equals("null") &&
                                        phone2.startsWith(countryPhoneCode)) {
                                    phone2 = phone2.substring(countryPhoneCode.length());
                                    phone2 = "0" + phone2;
                                }
                                if (!mobile.equals("") && !mobile.equals("null") &&
                                        mobile.startsWith(countryPhoneCode)) {
                                    mobile = mobile.substring(countryPhoneCode.length());
                                    mobile = "0" + mobile;
                                }
                                // the WhatsApp number keeps its international form for the link;
                                // only the shown text is localized
                                String whatsappText = whatsapp;
                                if (!whatsapp.equals("") && !whatsapp.equals("null") &&
                                        whatsapp.startsWith(countryPhoneCode)) {
                                    // With code "44", "447700900123" is shown as "07700900123",
                                    // while the whatsapp field keeps the full number for the link
                                    // handler.
                                    whatsappText = "0" + whatsapp.substring(countryPhoneCode.length());
                                }
                                telTv.setText(phone);
                                tel2Tv.setText(phone2);
                                mobileTv.setText(mobile);
                                whatsappTv.setText(whatsappText);
                                instagramTv.setText(instagram);
                                websiteTv.setText(website);
                                addressTv.setText(address);
                                emailTv.setText(email);
                                aboutTv.setText(aboutShop);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                Toast.makeText(getContext(), getContext().getResources().
                                        getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException jsonException) {
                            progressBar.setVisibility(View.GONE);
                            Toast.makeText(getContext(), getContext().getResources().
                                    getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                        }
                    }
                },
                new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Same detach guard as the success path, since errors can also arrive
                        // after the fragment is gone.
                        if (getContext() == null)
                            return;
                        progressBar.setVisibility(View.GONE);
                        Toast.makeText(getContext(), getContext().getResources().
                                getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
                    }
                }) {
        };
        // DefaultRetryPolicy allows one retry and adds the timeout times the multiplier before
        // retrying, so the first attempt waits 20000 ms and the retry 40000 ms.
        int socketTimeout = 20000;
        DefaultRetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 1, 1.0F);
        stringRequest.setRetryPolicy(policy);
        // The queue is built only once per fragment instance, on an HTTP stack that uses the
        // socket factory from SslSocketFactoryProvider; later calls reuse it.
        if (requestQueue == null) {
            SslSocketFactoryProvider sslSocketFactory = new SslSocketFactoryProvider(getContext());
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, sslSocketFactory.getSocketFactory()));
        }
        requestQueue.add(stringRequest);
    }

    /**
     * Registers this fragment again as the activity's back handler.
     */
    public void attachMenu() {
        ((MenuActivity) getActivity()).setBackPressHandler(this);
    }

    @Override
    public void onBackPressed() {
        detachMenu();
    }

    @Override
    public void onDestroy() {
        // Stops the queue's dispatchers when the fragment is destroyed and drops the reference, so
        // a later loadSupportInfo would build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }
}
