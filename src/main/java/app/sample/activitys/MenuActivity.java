/*
 * Hosts the main screen: a bottom navigation bar that swaps fragments into one frame, a cart badge
 * on the third tab, and a floating menu button used in landscape. On creation it shows a blocking
 * progress dialog and runs a chain of POST requests on one shared Volley queue. The chain fetches
 * the shop id, then user details saved into UserPrefs, which loads the posts tab and fetches inbox
 * messages, which one second later checks the app version. A failure in the first two steps or in
 * the version check replaces this screen with FailedFillSharedprefActivity. Separately it drives
 * the Play Core immediate update flow: it starts the flow in onCreate, resumes it in onResume and
 * restarts it when the flow returns without success.
 */
package app.sample.activitys;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.IntentSender;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.Task;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationMenuView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.UpdateAvailability;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.sample.R;

import base.BaseActivity;

import app.cart.LocalStore;

import app.dialogs.AppDialogs;
import app.dialogs.PopupDialogs;

import app.sample.fragments.CartFragment;
import app.sample.fragments.FullscreenImageFragment;
import app.sample.fragments.PostsFragment;
import app.sample.fragments.OtherFragment;
import app.sample.fragments.PostDetailFragment;
import app.sample.fragments.VideoDetailFragment;
import app.sample.fragments.PostListFullFragment;
import app.sample.fragments.ProductDetailFragment;
import app.sample.fragments.ProductListFragment;
import app.sample.fragments.ShopInfoFragment;
import app.sample.fragments.VideoFragment;
import app.sample.fragments.ZoomFragment;

import interfaces.BackHandler;

import models.InboxMessage;

import receivers.ConnectivityReceiver;

import app.notify.BottomNavigationHelper;
import app.notify.FragmentNavigator;
import app.notify.LocaleHelper;
import app.notify.SslSocketFactoryProvider;
import app.notify.UserPrefs;

/**
 * Основной сборник всех фрагментов.
 *
 * <p>
 * class MenuActivity
 *
 */
public class MenuActivity extends BaseActivity {
    /**
     * Public static, so the frame is reachable without an instance; assigned in onCreate and
     * replaced by each new instance.
     */
    public static FrameLayout navFrame;
    /**
     * The MenuActivity that last ran onCreate or registerConnectivityReceiver; setupCartBadge
     * takes its application context to inflate the badge.
     */
    public static Activity currentActivity;
    /**
     * Cart store used only by setupCartBadge; open() returns the instance that is then queried,
     * and it is closed afterwards.
     */
    private static LocalStore cartDatabase;
    private static BottomNavigationView bottomNavigation;
    public static Menu navMenu;

    private MenuItem selectedItem;
    private UserPrefs sessionStore;
    private ProgressDialog progressDialog;
    private FragmentNavigator fragmentNavigator;
    private BroadcastReceiver connectivityReceiver = null;
    /**
     * Shop id from getShopId; reset to empty in onCreate and filled only when the server reports
     * success with a non-empty value.
     */
    public static String shopId;
    private AppUpdateManager appUpdateManager;
    private Task<AppUpdateInfo> appUpdateTask;
    /**
     * When non-null, receives every back press ahead of the activity's own tab and exit rules;
     * cleared in onDestroy.
     */
    protected BackHandler backPressHandler;

    /**
     * Ids from the latest fetchMessages response, rebuilt on each call and compared with
     * UserPrefs' second list to count unread messages.
     */
    private ArrayList<String> reserveIds;
    /**
     * Inbox messages parsed by fetchMessages; created in onCreate and not cleared between fetches.
     */
    private ArrayList<InboxMessage> reserves;

    private String language;

    private String updateVersion;

    /**
     * Passed to startUpdateFlowForResult so onActivityResult can recognise the update flow's
     * result.
     */
    private final int updateRequestCode = 9;

    private String checkUpdateUrl="https://app.example/sample/checkUpdate.php";
    private String shopIdUrl="https://app.example/sample/getShopId.php";
    private String userInfoUrl="https://app.example/sample/getUserInfo.php";
    private String messageUrl="https://app.example/sample/getmessage.php";

    /**
     * True for 2000 ms after a back press on PostsFragment; a second back press in that window
     * closes the task.
     */
    Boolean exitPending = false;
    private PopupDialogs menuPopupHelper;
    /**
     * Popup returned by the floating button, kept so a configuration change can dismiss it.
     */
    private PopupWindow menuPopup;
    private RelativeLayout relativeLayoutMenu;
    private FloatingActionButton floatingMenuButton;
    /**
     * A single Volley queue for all four requests, built by whichever request runs first and
     * stopped in onDestroy.
     */
    private RequestQueue requestQueue;

    /**
     * Text view inside the cart tab's badge, set by setupCartBadge; public static, so it is
     * reachable without an instance.
     */
    public static TextView cartBadge;
    private static View cartBadgeView;

    /**
     * Selecting default tab at index 0.
     */
    private void selectDefaultTab() {
        // Index 0 is the posts tab. This marks it and loads PostsFragment; onCreate defers this
        // until user info has been stored.
        selectedItem = navMenu.getItem(0);
        selectedItem.setChecked(true);
        fragmentNavigator.replace(new PostsFragment(), R.id.nav_frame);
    }

    /**
     * Opens the failure screen and closes this one.
     */
    private void openFailedFillScreen() {
        // finish() removes this activity, so pressing back on the failure screen does not return
        // to a half-loaded menu.
        Intent intent = new Intent(MenuActivity.this, FailedFillSharedprefActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Asks Play Core whether an update is available and, if an immediate update is allowed, starts
     * its full-screen flow. The result arrives in onActivityResult under updateRequestCode. This
     * also assigns appUpdateManager, which onResume reads, so it must run in onCreate before the
     * first onResume.
     */
    private void checkAppUpdate() {

        // Creates instance of the manager.
        appUpdateManager = AppUpdateManagerFactory.create(this);

        // Requests the current update info.
        appUpdateTask = appUpdateManager.getAppUpdateInfo();

        // Checks that the platform will allow the specified type of update.
        appUpdateTask.addOnSuccessListener(new OnSuccessListener<AppUpdateInfo>() {
            @Override
            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                // Nothing happens when no update is available or only flexible updates are
                // allowed; this method does not retry the check.
                if (appUpdateInfo.updateAvailability()
                        == UpdateAvailability.UPDATE_AVAILABLE) {
                    // For a flexible update, use AppUpdateType.FLEXIBLE
                    if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.IMMEDIATE)) {
                        try {
                            appUpdateManager.startUpdateFlowForResult(
                                    // The update info returned by 'getAppUpdateInfo()'.
                                    appUpdateInfo,
                                    // Or 'AppUpdateType.FLEXIBLE' for flexible updates.
                                    AppUpdateType.IMMEDIATE,
                                    // The current activity making the update request.
                                    MenuActivity.this,
                                    // Include a request code to later monitor this update request.
                                    updateRequestCode);
                        } catch (IntentSender.SendIntentException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    @Override
    public void applyOverrideConfiguration(Configuration overrideConfiguration) {
        // Passes the framework's override configuration through LocaleHelper.updateConfiguration
        // before the base class applies it.
        super.applyOverrideConfiguration(LocaleHelper.updateConfiguration(this, overrideConfiguration));
    }

    /**
     * Registering a BroadcastReceiver for checking the internet connectivity.
     */
    public void registerConnectivityReceiver() {
        // Paired with unregisterReceiver in onPause; called from both onCreate and onResume.
        registerReceiver(connectivityReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        currentActivity = MenuActivity.this;
        // An explicit broadcast addressed to ConnectivityReceiver triggers it without waiting for
        // a network change.
        sendBroadcast(new Intent(this, ConnectivityReceiver.class));
    }

    /**
     * Checking the app version update.
     *
     * @param name    name of this app.
     * @param version version code of this app.
     */
    public void checkVersionUpdate(final String name, final String version) {

        // Posts name and version. A response with update true shows the update dialog with
        // m_new_version_name, and update false does nothing. Unparseable JSON or any network error
        // sends the user to the failure screen.
        StringRequest stringRequest = new StringRequest(Request.Method.POST, checkUpdateUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    boolean messages = js.getBoolean("update");
                    if (messages) {
                        String m_new_version_name = js.getString("m_new_version_name");
                        AppDialogs.showUpdateDialog(MenuActivity.this, m_new_version_name);
                    }
                } catch (JSONException e) {
                    openFailedFillScreen();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                openFailedFillScreen();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Add params.
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                params.put("version", version);
                return params;
            }
        };
        // 20000 ms initial timeout, one retry and backoff multiplier 1. Volley adds timeout ×
        // multiplier on retry, so the retry waits 40000 ms, about a minute in total before the
        // error listener fires. All four requests use the same policy.
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1F));
        // A provider is built on every call even when the queue already exists; only the first
        // call's socket factory ends up in the queue.
        SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getApplicationContext());
        // The first call builds the activity's request queue. The HurlStack opens its connections
        // through the socket factory from SslSocketFactoryProvider.
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this, new HurlStack(null, sslSocketFactoryProvider.getSocketFactory())
        );
        requestQueue.add(stringRequest);
    }

    /**
     * First step of the startup chain, called from onCreate with the update_name string. It shows
     * the non-cancelable progress dialog, which stays up through fetchUserInfo and is dismissed by
     * fetchMessages or by a failure path. Success requires success == 1 and an m_shop_id that is
     * neither empty nor the literal text null. It then requests user info with the store id from
     * UserPrefs and the saved language.
     */
    public void fetchShopId(final String name) {
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getResources().getString(R.string.progress_message_get));
        progressDialog.show();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, shopIdUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    int success = js.getInt("success");

                    if (success == 1) {
                        shopId = js.getString("m_shop_id");
                        // A literal string null is treated the same as an empty id.
                        if (shopId.equals("") || shopId.equals("null")) {
                            progressDialog.dismiss();
                            Toast.makeText(MenuActivity.this, getResources().getString(R.string.access_not_possible), Toast.LENGTH_LONG).show();
                            openFailedFillScreen();
                        } else {
                            // The dialog is not dismissed here; fetchMessages or a failure path
                            // closes it.
                            fetchUserInfo(sessionStore.getStoreId(), language);
                        }
                    } else {
                        // Any success value other than 1, a JSON error and a network error all end
                        // the same way: dismiss the dialog, toast access_not_possible and open the
                        // failure screen.
                        progressDialog.dismiss();
                        Toast.makeText(MenuActivity.this, getResources().getString(R.string.access_not_possible), Toast.LENGTH_LONG).show();
                        openFailedFillScreen();
                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    Toast.makeText(MenuActivity.this, getResources().getString(R.string.access_not_possible), Toast.LENGTH_LONG).show();
                    openFailedFillScreen();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                Toast.makeText(MenuActivity.this, getResources().getString(R.string.access_not_possible), Toast.LENGTH_LONG).show();
                openFailedFillScreen();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Add params.
                Map<String, String> params = new HashMap<>();
                params.put("name", name);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1F));
        SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getApplicationContext());
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this, new HurlStack(null, sslSocketFactoryProvider.getSocketFactory())
        );
        requestQueue.add(stringRequest);
    }

    /**
     * Second step of the chain. On success == 1 it saves store details to UserPrefs, loads the
     * posts tab and chains to fetchMessages. Any other success value, a parse error or a network
     * error dismisses the dialog and opens the failure screen, without a toast.
     */
    public void fetchUserInfo(final String m_store_code, final String language) {

        StringRequest stringRequest = new StringRequest(Request.Method.POST, userInfoUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    int success = js.getInt("success");

                    if (success == 1) {
                        // Every element overwrites the same preferences, so with several entries
                        // the last one's values remain. An empty array leaves them unchanged but
                        // still continues to the posts tab.
                        JSONArray jArray =js.getJSONArray("reserves");
                        for(int i=0;i<jArray.length();i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            String m_person_name = jObject.getString("m_person_name");
                            String m_store_name = jObject.getString("m_store_name");
                            String m_shenase = jObject.getString("m_shenase");
                            String m_country_id = jObject.getString("m_country_id");
                            String m_country_phonecode = jObject.getString("m_country_phonecode");
                            sessionStore.setStoreName(m_store_name);
                            sessionStore.setShenase(m_shenase);
                            sessionStore.setCountryId(m_country_id);
                            // The phone code is stored with a 00 prefix; for example, 49 becomes
                            // 0049.
                            sessionStore.setCountryPhoneCode("00"+m_country_phonecode);

                        }


                        // The first fragment appears only now; until then the frame stays empty
                        // behind the dialog.
                        selectDefaultTab();

                        fetchMessages();
                    } else {
                        progressDialog.dismiss();
                        openFailedFillScreen();

                    }
                } catch (JSONException e) {
                    progressDialog.dismiss();
                    openFailedFillScreen();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
                openFailedFillScreen();
            }
        }) {
            @Override
            protected Map<String, String> getParams() {
                // Add params.
                Map<String, String> params = new HashMap<>();
                params.put("store_id", m_store_code);
                params.put("language", language);
                return params;
            }
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1F));
        SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getApplicationContext());
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this, new HurlStack(null, sslSocketFactoryProvider.getSocketFactory())
        );
        requestQueue.add(stringRequest);
    }

    /**
     * Third step of the chain; the request sends no parameters. On success == 1 it rebuilds
     * reserveIds, adds to reserves, stores the unread badge count and schedules the version check.
     * On success == 0 it only schedules the check. Errors dismiss the dialog but, unlike the
     * earlier steps, do not leave the screen.
     */
    public void fetchMessages() {
        // reserveIds is a fresh list, so add(i, …) in the loop is an append, and clear() has
        // nothing to remove.
        reserveIds = new ArrayList<String>();
        reserveIds .clear();

        StringRequest stringRequest = new StringRequest(Request.Method.POST, messageUrl, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                try {
                    JSONObject js = new JSONObject(response);
                    int success = js.getInt("success");

                    if (success == 1) {
                        // The dialog is dismissed before parsing, so a JSON error later in the
                        // loop still leaves it closed.
                        progressDialog.dismiss();
                        JSONArray jArray =js.getJSONArray("reserves");
                        for(int i=0;i<jArray.length();i++) {
                            JSONObject jObject = jArray.getJSONObject(i);
                            String m_id = jObject.getString("m_id");
                            String m_title = jObject.getString("m_title");
                            String m_short_content = jObject.getString("m_short_content");
                            String m_big_content = jObject.getString("m_big_content");
                            String m_link = jObject.getString("m_link");
                            String m_start_date = jObject.getString("m_start_date");

                            InboxMessage inboxMessage = new InboxMessage(m_title, m_big_content, m_short_content, m_link, m_id, false,m_start_date);
                            reserveIds.add(i,m_id);
                            // reserves is not cleared here, so on a repeated fetch index i places
                            // new entries ahead of older ones.
                            reserves.add(i,inboxMessage);
                        }
                        // Count only messages whose ids are not in the stored list.
                        int mCount=reserveIds.size();
                        // Each id is compared with every stored entry, and each match subtracts
                        // one: 5 messages, 2 of whose ids are stored, give 3. A stored id listed
                        // twice subtracts twice, so the result can fall below zero.
                        if(sessionStore.getSecondList().size()!=0){
                            ArrayList<String> s=sessionStore.getSecondList();
                            for(int i=0;i<reserveIds.size();i++){
                                String m_id=reserveIds.get(i);
                                for(int j=0;j<s.size();j++){
                                    if(m_id.equals(s.get(j))){
                                        mCount=mCount-1;
                                    }
                                }
                            }
                        }
                        // Negative counts are clamped. For example, 1 message whose id is stored
                        // twice gives -1, which is stored as 0.
                        if(mCount<1){
                            mCount=0;
                        }
                        // The count is only saved to UserPrefs as a string; nothing here displays
                        // it.
                        sessionStore.setBadgeCount(String.valueOf(mCount));

                        // Handler() binds to the calling thread's looper. Volley delivers
                        // responses on the main thread, so the version check runs there one second
                        // after the messages arrive.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //check App UPDATE
                                String updateName = getResources().getString(R.string.update_name);
                                // The version sent is always 15; it is not read from the package.
                                String version = String.valueOf(15);
                                checkVersionUpdate(updateName, version);
                            }
                        }, 1000);

                    } else if (success == 0) {

                        progressDialog.dismiss();

                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                //check App UPDATE
                                String updateName = getResources().getString(R.string.update_name);
                                String version = String.valueOf(15);
                                checkVersionUpdate(updateName, version);
                            }
                        }, 1000);
                    }
                } catch (JSONException e) {
                    // A JSON error only closes the dialog, and the version check is then not
                    // scheduled.
                    progressDialog.dismiss();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                progressDialog.dismiss();
            }
        }) {
        };
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(20000, 1, 1F));
        SslSocketFactoryProvider sslSocketFactoryProvider = new SslSocketFactoryProvider(getApplicationContext());
        if (requestQueue == null) requestQueue = Volley.newRequestQueue(this, new HurlStack(null, sslSocketFactoryProvider.getSocketFactory())
        );
        requestQueue.add(stringRequest);
    }

    /**
     * Inflates the badge layout into the bottom bar's third item (index 2), which is the cart tab.
     * It sets the badge from the number of cart rows for the store id in UserPrefs. It needs
     * bottomNavigation, currentActivity, sessionStore and cartDatabase, all assigned earlier in
     * onCreate.
     */
    public void setupCartBadge(){

        BottomNavigationMenuView bottomNavigationMenuView =
                (BottomNavigationMenuView) bottomNavigation.getChildAt(0);
        // getChildAt(0) of the bottom bar is its menu view, whose children are the item views in
        // menu order.
        View v = bottomNavigationMenuView.getChildAt(2);
        BottomNavigationItemView itemView = (BottomNavigationItemView) v;

        // With attachToRoot true, inflate returns itemView, and findViewById then searches the
        // item, including the attached badge.
        cartBadgeView = LayoutInflater.from(currentActivity.getApplicationContext())
                .inflate(R.layout.cart_badge, itemView, true);

        cartBadge=(TextView) cartBadgeView.findViewById(R.id.carts_badge);

        try {
            cartDatabase = cartDatabase.open();
            String m_buyer_id = sessionStore.getStoreId();
            Cursor cartItems = cartDatabase.getCartItemsByBuyer(m_buyer_id);
            cartItems.moveToFirst();
            int itemCount = cartItems.getCount();
                // For example, 3 rows show the badge with 3, while 0 rows hide it and set its text
                // to 0.
                if (itemCount>0){
                    String myText = String.valueOf(itemCount);
                    cartBadge.setVisibility(View.VISIBLE);
                    cartBadge.setText(myText);
                } else{
                        cartBadge.setVisibility(View.GONE);
                        cartBadge.setText("0");
                    }
            cartItems.close();
        }catch (Exception e){
            // The badge keeps its inflated state when the cart can't be read.
        }

        // Placed after the try, so close is reached even when reading the cart throws.
        cartDatabase.close();
    }

    /**
     * A non-null handler takes over every back press; null restores the built-in rules in
     * onBackPressed.
     */
    public void setBackPressHandler(BackHandler _bph) {

        backPressHandler = _bph;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, including a cancel, reruns checkAppUpdate, which starts
        // the immediate flow again if an update is still available.
        if (requestCode == updateRequestCode) {
            if (resultCode != RESULT_OK) {
                checkAppUpdate();
                //app failed update
            }
        }



    }

    @Override
    public void onBackPressed() {

        Fragment visibleFragment = getSupportFragmentManager()
                .findFragmentById(R.id.nav_frame);

        // Order matters. An installed handler wins, then a pending exit, then the four non-posts
        // tab fragments fall back to the posts tab. PostsFragment arms the exit, and any other
        // fragment pops the back stack or finishes.
        if (backPressHandler != null) {
            backPressHandler.onBackPressed();
        } else if (exitPending) {
            // finishAndRemoveTask exists from API 21; older versions use finishAffinity.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                finishAffinity();
            } else {
                finishAndRemoveTask();
            }
        } else if (visibleFragment instanceof OtherFragment) {
            // These tab fragments return to the posts tab and recheck its item instead of leaving
            // the app.
            navMenu.getItem(0).setChecked(true);
            fragmentNavigator.replace(new PostsFragment(), R.id.nav_frame);
        } else if (visibleFragment instanceof ShopInfoFragment) {
            navMenu.getItem(0).setChecked(true);
            fragmentNavigator.replace(new PostsFragment(), R.id.nav_frame);
        } else if (visibleFragment instanceof CartFragment) {
            navMenu.getItem(0).setChecked(true);
            fragmentNavigator.replace(new PostsFragment(), R.id.nav_frame);
        } else if (visibleFragment instanceof ProductListFragment) {
            navMenu.getItem(0).setChecked(true);
            fragmentNavigator.replace(new PostsFragment(), R.id.nav_frame);
        } else if (visibleFragment instanceof PostsFragment) {
            // The first back press on the posts tab only arms the exit and shows
            // try_again_to_exit; a second press within 2000 ms reaches the exitPending branch.
            exitPending = true;
            Toast.makeText(this,
                    getResources().getString(R.string.try_again_to_exit),
                    Toast.LENGTH_SHORT).show();
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    exitPending = false;
                }
            }, 2000);
        } else {
            // pop back fragment
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                // Fragments added to the back stack are popped; with an empty stack the activity
                // finishes with its exit transition.
                getSupportFragmentManager().popBackStack();
            } else {
                supportFinishAfterTransition();
            }
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Called when the system delivers a configuration change to the running activity instead
        // of recreating it.
        super.onConfigurationChanged(newConfig);

        if (menuPopup != null) {
            // An open floating-button popup is closed on every configuration change.
            menuPopupHelper.dismissPopup(menuPopup);
        }

        Fragment visibleFragment = getSupportFragmentManager()
                .findFragmentById(R.id.nav_frame);

        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) { //Portrait mode
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            // These fragments keep the bottom menu hidden in portrait too; every other fragment
            // gets it back.
            if ((visibleFragment instanceof ProductDetailFragment)
                    || (visibleFragment instanceof ZoomFragment)
                    || (visibleFragment instanceof VideoFragment)
                    || (visibleFragment instanceof VideoDetailFragment)
                    || (visibleFragment instanceof PostDetailFragment)
                    || (visibleFragment instanceof PostListFullFragment)
                    || (visibleFragment instanceof FullscreenImageFragment)) {

                if (relativeLayoutMenu.getVisibility() == View.VISIBLE) {
                    relativeLayoutMenu.setVisibility(View.GONE);
                }
            } else {
                if (relativeLayoutMenu.getVisibility() == View.GONE) {
                    relativeLayoutMenu.setVisibility(View.VISIBLE);
                }
            }
            // In portrait the floating button is always hidden, since the bottom menu provides
            // navigation.
            if (floatingMenuButton.getVisibility() == View.VISIBLE) {
                floatingMenuButton.setVisibility(View.GONE);
            }
        } else { //Landscape mode
            // Landscape is fullscreen, with the bottom menu hidden and only the floating button
            // left for navigation.
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (relativeLayoutMenu.getVisibility() == View.VISIBLE) {
                relativeLayoutMenu.setVisibility(View.GONE);
            }
            if (floatingMenuButton.getVisibility() == View.GONE) {
                floatingMenuButton.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu);
        LocaleHelper.applySavedLanguage(this);

        // API 23 and later resolve the color against the theme, and API 21–22 use the older
        // getColor. Below 21 the status bar keeps its default color.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            // Set android status bar
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary, getTheme()));
        } else if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Set android status bar
            getWindow().setStatusBarColor(getResources().getColor(R.color.colorPrimary));
        }

        relativeLayoutMenu = findViewById(R.id.relativeLayout_menu);
        floatingMenuButton = findViewById(R.id.floating_menu);
        navFrame = findViewById(R.id.nav_frame);

        bottomNavigation = findViewById(R.id.navigation);
        BottomNavigationHelper.disableShiftMode(bottomNavigation);
        navMenu = bottomNavigation.getMenu();

        // These helpers are built before fetchShopId, whose callbacks use progressDialog and
        // sessionStore.
        fragmentNavigator = new FragmentNavigator(this);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        sessionStore = new UserPrefs(this);
        cartDatabase = new LocalStore(this);

        currentActivity = MenuActivity.this;
        // fetching variables
        shopId = "";
        reserves=new ArrayList<>();
        updateVersion =String.valueOf(15);
        language=LocaleHelper.getSavedLanguage(this);

        // Starts the chain of shop id, user info, messages and version check; all later steps run
        // from response callbacks.
        fetchShopId(getResources().getString(R.string.update_name));

        // The posts item is marked at once, but its fragment loads only after fetchUserInfo
        // succeeds.
        selectedItem = navMenu.getItem(0);
        selectedItem.setChecked(true);

        bottomNavigation.setOnNavigationItemSelectedListener(
                new BottomNavigationView.OnNavigationItemSelectedListener() {
                    @Override
                    public boolean onNavigationItemSelected(MenuItem item) {
                        // Each case checks its menu item and replaces the frame with a new
                        // fragment, so returning to a tab recreates it. Returning true keeps the
                        // selection, and false rejects unknown ids.
                        switch (item.getItemId()) {

                            case R.id.navigation_post:

                                selectedItem = navMenu.getItem(0);
                                selectedItem.setChecked(true);
                                fragmentNavigator.replace(new PostsFragment(), R.id.nav_frame);

                                return true;

                            case R.id.navigation_home:

                                selectedItem = navMenu.getItem(1);
                                selectedItem.setChecked(true);
                                fragmentNavigator.replace(new ProductListFragment(), R.id.nav_frame);

                                return true;

                            case R.id.navigation_cart:

                                selectedItem = navMenu.getItem(2);
                                selectedItem.setChecked(true);
                                fragmentNavigator.replace(new CartFragment(), R.id.nav_frame);

                                return true;

                            case R.id.navigation_mystore:

                                selectedItem = navMenu.getItem(3);
                                selectedItem.setChecked(true);
                                fragmentNavigator.replace(new ShopInfoFragment(), R.id.nav_frame);

                                return true;

                            case R.id.navigation_setting:

                                selectedItem = navMenu.getItem(4);
                                selectedItem.setChecked(true);
                                fragmentNavigator.replace(new OtherFragment(), R.id.nav_frame);

                                return true;

                            default:

                                return false;
                        }
                    }
                });

        menuPopupHelper = new PopupDialogs(this);
        floatingMenuButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Keeps the returned popup so onConfigurationChanged can dismiss it.
                menuPopup = menuPopupHelper.showNavigationMenu(v);
            }
        });

        // onConfigurationChanged is not called for the starting configuration, so the landscape
        // setup is repeated here.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) //Landscape mode
        {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (relativeLayoutMenu.getVisibility() == View.VISIBLE) {
                relativeLayoutMenu.setVisibility(View.GONE);
            }
            if (floatingMenuButton.getVisibility() == View.GONE) {
                floatingMenuButton.setVisibility(View.VISIBLE);
            }
        }

        // Runs only after bottomNavigation, currentActivity, sessionStore and cartDatabase are
        // assigned above.
        setupCartBadge();

        // The receiver must exist before registration; onPause unregisters it and onResume
        // registers it again.
        connectivityReceiver = new ConnectivityReceiver();
        registerConnectivityReceiver();

        // Must run before onResume, which reads appUpdateManager.
        checkAppUpdate();
    }

    @Override
    public void onDestroy() {
        backPressHandler = null;
        // Stopping the queue halts its dispatchers so waiting requests are not sent; setting it to
        // null lets a later call build a new queue.
        if (requestQueue != null) {
            requestQueue.stop();
            requestQueue = null;
        }
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Balances the registration made in onResume.
        unregisterReceiver(connectivityReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        registerConnectivityReceiver();

        // Only an immediate update that is already in progress is resumed here; new updates are
        // left to checkAppUpdate.
        appUpdateManager
                .getAppUpdateInfo()
                .addOnSuccessListener(
                        new OnSuccessListener<AppUpdateInfo>() {
                            @Override
                            public void onSuccess(AppUpdateInfo appUpdateInfo) {
                                if (appUpdateInfo.updateAvailability()
                                        == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                                    // If an in-app update is already running, resume the update.
                                    try {
                                        appUpdateManager.startUpdateFlowForResult(
                                                appUpdateInfo,
                                                AppUpdateType.IMMEDIATE,
                                                MenuActivity.this,
                                                updateRequestCode);
                                    } catch (IntentSender.SendIntentException e) {
                                        e.printStackTrace();
                                    }
                                }
                            }
                        });
    }
}
