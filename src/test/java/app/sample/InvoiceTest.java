/*
 * Tests the buyer's invoices, opened from the cart tab: the paged and searchable list, an
 * invoice's lines followed by one totals row, the product link from a line, and the invoice PDF in
 * both languages. Fixture invoices come from the server's JSON data, which the paging tests grow
 * before opening a screen. failOnce makes the next request to a named endpoint fail, so the retry
 * block can be checked.
 */
package app.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.sample.fragments.CartFragment;
import app.sample.fragments.InvoiceDetailFragment;
import app.sample.fragments.InvoiceListFragment;
import app.sample.fragments.ProductDetailFragment;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;


/** The invoices: the list, an invoice's lines and totals, and the invoice PDF. */
@Config(qualifiers = "w411dp-h891dp")
public class InvoiceTest extends PhoneTest {

    @Test
    public void theCartsInvoicesButtonListsTheBuyersInvoices() {
        openInvoices();
        // Invoices are listed newest first, each with the order it belongs to.
        assertEquals(List.of("#4002", "#4001"), texts("invoice_id_tv_row"));
        assertEquals(List.of("#3002", "#3001"), texts("invoice_order_id_tv_row"));
        assertTrue(requested("getYourInvoiceList.php", "customer_id=1001", "seller_id=7", "pagenumber=1", "search_text="));

        click(view("search_tv"));
        phone.type("search_et", "4001");
        click(phone.find("search_iv"));
        assertEquals(List.of("#4001"), texts("invoice_id_tv_row"));

        // The action bar's back goes straight to the cart, even while a search is showing.
        click(view("actionbar_back_btn"));
        assertTrue(navFrame() instanceof CartFragment);
    }

    @Test
    public void theInvoicesListLoadsTheNextPageAndRetriesAFailedOne() throws Exception {
        JSONArray invoices = data().getJSONArray("invoices");
        for (int i = 0; i < 25; i++) {
            // 25 copies of the first fixture invoice, ids 4100 to 4124, make 27 invoices: a page
            // of 20, then 7.
            invoices.put(new JSONObject(invoices.getJSONObject(0).toString()).put("id", String.valueOf(4100 + i)));
        }
        openInvoices();
        RecyclerView list = list("invoices_list_rv");
        assertEquals(21, list.getAdapter().getItemCount());

        // Set only after page 1 has loaded, so it is the page-2 request that fails.
        failOnce("getYourInvoiceList.php");
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        phone.settle();
        assertEquals(View.VISIBLE, view("connection_block").getVisibility());
        click(view("try_again_btn"));
        assertEquals(View.GONE, view("connection_block").getVisibility());
        // The retry loads page 2. 20 + 7 = 27 with no loading row left, and two page-2 requests
        // were sent in all.
        assertEquals(27, list.getAdapter().getItemCount());
        assertEquals(2, requests("getYourInvoiceList.php").stream().filter(r -> r.contains("pagenumber=2")).count());
    }

    @Test
    public void anInvoiceShowsItsLinesAndTheTotalsAfterTheLastLine() {
        // Row 1 is invoice 4001. Its header comes from the list row, so no getYourInvoice.php
        // request is made.
        openInvoice(1);
        assertTrue(navFrame() instanceof InvoiceDetailFragment);
        assertEquals("4001", text("invoice_id_tv"));
        assertEquals("3001", text("order_id_tv"));
        assertEquals("1405/08/14", text("invoice_date_tv"));
        assertTrue(requests("getYourInvoice.php").isEmpty());
        assertEquals(List.of("پیراهن چهارخانه", "پیراهن رسمی سفید"), texts("invoice_product_title_tv_row"));
        assertEquals(List.of("2", "1"), texts("invoice_qty_tv_row"));
        assertEquals("2,400,000 Toman", texts("invoice_total_tv_row").get(0));
        // Position 2 is the totals row after the two lines, and it must be scrolled into view
        // before its text views exist.
        list("invoice_detail_list_rv").scrollToPosition(2);
        phone.settle();

        // The subtotal 4,700,000 minus the discount 100,000 gives the final 4,600,000.
        assertEquals("4,700,000 Toman", text("total_invoice_subtotal_tv_row"));
        assertEquals("100,000 Toman", text("total_invoice_discount_tv_row"));
        assertEquals("4,600,000 Toman", text("total_invoice_final_amount_tv_row"));
    }

    @Test
    public void aLongInvoiceShowsItsTotalsOnlyAfterItsLastPage() throws Exception {
        // Builds an order 3900 with 25 copies of one line, ids 900 to 924, and an invoice 4900 for
        // it with discount 0.
        JSONObject order = new JSONObject(data().getJSONArray("orders").getJSONObject(0).toString()).put("id", "3900");
        JSONArray lines = new JSONArray();
        for (int i = 0; i < 25; i++) {
            lines.put(new JSONObject(order.getJSONArray("lines").getJSONObject(0).toString()).put("id", String.valueOf(900 + i)));
        }
        data().getJSONArray("orders").put(order.put("lines", lines));
        data().getJSONArray("invoices").put(new JSONObject(Map.of("id", "4900", "order", "3900", "date", "1405/09/20", "discount", "0")));

        openInvoice(0);
        RecyclerView list = list("invoice_detail_list_rv");
        // 20 lines plus the loading row. Page 2 brings 5 more lines and the totals row, so 25 + 1
        // = 26.
        assertEquals(21, list.getAdapter().getItemCount());
        list.scrollToPosition(20);
        phone.settle();
        assertEquals(requests("getYourInvoiceDetailList.php").toString(), 26, list.getAdapter().getItemCount());
        list.scrollToPosition(25);
        phone.settle();
        // With discount 0 the final amount is the sum of the 25 lines: 60,000,000, or 2,400,000
        // each.
        assertEquals("60,000,000 Toman", text("total_invoice_final_amount_tv_row"));
    }

    @Test
    public void invoiceLinesAreSearchedRetriedAndOpenTheirProduct() throws Exception {
        // The first detail request fails, so the invoice opens behind the retry block.
        failOnce("getYourInvoiceDetailList.php");
        openInvoice(1);
        assertEquals(View.VISIBLE, view("connection_block").getVisibility());
        click(view("try_again_btn"));
        assertEquals(2, texts("invoice_product_title_tv_row").size());

        // The term goes to the server as search_text on page 1. The totals row still shows the
        // whole invoice's 4,600,000, not just the matching line.
        phone.type("search_et", "رسمی");
        click(view("search_iv"));
        assertEquals(List.of("پیراهن رسمی سفید"), texts("invoice_product_title_tv_row"));
        assertTrue(requested("getYourInvoiceDetailList.php", "invoice_id=4001", "search_text=رسمی", "pagenumber=1"));
        assertEquals("4,600,000 Toman", text("total_invoice_final_amount_tv_row"));

        // After the search, row 0 is product 7503, which opens its detail.
        click(rows("invoice_detail_list_rv").get(0));
        assertTrue(navFrame() instanceof ProductDetailFragment);
        assertEquals("7503", navFrame().getArguments().getString("view_product_copy_id"));

        phone.back();
        assertTrue(navFrame() instanceof InvoiceDetailFragment);
        phone.back();
        assertTrue(navFrame() instanceof InvoiceListFragment);
        phone.back();
        assertTrue(navFrame() instanceof CartFragment);
    }

    @Test
    public void theInvoicePdfIsTheSummaryInEnglishAndTheDetailedOneInPersian() throws Exception {
        openInvoice(1);
        // The invoice is reopened after choosePersian, so the second PDF is written in Persian.
        writePdf("invoice-en");
        choosePersian();
        openInvoice(1);
        writePdf("invoice-fa");
        assertTrue(requested("getPdfInvoiceDetailList.php", "invoice_id=4001"));

        // The summary heads with the date, then the invoice and the order; the detailed one the other way round.
        String en = pdfText("invoice-en.pdf");
        String fa = pdfText("invoice-fa.pdf");
        assertTrue(en, en.indexOf("1405/08/14") < en.indexOf("#4001") && en.indexOf("#4001") < en.indexOf("3001"));
        assertTrue(fa, fa.indexOf("3001") < fa.indexOf("#4001") && fa.indexOf("#4001") < fa.indexOf("1405/08/14"));
    }

    private void writePdf(String title) {
        click(view("create_pdf_cl"));
        phone.type("pdf_title_et", title);
        phone.tap("pdf_title_ok_btn");
        assertEquals(phone.top().getString(R.string.pdf_success), ShadowToast.getTextOfLatestToast());
    }

    // ---- helpers ----

    private void openInvoices() {
        signedIn();
        phone.launch();
        if (!phone.findAll("later_btn").isEmpty()) {
            phone.tap("later_btn");
        }
        phone.tap("navigation_cart");
        click(view("my_invoices_ll"));
    }

    private void openInvoice(int row) {
        openInvoices();
        click(views("invoice_view_btn_row").get(row));
    }

    /**
     * An absent view fails with the whole screen dump instead of an index error.
     */
    private String text(String idName) {
        List<View> found = views(idName);
        if (found.isEmpty()) {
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

    private RecyclerView list(String idName) {
        return (RecyclerView) view(idName);
    }
}
