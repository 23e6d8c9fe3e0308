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
    }

    @After
    public void stopServer() {
        phone.finishAll();
        server.stop();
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
