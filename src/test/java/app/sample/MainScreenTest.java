/*
 * Robolectric tests of the main menu, driven through the inherited phone and server, where the
 * server's log records each request the app sends and its data can be changed before launch. Most
 * tests call signedIn() and then launch(), then check the stored UserPrefs, the fragment in
 * nav_frame, the menu's checked item and the request log. Start-up ends with the new-version
 * dialog, so tests that go on to navigate first tap later_btn. The helpers read the top activity's
 * fragment manager, resolve id names and filter the server log.
 */
package app.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.cart.LocalStore;
import app.notify.UserPrefs;
import app.sample.activitys.FailedFillSharedprefActivity;
import app.sample.activitys.MenuActivity;
import app.sample.fragments.CartFragment;
import app.sample.fragments.OtherFragment;
import app.sample.fragments.PostsFragment;
import app.sample.fragments.ProductListFragment;
import app.sample.fragments.ShopInfoFragment;


/**
 * The main screen: the start-up chain, the bottom navigation and its landscape popup,
 * the cart badge, Back and the connectivity notice.
 */
@Config(qualifiers = "w411dp-h891dp")
public class MainScreenTest extends PhoneTest {

    // ---- start-up chain ----

    @Test
    public void signedInLaunchLoadsShopUserAndMessagesThenOffersTheNewVersion() {
        // signedIn() must run before launch(), because the launcher decides its first screen when
        // it starts.
        signedIn();
        Activity menu = phone.launch();

        assertEquals(MenuActivity.class, menu.getClass());
        // shopId is a static field of MenuActivity, read here after the start-up chain has filled
        // it from the shop-id answer.
        assertEquals("7", MenuActivity.shopId);
        UserPrefs prefs = new UserPrefs(phone.app);
        assertEquals("Rose Boutique", prefs.getStoreName());
        assertEquals("0098", prefs.getCountryPhoneCode());
        // With nothing marked read the badge shows 2. In readMessagesAreNotCountedAsUnread,
        // marking "1" and "9" as read drops it to 1, so exactly one of those ids is among the
        // server's messages.
        assertEquals("2", prefs.getBadgeCount());
        assertTrue(inNavFrame() instanceof PostsFragment);
        // startUpRequests keeps the log's order, so this checks the sequence of the chain and not
        // only that each request was sent. The user info request uses the store id 1001, and the
        // update check sends version 15.
        assertEquals(Arrays.asList("getShopId.php {name=sample_shop}", "getUserInfo.php {store_id=1001, language=en}",
                "getmessage.php {}", "checkUpdate.php {name=sample_shop, version=15}"), startUpRequests());
        assertEquals("1.16", ((TextView) phone.find("new_version_name_tv")).getText().toString());

        // findAll only sees shown views in windows a user can reach, so an empty result means the
        // dialog has closed.
        phone.tap("later_btn");
        assertTrue(phone.findAll("new_version_name_tv").isEmpty());
        assertEquals(MenuActivity.class, phone.top().getClass());
    }

    @Test
    public void theUpdateButtonOpensTheStorePage() {
        signedIn();
        phone.launch();

        phone.find("update_btn").performClick();
        // peekNextStartedActivity leaves the intent in the queue. The settle below lets
        // Phone.follow take it, and because it does not name one of the app's own activities,
        // follow records it as a hand-off instead of starting it.
        Intent view = shadowOf(phone.app).peekNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(phone.app.getString(R.string.update_page), view.getDataString());
        phone.settle();
    }

    @Test
    public void noNewerVersionShowsNoDialog() throws Exception {
        // With the server's version_code equal to the version the app sends (15), the check finds
        // nothing newer. In the other tests the dialog shows 1.16.
        shop().put("version_code", 15);
        signedIn();
        phone.launch();

        assertTrue(server.log.contains("request checkUpdate.php {name=sample_shop, version=15}"));
        assertTrue(phone.findAll("new_version_name_tv").isEmpty());
    }

    @Test
    public void readMessagesAreNotCountedAsUnread() {
        signedIn();
        // The read list is stored before launch, so it is already in place when the start-up chain
        // counts unread messages.
        new UserPrefs(phone.app).setSecondList(new ArrayList<>(Arrays.asList("1", "9")));
        phone.launch();

        assertEquals("1", new UserPrefs(phone.app).getBadgeCount());
    }

    @Test
    public void anUnknownShopOpensTheFailureScreenAndRetryStartsOver() throws Exception {
        // With any other app_name the shop lookup fails. The chain stops there, the failure screen
        // opens, and getUserInfo is never requested.
        shop().put("app_name", "another_shop");
        signedIn();
        phone.launch();

        assertEquals(FailedFillSharedprefActivity.class, phone.top().getClass());
        assertEquals(phone.app.getString(R.string.access_not_possible), ShadowToast.getTextOfLatestToast());
        assertFalse(server.log.contains("request getUserInfo.php {store_id=1001, language=en}"));

        // The server reads its data at each request, so restoring the name before the retry lets
        // the second attempt run the whole chain.
        shop().put("app_name", "sample_shop");
        phone.tap("retry_btn");
        phone.settle(Duration.ofSeconds(2));
        assertEquals(MenuActivity.class, phone.top().getClass());
        assertEquals("7", MenuActivity.shopId);
    }

    // ---- bottom navigation ----

    @Test
    public void theFiveTabsReplaceTheScreenInNavFrame() {
        signedIn();
        phone.launch();
        phone.tap("later_btn");

        // The tabs are listed in an order that ends on the post tab, so every tap changes the
        // screen.
        String[] tabs = {"navigation_home", "navigation_cart", "navigation_mystore", "navigation_setting", "navigation_post"};
        Class<?>[] screens = {ProductListFragment.class, CartFragment.class, ShopInfoFragment.class, OtherFragment.class,
                PostsFragment.class};
        for (int i = 0; i < tabs.length; i++) {
            phone.tap(tabs[i]);
            phone.settle(Duration.ofSeconds(1));
            assertEquals(tabs[i], screens[i], inNavFrame().getClass());
            // Exactly one fragment sits in nav_frame after each switch, which shows that tabs
            // replace the screen rather than stack on it.
            assertEquals(1, fragmentsIn(R.id.nav_frame));
            // Menu item 0 is the post tab and items 1 to 4 are home, cart, mystore and setting. So
            // tab i is item (i + 1) % 5: for example i = 4 (navigation_post) is item 0.
            assertTrue(tabs[i], MenuActivity.navMenu.getItem((i + 1) % 5).isChecked());
        }
    }

    // ---- landscape ----

    @Test
    public void landscapeIsFullScreenAndTheFloatingButtonOpensTheFiveTargets() {
        signedIn();
        Activity menu = phone.launch();
        phone.tap("later_btn");
        // The home screen holds the phone upright; the other tabs let it turn.
        phone.tap("navigation_home");
        phone.settle(Duration.ofSeconds(1));
        // The turn comes after home has settled, so the activity has already applied home's
        // orientation request.
        phone.rotate();
        phone.settle();

        // The same object is still on top, so the turn was applied to the running activity without
        // recreating it.
        assertEquals(menu, phone.top());
        // The full-screen bit must be set in the window's own attributes, not only in the layout.
        assertTrue((menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(View.GONE, menu.findViewById(R.id.relativeLayout_menu).getVisibility());
        assertEquals(View.VISIBLE, menu.findViewById(R.id.floating_menu).getVisibility());

        String[] targets = {"shopping_iv", "info_iv", "setting_iv", "product_iv", "home_iv"};
        Class<?>[] screens = {CartFragment.class, ShopInfoFragment.class, OtherFragment.class, ProductListFragment.class,
                PostsFragment.class};
        // These are the menu item indexes for each target in turn. For example shopping_iv opens
        // the cart, which is item 2, and home_iv opens the posts, which is item 0.
        int[] items = {2, 3, 4, 1, 0};
        for (int i = 0; i < targets.length; i++) {
            phone.tap("floating_menu");
            List<View> windows = phone.windows();
            // The popup is a second window whose token is the activity's, so windows() lists it
            // after the activity's root.
            assertEquals(2, windows.size());
            View popup = windows.get(1);
            // All five targets must be shown each time the popup opens, not only the one tapped.
            for (String target : new String[] {"home_iv", "product_iv", "shopping_iv", "info_iv", "setting_iv"}) {
                assertTrue(target, popup.findViewById(id(target)).isShown());
            }
            popup.findViewById(id(targets[i])).performClick();
            phone.settle(Duration.ofSeconds(1));
            // Only the activity's window is left, so choosing a target also closes the popup.
            assertEquals(1, phone.windows().size());
            assertEquals(targets[i], screens[i], inNavFrame().getClass());
            assertTrue(targets[i], MenuActivity.navMenu.getItem(items[i]).isChecked());
        }

        // Home turns the phone upright again: the bottom menu is back.
        assertEquals(menu, phone.top());
        assertEquals(0, menu.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN);
        assertEquals(View.VISIBLE, menu.findViewById(R.id.relativeLayout_menu).getVisibility());
        assertEquals(View.GONE, menu.findViewById(R.id.floating_menu).getVisibility());
        // Neither the turn nor the switches restarted the start-up chain, since the shop id was
        // requested only once.
        assertEquals(1, count("getShopId.php "));
    }

    // ---- cart badge ----

    @Test
    public void theCartBadgeCountsThisBuyersLocalCartLines() {
        signedIn();
        LocalStore store = new LocalStore(phone.app).open();
        // There are three local rows, two for id 1001 and one for 2002. The badge shows 2: it
        // counts this buyer's rows, so the 2 and 1 in the fourth argument do not add up to 3, and
        // the 2002 row is left out.
        store.insertCartItem("501", "Coat", "c1.png", "2", "", "7", "Sample Shop", "1001", "1");
        store.insertCartItem("502", "Bag", "c2.png", "1", "", "7", "Sample Shop", "1001", "3");
        store.insertCartItem("501", "Coat", "c1.png", "5", "", "7", "Sample Shop", "2002", "1");
        store.close();
        phone.launch();
        phone.tap("later_btn");
        TextView badge = (TextView) phone.find("carts_badge");
        assertEquals("2", badge.getText().toString());
    }

    @Test
    public void anEmptyCartHidesTheBadge() {
        signedIn();
        phone.launch();
        phone.tap("later_btn");
        // The badge view is hidden, so findAll finds nothing, yet its text still reads "0".
        assertTrue(phone.findAll("carts_badge").isEmpty());
        assertEquals("0", MenuActivity.cartBadge.getText().toString());
    }

    // ---- Back ----

    @Test
    public void backOnHomeAsksForASecondBackWithinTwoSeconds() {
        signedIn();
        phone.launch();
        phone.tap("later_btn");

        // The first Back on home only shows the toast and starts a two-second window.
        phone.back();
        assertEquals(phone.app.getString(R.string.try_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(MenuActivity.class, phone.top().getClass());

        // 2.5 s is longer than the two-second window, so the next Back starts over with a toast.
        // Resetting ShadowToast makes the assert see that new toast.
        phone.settle(Duration.ofMillis(2500));
        ShadowToast.reset();
        phone.back();
        assertEquals(phone.app.getString(R.string.try_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertEquals(MenuActivity.class, phone.top().getClass());

        // This Back falls inside the window: the activity finishes, Phone.follow removes it, and
        // no activity is left.
        phone.back();
        assertNull(phone.top());
    }

    @Test
    public void backOnATabReturnsHome() {
        signedIn();
        phone.launch();
        phone.tap("later_btn");
        phone.tap("navigation_mystore");
        phone.settle(Duration.ofSeconds(1));

        // The reset makes the assertNull below prove that Back on a tab showed no exit toast.
        ShadowToast.reset();
        phone.back();
        phone.settle(Duration.ofSeconds(1));
        assertTrue(inNavFrame() instanceof PostsFragment);
        assertTrue(MenuActivity.navMenu.getItem(0).isChecked());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // ---- connectivity ----

    @Test
    public void losingTheNetworkShowsTheNoConnectionNotice() {
        signedIn();
        phone.launch();
        String notice = phone.app.getString(R.string.no_internet_connection);
        // Before the network is lost, the latest toast (if any) is not the notice, so the final
        // assert can only pass because of the broadcast.
        assertFalse(notice.equals(ShadowToast.getTextOfLatestToast()));

        ConnectivityManager connectivity = phone.app.getSystemService(ConnectivityManager.class);
        // With no active network, a CONNECTIVITY_ACTION broadcast reaches the app's receiver as it
        // would on a phone.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        phone.app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        phone.settle();

        assertEquals(notice, ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private Fragment inNavFrame() {
        // The top activity must be a FragmentActivity. The method returns whatever fragment
        // currently fills nav_frame, or null if none does.
        return ((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
    }

    private int fragmentsIn(int container) {
        int n = 0;
        // getFragments lists the fragments the manager has added. Each one whose container id
        // matches is counted.
        for (Fragment f : ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments()) {
            if (f.getId() == container) {
                n++;
            }
        }
        return n;
    }

    private int id(String name) {
        // Resolves an id name in the app's package, as Phone does, for views inside the popup
        // window.
        return phone.app.getResources().getIdentifier(name, "id", phone.app.getPackageName());
    }

    private ArrayList<String> startUpRequests() {
        ArrayList<String> requests = new ArrayList<>();
        for (String line : server.log) {
            // The four prefixes are distinct, so each log line matches at most one of them. The
            // "request " prefix is stripped so the lines read as "name.php {params}".
            for (String name : new String[] {"getShopId", "getUserInfo", "getmessage", "checkUpdate"}) {
                if (line.startsWith("request " + name + ".php")) {
                    requests.add(line.substring("request ".length()));
                }
            }
        }
        return requests;
    }

    /** The stand-in's shop record, to change what it answers. */
    private JSONObject shop() throws Exception {
        // Returns the live record, not a copy.
        return server.data.getJSONObject("shop");
    }
}
