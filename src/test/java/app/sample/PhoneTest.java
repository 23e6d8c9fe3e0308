package app.sample;

import app.notify.UserPrefs;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.ShopServer;

/**
 * Runs each test on a fresh phone against a fresh stand-in server (stubs/server).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PhoneTest {

    protected ShopServer server;
    protected Phone phone;

    @Before
    public void startPhone() throws Exception {
        server = ShopServer.start().useAsProxy();
        phone = new Phone(server);
        // As on a phone: a spinner tells its listener once of a new selection (Robolectric's own
        // setSelection also calls it at once), the public Documents folder lies in the external
        // storage (Robolectric keeps the two in separate temp folders), and the FileProvider knows
        // this phone's folders (its static cache would keep an earlier test's temp folders).
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        org.robolectric.shadows.ShadowEnvironment.setExternalStoragePublicDirectory(
                android.os.Environment.getExternalStorageDirectory().toPath());
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(
                androidx.core.content.FileProvider.class, "sCache")).clear();
    }

    @After
    public void stopServer() {
        phone.finishAll();
        server.stop();
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    /** The next answer of this endpoint is a failure (success 0), as from a server that fails. */
    protected void failOnce(String endpoint) {
        java.util.function.Function<java.util.Map<String, String>, Object> real = server.endpoints.get(endpoint);
        boolean[] failed = {false};
        server.endpoints.put(endpoint, p -> {
            if (failed[0]) {
                return real.apply(p);
            }
            failed[0] = true;
            return "{\"success\":0,\"error_message\":\"failed\"}";
        });
    }

    /** Signs in as the seeded buyer 1001, as a finished onboarding leaves the preferences. */
    protected void signedIn() {
        UserPrefs prefs = new UserPrefs(phone.app);
        prefs.setStoreId("1001");
        prefs.setShenase("00989121234567");
        prefs.setCountryId("103");
        prefs.setCountryPhoneCode("0098");
        prefs.setFirstTime(false);
        prefs.setLoggedIn(true);
    }
}
