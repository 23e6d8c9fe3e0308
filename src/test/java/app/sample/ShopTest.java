/*
 * Robolectric tests that drive the app through the shared phone and fake server inherited from
 * PhoneTest, covering the shop tab, the support and social cards, the rules page, the other tab
 * and the inbox. Most tests start with openTab, which signs in, launches, dismisses the start-up
 * update notice and opens a bottom tab. They then check two things: the request lines the server
 * logged, and the views or intents that came out. Taps that leave the app are caught through
 * handOff, and chooser intents are unwrapped with chosen. Error cases swap one endpoint's answer
 * through answer, which returns the previous one so a test can restore it.
 */
package app.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.TextView;

import app.notify.LocaleHelper;
import app.notify.UserPrefs;
import app.sample.activitys.MenuActivity;
import app.sample.activitys.SelectLanguageActivity;
import app.sample.fragments.AboutShopFragment;
import app.sample.fragments.BookmarkProductFragment;
import app.sample.fragments.InboxFragment;
import app.sample.fragments.ShopInfoFragment;
import app.sample.fragments.SupportFragment;

import java.time.Duration;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;


/**
 * The shop tab, the social-networks and support cards, the rules, the "other" tab and the inbox.
 */
public class ShopTest extends PhoneTest {

    // ---- jobs ----

    @Test
    public void shopTabShowsTheStoreAndHandsItsContactsToOtherApps() {
        openTab("navigation_mystore");

        // Requests are logged as the endpoint name followed by the parameter map, so the exact
        // string also pins the store id that was sent.
        assertTrue(server.log.contains("request getStoreInfo.php {store_id=7}"));
        assertEquals(View.VISIBLE, phone.find("shop_info_sv").getVisibility());
        // Once the profile has loaded, the scroll view is visible and no loading shimmer
        // placeholder is left in the tree.
        assertTrue(phone.findAll("shimmer_shop_info").isEmpty());
        assertEquals("فروشگاه نمونه", text("shop_name_tv"));
        assertEquals("09121112233", text("mobile_tv"));

        // The call card and the mobile field both dial the same mobile number, while the two phone
        // fields each dial their own landline.
        assertEquals("tel:09121112233", handOff("call_cv").getDataString());
        assertEquals("tel:09121112233", handOff("mobile_tv").getDataString());
        assertEquals("tel:02188776655", handOff("phone1_tv").getDataString());
        assertEquals("tel:02188776656", handOff("phone2_tv").getDataString());
        // Email goes through a chooser, so the inner ACTION_SEND intent is unwrapped before its
        // recipient array is read.
        Intent mail = chosen(handOff("email_tv"));
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("info@shop.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("https://shop.example", handOff("website_tv").getDataString());
        assertEquals("https://www.instagram.com/sample.shop", handOff("instagram_ll").getDataString());
        // The WhatsApp link turns the local mobile 09121112233 into international form by dropping
        // the leading 0 and prefixing 98, giving 989121112233.
        assertEquals("https://api.whatsapp.com/send?phone=989121112233", handOff("whatsapp_ll").getDataString());
        // Locations are handed off as geo URIs with latitude and longitude in the query.
        assertEquals("geo:?q=35.7219,51.4106", handOff("office_location_tv").getDataString());
        assertEquals("geo:?q=35.8327,50.9916", handOff("factory_location_tv").getDataString());
        String shared = chosen(handOff("share_iv")).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("فروشگاه نمونه") && shared.contains("https://www.instagram.com/sample.shop"));
    }

    @Test
    public void shopTabPagesItsGallery() throws Exception {
        // With 25 galleries and a page size of 20, the first page holds 20 and the second request
        // for page 2 brings the last 5.
        twentyFiveGalleries();
        openTab("navigation_mystore");

        assertTrue(server.log.contains("request getGalleryList.php {store_id=7, itemcount=20, pagenumber=2}"));
        assertEquals(25, phone.findAll("gallery_title_tv_row").size());
        // Index 24 is the 25th row, so G25 being there shows page 2 was appended after page 1 in
        // order.
        assertEquals("G25", ((TextView) phone.findAll("gallery_title_tv_row").get(24)).getText().toString());
    }

    @Test
    public void aGalleryPageThatFailsKeepsThePagesAlreadyShown() throws Exception {
        twentyFiveGalleries();
        // The original endpoint is kept so every page except 2 still answers normally.
        Function<Map<String, String>, Object> pages = server.endpoints.get("getGalleryList.php");
        answer("getGalleryList.php", p -> "2".equals(p.get("pagenumber")) ? "{\"success\":0}" : pages.apply(p));
        openTab("navigation_mystore");

        assertTrue(server.log.contains("request getGalleryList.php {store_id=7, itemcount=20, pagenumber=2}"));
        // Only the 20 rows of page 1 remain, showing a failed page neither clears nor duplicates
        // what was already listed.
        assertEquals(20, phone.findAll("gallery_title_tv_row").size());
    }

    @Test
    public void turningThePhoneKeepsTheShopsLocationsAndWhatsappLink() {
        openTab("navigation_mystore");
        // After rotation the hand-off targets must still be built from the loaded profile, not
        // from empty fields.
        phone.rotate();

        assertEquals("https://api.whatsapp.com/send?phone=989121112233", handOff("whatsapp_ll").getDataString());
        assertEquals("geo:?q=35.7219,51.4106", handOff("office_location_tv").getDataString());
        assertEquals("geo:?q=35.8327,50.9916", handOff("factory_location_tv").getDataString());
    }

    @Test
    public void readMoreShowsTheWholeAboutTextAndBackClosesIt() {
        openTab("navigation_mystore");
        phone.tap("read_more_btn");
        // The fragment switch is animated, so time is advanced before the navigation frame is
        // inspected.
        phone.settle(Duration.ofSeconds(2));

        assertTrue(navFrame() instanceof AboutShopFragment);
        String about = ((TextView) navFrame().getView().findViewById(R.id.about_shop_tv)).getText().toString();
        // Only the ends of the about text are checked, so it passes as long as the whole text is
        // shown rather than a cut preview.
        assertTrue(about, about.startsWith("فروشگاه نمونه از سال ۱۳۹۰") && about.endsWith("ارسال می‌شوند."));

        phone.back();
        assertTrue(navFrame() instanceof ShopInfoFragment);
    }

    @Test
    public void socialNetworksCardFromTheHomeHighlightRow() {
        signedIn();
        phone.launch();
        phone.tap("later_btn");
        // Row index 1 of the home highlights opens the social-networks card, which loads its own
        // data from a separate endpoint.
        phone.tap("highlight_tv_row", 1);
        phone.settle(Duration.ofSeconds(2));

        assertTrue(server.log.contains("request getStoreSocialInfo.php {store_id=7}"));
        assertEquals("02188776655", text("tel_tv"));
        assertEquals("09121112233", text("whatsapp_tv"));
        assertEquals("tel:02188776655", handOff("tel_rl").getDataString());
        assertEquals("tel:02188776656", handOff("tel2_rl").getDataString());
        assertEquals("tel:09121112233", handOff("mobile_rl").getDataString());
        assertEquals("https://api.whatsapp.com/send?phone=989121112233", handOff("whatsapp_rl").getDataString());
        assertEquals("https://shop.example", handOff("website_rl").getDataString());
        assertEquals("https://www.instagram.com/sample.shop", handOff("instagram_rl").getDataString());
        assertEquals("info@shop.example", chosen(handOff("email_rl")).getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);

        phone.tap("actionbar_back_btn");
        // The action-bar back button must remove the card's rows from the view tree.
        assertTrue(phone.findAll("tel_rl").isEmpty());
    }

    @Test
    public void supportCardOpensItsContactsAndMoreAbout() {
        openTab("navigation_setting");
        phone.tap("contactus_rl");

        // The support request carries no store id, so its parameter map is empty.
        assertTrue(server.log.contains("request getSupportInfo.php {}"));
        assertEquals("02144556677", text("tel_tv"));
        assertEquals("tel:02144556677", handOff("tel_rl").getDataString());
        assertEquals("https://api.whatsapp.com/send?phone=989351234567", handOff("whatsapp_rl").getDataString());
        assertEquals("https://www.instagram.com/vendor.apps", handOff("instagram_rl").getDataString());
        Intent map = chosen(handOff("address_rl"));
        // The address is opened through a chooser as a maps directions URL, with the Persian
        // address percent-encoded by Uri.encode.
        assertEquals("http://maps.google.com/maps?f=d&hl=en&daddr=" + android.net.Uri.encode("تهران، خیابان آزادی، پلاک ۴۵"),
                map.getDataString());

        phone.tap("more_about_tv");
        assertTrue(navFrame() instanceof AboutShopFragment);
        phone.back();
        assertTrue(navFrame() instanceof SupportFragment);
        // The second back leaves the support card and returns to the other tab, where exactly one
        // account mobile field shows again.
        phone.back();
        assertTrue(phone.findAll("tel_rl").isEmpty());
        assertEquals(1, phone.findAll("account_mobile_tv").size());
    }

    @Test
    public void rulesOpenThePrivacyPolicyAndUserContentRules() {
        openTab("navigation_setting");
        phone.tap("rule_rl");

        assertEquals("https://www.vendor.example/privacy-policy", handOff("privacy_policy_link_tv").getDataString());
        assertEquals("https://www.vendor.example/ugc-rules", handOff("UGC_link_tv").getDataString());
        phone.back();
        assertTrue(phone.findAll("privacy_policy_link_tv").isEmpty());
    }

    @Test
    public void otherTabShowsTheAccountTheInboxBadgeAndItsRows() {
        openTab("navigation_setting");

        assertEquals("09121234567", text("account_mobile_tv"));
        // The badge shows the count of unread messages in the fake data, here 2.
        assertEquals("2", text("notifications_badge"));
        String shared = chosen(handOff("share_rl")).getStringExtra(Intent.EXTRA_TEXT);
        // Sharing the app sends the fixed share_text resource unchanged.
        assertEquals(phone.app.getString(R.string.share_text), shared);
        phone.tap("bookmark_product_rl");
        phone.settle(Duration.ofSeconds(1));
        assertTrue(navFrame() instanceof BookmarkProductFragment);
    }

    @Test
    public void updateCheckTellsANewVersionFromNone() throws Exception {
        openTab("navigation_setting");
        phone.tap("update_rl");
        // The server's stored version is newer than the app's, so the dialog names the new
        // version.
        assertEquals("1.16", text("new_version_name_tv"));
        phone.tap("later_btn");

        // Setting the server's version_code to 15 makes the next check report no update, so the
        // version name view is absent.
        data().getJSONObject("shop").put("version_code", 15);
        phone.tap("update_rl");
        assertTrue(phone.findAll("new_version_name_tv").isEmpty());
        phone.tap("ok_btn");
        // The app sends its own version 15 every time, so the identical line appears three times:
        // once at start-up and once for each tap.
        assertEquals(3, server.log.stream().filter("request checkUpdate.php {name=sample_shop, version=15}"::equals).count());
    }

    @Test
    public void languageFromSettingsIsConfirmedSavedOnTheServerAndTheAppRestarts() {
        openTab("navigation_setting");
        phone.tap("yourLanguage_rl");
        assertTrue(phone.top() instanceof SelectLanguageActivity);
        // English is the radio button already checked when the screen opens.
        assertTrue(((android.widget.RadioButton) phone.find("english_rb")).isChecked());

        phone.tap("persian_rb");
        phone.tap("ok_language_btn");
        // Confirming the language change ends the process, so the tap runs inside endsTheProcess.
        endsTheProcess(() -> phone.tap("ok_change_language"));

        // The chosen language and the user's country id are sent to the server before the restart.
        assertTrue(server.log.contains("request getUserCountryLng.php {language=fa, country_id=103}"));
        assertEquals("fa", LocaleHelper.getSavedLanguage(phone.app));
        Intent restart = shadowOf(phone.app).peekNextStartedActivity();
        assertEquals(MenuActivity.class.getName(), restart.getComponent().getClassName());
        // The restart clears the task, so no screen from the old language remains on the back
        // stack.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void logOutAsksFirstThenClearsTheAccount() {
        openTab("navigation_setting");
        phone.tap("fullexit_rl");
        // Declining the confirmation must leave the account signed in.
        phone.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(new UserPrefs(phone.app).isLoggedIn());

        phone.tap("fullexit_rl");
        // Accepting ends the process, and every check after this reads preferences freshly from a
        // new UserPrefs.
        endsTheProcess(() -> phone.tapDialogButton(DialogInterface.BUTTON_POSITIVE));
        UserPrefs prefs = new UserPrefs(phone.app);
        assertFalse(prefs.isLoggedIn());
        assertTrue(prefs.isFirstTime());
        assertEquals("", prefs.getStoreId());
        // The store id and getShenase are both reset to the empty string rather than left at their
        // old values.
        assertEquals("", prefs.getShenase());
    }

    @Test
    public void inboxGreysAndRemembersReadMessagesOpensTheirLinksAndClearsTheBadge() {
        openTab("navigation_setting");
        phone.tap("yourmessage_rl");

        assertEquals(2, phone.findAll("message_ll").size());
        // Tapping the first row opens its link and, as the grey background shows, marks it read.
        assertEquals("https://app.example/sample/media/welcome.png", handOff("message_ll").getDataString());
        assertEquals(grey(), background(0));
        phone.tap("message_ll", 1);
        // The second message has no link, so tapping it shows the no_link toast instead of handing
        // off.
        assertEquals(phone.app.getString(R.string.no_link), ShadowToast.getTextOfLatestToast());

        phone.back();
        // After both messages are read, the other tab no longer shows the unread badge.
        assertTrue(phone.findAll("notifications_badge").isEmpty());
        phone.tap("yourmessage_rl");
        // Read state is remembered across leaving and reopening the inbox, so both rows come back
        // grey.
        assertEquals(grey(), background(0));
        assertEquals(grey(), background(1));
        assertEquals(2, phone.findAll("message_ll").size());
    }

    @Test
    public void inboxRowsNotReadKeepTheirColourAfterComingBack() {
        openTab("navigation_setting");
        phone.tap("yourmessage_rl");
        // Opening the full text of row 1 marks only that row read.
        phone.tap("message_full_text_btn", 1);
        phone.back();
        phone.tap("yourmessage_rl");

        // Row 0 was never opened, so it must not be grey; background returns 0 when the row has no
        // colour drawable.
        assertFalse(grey() == background(0));
        assertEquals(grey(), background(1));
    }

    // ---- rules and error paths ----

    @Test
    public void shopTabTurnedKeepsItsProfileAndWidensTheGallery() {
        openTab("navigation_mystore");
        phone.rotate();
        phone.settle(Duration.ofSeconds(2));

        // Exactly one store-info request shows the profile survived rotation without being fetched
        // again.
        assertEquals(1, server.log.stream().filter(line -> line.startsWith("request getStoreInfo.php")).count());
        assertEquals("فروشگاه نمونه", text("shop_name_tv"));
        assertEquals("09121112233", text("mobile_tv"));
        assertEquals(3, phone.findAll("gallery_title_tv_row").size());
        // This check passes only if the rotated layout shows the three default galleries in a
        // four-column grid.
        assertEquals(4, ((androidx.recyclerview.widget.GridLayoutManager) ((androidx.recyclerview.widget.RecyclerView)
                phone.find("gallery_rv")).getLayoutManager()).getSpanCount());
    }

    @Test
    public void storeInfoTheServerRefusesLeavesTheShimmerWithAMessage() {
        signedIn();
        phone.launch();
        phone.tap("later_btn");
        // The refusal is installed after launch and the start-up notice, just before the tab is
        // tapped, so the store-info request made when the tab opens is the one refused.
        answer("getStoreInfo.php", p -> "{\"success\":0}");
        phone.tap("navigation_mystore");
        phone.settle(Duration.ofSeconds(2));

        assertEquals(phone.app.getString(R.string.server_catch_error), ShadowToast.getTextOfLatestToast());
        assertTrue(phone.findAll("shop_info_sv").isEmpty());
        // On refusal the shimmer is left in place and the profile view is never added.
        assertFalse(phone.findAll("shimmer_shop_info").isEmpty());
    }

    @Test
    public void inboxShowsTheRetryBlockWhenTheServerFailsAndReloadsOnRetryAndRefresh() throws Exception {
        openTab("navigation_setting");
        // Throwing from the endpoint simulates a server failure; the returned original answer is
        // restored below.
        Function<Map<String, String>, Object> messages = answer("getmessage.php", p -> {
            throw new IllegalStateException("down");
        });
        phone.tap("yourmessage_rl");
        assertFalse(phone.findAll("try_again_btn").isEmpty());
        assertTrue(phone.findAll("message_ll").isEmpty());

        answer("getmessage.php", messages);
        phone.tap("try_again_btn");
        assertTrue(phone.findAll("try_again_btn").isEmpty());
        // Retry reloads from the restored endpoint, hides the retry block and lists both messages.
        assertEquals(2, phone.findAll("message_ll").size());

        data().getJSONArray("messages").put(new JSONObject().put("id", "3").put("title", "New").put("short_content", "n")
                .put("big_content", "n").put("link", "").put("start_date", "1405/09/25"));
        // The third message is added to the server data only now, so it can appear only through
        // the pull-to-refresh reload.
        phone.pullToRefresh("swipeRefresh");
        // The adapter count is checked rather than visible rows, since a third row might not be
        // laid out on screen.
        assertEquals(3, ((androidx.recyclerview.widget.RecyclerView) phone.find("fragment_inbox_listview")).getAdapter().getItemCount());
        assertTrue(navFrame() instanceof InboxFragment);
    }

    @Test
    public void inboxWithNoMessagesSaysSo() throws Exception {
        openTab("navigation_setting");
        // Replacing the message array with an empty one makes the server return no messages.
        data().put("messages", new JSONArray());
        phone.tap("yourmessage_rl");

        assertFalse(phone.findAll("nothing_layout_inbox").isEmpty());
        assertTrue(phone.findAll("message_ll").isEmpty());
    }

    // ---- helpers ----

    /** Signs in, starts the app, closes the start-up update notice and opens a bottom tab. */
    private void openTab(String tab) {
        signedIn();
        phone.launch();
        phone.tap("later_btn");
        phone.tap(tab);
        phone.settle(Duration.ofSeconds(2));
    }

    private String text(String id) {
        return ((TextView) phone.find(id)).getText().toString();
    }

    private int grey() {
        // Read inbox rows are drawn with this colour, so it is the colour the inbox tests compare
        // against.
        return phone.app.getColor(R.color.grey_200);
    }

    private int background(int row) {
        // Rows whose background is not a plain colour report 0, which never equals the grey used
        // for read rows.
        android.graphics.drawable.Drawable drawable = phone.findAll("message_ll").get(row).getBackground();
        return drawable instanceof ColorDrawable ? ((ColorDrawable) drawable).getColor() : 0;
    }

    /** Adds galleries 4 to 25 to the shop's three, two pages of them. */
    private void twentyFiveGalleries() throws Exception {
        JSONArray galleries = data().getJSONArray("galleries");
        // The shop starts with three galleries, so ids 4 to 25 bring the total to 25.
        for (int i = 4; i <= 25; i++) {
            galleries.put(new JSONObject().put("id", String.valueOf(i)).put("store", "7").put("title", "G" + i)
                    .put("images", new JSONArray().put("c1.png")));
        }
    }

    /** Taps a view whose action hands off to another app and returns the intent it started. */
    private Intent handOff(String id) {
        // Clearing the field first stops an intent caught by an earlier tap from passing the check
        // for this one.
        phone.handedOff = null;
        phone.tap(id);
        assertNotNull("nothing started by " + id, phone.handedOff);
        return phone.handedOff;
    }

    private static Intent chosen(Intent chooser) {
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The wrapped intent is read from EXTRA_INTENT after confirming the outer intent really is
        // a chooser.
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Replaces an endpoint's answer; returns the one it had. */
    private Function<Map<String, String>, Object> answer(String path, Function<Map<String, String>, Object> endpoint) {
        // Map.put returns the previous function, or null if the path had none, so callers can
        // restore the old answer later.
        return server.endpoints.put(path, endpoint);
    }
}
