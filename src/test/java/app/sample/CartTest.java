/*
 * Robolectric tests that drive the buyer's side of the shop on a phone-sized screen. They seed
 * cart lines straight into the local database, open screens through the shared phone driver, and
 * then check three things together: what the screen lists, what the SHOPPINGCART table holds, and
 * which requests reached the test server. The helpers at the end chain in a fixed order, so
 * openOrder builds on openOrders, which builds on openCart. Tests that need a buyer call signedIn
 * before any of them. Orders and invoices come from the server's JSON data, which some tests grow
 * before they open a screen.
 */
package app.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.DbHelper;
import app.cart.LocalStore;
import app.notify.FragmentNavigator;
import app.sample.activitys.MenuActivity;
import app.sample.fragments.CartFragment;
import app.sample.fragments.InvoiceDetailFragment;
import app.sample.fragments.OrderListFragment;
import app.sample.fragments.ProductDetailFragment;
import app.sample.fragments.YourOrderDetailFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** The cart tab, sending the order, the orders list, an order's detail, ordering again and the order PDF. */
@Config(qualifiers = "w411dp-h891dp")
public class CartTest extends PhoneTest {

    // ---- cart tab ----

    @Test
    public void cartTabListsThisBuyersLinesWithTheirProperties() {
        // The requests in later tests carry customer_id=1001, so the signed-in buyer is 1001. The
        // line seeded for 2002 checks that another buyer's lines stay out of this list.
        signedIn();
        // The four arguments after the priceId 9003 form one property group: id 1, title رنگ,
        // value id 1, shown value آبی. The explain text آستین بلند becomes the line's note.
        seed("1001", "7503", "پیراهن رسمی سفید", "2", "آستین بلند", "9003", "1", "رنگ", "1", "آبی");
        seed("1001", "7502", "پیراهن چهارخانه", "1", "", "");
        seed("2002", "7505", "پیراهن آستین کوتاه", "4", "", "");
        openCart();

        assertEquals(List.of("پیراهن رسمی سفید", "پیراهن چهارخانه"), texts("cart_product_title_tv"));
        assertEquals(List.of("2", "1"), texts("cart_product_count_tv"));
        // Both cart_count_tv and the bottom badge count lines, not pieces: two lines holding 2 + 1
        // pieces still read "2".
        assertEquals("2", text("cart_count_tv"));
        assertEquals("2", MenuActivity.cartBadge.getText().toString());
        assertTrue(texts("property_value_tv_row").contains("آبی"));
        assertTrue(texts("cart_product_explain_tv").contains("آستین بلند"));
        assertEquals(1, views("ok_cart_btn").size());
        assertTrue(views("nothing_tv").isEmpty());

        // A line written behind the screen's back only appears after the pull-to-refresh reloads
        // the list, which gives 3 lines and a count of 3.
        seed("1001", "7505", "پیراهن آستین کوتاه", "1", "", "");
        phone.pullToRefresh("swipeRefresh");
        assertEquals(3, texts("cart_product_title_tv").size());
        assertEquals("3", text("cart_count_tv"));
    }

    @Test
    public void anEmptyCartShowsItsEmptyViewAndNoOkRow() {
        signedIn();
        seed("2002", "7505", "پیراهن آستین کوتاه", "4", "", "");
        openCart();

        // Buyer 1001 has no lines (only 2002 does), so the empty view shows, the send row is left
        // out and the badge is hidden rather than reading 0.
        assertEquals("Your cart is empty", text("nothing_tv"));
        assertTrue(views("ok_cart_btn").isEmpty());
        assertEquals(View.GONE, MenuActivity.cartBadge.getVisibility());
    }

    @Test
    public void removingALineAsksFirstAndTheBadgeFollows() {
        signedIn();
        seed("1001", "7502", "پیراهن چهارخانه", "1", "", "");
        seed("1001", "7505", "پیراهن آستین کوتاه", "3", "", "");
        openCart();

        // Each remove asks first. The negative button leaves both lines in the table.
        click(views("cart_product_remove_btn").get(0));
        phone.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(2, cart("1001").size());

        click(views("cart_product_remove_btn").get(0));
        // Confirming removes the first line, 7502, and leaves 7505 with count 3 and an empty note,
        // hence the trailing bar in "7505|3|".
        phone.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertEquals(List.of("7505|3|"), cart("1001"));
        assertEquals(List.of("پیراهن آستین کوتاه"), texts("cart_product_title_tv"));
        assertEquals("1", MenuActivity.cartBadge.getText().toString());

        // Removing the last line hides the badge and replaces the list with the empty view, with
        // no send row.
        click(views("cart_product_remove_btn").get(0));
        phone.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(cart("1001").isEmpty());
        assertEquals(View.GONE, MenuActivity.cartBadge.getVisibility());
        assertEquals("Your cart is empty", text("nothing_tv"));
        assertTrue(views("ok_cart_btn").isEmpty());
    }

    @Test
    public void countStepsNeverGoBelowOne() {
        signedIn();
        seed("1001", "7502", "پیراهن چهارخانه", "1", "", "");
        openCart();

        // At count 1 a reduce is ignored on screen and in the table alike, so the stepper never
        // takes a line to zero.
        phone.tap("reduce_count_img");
        assertEquals("1", text("cart_product_count_tv"));
        assertEquals(List.of("7502|1|"), cart("1001"));

        // Starting from 1, two adds give 3 and one reduce gives 2. Each step is written to the
        // table straight away.
        phone.tap("add_count_img");
        phone.tap("add_count_img");
        phone.tap("reduce_count_img");
        assertEquals("2", text("cart_product_count_tv"));
        assertEquals(List.of("7502|2|"), cart("1001"));

        // The line's picture opens the product detail, with the product id passed as
        // view_product_copy_id.
        click(views("cart_product_img").get(0));
        assertTrue(navFrame() instanceof ProductDetailFragment);
        assertEquals("7502", navFrame().getArguments().getString("view_product_copy_id"));
    }

    @Test
    public void theEditDialogSavesCountAndNote() {
        signedIn();
        seed("1001", "7502", "پیراهن چهارخانه", "2", "", "");
        openCart();

        // The edit dialog opens filled with the current count. Confirming rewrites count and note
        // on the same line instead of adding a new one.
        click(views("edit_cart_btn").get(0));
        assertEquals("2", ((TextView) phone.find("count_et")).getText().toString());
        phone.type("count_et", "5");
        phone.type("explain_cart_et", "gift wrap");
        phone.tap("confirm_cart_btn");

        assertEquals(List.of("7502|5|gift wrap"), cart("1001"));
        assertEquals(List.of("5"), texts("cart_product_count_tv"));
        assertEquals(List.of("gift wrap"), texts("cart_product_explain_tv"));
    }

    // ---- sending the order ----

    @Test
    public void aLineFromThePriceSheetIsSentAsAnOrder() {
        // Takes the real path from the home price sheet instead of seeding, so the line holds
        // exactly what the add dialog writes.
        signedIn();
        phone.launch();
        dismissUpdate();
        phone.tap("navigation_home");
        phone.tap("product_img_row", 0);
        // bottom_add_to_cart_ll opens the add dialog, and add_to_cart_cl confirms it with count 3
        // and the note.
        click(phone.find("bottom_add_to_cart_ll"));
        phone.type("count_et", "3");
        phone.type("explain_cart_et", "blue please");
        click(phone.find("add_to_cart_cl"));
        List<String> lines = cart("1001");
        assertEquals(1, lines.size());
        // The product id is read back from the table because the test does not fix which product
        // sits in row 0.
        String product = lines.get(0).split("\\|")[0];

        click(view("shopping_cart_iv"));
        assertTrue(navFrame() instanceof CartFragment);
        assertEquals(1, views("cart_product_title_tv").size());
        // One tap sends every line in a single request, indexed from 0 in productIdLists,
        // countLists and explainLists.
        click(views("ok_cart_btn").get(0));

        assertTrue(requested("AddShoppingCart.php", "productIdLists[0]=" + product, "countLists[0]=3",
                "explainLists[0]=blue please", "customer_id=1001", "seller_id=7"));
        // The server logs a notice for the new order 3004, and the orders list the app then shows
        // has #3004 on top.
        assertTrue(server.log.stream().anyMatch(l -> l.startsWith("notice from store 1001 about order 3004")));
        assertTrue(cart("1001").isEmpty());
        // After a successful send the table is emptied; the badge text becomes "0" and the badge
        // itself is hidden.
        assertEquals("0", MenuActivity.cartBadge.getText().toString());
        assertEquals(View.GONE, MenuActivity.cartBadge.getVisibility());
        assertTrue(navFrame() instanceof OrderListFragment);
        assertEquals("#3004", texts("order_id_tv").get(0));
    }

    @Test
    public void aRefusedOrderKeepsEveryLineForTheRetry() {
        // The 9999 line is the one the server rejects; it is the second line, which the toast
        // names.
        signedIn();
        seed("1001", "7502", "پیراهن چهارخانه", "1", "", "");
        seed("1001", "9999", "کالای حذف شده", "1", "", "");
        openCart();

        click(views("ok_cart_btn").get(0));
        // The refusal names the line by its 1-based position, and nothing is removed: both lines
        // and the send row stay.
        assertEquals("line 2 is not valid", ShadowToast.getTextOfLatestToast());
        assertEquals(2, views("cart_product_title_tv").size());
        assertEquals(1, views("ok_cart_btn").size());

        // The retry sends both lines again in the same order, 7502 at index 0 and 9999 at index 1,
        // and the table still holds two lines.
        click(views("ok_cart_btn").get(0));
        List<String> sends = requests("AddShoppingCart.php");
        assertEquals(2, sends.size());
        assertTrue(sends.get(1).contains("productIdLists[1]=9999"));
        assertTrue(sends.get(1).contains("productIdLists[0]=7502"));
        assertEquals(2, cart("1001").size());
    }

    // ---- orders list ----

    @Test
    public void ordersListFiltersByStatusAndSearchesByNumber() {
        openOrders();
        assertEquals(List.of("#3003", "#3002", "#3001"), texts("order_id_tv"));
        // The list opens newest first, on page 1, with an empty order_status.
        assertTrue(requested("getYourOrderList.php", "order_status=", "pagenumber=1", "customer_id=1001", "seller_id=7"));

        ((Spinner) view("filter_spinner")).setSelection(0);
        phone.settle();
        // Filter position 0 leaves only 3003 in the list.
        assertEquals(List.of("#3003"), texts("order_id_tv"));
        ((Spinner) view("filter_spinner")).setSelection(1);
        phone.settle();
        // Position 1 leaves 3002 and 3001.
        assertEquals(List.of("#3002", "#3001"), texts("order_id_tv"));
        ((Spinner) view("filter_spinner")).setSelection(2);
        phone.settle();

        // Searching by number narrows the list to one order and keeps the term shown in search_tv.
        click(view("search_tv"));
        phone.type("search_et", "3002");
        click(phone.find("search_iv"));
        assertEquals(List.of("#3002"), texts("order_id_tv"));
        assertEquals("3002", text("search_tv"));

        // The first back clears the search and brings back all three orders. Only the second back
        // leaves the list for the cart.
        phone.back();
        assertEquals(List.of("#3003", "#3002", "#3001"), texts("order_id_tv"));
        phone.back();
        assertTrue(navFrame() instanceof CartFragment);
    }

    @Test
    public void ordersListLoadsTheNextPageAtItsEnd() throws Exception {
        JSONArray orders = data().getJSONArray("orders");
        for (int i = 0; i < 25; i++) {
            // Adds 25 copies of the third fixture order with ids 3100 to 3124, for 28 orders in
            // all.
            orders.put(new JSONObject(orders.getJSONObject(2).toString()).put("id", String.valueOf(3100 + i)));
        }
        openOrders();
        // A page holds 20 orders plus one loading row, which makes 21 items.
        assertEquals(21, list("yourOrder_list_rv").getAdapter().getItemCount());

        RecyclerView list = list("yourOrder_list_rv");
        // Reaching the loading row asks for page 2, which brings the other 8 orders. 20 + 8 = 28,
        // so no loading row is left after the last page.
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        phone.settle();
        assertTrue(requests("getYourOrderList.php").stream().anyMatch(r -> r.contains("pagenumber=2")));
        assertEquals(28, list.getAdapter().getItemCount());
    }

    @Test
    public void aFailedOrdersPageShowsTheRetryBlock() throws Exception {
        // The first orders request fails, so the list opens empty behind the retry block.
        failOnce("getYourOrderList.php");
        openOrders();
        assertEquals(View.VISIBLE, view("connection_block").getVisibility());
        assertTrue(texts("order_id_tv").isEmpty());

        // The retry loads page 1 again, hides the block and shows the three orders.
        click(view("try_again_btn"));
        assertEquals(View.GONE, view("connection_block").getVisibility());
        assertEquals(3, texts("order_id_tv").size());
    }

    @Test
    public void theInvoicesButtonOfTheOrdersListOpensTheInvoices() {
        openOrders();
        // The invoices list opens on top of the orders list. Back returns to the orders and then
        // to the cart.
        click(view("invoice_btn"));
        assertEquals("app.sample.fragments.InvoiceListFragment", navFrame().getClass().getName());
        assertEquals(List.of("#4002", "#4001"), texts("invoice_id_tv_row"));
        phone.back();
        assertTrue(navFrame() instanceof OrderListFragment);
        phone.back();
        assertTrue(navFrame() instanceof CartFragment);
    }

    // ---- order detail ----

    @Test
    public void orderDetailShowsItsHeaderLinesAndInvoice() {
        // Row 2 is 3001, the oldest order, whose lines carry availability and which has an
        // invoice.
        openOrder(2);
        assertEquals("3001", text("order_id_tv"));
        assertEquals("1405/08/12", text("order_date_tv"));
        assertEquals("3", text("order_count_tv"));
        assertEquals(List.of("پیراهن چهارخانه", "پیراهن رسمی سفید", "پیراهن نخی آبی"), orderLines());
        // Only the first rows are laid out at first. The third line's "Unavailable" needs the
        // scroll before its text view exists, whereas orderLines reads the adapter and sees all
        // three without scrolling.
        assertEquals(List.of("Available", "Available"), texts("ordered_available_tv").subList(0, 2));
        assertTrue(texts("property_value_tv_row").contains("L"));
        list("yourOrder_list_rv").scrollToPosition(2);
        phone.settle();
        assertTrue(texts("ordered_available_tv").contains("Unavailable"));

        // Opened from the order, the invoice fetches its header with getYourInvoice.php, keyed by
        // invoice 4001 and store 1001.
        click(view("view_invoice_btn"));
        assertTrue(navFrame() instanceof InvoiceDetailFragment);
        assertTrue(requested("getYourInvoice.php", "invoice_id=4001", "store_id=1001"));
        assertEquals("3001", text("order_id_tv"));
        assertEquals("1405/08/14", text("invoice_date_tv"));

        // Back walks the stack one screen at a time: invoice, order detail, orders list, cart.
        phone.back();
        assertTrue(navFrame() instanceof YourOrderDetailFragment);
        phone.back();
        assertTrue(navFrame() instanceof OrderListFragment);
        phone.back();
        assertTrue(navFrame() instanceof CartFragment);
    }

    @Test
    public void anUnansweredOrderHasNoInvoiceButton() {
        // Row 0 is 3003, which has no answer yet. Every line reads "Not answered yet" and the
        // invoice button is left out.
        openOrder(0);
        assertEquals("3003", text("order_id_tv"));
        assertEquals(List.of("Not answered yet", "Not answered yet"), texts("ordered_available_tv"));
        assertTrue(views("view_invoice_btn").isEmpty());
    }

    @Test
    public void anOrderLineOpensItsProductAndItsPicture() {
        openOrder(2);
        // The line's picture opens a full image, so finding any img view is enough.
        click(views("ordered_product_img").get(0));
        assertFalse(phone.findAll("img").isEmpty());

        // Tapping the second row itself opens that line's product, 7503.
        click(rows("yourOrder_list_rv").get(1));
        assertTrue(navFrame() instanceof ProductDetailFragment);
        assertEquals("7503", navFrame().getArguments().getString("view_product_copy_id"));
    }

    @Test
    public void orderDetailSearchesItsLinesAndRefreshesInPlaceAndBackCloses() {
        openOrder(2);
        // The search keeps only the matching line, and closing it restores all three.
        phone.type("search_et", "چهارخانه");
        click(view("search_iv"));
        assertEquals(List.of("پیراهن چهارخانه"), orderLines());
        click(view("search_close_iv"));
        assertEquals(3, orderLines().size());

        // Pull-to-refresh reloads the lines in place: the fragment is the same instance and
        // exactly one more detail request is sent.
        Fragment detail = navFrame();
        int before = requests("getYourOrderDetailList.php").size();
        phone.pullToRefresh(view("swipeRefresh"));
        assertTrue(navFrame() == detail);
        assertEquals(before + 1, requests("getYourOrderDetailList.php").size());
        assertEquals(3, orderLines().size());

        phone.back();
        assertTrue(navFrame() instanceof OrderListFragment);
        assertEquals(3, texts("order_id_tv").size());
        phone.back();
        assertTrue(navFrame() instanceof CartFragment);
    }

    @Test
    public void anOrderOpenedFromANotificationLoadsItsHeader() {
        signedIn();
        phone.launch();
        dismissUpdate();
        // Given only an order id and the is_notification flag, the detail has no list row to read.
        // It fetches its header with getYourOrder.php, which the assertions below check.
        YourOrderDetailFragment detail = new YourOrderDetailFragment();
        android.os.Bundle args = new android.os.Bundle();
        args.putString("order_id", "3002");
        args.putBoolean("is_notification", true);
        detail.setArguments(args);
        new FragmentNavigator(phone.top()).replaceWithAnimation(detail, R.id.nav_frame);
        phone.settle();

        assertTrue(requested("getYourOrder.php", "order_id=3002", "store_id=1001"));
        assertEquals("1405/08/27", text("order_date_tv"));
        assertEquals("2", text("order_count_tv"));
        // The header loaded this way also shows the PDF block and the invoice button.
        assertEquals(View.VISIBLE, view("pdf_ll").getVisibility());
        assertEquals(View.VISIBLE, view("view_invoice_btn").getVisibility());
    }

    // ---- order again ----

    @Test
    public void orderAgainFillsAnEmptyCartAndOpensIt() {
        // Row 1 is 3002. Ordering again copies its lines, with their counts and notes, into the
        // empty cart and then opens the cart.
        openOrder(1);
        click(view("order_again_btn"));

        assertTrue(navFrame() instanceof CartFragment);
        assertEquals(List.of("7511|1|بسته‌بندی هدیه", "7514|2|"), cart("1001"));
        // The badge counts the two copied lines.
        assertEquals("2", MenuActivity.cartBadge.getText().toString());
        assertEquals(2, texts("cart_product_title_tv").size());
        // The copied lines keep their properties; here one of them is titled Price.
        assertTrue(texts("property_title_tv_row").contains("Price"));
    }

    @Test
    public void orderAgainIsRefusedWhileTheCartHoldsLines() {
        // With one line already in the cart, the app refuses before sending any orderAgain.php
        // request, and the cart stays as it was.
        signedIn();
        seed("1001", "7502", "پیراهن چهارخانه", "1", "", "");
        openOrder(1);
        click(view("order_again_btn"));

        assertEquals(phone.app.getString(R.string.cart_not_empty), ShadowToast.getTextOfLatestToast());
        assertTrue(requests("orderAgain.php").isEmpty());
        assertEquals(1, cart("1001").size());
    }

    // ---- order PDF ----

    @Test
    public void theOrderPdfIsTheSummaryInEnglishAndTheDetailedOneInPersian() throws Exception {
        openOrder(2);
        // Before any PDF exists, the list button only shows a toast saying there are none.
        click(view("show_pdf_cl"));
        assertEquals(phone.app.getString(R.string.no_pdf_files), ShadowToast.getTextOfLatestToast());
        writePdf("order-en");
        // The order is opened again after choosePersian so that the second PDF is made in Persian.
        choosePersian();
        openOrder(2);
        writePdf("order-fa");
        // The PDF lines come from getPdfOrderDetailList.php, which is keyed by my_store_id rather
        // than store_id.
        assertTrue(requested("getPdfOrderDetailList.php", "order_id=3001", "my_store_id=1001"));

        // The summary heads with the date, then the order and the invoice; the detailed one the other way round.
        String en = pdfText("order-en.pdf");
        String fa = pdfText("order-fa.pdf");
        // The extracted text is passed as the failure message, so a wrong order shows what was
        // actually written.
        assertTrue(en, en.indexOf("1405/08/12") < en.indexOf("#3001") && en.indexOf("#3001") < en.indexOf("4001"));
        assertTrue(fa, fa.indexOf("4001") < fa.indexOf("#3001") && fa.indexOf("#3001") < fa.indexOf("1405/08/12"));
    }

    /**
     * Shared by both PDFs. The settle lets the writing finish before the success toast is read.
     */
    private void writePdf(String title) {
        click(view("create_pdf_cl"));
        phone.type("pdf_title_et", title);
        phone.tap("pdf_title_ok_btn");
        phone.settle();
        // The toast text is read from the top activity, whose resources follow the language chosen
        // at that point.
        assertEquals(phone.top().getString(R.string.pdf_success), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private void openCart() {
        // Launch, dismiss the prompt, then the cart tab. Signing in is left to the caller.
        phone.launch();
        dismissUpdate();
        phone.tap("navigation_cart");
    }

    /**
     * The orders list is reached from the cart's my-orders button.
     */
    private void openOrders() {
        signedIn();
        openCart();
        click(view("my_orders_ll"));
    }

    private void openOrder(int row) {
        openOrders();
        // Rows are newest first: 0 is 3003, 1 is 3002 and 2 is 3001.
        click(views("order_view_btn").get(row));
    }

    private void dismissUpdate() {
        // The update prompt does not always appear, so later_btn is tapped only when it is
        // present.
        if (!phone.findAll("later_btn").isEmpty()) {
            phone.tap("later_btn");
        }
    }

    /** A cart line as CartDialog writes it: the line, then its properties (id, title, value id, value). */
    private void seed(String buyer, String product, String title, String count, String explain, String priceId,
                      String... properties) {
        // Writes through LocalStore as the app does. The new row id is read before close so that
        // the properties point at that line.
        LocalStore store = new LocalStore(phone.app).open();
        // The "7" here matches the seller_id=7 that the send test expects.
        store.insertCartItem(product, title, "", count, explain, "7", "", buyer, priceId);
        String id = store.getLastInsertId();
        // Properties must come in whole groups of four. A shorter last group would index past the
        // end of the array.
        for (int i = 0; i < properties.length; i += 4) {
            store.insertCartProperty(id, properties[i], properties[i + 1], properties[i + 2], properties[i + 3]);
        }
        store.close();
    }

    /** The buyer's cart lines as "product|count|note". */
    private List<String> cart(String buyer) {
        // Reads SHOPPINGCART directly through DbHelper, filtered by buyerId, so the check does not
        // rely on LocalStore's own queries. An empty note leaves a trailing bar, as in "7502|1|".
        List<String> rows = new ArrayList<>();
        // try-with-resources closes the cursor even if a read throws.
        try (Cursor c = new DbHelper(phone.app).getReadableDatabase().rawQuery(
                "select productId, cartCount, cartExplain from SHOPPINGCART where buyerId = ?", new String[] {buyer})) {
            while (c.moveToNext()) {
                rows.add(c.getString(0) + "|" + c.getString(1) + "|" + c.getString(2));
            }
        }
        return rows;
    }

    private String text(String idName) {
        List<View> found = views(idName);
        if (found.isEmpty()) {
            // An absent view fails with the whole screen dump instead of an index error, which
            // shows what was on screen.
            throw new AssertionError("no " + idName + ":\n" + phone.screen());
        }
        return ((TextView) found.get(0)).getText().toString();
    }

    private List<String> texts(String idName) {
        List<String> texts = new ArrayList<>();
        for (View v : views(idName)) {
            texts.add(((TextView) v).getText().toString());
        }
        return texts;
    }

    /** The product names of the order lines the detail screen holds. */
    private List<String> orderLines() {
        // Reads the adapter's items rather than views, so lines not yet laid out are counted too.
        app.adapters.OrderDetailsAdapter adapter = (app.adapters.OrderDetailsAdapter) list("yourOrder_list_rv").getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            names.add(adapter.getOrderDetail(i).getProductName());
        }
        return names;
    }

    private RecyclerView list(String idName) {
        // The cast fails with ClassCastException if the id names some other view type.
        return (RecyclerView) view(idName);
    }
}
