/*
 * Each test gets a new ShopServer, started and set as the proxy, and a Phone built on it. After
 * each test, every activity is finished and then the server is stopped. Subclasses drive the UI
 * through helpers that find views by resource id name in the fragment shown in R.id.nav_frame.
 * They check traffic by reading server.log, whose lines look like "request <endpoint> {k=v, ...}".
 * Other helpers swap handlers in server.endpoints to fail an answer once or hold it back, seed
 * signed-in preferences, read a written PDF, and run an action that must call System.exit.
 */
package app.sample;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.notify.UserPrefs;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import stub.ShopServer;

/**
 * Runs each test on a fresh phone against a fresh stand-in server (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    /**
     * Created again for every test in startPhone. The helpers below read its log and data and
     * replace handlers in its endpoints map.
     */
    protected ShopServer server;
    protected Phone phone;

    /**
     * Runs before each test. The Phone is built from the server, so the server has to be started
     * and set as proxy first.
     */
    @Before
    public void startPhone() throws Exception {
        server = ShopServer.start().useAsProxy();
        phone = new Phone(server);
    }

    @After
    public void stopServer() {
        // Activities are finished before the server stops, so no screen is still running when its
        // server goes away.
        phone.finishAll();
        server.stop();
        // System properties are shared by the whole JVM, so clearing this one keeps a test's
        // setting from reaching the next test.
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The next answer of this endpoint is a failure (success 0), as from a server that fails. */
    protected void failOnce(String endpoint) {
        // The current handler is kept so that every call after the first is answered as before.
        java.util.function.Function<java.util.Map<String, String>, Object> real = server.endpoints.get(endpoint);
        // A one-element array lets the lambda flip the flag, because captured locals must be
        // effectively final.
        boolean[] failed = {false};
        server.endpoints.put(endpoint, p -> {
            if (failed[0]) {
                return real.apply(p);
            }
            failed[0] = true;
            // Only the first call gets this raw body. For example, the first request is answered
            // with success 0 and the second with real.apply(p).
            return "{\"success\":0,\"error_message\":\"failed\"}";
        });
    }

    /**
     * Opens a screen with a tap and leaves it with Back before the endpoint answers it, then lets
     * the answer come: it reaches a screen that is gone.
     */
    protected void backBeforeAnswer(String endpoint, Runnable open) {
        // The wrapped handler waits on this latch for up to 20 seconds before answering, so the
        // answer cannot come before countDown.
        CountDownLatch left = new CountDownLatch(1);
        Function<Map<String, String>, Object> real = server.endpoints.get(endpoint);
        server.endpoints.put(endpoint, p -> {
            try {
                left.await(20, TimeUnit.SECONDS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return real.apply(p);
        });
        ShadowLooper main = shadowOf(Looper.getMainLooper());
        open.run();
        // Lets the tap and any click animation run for two seconds of main-looper time while the
        // request is still held.
        main.idleFor(Duration.ofSeconds(2));
        phone.pressBack();
        // After Back, the opened screen has gone before the latch opens.
        main.idleFor(Duration.ofSeconds(2));
        // Releasing the latch lets the held handler answer, and settle delivers that late answer
        // to whatever screen is now shown.
        left.countDown();
        phone.settle();
    }

    /** Signs in as the seeded buyer 1001, as a finished onboarding leaves the preferences. */
    protected void signedIn() {
        // Writes the preferences directly. Callers run this before phone.launch, as PostsTest.home
        // does, so the app starts with these values.
        UserPrefs prefs = new UserPrefs(phone.app);
        prefs.setStoreId("1001");
        prefs.setShenase("00989121234567");
        prefs.setCountryId("103");
        prefs.setCountryPhoneCode("0098");
        prefs.setFirstTime(false);
        prefs.setLoggedIn(true);
    }

    // ---- the stand-in server's log ----

    /** The requests to this endpoint, as the server logged them: "request <endpoint> {k=v, ...}". */
    protected List<String> requests(String endpoint) {
        List<String> found = new ArrayList<>();
        for (String line : server.log) {
            // The space after the name is part of the match, so one endpoint's name never matches
            // a longer name that begins with it. For example, "request getPostList.php
            // {store_id=7, ...}" matches requests("getPostList.php").
            if (line.startsWith("request " + endpoint + " ")) {
                found.add(line);
            }
        }
        return found;
    }

    /** Whether one request to the endpoint carried all these parameters (name=value, each whole). */
    protected boolean requested(String endpoint, String... params) {
        for (String line : requests(endpoint)) {
            // Turns the map part into a comma-wrapped form. For example, "request a.php {x=1,
            // y=2}" gives ", x=1, y=2,", so "y=2" matches as ", y=2," but "y=22" and "xy=2" do
            // not.
            String form = ", " + line.substring(line.indexOf('{') + 1, line.length() - 1) + ",";
            boolean all = true;
            for (String param : params) {
                // The result is true only when every param was found in this one line; params
                // split across two requests do not count.
                all &= form.contains(", " + param + ",");
            }
            if (all) {
                return true;
            }
        }
        return false;
    }

    /** How many logged requests start with this text ("<endpoint> {k=v, ..."). */
    protected int count(String start) {
        // No space is added after start, so start can run into the parameter map. For example,
        // "getPostList.php {store_id=7, fair_id=, itemcount=20, pagenumber=2" counts page-2
        // requests whatever search_text followed.
        return (int) server.log.stream().filter(l -> l.startsWith("request " + start)).count();
    }

    /**
     * The server's JSON data. Tests change it before launch to add records, as the announcements
     * paging test does.
     */
    protected JSONObject data() {
        return server.data;
    }

    // ---- the screen on top of the menu's frame ----

    /** The fragment on top of the menu's frame. */
    protected Fragment navFrame() {
        // Casts the top activity to FragmentActivity. The result is null when nothing is in
        // nav_frame.
        return ((FragmentActivity) phone.top()).getSupportFragmentManager().findFragmentById(R.id.nav_frame);
    }

    /** The shown views with this id in the screen on top of nav_frame (screens stack there). */
    protected List<View> views(String idName) {
        List<View> found = new ArrayList<>();
        // The id name is resolved at run time, and getIdentifier gives 0 for an unknown name. Only
        // the view tree of the fragment in nav_frame is searched.
        Phone.collect(navFrame().getView(), phone.app.getResources().getIdentifier(idName, "id", phone.app.getPackageName()), found);
        return found;
    }

    protected View view(String idName) {
        // Returns the first match from findViewById, or null if there is none.
        return navFrame().getView().findViewById(phone.app.getResources().getIdentifier(idName, "id", phone.app.getPackageName()));
    }

    /** The rows a list in that screen shows. */
    protected List<View> rows(String idName) {
        List<View> rows = new ArrayList<>();
        RecyclerView list = (RecyclerView) view(idName);
        // Collects only the children the RecyclerView has laid out, which can be fewer than the
        // adapter's item count.
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(list.getChildAt(i));
        }
        return rows;
    }

    /** Clicks as a tap does, and waits out the click animation the app plays first. */
    protected void click(View view) {
        view.performClick();
        // Two seconds of main-looper time let click handlers that wait for the animation run
        // before the caller asserts.
        phone.settle(Duration.ofSeconds(2));
    }

    /** Persian from the settings tab's language screen: the app ends its process, to be launched again. */
    protected void choosePersian() {
        phone.tap("navigation_setting");
        phone.tap("yourLanguage_rl");
        phone.tap("persian_rb");
        phone.tap("ok_language_btn");
        // This tap must end the process; endsTheProcess fails the test if it does not.
        endsTheProcess(() -> phone.tap("ok_change_language"));
        // Drops the restart the app queued and finishes the activities, so the next step starts
        // from a fresh launch.
        org.robolectric.Shadows.shadowOf(phone.app).clearNextStartedActivities();
        phone.finishAll();
    }

    /** The text of the first page of a PDF the app wrote. */
    protected String pdfText(String name) throws Exception {
        // The folder path and name are joined directly into one path string. Only page 1 is read.
        com.lowagie.text.pdf.PdfReader reader = new com.lowagie.text.pdf.PdfReader(app.pdf.PdfStorage.getPdfFolderPath(phone.app) + name);
        String text = new com.lowagie.text.pdf.parser.PdfTextExtractor(reader).getTextFromPage(1);
        reader.close();
        return text;
    }

    /**
     * Being a SecurityException, it is unchecked and passes up through System.exit's caller. The
     * catch below tells it apart from other SecurityExceptions by its type.
     */
    private static final class Exit extends SecurityException {
        Exit(int status) {
            super("exit " + status);
        }
    }

    /** Runs an action that must end the app's process (System.exit / Runtime.exit). */
    @SuppressWarnings("removal")
    protected static void endsTheProcess(Runnable action) {
        // The previous manager is kept here and put back in finally, whatever the action does.
        SecurityManager before = System.getSecurityManager();
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                // Turns any exit into an Exit exception, so the JVM running the tests keeps going.
                throw new Exit(status);
            }
        });
        try {
            action.run();
            // Reached only if the action returns normally. AssertionError is not caught by the
            // Exit catch, so it fails the test.
            throw new AssertionError("the process did not end");
        } catch (Exit expected) {
            // the app ended its process, as it does on a device
        } finally {
            System.setSecurityManager(before);
        }
    }
}
