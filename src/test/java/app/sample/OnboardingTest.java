/*
 * Tests of the first-run path, screen by screen: the language choice, the country list from
 * getCountrysLng, the phone number, the verification code, and the name for a phone the server
 * does not know. The helpers build on each other: chooseLanguage launches and picks a language,
 * toLogin adds Iran and Next, and toVerification adds a number and asks for a code. Codes are read
 * back from the server log by codeFor, and text reads any TextView's text by id name.
 */
package app.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.Spinner;
import android.widget.TextView;


import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import app.notify.LocaleHelper;
import app.notify.UserPrefs;
import app.sample.activitys.LoginActivity;
import app.sample.activitys.MenuActivity;
import app.sample.activitys.NameActivity;
import app.sample.activitys.SelectCountryActivity;
import app.sample.activitys.SelectLanguageActivity;
import app.sample.activitys.VerificationActivity;


/**
 * Onboarding: the launcher's routing, the language and country choice, sign-in by phone
 * with the code the stand-in server logs, and the guest's name.
 */
@Config(qualifiers = "w411dp-h891dp")
public class OnboardingTest extends PhoneTest {

    // ---- launch ----

    @Test
    public void launchRoutesANewInstallToTheLanguageChoiceAndASignedInPhoneToTheMenu() {
        // A fresh install, with nothing signed in, opens the language choice.
        assertEquals(SelectLanguageActivity.class, phone.launch().getClass());
        // finishAll empties the task, so the second launch starts a new one and is routed again.
        phone.finishAll();

        signedIn();
        assertEquals(MenuActivity.class, phone.launch().getClass());
    }

    // ---- language and country ----

    @Test
    public void theLanguageMustBeChosenAndTheChoiceSwitchesTheStrings() {
        phone.launch();
        // With no radio button checked, OK is refused and the screen stays.
        phone.tap("ok_language_btn");
        assertEquals("Please choose a language.", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectLanguageActivity.class, phone.top().getClass());

        phone.tap("english_rb");
        phone.tap("ok_language_btn");
        assertEquals(SelectCountryActivity.class, phone.top().getClass());
        assertEquals("Choose your country", text("select_country_title_tv"));
        assertEquals("Next", text("next_btn"));
        // The country request carries the chosen language.
        assertTrue(requested("getCountrysLng.php", "language=en"));

        // Back returns to the language screen so the choice can change. Choosing Persian saves
        // "fa", switches the strings and asks for the countries again with language=fa.
        phone.back();
        assertEquals(SelectLanguageActivity.class, phone.top().getClass());
        phone.tap("persian_rb");
        phone.tap("ok_language_btn");
        assertEquals("fa", LocaleHelper.getSavedLanguage(phone.app));
        assertEquals("کشور خود را انتخاب کنید", text("select_country_title_tv"));
        assertEquals("بعدی", text("next_btn"));
        assertTrue(requested("getCountrysLng.php", "language=fa"));
    }

    @Test
    public void theCountryListComesFromTheServerAndNextStoresTheChosenCountry() {
        chooseLanguage("english_rb");
        Spinner countries = (Spinner) phone.find("country_spinner");
        assertTrue(countries.getCount() > 1);
        // The five entries include the "Select" prompt, which is selected at first.
        assertEquals(5, countries.getCount());
        assertEquals("Select", countries.getSelectedItem());

        // Next is refused while the prompt is still selected.
        phone.tap("next_btn");
        assertEquals("Please choose your country.", ShadowToast.getTextOfLatestToast());
        assertEquals(SelectCountryActivity.class, phone.top().getClass());

        pick(countries, "Turkey");
        phone.tap("next_btn");
        assertEquals(LoginActivity.class, phone.top().getClass());
        // Turkey's entry stores country id 222, and the login screen then shows its phone code
        // 0090.
        assertEquals("222", new UserPrefs(phone.app).getCountryId());
        assertEquals("0090", text("phone_code_tv"));
    }

    @Test
    public void persianPreselectsIranAlsoWhenTheServerSpellsItInLatinLetters() throws Exception {
        // The first country record's Persian name is changed to Latin letters. Iran is still
        // preselected, so the match also accepts that spelling.
        data().getJSONArray("countries").getJSONObject(0).put("nicename_fa", "Iran");
        chooseLanguage("persian_rb");

        Spinner countries = (Spinner) phone.find("country_spinner");
        assertTrue(countries.getCount() > 1);
        assertEquals("Iran", countries.getSelectedItem());
        phone.tap("next_btn");
        // Iran gives country id 103 and phone code 0098.
        assertEquals("103", new UserPrefs(phone.app).getCountryId());
        assertEquals("0098", text("phone_code_tv"));
    }

    // ---- login by phone ----

    @Test
    public void thePhoneNumberWithTheCountryCodeAsksTheServerForACode() {
        toLogin();
        // An empty number is refused with the fill-in toast.
        phone.tap("send_code_btn");
        assertEquals("Please fill in all fields.", ShadowToast.getTextOfLatestToast());
        assertEquals(LoginActivity.class, phone.top().getClass());

        // The number is typed in Persian digits. Both the request and the prompt use Latin digits
        // with the country code in front and the leading 0 dropped: 09351112233 becomes 0098 +
        // 9351112233.
        phone.type("phone_et", "۰۹۳۵۱۱۱۲۲۳۳");
        phone.tap("send_code_btn");
        assertTrue(phone.top() instanceof VerificationActivity);
        assertTrue(requested("sendVerificationCode.php", "phone_number=00989351112233"));
        assertEquals("Enter the code sent to 00989351112233 by SMS.", text("txtview2"));
    }

    // ---- verification ----

    @Test
    public void aWrongCodeIsRefusedAndTheRightOneSignsAnExistingBuyerIn() {
        // The number 09121234567 becomes the phone id 00989121234567.
        toVerification("09121234567");
        phone.type("code_et", "1");
        phone.tap("login_btn");
        assertTrue("The code is not correct.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(VerificationActivity.class, phone.top().getClass());

        // A wrong attempt does not spoil the logged code: the last code sent to this id is still
        // accepted.
        phone.type("code_et", codeFor("00989121234567"));
        phone.tap("login_btn");
        assertTrue(phone.top() instanceof MenuActivity);
        // A known buyer goes straight to the menu, skipping the name screen. setSingleShop is sent
        // with user id 1001, and the full number is saved as the shenase.
        assertTrue(requested("setSingleShop.php", "user_id=1001", "app_name=sample_shop"));
        UserPrefs prefs = new UserPrefs(phone.app);
        assertTrue(prefs.isLoggedIn());
        assertEquals("1001", prefs.getStoreId());
        assertEquals("00989121234567", prefs.getShenase());
        assertEquals("Rose Boutique", prefs.getStoreName());
    }

    @Test
    public void changeNumberAndBackReturnToTheNumberToCorrectIt() {
        toVerification("09351112233");
        // return_to_login brings back the login screen with the number and the country code still
        // filled in, ready to be corrected.
        phone.tap("return_to_login");
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals("09351112233", text("phone_et"));
        assertEquals("0098", text("phone_code_tv"));

        phone.type("phone_et", "09351112234");
        phone.tap("send_code_btn");
        assertTrue(phone.top() instanceof VerificationActivity);
        assertEquals("Enter the code sent to 00989351112234 by SMS.", text("txtview2"));
        // Back from verification also returns to login, keeping the corrected number.
        phone.back();
        assertEquals(LoginActivity.class, phone.top().getClass());
        assertEquals("09351112234", text("phone_et"));
    }

    // ---- name ----

    @Test
    public void aNewPhoneGivesItsNameAndIsSignedInForTheNextLaunchToo() {
        // No country is picked on this path: Next accepts Iran, preselected for Persian, which the
        // later country_id=103 shows.
        phone.launch();
        phone.tap("persian_rb");
        phone.tap("ok_language_btn");
        // Waiting for more than the prompt makes sure the country list has loaded before Next is
        // tapped.
        assertTrue(((Spinner) phone.find("country_spinner")).getCount() > 1);
        phone.tap("next_btn");
        phone.type("phone_et", "09351112233");
        phone.tap("send_code_btn");
        assertTrue(phone.top() instanceof VerificationActivity);
        phone.type("code_et", codeFor("00989351112233"));
        phone.tap("login_btn");
        // A phone the server does not know is asked for a name before reaching the menu.
        assertTrue(phone.top() instanceof NameActivity);
        assertEquals("نام خود را وارد کنید", text("name_title_tv"));

        phone.tap("login_to_app_btn");
        assertEquals("لطفاً همه فیلدها را پر کنید.", ShadowToast.getTextOfLatestToast());
        phone.type("name_et", "Reza");
        phone.tap("login_to_app_btn");
        assertTrue(phone.top() instanceof MenuActivity);
        String store = new UserPrefs(phone.app).getStoreId();
        // The guest request carries the store id saved in the prefs, the name, the full number,
        // Iran's id and the app version 15. setSingleShop then follows with the same id.
        assertTrue(requested("addStoreGuest.php", "store_id=" + store, "person_name=Reza",
                "shenase=00989351112233", "country_id=103", "version=15"));
        assertTrue(requested("setSingleShop.php", "user_id=" + store, "app_name=sample_shop"));
        // The server logs the notice it was asked to send to the admin. The name is on the line
        // after the label.
        assertTrue(server.log.contains("notice to the admin (guest): مهمان : \nReza"));
        assertTrue(new UserPrefs(phone.app).isLoggedIn());

        phone.finishAll();
        assertEquals(MenuActivity.class, phone.launch().getClass());
        // The relaunch goes straight to the menu. getCountrysLng was requested only once, so the
        // language and country screens were not shown again.
        assertEquals(1, server.log.stream().filter(l -> l.startsWith("request getCountrysLng.php")).count());
    }

    // ---- helpers ----

    private String text(String id) {
        // find throws an AssertionError that prints the screen if no shown view has this id.
        return ((TextView) phone.find(id)).getText().toString();
    }

    private void chooseLanguage(String radio) {
        phone.launch();
        phone.tap(radio);
        phone.tap("ok_language_btn");
    }

    private void pick(Spinner spinner, String item) {
        // Every entry is checked, so if a label appears twice the last match is the one selected.
        // The settle lets the real spinner selection reach the listener once.
        for (int i = 0; i < spinner.getCount(); i++) {
            if (item.equals(spinner.getItemAtPosition(i))) {
                spinner.setSelection(i);
            }
        }
        phone.settle();
    }

    /** English, Iran, then the phone screen. */
    private void toLogin() {
        chooseLanguage("english_rb");
        // Waiting for the list to load first matters: before that only the prompt is there, and
        // pick would select nothing.
        assertTrue(((Spinner) phone.find("country_spinner")).getCount() > 1);
        pick((Spinner) phone.find("country_spinner"), "Iran");
        phone.tap("next_btn");
    }

    private void toVerification(String number) {
        toLogin();
        phone.type("phone_et", number);
        phone.tap("send_code_btn");
        assertTrue(phone.top() instanceof VerificationActivity);
    }

    /** The last code the server "texted" to this phone id. */
    private String codeFor(String phoneId) {
        // The loop keeps overwriting code, so the last code logged for this id wins. The result is
        // null if none was logged.
        String prefix = "verification code for " + phoneId + ": ";
        String code = null;
        for (String line : server.log) {
            if (line.startsWith(prefix)) {
                code = line.substring(prefix.length());
            }
        }
        return code;
    }
}
