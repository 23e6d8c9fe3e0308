/*
 * Robolectric tests open a product from the products tab on a tall screen, then check its detail,
 * its landscape layout, its related-products list, its price sheet and its video tab. They read
 * the server's request log, the views of the screen in nav_frame and its child sheets, and the
 * rows the app wrote to its local SQLite tables through DbHelper. Some tests first edit the
 * server's product data in place, appending or reordering products so that openProduct(row)
 * reaches the wanted one. Landscape lookups stay inside the detail's view, and taps climb to the
 * first parent that takes the click.
 */
package app.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.database.Cursor;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.DbHelper;
import app.sample.activitys.MenuActivity;
import app.sample.base.MainApplication;
import app.sample.fragments.CartFragment;
import app.sample.fragments.ProductDetailFragment;
import app.sample.fragments.VideoFragment;
import app.sample.fragments.ZoomFragment;

import com.google.android.material.tabs.TabLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;

/**
 * A product's detail screen (portrait and landscape), its related products, its price
 * sheet with the local cart, and its video tab, reached from the products tab. The stand-in's
 * first products: 501 (one picture, video, no price rows), 502 (plain price rows), 503 (price rows
 * with properties), 506 (two pictures, video, three related products in its sub-category).
 * A tall phone keeps a whole post row on the home tab.
 */
@Config(qualifiers = "w411dp-h891dp")
public class ProductDetailTest extends PhoneTest {

    // ---- the portrait detail ----

    @Test
    public void detailShowsTheProductWithZoomVideoShareAndCart() {
        openProduct(0);
        // The request carries the copy id 7501 as product_id and 501 as product_orginal_id.
        assertTrue(server.log.contains("request getProductDetail.php {product_id=7501, product_orginal_id=501}"));
        assertEquals("پیراهن نخی آبی", text("product_title_tv"));
        assertEquals("پیراهن", text("product_category_tv"));
        assertTrue(text("product_explain_tv").startsWith("پیراهن نخی آبی با کیفیت خوب"));
        // Product 501 has a video, so its video block is visible.
        assertEquals(View.VISIBLE, phone.find("product_video_ll").getVisibility());

        phone.tap("imageView");
        assertTrue(navFrame() instanceof ZoomFragment);
        // The zoom receives the product's only picture.
        assertEquals(1, navFrame().getArguments().getStringArrayList("zoom_imageurl_list").size());
        phone.back();
        assertTrue(navFrame() instanceof ProductDetailFragment);

        phone.tap("product_video_iv");
        assertTrue(navFrame() instanceof VideoFragment);
        // The video button passes the clip's full address to the video screen in its arguments.
        assertEquals("https://app.example/sample/media/clip.mp4", navFrame().getArguments().getString("video_url"));
        phone.back();

        phone.tap("share_iv");
        // Share goes through a chooser that wraps an image intent carrying the title in its text
        // and a stream.
        assertEquals(Intent.ACTION_CHOOSER, phone.handedOff.getAction());
        Intent share = phone.handedOff.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("image/*", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("پیراهن نخی آبی"));
        assertNotNull(share.getParcelableExtra(Intent.EXTRA_STREAM));

        phone.tap("shopping_cart_iv");
        assertTrue(navFrame() instanceof CartFragment);
    }

    @Test
    public void bookmarkTogglesTheLocalRowAndKeepsTheShownPictures() {
        openProduct(0);
        phone.tap("bookmark_iv");
        // One bookmark row for 501: column 5 holds its only picture and column 6 is empty.
        List<String[]> rows = records("select * from " + DbHelper.TABLE_BOOKMARK_PRODUCT);
        assertEquals(1, rows.size());
        assertEquals("501", rows.get(0)[1]);
        assertEquals("https://app.example/sample/media/c1.png", rows.get(0)[5]);
        assertEquals("", rows.get(0)[6]);
        // The eight picture columns are filled from a copy: the slider and the zoom keep one picture.
        assertEquals(1, ((RecyclerView) phone.find("product_images_rv")).getAdapter().getItemCount());
        phone.tap("imageView");
        assertEquals(1, navFrame().getArguments().getStringArrayList("zoom_imageurl_list").size());
        phone.back();

        // A second tap removes the row again, leaving the table empty.
        phone.tap("bookmark_iv");
        assertTrue(records("select * from " + DbHelper.TABLE_BOOKMARK_PRODUCT).isEmpty());
    }

    @Test
    public void failedDetailShowsTheRetryBlockAndRetryLoadsIt() {
        // The first detail answer fails, so the retry below gets a normal one.
        failOnce("getProductDetail.php");
        // Row 5 is product 506.
        openProduct(5);
        assertEquals(View.VISIBLE, phone.find("connection_block").getVisibility());
        // Nothing has been filled in yet, so the title is empty.
        assertEquals("", text("product_title_tv"));

        phone.tap("try_again_btn");
        // The retry removes the block from the screen rather than only hiding it.
        assertTrue(phone.findAll("connection_block").isEmpty());
        assertEquals("شلوار جین", text("product_title_tv"));
    }

    // ---- full screen ----

    @Test
    public void fullScreenTurnsToLandscapeThenHandsTheTurnBackToTheSensor() {
        Runnable holdSideways = productWithTheSensorOn();

        phone.tap("full_screen_iv");
        // Full screen asks explicitly for landscape, and the configuration follows.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, phone.top().getRequestedOrientation());
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, phone.app.getResources().getConfiguration().orientation);

        // The phone is then held sideways: a second later the sensor decides again.
        holdSideways.run();
        phone.settle(Duration.ofSeconds(2));
        // After the sideways reading and the wait, the requested orientation is back to
        // unspecified, so the sensor decides.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, phone.top().getRequestedOrientation());
    }

    @Test
    public void leavingWhileTheSensorWaitsToTakeTheTurnBackLeavesTheDetail() {
        Runnable holdSideways = productWithTheSensorOn();
        phone.tap("full_screen_iv");

        holdSideways.run();
        // Back comes during that wait. Two seconds later the detail must be gone, not brought back
        // by the delayed hand-back.
        phone.pressBack();
        phone.settle(Duration.ofSeconds(2));
        assertFalse(navFrame() instanceof ProductDetailFragment);
    }

    @Test
    public void aProductLeftBeforeItsAnswerLeavesTheList() {
        signedIn();
        phone.launch();
        phone.tap("later_btn");
        phone.tap("navigation_home");
        // The first product row's picture is tapped and Back comes before the detail answer; the
        // products list must stay on screen.
        backBeforeAnswer("getProductDetail.php", () -> phone.find("product_img_row").performClick());
        assertFalse(navFrame() instanceof ProductDetailFragment);
        assertFalse(phone.findAll("product_img_row").isEmpty());
    }

    // ---- the landscape detail ----

    @Test
    public void landscapeShowsTabsExplainAndRelatedPanelWhoseRowOpensInPlace() {
        openLandscape(5);
        TabLayout tabs = (TabLayout) inDetail("top_tabs", 0);
        // Product 506 has a video, so both tabs appear.
        assertEquals(2, tabs.getTabCount());
        assertEquals("Image", tabs.getTabAt(0).getText().toString());
        assertEquals("Video", tabs.getTabAt(1).getText().toString());
        // The slider holds 506's two pictures.
        assertEquals(2, ((RecyclerView) inDetail("images_rv", 0)).getAdapter().getItemCount());
        // The related list is asked for by sub-category 112 as soon as the landscape detail opens,
        // before the panel is shown.
        assertTrue(server.log.contains("request getRelatedProductList.php {store_id=7, category_id=112, product_id=506, "
                + "itemcount=20, category=sub, pagenumber=1, search_text=}"));

        // filter_menu_iv opens the explanation overlay with the title and full text.
        tapInDetail("filter_menu_iv", 0);
        assertEquals("شلوار جین", text("product_title_tv"));
        assertTrue(((TextView) phone.find("product_text_tv")).getText().toString().startsWith("شلوار جین با کیفیت خوب"));
        phone.tap("explain_close_iv");
        // Closing the overlay removes its views.
        assertTrue(phone.findAll("explain_close_iv").isEmpty());

        // Opening the related panel shows 506's three related products; row 1 is product 508.
        tapInDetail("arrow_open_ll", 0);
        RecyclerView related = (RecyclerView) inDetail("related_list_rv", 0);
        assertEquals(3, related.getAdapter().getItemCount());
        assertEquals("شلوار کتان", ((TextView) inDetail("product_title_tv_row", 1)).getText().toString());
        tapInDetail("product_title_tv_row", 1);
        // The row's own ids go out, and the product opens in place with its one tab.
        assertTrue(server.log.contains("request getProductDetail.php {product_id=7508, product_orginal_id=508}"));
        // The related panel is closed (GONE), and the slider now shows 508's four pictures.
        assertEquals(View.GONE, navFrame().getView().findViewById(R.id.related_view).getVisibility());
        assertEquals(1, ((TabLayout) inDetail("top_tabs", 0)).getTabCount());
        assertEquals(4, ((RecyclerView) inDetail("images_rv", 0)).getAdapter().getItemCount());
    }

    @Test
    public void landscapeRelatedPanelAsksForTheNextPage() throws Exception {
        // Twenty-two more products in sub-category 112 make more than one page of related
        // products.
        addProducts(22, "112");
        openLandscape(5);
        tapInDetail("arrow_open_ll", 0);
        RecyclerView related = (RecyclerView) inDetail("related_list_rv", 0);
        assertEquals(21, related.getAdapter().getItemCount()); // 20 rows and the loading row

        // Scrolling far past the end reaches the loading row, which asks for page 2.
        related.scrollBy(0, 100000);
        phone.settle();
        assertTrue(server.log.contains("request getRelatedProductList.php {store_id=7, category_id=112, product_id=506, "
                + "itemcount=20, category=sub, pagenumber=2, search_text=}"));
        // 25 rows, the three related products plus the 22 added, with no loading row left.
        assertEquals(25, related.getAdapter().getItemCount());
    }

    // ---- the related products sheet ----

    @Test
    public void relatedSheetListsTheSubCategoryAndARowReloadsTheDetail() {
        openProduct(5);
        // The sheet is a child fragment tagged productRelatedFragment.
        phone.tap("related_product_bottom_tv");
        View sheet = child("productRelatedFragment").getView();
        assertTrue(server.log.contains("request getRelatedProductList.php {store_id=7, category_id=112, product_id=506, "
                + "itemcount=20, category=sub, pagenumber=1, search_text=}"));
        assertEquals(3, ((RecyclerView) find(sheet, "related_list_rv", 0)).getAdapter().getItemCount());

        // Tapping row 1 closes the sheet and reloads the detail with product 508.
        tap(find(sheet, "product_title_tv_row", 1));
        assertNull(child("productRelatedFragment"));
        assertTrue(server.log.contains("request getProductDetail.php {product_id=7508, product_orginal_id=508}"));
        assertEquals("شلوار کتان", text("product_title_tv"));

        // Back steps to the product opened before, kept in the view model, then leaves.
        long asked = detailRequests();
        phone.back();
        assertEquals("شلوار جین", text("product_title_tv"));
        // Going back to 506 sends no new detail request.
        assertEquals(asked, detailRequests());
        phone.back();
        assertFalse(navFrame() instanceof ProductDetailFragment);
    }

    @Test
    public void relatedSheetAsksForTheNextPage() throws Exception {
        addProducts(22, "112");
        openProduct(5);
        phone.tap("related_product_bottom_tv");
        RecyclerView list = (RecyclerView) find(child("productRelatedFragment").getView(), "related_list_rv", 0);
        assertEquals(21, list.getAdapter().getItemCount());

        // Scrolling past the end asks for page 2; afterwards the list holds the same 25 rows as
        // the landscape panel.
        list.scrollBy(0, 100000);
        phone.settle();
        assertTrue(server.log.contains("request getRelatedProductList.php {store_id=7, category_id=112, product_id=506, "
                + "itemcount=20, category=sub, pagenumber=2, search_text=}"));
        assertEquals(25, list.getAdapter().getItemCount());
    }

    @Test
    public void relatedSheetClosedBeforeItsAnswerLeavesTheDetail() {
        openProduct(5);
        // Back comes before the related answer: the sheet must not stay open and 506 remains on
        // screen.
        backBeforeAnswer("getRelatedProductList.php", () -> phone.find("related_product_bottom_tv").performClick());
        assertNull(child("productRelatedFragment"));
        assertEquals("شلوار جین", text("product_title_tv"));
    }

    @Test
    public void homeLeavesTheDetailForTheList() {
        openProduct(5);
        // home_iv leaves for the products list, whose rows are shown again.
        phone.tap("home_iv");
        assertFalse(navFrame() instanceof ProductDetailFragment);
        assertFalse(phone.findAll("product_img_row").isEmpty());
    }

    // ---- the price sheet ----

    @Test
    public void priceRowAddsToTheLocalCartWithItsPropertiesAndRaisesTheBadge() {
        openProduct(2);
        phone.tap("bottom_add_to_cart_ll");
        // The sheet asks for 503's price list by its copy id 7503.
        assertTrue(server.log.contains("request getPriceListOneProduct.php {store_id=7, product_id=503, itemcount=20, "
                + "pagenumber=1, product_copy_id=7503}"));
        // Four property blocks; the fourth value shown is 2,300,000, with thousands grouped by
        // commas.
        assertEquals(4, phone.findAll("price_property_parent_ll").size());
        assertEquals("2,300,000", texts("property_value_tv_row").get(3));

        // Row 1's cart button opens the add panel, and add_count_img raises the count from 1 to 2.
        phone.tap("add_to_cart_img_row", 1);
        phone.tap("add_count_img");
        phone.type("explain_cart_et", "gift");
        phone.tap("confirm_cart_btn");
        List<String[]> cart = records("select * from " + DbHelper.TABLE_SHOPPING_CART);
        assertEquals(1, cart.size());
        // _id, productId, title, image, count, explain, sellerId, sellerName, buyerId, priceId
        assertEquals("7503|پیراهن رسمی سفید|https://app.example/sample/media/c3.png|2|gift|7||1001|9004",
                String.join("|", java.util.Arrays.copyOfRange(cart.get(0), 1, 10)));
        List<String[]> properties = records("select * from " + DbHelper.TABLE_SHOPPING_CART_PROPERTY);
        // Three property rows, each pointing at cart row 1: first the price, then the row's own
        // properties such as the size.
        assertEquals(3, properties.size());
        assertEquals("1||Price|9004|2,300,000", String.join("|", java.util.Arrays.copyOfRange(properties.get(0), 1, 6)));
        assertEquals("1|2|سایز|12|L", String.join("|", java.util.Arrays.copyOfRange(properties.get(2), 1, 6)));
        // The badge shows 1 for the one cart row, not its count of 2.
        assertEquals("1", MenuActivity.cartBadge.getText().toString());
        assertEquals(View.VISIBLE, MenuActivity.cartBadge.getVisibility());
        assertEquals(1, phone.findAll("edit_cart_rl_row").size());
        assertEquals("In your cart", ((TextView) inDetail("bottom_cart_tv", 0)).getText().toString()); // under the sheet

        // Editing opens with the saved count of 2. One more tap and confirm updates that row's
        // count column to 3.
        phone.tap("edit_cart_rl_row");
        assertEquals("2", text("count_et"));
        phone.tap("add_count_img");
        phone.tap("confirm_cart_btn");
        assertEquals("3", records("select * from " + DbHelper.TABLE_SHOPPING_CART).get(0)[4]);

        // complete_order_cl goes to the cart, whose badge also shows the one row.
        phone.tap("complete_order_cl");
        assertTrue(navFrame() instanceof CartFragment);
        assertEquals("1", text("carts_badge"));
    }

    @Test
    public void withoutPriceRowsTheSimplePanelAddsThenEdits() {
        openProduct(0);
        phone.tap("bottom_add_to_cart_ll");
        // Product 501 has no price rows, so neither property blocks nor complete-order appear and
        // the simple panel is used.
        assertTrue(phone.findAll("price_property_parent_ll").isEmpty());
        assertTrue(phone.findAll("complete_order_cl").isEmpty());
        phone.tap("add_count_img");
        phone.type("explain_cart_et", "blue please");
        // add_to_cart_cl adds straight away and closes the sheet.
        phone.tap("add_to_cart_cl");
        assertNull(child("productPriceListFragment"));
        List<String[]> cart = records("select * from " + DbHelper.TABLE_SHOPPING_CART);
        // The last column, the price id, is empty because no price row was chosen.
        assertEquals("7501|پیراهن نخی آبی|https://app.example/sample/media/c1.png|2|blue please|7||1001|",
                String.join("|", java.util.Arrays.copyOfRange(cart.get(0), 1, 10)));
        assertEquals("1", MenuActivity.cartBadge.getText().toString());
        assertEquals("In your cart", text("bottom_cart_tv"));

        // Reopening shows the saved count and note. Editing raises the count in place, still
        // leaving one cart row.
        phone.tap("bottom_add_to_cart_ll");
        assertEquals("2", text("edit_count_tv"));
        assertEquals("blue please", text("edit_explain_cart_tv"));
        phone.tap("edit_cart_cl");
        phone.tap("add_count_img");
        phone.tap("confirm_cart_btn");
        assertEquals("3", text("edit_count_tv"));
        assertEquals("3", records("select * from " + DbHelper.TABLE_SHOPPING_CART).get(0)[4]);
        assertEquals(1, records("select * from " + DbHelper.TABLE_SHOPPING_CART).size());
    }

    @Test
    public void backOnThePriceSheetAsksBeforeClosing() {
        openProduct(1);
        phone.tap("bottom_add_to_cart_ll");
        // Back asks first: the negative button keeps the sheet, and the positive one closes it.
        phone.back();
        assertEquals("Do you want to close this page?", text("android:id/message"));
        phone.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertNotNull(child("productPriceListFragment"));

        phone.back();
        phone.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertNull(child("productPriceListFragment"));
    }

    @Test
    public void priceRowWithoutPriceOrPropertiesAndRowsWithBoxAndCarton() throws Exception {
        // Adds one product in sub-category 111 and gives it two price rows: one with no price or
        // boxes, one at 500000 with 6 per box and per carton.
        JSONObject product = addProducts(1, "111").get(0);
        product.put("prices", new JSONArray()
                .put(priceRow("9901", "", ""))
                .put(priceRow("9902", "500000", "6")));
        // Moving it to row 0 lets openProduct(0) reach it.
        moveFirst(product);
        openProduct(0);
        phone.tap("bottom_add_to_cart_ll");
        assertEquals(2, phone.findAll("price_property_parent_ll").size());
        // The empty row shows only its Price title, with an empty value. The full row adds Box and
        // Carton, and its price is grouped as 500,000.
        assertEquals(List.of("Price", "Price", "Box", "Carton"), texts("property_title_tv_row"));
        assertEquals(List.of("", "500,000", "6", "6"), texts("property_value_tv_row"));
    }

    @Test
    public void priceSheetAddsTheNextPageBelowTheFirst() throws Exception {
        JSONObject product = addProducts(1, "111").get(0);
        JSONArray prices = new JSONArray();
        // 21 price rows, one more than a page, with bases 9900 to 9920.
        for (int i = 0; i < 21; i++) {
            prices.put(priceRow(String.valueOf(9900 + i), "1000", ""));
        }
        moveFirst(product.put("prices", prices));
        openProduct(0);
        phone.tap("bottom_add_to_cart_ll");
        RecyclerView list = (RecyclerView) phone.find("price_list_rv");
        assertEquals(21, list.getAdapter().getItemCount()); // 20 rows and the loading row

        list.scrollBy(0, 100000);
        phone.settle();
        // Page 2 is asked for with the copy id 7900 that addProducts gave the first added product.
        assertTrue(requested("getPriceListOneProduct.php", "product_copy_id=7900", "pagenumber=2"));
        // Still 21 rows: the 20 of page 1 plus the one on page 2, with the loading row gone.
        assertEquals(21, list.getAdapter().getItemCount());
    }

    // ---- the video tab ----

    @Test
    public void videoTabPlaysThroughTheCacheWithVolumeAndPausesWithTheTab() throws Exception {
        // An address of its own: the home feed and the shop's video put clip.mp4 in the cache too.
        String clip = "https://app.example/sample/media/clip.mp4?506";
        // The relative video name is resolved against the media base, giving the full address
        // checked below.
        products().getJSONObject(5).put("video", "clip.mp4?506");
        openLandscape(5);
        ((TabLayout) inDetail("top_tabs", 0)).getTabAt(1).select();
        phone.settle(Duration.ofSeconds(2));
        // Selecting the Video tab starts the player on that address.
        Player player = ((PlayerView) inDetail("playerView", 0)).getPlayer();
        assertEquals(clip, player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());
        // The address is a key of the app's video cache, so playback went through the cache.
        assertTrue(MainApplication.videoCache.getKeys().contains(clip));

        tapInDetail("volumeControl_iv", 0);
        assertEquals(0f, player.getVolume(), 0f);
        tapInDetail("volumeControl_iv", 0);
        assertEquals(1f, player.getVolume(), 0f);

        ((TabLayout) inDetail("top_tabs", 0)).getTabAt(0).select();
        phone.settle();
        // The Image tab pauses the player, and the Video tab resumes the same player.
        assertFalse(player.getPlayWhenReady());
        ((TabLayout) inDetail("top_tabs", 0)).getTabAt(1).select();
        phone.settle();
        assertTrue(player.getPlayWhenReady());
    }

    private long detailRequests() {
        // Counts detail request lines, to show that going back to an earlier product asks the
        // server for nothing.
        return server.log.stream().filter(line -> line.startsWith("request getProductDetail.php")).count();
    }

    // ---- the way there ----

    /** Signed in, the products tab, then the row's picture (list view). */
    private void openProduct(int row) {
        signedIn();
        phone.launch();
        phone.tap("later_btn");
        phone.tap("navigation_home");
        phone.tap("product_img_row", row);
        // One second lets the detail screen open and its first answer arrive.
        phone.settle(Duration.ofSeconds(1));
    }

    /** The detail with the phone's auto-rotate on; the runnable holds the phone sideways. */
    private Runnable productWithTheSensorOn() {
        openProduct(5);
        // Turns auto-rotate on and installs an accelerometer, so the screen can hand the
        // orientation back to the sensor.
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        SensorManager sensors = (SensorManager) phone.app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        phone.settle();
        // The event reads 9.8 on the x axis, gravity along the phone's width, which is held
        // sideways. It is sent only when the returned runnable runs.
        return () -> shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {9.8f, 0f, 0f}).setTimestamp(1).build());
    }

    /** The detail, then its full-screen button. */
    private void openLandscape(int row) {
        openProduct(row);
        phone.tap("full_screen_iv");
        phone.settle(Duration.ofSeconds(1));
    }

    // ---- looking ----

    /** A sheet or dialog the detail shows in its child fragment manager, by tag. */
    private Fragment child(String tag) {
        // Null when no fragment with that tag is attached, which the checks that a sheet has
        // closed rely on.
        return navFrame().getChildFragmentManager().findFragmentByTag(tag);
    }

    private String text(String idName) {
        // Any name starting with "android:id/" is read as the dialog message. Every window is
        // scanned for a shown android.R.id.message because a dialog sits outside the activity's
        // view tree; any other id goes through phone.find.
        if (idName.startsWith("android:id/")) {
            for (View root : phone.windows()) {
                View view = root.findViewById(android.R.id.message);
                if (view != null && view.isShown()) {
                    return ((TextView) view).getText().toString();
                }
            }
            throw new AssertionError("no message on the screen:\n" + phone.screen());
        }
        return ((TextView) phone.find(idName)).getText().toString();
    }

    private List<String> texts(String idName) {
        List<String> texts = new ArrayList<>();
        for (View view : phone.findAll(idName)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    /** In landscape the products list below the detail has some of the same ids: look in the detail only. */
    private View inDetail(String idName, int n) {
        return find(navFrame().getView(), idName, n);
    }

    private View find(View root, String idName, int n) {
        List<View> found = new ArrayList<>();
        // Collects every view under root that has that id's resource number. n is zero-based, so
        // fewer than n+1 matches fails with a dump of the screen.
        Phone.collect(root, phone.app.getResources().getIdentifier(idName, "id", phone.app.getPackageName()), found);
        if (found.size() <= n) {
            throw new AssertionError("no " + idName + " #" + n + " there:\n" + phone.screen());
        }
        return found.get(n);
    }

    // ---- touching ----

    private void tapInDetail(String idName, int n) {
        tap(inDetail(idName, n));
    }

    /** Taps the view, or the row around it that takes the tap. */
    private void tap(View view) {
        // Climbs parent by parent until one takes the click, stopping at the root. The settle runs
        // even when no view handled the click.
        while (!view.performClick() && view.getParent() instanceof View) {
            view = (View) view.getParent();
        }
        phone.settle();
    }

    // ---- the phone's storage ----

    private List<String[]> records(String sql) {
        List<String[]> rows = new ArrayList<>();
        // Each row comes back as strings, column by column, so tests pick columns by position. The
        // cursor is closed by the try block.
        try (Cursor cursor = new DbHelper(phone.app).getReadableDatabase().rawQuery(sql, null)) {
            while (cursor.moveToNext()) {
                String[] row = new String[cursor.getColumnCount()];
                for (int i = 0; i < row.length; i++) {
                    row[i] = cursor.getString(i);
                }
                rows.add(row);
            }
        }
        return rows;
    }

    // ---- the stand-in's data ----

    private JSONArray products() throws Exception {
        // Edited in place, so changes here show in the server's later answers.
        return server.data.getJSONArray("products");
    }

    /** Appends n products of the shop in this sub-category, each with one picture and no price rows. */
    private List<JSONObject> addProducts(int n, String sub) throws Exception {
        List<JSONObject> added = new ArrayList<>();
        JSONArray products = products();
        for (int i = 0; i < n; i++) {
            // Ids start at 900 and copy ids at 7900, so the first product added is 900 with copy
            // 7900, the second 901 with 7901.
            JSONObject product = new JSONObject().put("id", String.valueOf(900 + i)).put("copy_id", String.valueOf(7900 + i))
                    .put("store", "7").put("title", "Extra " + i).put("text", "Extra product " + i).put("sub", sub)
                    .put("code", "X-" + i).put("price", "1000").put("pics", new JSONArray().put("c1.png"))
                    .put("video", "").put("available", "1").put("prices", new JSONArray());
            products.put(product);
            added.add(product);
        }
        return added;
    }

    private void moveFirst(JSONObject product) throws Exception {
        JSONArray products = products();
        // Builds the new order with the product first, skipping it by identity. It then empties
        // the array and puts them back in that order, keeping the same array object that the data
        // holds.
        List<Object> all = new ArrayList<>();
        all.add(product);
        for (int i = 0; i < products.length(); i++) {
            if (products.get(i) != product) {
                all.add(products.get(i));
            }
        }
        while (products.length() > 0) {
            products.remove(0);
        }
        for (Object one : all) {
            products.put(one);
        }
    }

    private static JSONObject priceRow(String base, String price, String boxes) throws Exception {
        // boxes fills both box and carton, which the sheet shows as Box and Carton rows; an empty
        // string leaves both rows out.
        return new JSONObject().put("base", base).put("detail", "").put("price", price).put("unit", "")
                .put("date", "1405/09/01").put("box", boxes).put("carton", boxes).put("props", new JSONArray());
    }
}
