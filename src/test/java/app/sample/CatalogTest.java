/*
 * Tests the catalog and gallery screens, reached from the home tab's popup or from the shop tab.
 * Picture lists fetch 20 items per request and append one loading row while more remain; tapping a
 * picture opens it full size, and a catalog can be written to a PDF that is handed to a viewer.
 * Each test navigates with the helpers and settles the looper for a set time so network replies
 * arrive. It then checks the exact request lines the test server logged. The local requested needs
 * a whole log line to match, so the order of the parameters inside the braces matters.
 */
package app.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.pdf.PdfStorage;
import app.sample.fragments.CatalogImageFragment;
import app.sample.fragments.ProductImageFragment;

import com.lowagie.text.pdf.PdfDictionary;
import com.lowagie.text.pdf.PdfName;
import com.lowagie.text.pdf.PdfReader;
import com.lowagie.text.pdf.parser.PdfTextExtractor;

import java.io.File;
import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;

/**
 * Catalogs and galleries, from the home tab's "catalog & gallery" popup and the shop
 * tab. A phone-sized screen, so that the home feed's first post fits its list as on a phone.
 */
@Config(qualifiers = "w411dp-h891dp")
public class CatalogTest extends PhoneTest {

    /**
     * Endpoints for a catalog's pages and a gallery's pictures, used both to match requests and to
     * count them.
     */
    private static final String PAGES = "getCatalogImageList.php";
    private static final String PICTURES = "getGalleryImageList.php";

    // ---- catalog list ----

    @Test
    public void catalogListShowsTheShopsCatalogsInTwoColumnsAndOpensTheTappedOnesPages() {
        // The first catalog request asks for 20 items with an empty search, and the result fills a
        // two-column grid.
        openPopupItem("catalog_fl");
        assertEquals(List.of("کاتالوگ پوشاک ۱۴۰۵", "کاتالوگ کیف و کفش", "کاتالوگ آشپزخانه"), texts("catalog_title_tv_row"));
        assertEquals(2, ((GridLayoutManager) list("catalog_list_rv").getLayoutManager()).getSpanCount());
        assertTrue(requested("getCatalogList.php {store_id=7, itemcount=20, pagenumber=1, search_text=}"));

        // Row 1 is catalog id 2, so its pages request carries pdf_id=2.
        phone.tap("catalog_title_tv_row", 1);
        phone.settle(Duration.ofSeconds(2));

        assertTrue(requested(PAGES + " {pdf_id=2, itemcount=20, pagenumber=1}"));
        assertEquals("کاتالوگ کیف و کفش", text("name_bar", 1));
        // Every page row shows the same total, which is 5 for this catalog.
        assertEquals(List.of("5", "5"), texts("pdf_all_count_tv_row").subList(0, 2));
    }

    @Test
    public void catalogSearchFiltersTheListAndBackClearsTheSearchBeforeClosing() {
        openPopupItem("catalog_fl");
        // search_tv at index 1 is the one that opens the search field.
        phone.tap("search_tv", 1);
        assertEquals(1, phone.findAll("search_et").size());
        phone.type("search_et", "کیف");
        phone.tap("search_iv");
        phone.settle(Duration.ofSeconds(2));
        // The term goes to the server as search_text rather than being filtered locally, and it
        // stays shown in search_tv.
        assertTrue(requested("getCatalogList.php {store_id=7, itemcount=20, pagenumber=1, search_text=کیف}"));
        assertEquals(List.of("کاتالوگ کیف و کفش"), texts("catalog_title_tv_row"));
        assertEquals("کیف", text("search_tv", 1));

        // The first back clears the search and restores all three catalogs. The second back closes
        // the list.
        phone.back();
        assertEquals(3, texts("catalog_title_tv_row").size());
        phone.back();
        assertTrue(phone.findAll("catalog_list_rv").isEmpty());
    }

    @Test
    public void catalogSearchWithoutMatchesShowsTheEmptyView() {
        openPopupItem("catalog_fl");
        phone.tap("search_tv", 1);
        phone.type("search_et", "zzz");
        phone.tap("search_iv");
        phone.settle(Duration.ofSeconds(2));
        // A search with no match empties the list and shows nothing_view.
        assertTrue(texts("catalog_title_tv_row").isEmpty());
        assertFalse(phone.findAll("nothing_view").isEmpty());
    }

    // ---- catalog pages ----

    @Test
    public void catalogPagesLoadTheNextPageAtTheEndAndOpenAPageFullSize() {
        openCatalog(0);
        RecyclerView pages = list("picture_list_rv");
        assertEquals(21, pages.getAdapter().getItemCount()); // 20 pages and the loading row
        // Catalog 0 has 22 pages. Page rows are numbered from 1, and each shows the total 22.
        assertEquals(List.of("1", "2"), texts("pdf_image_count_row").subList(0, 2));
        assertEquals("22", texts("pdf_all_count_tv_row").get(0));

        // Reaching the loading row asks for page 2, which brings the last 2 pages. 20 + 2 = 22,
        // and the loading row is gone.
        scrollToEnd(pages);
        assertTrue(requested(PAGES + " {pdf_id=1, itemcount=20, pagenumber=2}"));
        assertEquals(22, pages.getAdapter().getItemCount());

        pages.scrollToPosition(0);
        phone.settle();
        // Row 0 opens the first page full size in a ProductImageFragment marked zoomable. Back
        // returns to the pages screen.
        phone.tap("image_phv_row", 0);
        phone.settle(Duration.ofSeconds(2));
        Fragment shown = navFrame();
        assertTrue(shown instanceof ProductImageFragment);
        assertTrue(shown.getArguments().getString("image").endsWith("/c1.png"));
        assertEquals("zoomable", shown.getArguments().getString("status"));
        assertFalse(phone.findAll("product_iv").isEmpty());

        phone.back();
        assertTrue(phone.findAll("product_iv").isEmpty());
        assertTrue(navFrame() instanceof CatalogImageFragment);
    }

    @Test
    public void backOnCatalogPagesScrollsToTheTopFirstThenCloses() {
        openCatalog(0);
        RecyclerView pages = list("picture_list_rv");
        // Back on a scrolled list first scrolls to position 0 and stays on the screen. Only the
        // second back returns to the catalog list.
        pages.scrollToPosition(12);
        phone.settle();
        phone.back();
        assertEquals(0, ((LinearLayoutManager) pages.getLayoutManager()).findFirstVisibleItemPosition());
        assertTrue(navFrame() instanceof CatalogImageFragment);
        phone.back();
        assertFalse(navFrame() instanceof CatalogImageFragment);
        assertEquals(3, texts("catalog_title_tv_row").size());
    }

    @Test
    public void catalogPagesThatFailToLoadOfferARetry() {
        openPopupItem("catalog_fl");
        String proxyPort = System.getProperty("https.proxyPort");
        // With the HTTPS proxy port set to 1, every request fails to connect, so the pages screen
        // shows connection_block over an empty adapter.
        System.setProperty("https.proxyPort", "1"); // the network is down
        phone.tap("catalog_title_tv_row", 2);
        phone.settle(Duration.ofSeconds(2));
        assertEquals(1, phone.findAll("connection_block").size());
        assertEquals(0, list("picture_list_rv").getAdapter().getItemCount());

        // The old port is restored before the retry, so the retry reaches the server and loads
        // catalog 3's 3 pages.
        System.setProperty("https.proxyPort", proxyPort);
        phone.tap("try_again_btn");
        phone.settle(Duration.ofSeconds(2));
        assertTrue(phone.findAll("connection_block").isEmpty());
        assertEquals(3, list("picture_list_rv").getAdapter().getItemCount());
        assertTrue(requested(PAGES + " {pdf_id=3, itemcount=20, pagenumber=1}"));
    }

    // ---- catalog to PDF ----

    @Test
    public void catalogPdfIsWrittenWithEveryPageAndListed() throws Exception {
        openCatalog(0);
        phone.tap("create_pdf_cl");
        phone.type("pdf_title_et", "autumn");
        phone.tap("pdf_title_ok_btn");
        // Five seconds leaves time for the images to download and the PDF to be written.
        phone.settle(Duration.ofSeconds(5));

        // The PDF fetches every page in one request by pdf_id, with no paging.
        assertTrue(requested("getPdfCatalogImageList.php {pdf_id=1}"));
        File pdf = new File(PdfStorage.getPdfFolderPath(phone.app), "autumn.pdf");
        assertTrue(pdf.isFile());
        PdfReader reader = new PdfReader(pdf.getPath());
        int images = 0;
        // Counts the image objects in each page's XObject resources, and a page without any counts
        // zero. The total of 22 matches the catalog's page count.
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            PdfDictionary resources = reader.getPageN(page).getAsDict(PdfName.RESOURCES);
            PdfDictionary objects = resources.getAsDict(PdfName.XOBJECT);
            images += objects == null ? 0 : objects.size();
        }
        // the catalog's title (Persian, shaped) and the shop's name head the first page
        String head = new PdfTextExtractor(reader).getTextFromPage(1);
        assertTrue(head, head.contains("۱۴۰۵") && head.contains("Rose Boutique"));
        reader.close();
        assertTrue(reader.getNumberOfPages() > 1);
        assertEquals(22, images);

        // The list names autumn.pdf. Tapping it hands off an ACTION_VIEW intent with the PDF MIME
        // type and a FileProvider content URI under pdf_files.
        phone.tap("show_pdf_cl");
        assertTrue(phone.screen().contains("autumn.pdf"));
        phone.tap("android:text1", 0);
        Intent view = phone.handedOff;
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("application/pdf", view.getType());
        assertEquals("content://app.sample.fileprovider/pdf_files/SampleShop/autumn.pdf", view.getData().toString());
    }

    @Test
    public void pdfWithAnEmptyTitleIsNotMade() {
        openCatalog(2);
        phone.tap("create_pdf_cl");
        // OK with an empty title sends no request and leaves the PDF folder empty.
        phone.tap("pdf_title_ok_btn");
        phone.settle(Duration.ofSeconds(2));
        assertEquals(0, count("getPdfCatalogImageList.php"));
        File[] files = new File(PdfStorage.getPdfFolderPath(phone.app)).listFiles();
        assertEquals(0, files.length);
    }

    // ---- gallery list ----

    @Test
    public void galleryListOpensTheTappedGalleryByItsId() {
        openPopupItem("gallery_fl");
        // Unlike the catalog list, the gallery list request carries no search parameter.
        assertTrue(requested("getGalleryList.php {store_id=7, itemcount=20, pagenumber=1}"));
        assertEquals(List.of("نمایشگاه پاییز ۱۴۰۵", "فروشگاه مرکزی", "کارگاه تولید"), texts("gallery_title_tv_row"));
        assertEquals(2, ((GridLayoutManager) list("gallery_list_rv").getLayoutManager()).getSpanCount());

        // Row 2 is gallery 3, with 4 pictures. That is fewer than a page, so no loading row
        // follows.
        phone.tap("gallery_title_tv_row", 2);
        phone.settle(Duration.ofSeconds(2));
        assertTrue(requested(PICTURES + " {itemcount=20, gallery_id=3, pagenumber=1}"));
        assertEquals("کارگاه تولید", text("name_bar", 1));
        assertEquals(4, list("picture_list_rv").getAdapter().getItemCount());
        assertEquals(List.of("1", "2"), texts("pdf_image_count_row").subList(0, 2));
        assertEquals("4", texts("pdf_all_count_tv_row").get(0));
    }

    // ---- gallery images ----

    @Test
    public void galleryImagesPageAndOpenFullSize() {
        openPopupItem("gallery_fl");
        phone.tap("gallery_title_tv_row", 0);
        phone.settle(Duration.ofSeconds(2));
        RecyclerView pictures = list("picture_list_rv");
        // Gallery 1 has 24 pictures. First comes 20 plus the loading row; then page 2 adds 4 and
        // the loading row goes, leaving 24.
        assertEquals(21, pictures.getAdapter().getItemCount());
        assertEquals("24", texts("pdf_all_count_tv_row").get(0));

        scrollToEnd(pictures);
        assertTrue(requested(PICTURES + " {itemcount=20, gallery_id=1, pagenumber=2}"));
        assertEquals(24, pictures.getAdapter().getItemCount());

        pictures.scrollToPosition(0);
        phone.settle();
        // Index 1 is the second picture, so the image argument ends with c2.png.
        phone.tap("image_phv_row", 1);
        phone.settle(Duration.ofSeconds(2));
        assertTrue(navFrame() instanceof ProductImageFragment);
        assertTrue(navFrame().getArguments().getString("image").endsWith("/c2.png"));
        assertFalse(phone.findAll("product_iv").isEmpty());
    }

    @Test
    public void turningTheShopsGalleryImagesKeepsItsRowsAndOneLoadingRow() {
        openShopGallery(0);
        // The request count before rotation. The same count after it shows that the rotated screen
        // kept its loaded rows without asking again.
        int asked = count(PICTURES);
        phone.rotate();
        phone.settle();
        RecyclerView pictures = list("picture_list_rv");
        assertEquals(2, ((GridLayoutManager) pictures.getLayoutManager()).getSpanCount());
        // After rotation there is still exactly one loading row, and paging afterwards still
        // reaches all 24.
        assertEquals(21, pictures.getAdapter().getItemCount()); // 20 pictures and the loading row
        assertEquals("نمایشگاه پاییز ۱۴۰۵", text("name_bar", 0));
        assertEquals(asked, count(PICTURES));

        scrollToEnd(pictures);
        assertEquals(24, pictures.getAdapter().getItemCount());
    }

    // ---- the shop tab's gallery rows ----

    @Test
    public void shopTabGalleryViewButtonOpensThatGallery() {
        // The shop tab's row 1 is gallery 2, with 6 pictures. That is under one page, so there is
        // no loading row.
        openShopGallery(1);
        assertTrue(requested(PICTURES + " {itemcount=20, gallery_id=2, pagenumber=1}"));
        assertEquals(6, list("picture_list_rv").getAdapter().getItemCount());
        assertEquals("6", texts("pdf_all_count_tv_row").get(0));
        assertEquals("فروشگاه مرکزی", text("name_bar", 0));
    }

    // ---- helpers ----

    /** Signed in, on the home tab: the highlight "catalog & gallery", then the popup's item. */
    private void openPopupItem(String item) {
        signedIn();
        phone.launch();
        // The update prompt is expected every time here, so later_btn is tapped without a check.
        phone.tap("later_btn");
        // Highlight row 2 opens the popup that holds catalog_fl and gallery_fl.
        phone.tap("highlight_tv_row", 2);
        phone.tap(item);
        phone.settle(Duration.ofSeconds(2));
    }

    private void openCatalog(int row) {
        openPopupItem("catalog_fl");
        phone.tap("catalog_title_tv_row", row);
        phone.settle(Duration.ofSeconds(2));
    }

    /** Signed in, the shop tab, then the "view" button of a gallery row. */
    private void openShopGallery(int row) {
        signedIn();
        phone.launch();
        phone.tap("later_btn");
        phone.tap("navigation_mystore");
        phone.settle(Duration.ofSeconds(2));
        phone.tap("view_gallery_btn_row", row);
        phone.settle(Duration.ofSeconds(2));
    }

    private void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        // One second lets the next page's reply arrive and be appended.
        phone.settle(Duration.ofSeconds(1));
    }

    private RecyclerView list(String id) {
        return (RecyclerView) phone.find(id);
    }

    private String text(String id, int n) {
        return ((TextView) phone.findAll(id).get(n)).getText().toString();
    }

    private List<String> texts(String id) {
        // Casts each found view to TextView. Stream.toList returns an unmodifiable list.
        return phone.findAll(id).stream().map(v -> ((TextView) v).getText().toString()).toList();
    }

    private boolean requested(String line) {
        // Matches the whole logged line exactly, not a part of it.
        return server.log.contains("request " + line);
    }
}
