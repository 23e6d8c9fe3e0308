/*
 * Builds the account and settings screen: it shows the account identifier, a QR image and an
 * unread-message badge, and wires each row to navigation, sharing, a language change, an update
 * check or logout. Most rows replace the content of nav_frame through FragmentNavigator. The
 * update check posts a name and a version to a server through Volley and shows a progress dialog
 * until it gets a JSON reply, then shows either an update dialog or a not-updated dialog. The
 * request queue is created on the first check and stopped in onDestroy. When its view is created,
 * the fragment also clears MenuActivity's back-press handler, so Back gets the activity's default
 * handling.
 */
package app.sample.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.dialogs.AppDialogs;
import app.notify.FragmentNavigator;
import app.notify.NetworkHelper;
import app.notify.ShareTracker;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;
import app.sample.R;
import app.sample.activitys.MenuActivity;
import app.sample.activitys.SelectLanguageActivity;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class OtherFragment extends Fragment
{
    /**
     * Static, so it holds the view from the most recent inflation and is shared by every instance.
     */
    public static View v;
    private RelativeLayout langRelLay;
    private RelativeLayout rulRelLay;
    private RelativeLayout msgRelLay;
    private RelativeLayout contactRelLay;
    private TextView tvShenase;
    private RelativeLayout shareRelLay;
    private RelativeLayout updateRelLay;
    private RelativeLayout rl_logout;
    private ImageView img;
    private TextView tx_developed;
    private ProgressDialog progressDialog;
    private NetworkHelper networkHelper;
    private String update_url = "https://app.vendor.example/sample/checkUpdate.php";
    private View badgeView;
    private UserPrefs userPreferences;
    private TextView badgeCounter;
    private RelativeLayout rlBookmarkProduct;
    private FragmentNavigator fragmentNavigator;
    /**
     * Created on the first update check, reused by later checks, and stopped and cleared in
     * onDestroy.
     */
    private RequestQueue requestQueue;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle onSavedInstanceState)
    {
        v = inflater.inflate(R.layout.fragment_other_2, container, false);
        langRelLay = (RelativeLayout) v.findViewById(R.id.yourLanguage_rl);
        rulRelLay = (RelativeLayout) v.findViewById(R.id.rule_rl);
        rl_logout = (RelativeLayout) v.findViewById(R.id.fullexit_rl);
        msgRelLay = (RelativeLayout) v.findViewById(R.id.yourmessage_rl);
        contactRelLay = (RelativeLayout) v.findViewById(R.id.contactus_rl);
        tvShenase = (TextView) v.findViewById(R.id.account_mobile_tv);
        shareRelLay = (RelativeLayout) v.findViewById(R.id.share_rl);
        updateRelLay = (RelativeLayout) v.findViewById(R.id.update_rl);
        img = (ImageView) v.findViewById(R.id.qr_iv);
        tx_developed = (TextView) v.findViewById(R.id.developed_tv);
        rlBookmarkProduct = (RelativeLayout) v.findViewById(R.id.bookmark_product_rl);
        userPreferences = new UserPrefs(getContext());
        fragmentNavigator = new FragmentNavigator(getContext());
        progressDialog = new ProgressDialog(getContext());
        networkHelper = new NetworkHelper(getContext());
        // When the stored identifier begins with the country calling code, that prefix is shown as
        // a leading 0. For example, code "44" and identifier "447700" display as "07700".
        // Otherwise the identifier is shown unchanged.
        if (userPreferences.getShenase().startsWith(userPreferences.getCountryPhoneCode()))
        {
            String mobile = "0" + userPreferences.getShenase().substring(userPreferences.getCountryPhoneCode().length());
            tvShenase.setText(mobile);
        }
        else
        {
            tvShenase.setText(userPreferences.getShenase());
        }
        // load qr image
        Glide.with(getContext())
                .load(R.drawable.qr_code)
                .placeholder(R.drawable.sample_logo)
                .error(R.drawable.sample_logo)
                .transition(DrawableTransitionOptions.withCrossFade())
                .fitCenter().into(img);
        // badge
        badgeView = LayoutInflater.from(getContext()).inflate(R.layout.notification_badge, msgRelLay, true);
        badgeCounter = badgeView.findViewById(R.id.notifications_badge);
        int save_badge = 0;
        // The badge starts hidden and only becomes visible for a positive stored count.
        badgeCounter.setVisibility(View.GONE);
        // The stored count must be an integer string, or parseInt throws NumberFormatException.
        // "3" shows a visible badge reading 3, while "0" or a negative value stays hidden with the
        // text 0.
        int stored_badge = Integer.parseInt(userPreferences.getBadgeCount());
        if (stored_badge <=0) {
            if (badgeCounter.getVisibility() == View.VISIBLE)
                badgeCounter.setVisibility(View.GONE);
        }
        else
        {
            if (badgeCounter.getVisibility() == View.GONE) {
                badgeCounter.setVisibility(View.VISIBLE);
            }
            save_badge = stored_badge;
        }

        badgeCounter.setText(String.valueOf(save_badge));
        // badge
        rlBookmarkProduct.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                // Opens the bookmarks list with a refresh listener that ignores change notices.
                BookmarkProductFragment fragment = new BookmarkProductFragment();
                fragmentNavigator.replaceWithAnimation(fragment, R.id.nav_frame);
                fragment.setRefreshListener(new BookmarkProductFragment.RefreshListener() {
                    @Override
                    public void onDataChanged(Boolean changed) {
                    }
                });
            }
        });
        tx_developed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The developer credit opens the vendor site through NetworkHelper.
                networkHelper.openUrl("https://www.vendor.example");
            }
        });
        msgRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                fragmentNavigator.replace(new InboxFragment(), R.id.nav_frame);
            }
        });
        contactRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentNavigator.replaceWithAnimation(new SupportFragment(), R.id.nav_frame);
            }
        });
        langRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The extra tells the language screen which page opened it, and the hosting
                // activity is finished after the new one starts.
                Intent intent = new Intent(getActivity(), SelectLanguageActivity.class);
                intent.putExtra("language_page", "OtherFragment");
                startActivity(intent);
                getActivity().finish();
            }
        });
        rulRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                fragmentNavigator.replaceWithAnimation(new RulesFragment(), R.id.nav_frame);
            }
        });
        shareRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // The share is recorded when the chooser opens, whether or not the user completes
                // a share.
                new ShareTracker(getContext()).recordShare();
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, getResources().getString(R.string.share_text));
                startActivity(Intent.createChooser(shareIntent, getResources().getString(R.string.share_using)));
            }
        });
        updateRelLay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                String name = getContext().getResources().getString(R.string.update_name);
                // The version sent is fixed at 15, converted to the string "15" for the form
                // field.
                int versionCode = 15;
                String ver = String.valueOf(versionCode);
                checkForUpdate(name, ver);
            }
        });
        rl_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                builder.setTitle(getResources().getString(R.string.logout_acount));
                builder.setMessage(getResources().getString(R.string.are_u_sure_compelete_logout));
                builder.setIcon(R.drawable.ic_message);
                builder.setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // On confirmation, the stored store, country and identifier fields are
                        // blanked, the user is marked logged out and first-time, and the activity
                        // is finished.
                        userPreferences.setStoreName("");
                        userPreferences.setCountryPhoneCode("");
                        userPreferences.setCountryId("");
                        userPreferences.setStoreId("");
                        userPreferences.setShenase("");
                        userPreferences.setLoggedIn(false);
                        userPreferences.setFirstTime(true);
                        getActivity().finish();
                        // Ends the whole process right after finishing the activity, so nothing in
                        // memory survives into the next launch.
                        android.os.Process.killProcess(android.os.Process.myPid());
                        System.exit(1);
                    }
                });
                builder.setNegativeButton(getResources().getString(R.string.no), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
            }
        });


        ((MenuActivity) getActivity()).setBackPressHandler(null);

        return v;
    }
    // ##################################################################################
    public void checkForUpdate(final String name, final String version){
        // The dialog can't be cancelled by the user. The response handlers close it on success, on
        // a JSON error and on a network error.
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.progress_message_checking));
        progressDialog.show();
        // method 1 is POST
        Request<String> stringRequest = new StringRequest(Request.Method.POST, update_url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // A null context means the fragment is no longer attached, so the reply is dropped
                // before any dialog or toast is touched.
                if (getContext() == null) return;
                try
                {
                    JSONObject jsonObject = new JSONObject(response);
                    // The reply must hold a boolean "update", plus "m_new_version_name" when it is
                    // true. A missing key or malformed JSON throws JSONException and shows the
                    // server error toast.
                    Boolean newVersionAvaileble = jsonObject.getBoolean("update");
                    if (newVersionAvaileble) {
                        progressDialog.dismiss();
                        String version_text = jsonObject.getString("m_new_version_name");
                        AppDialogs.showUpdateDialog(getContext(), version_text);
                    } else {
                        progressDialog.dismiss();
                        AppDialogs.showNotUpdatedDialog(getContext());
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_catch_error), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (getContext() == null) return;
                progressDialog.dismiss();
                Toast.makeText(getContext(), getContext().getResources().getString(R.string.server_response_error), Toast.LENGTH_SHORT).show();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("version", version);
                return params;
            }
        };
        // With a backoff multiplier of 1.0, Volley's DefaultRetryPolicy doubles the timeout for
        // the retry, so the first try waits 20000 ms and the second 40000 ms.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1.0f));
        // 20 second timeout with one retry

        if (requestQueue == null) {
            // The queue is built on a HurlStack that uses the socket factory from
            // SslSocketFactoryProvider, so every update request goes through that factory.
            SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getContext());
            requestQueue = Volley.newRequestQueue(getContext(), new HurlStack(null, sslSocketFactoryProvider.getSocketFactory()));
        }
        requestQueue.add(stringRequest);

    }

    @Override
    public void onDestroy() {
        // Stopping the queue halts its dispatcher threads. Clearing the field makes a later check
        // build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }


}
