/*
 * Drives the products tab of a launched app through PhoneTest's phone and server, and checks both
 * what the screen shows and which form fields each logged request carried. Every test starts with
 * openProducts, then acts through the shared phone and reads results back with text, texts, last
 * and param. Paging is read from the list adapter's item count: a trailing loading row adds one
 * until the last page arrives. Recent searches and bookmarks are checked against the LocalStore
 * database, which is opened and closed around each read or write.
 */
package app.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.database.Cursor;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.cart.LocalStore;
import app.sample.fragments.BookmarkProductFragment;
import app.sample.fragments.ProductDetailFragment;
import app.sample.fragments.ProductListFragment;
import app.sample.fragments.ZoomFragment;

import com.google.android.material.carousel.CarouselLayoutManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.annotation.Config;


/**
 * The products tab (bottom item navigation_home): the paged product list, its view types, the
 * sub-category strip, the category sheet, the filters, Back through the history, the search
 * dialog with its recent searches, the row actions and the bookmarks screen.
 */
@Config(qualifiers = "w411dp-h891dp")
public class ProductsTest extends PhoneTest {

    /**
     * Time given to settle after taps that start a screen change, a dialog or a network load, so
     * their results are on screen before the asserts run.
     */
    private static final Duration CLICK = Duration.ofSeconds(2);

    // ---- the product list ----

    @Test
    public void productListLoadsTwentyAPageUntilTheLastPage() {
        openProducts();
        assertEquals("پیراهن نخی آبی", text("product_title_tv_row", 0));
        assertEquals(View.VISIBLE, phone.find("picture_list_rv").getVisibility());
        assertTrue(phone.findAll("shimmer_product").isEmpty());
        // requests returns the logged lines for an endpoint in order, so index 0 is the first page
        // request: store 7, page 1, 20 items.
        String first = requests("getFilterStoreProductList.php").get(0);
        assertEquals("7", param(first, "store_id"));
        assertEquals("1", param(first, "pagenumber"));
        assertEquals("20", param(first, "itemcount"));
        assertEquals(20 + 1, list().getAdapter().getItemCount()); // a page and the loading row

        // Each scroll to the last row brings the next page. 20 + 20 plus the loading row gives 41.
        // The third page then adds the remaining 6 and drops the loading row, giving 46.
        scrollToEnd();
        assertEquals(40 + 1, list().getAdapter().getItemCount());
        scrollToEnd();
        assertEquals(46, list().getAdapter().getItemCount()); // the shop's 46 products, no loading row
        // A further scroll past the last page must not ask for a fourth page, so the log still
        // holds three list requests.
        scrollToEnd();
        List<String> pages = requests("getFilterStoreProductList.php");
        assertEquals(3, pages.size());
        assertEquals("3", param(pages.get(2), "pagenumber"));
    }

    @Test
    public void pullToRefreshReloadsTheFirstPage() {
        openProducts();
        scrollToEnd();
        assertEquals(41, list().getAdapter().getItemCount());

        // Refreshing after two pages drops them. The third request asks for page 1 again, and the
        // list is back to 20 rows plus the loading row.
        phone.pullToRefresh("swipeRefresh");
        List<String> pages = requests("getFilterStoreProductList.php");
        assertEquals(3, pages.size());
        assertEquals("1", param(pages.get(2), "pagenumber"));
        assertEquals(21, list().getAdapter().getItemCount());
        assertEquals("پیراهن نخی آبی", text("product_title_tv_row", 0));
    }

    @Test
    public void aFailedLoadShowsTheRetryBlockAndRetryLoadsTheList() throws Exception {
        // failOnce makes only the first list request fail, so the request sent by the retry is the
        // second one logged.
        failOnce("getFilterStoreProductList.php");
        openProducts();
        phone.find("connection_block");
        assertTrue(phone.findAll("product_title_tv_row").isEmpty());

        phone.tap("try_again_btn");
        assertTrue(phone.findAll("connection_block").isEmpty());
        assertTrue(phone.findAll("shimmer_product").isEmpty());
        assertEquals("پیراهن نخی آبی", text("product_title_tv_row", 0));
        assertEquals(2, requests("getFilterStoreProductList.php").size());
    }

    @Test
    public void turningThePhoneKeepsEveryLoadedPage() {
        openProducts();
        scrollToEnd();
        scrollToEnd();
        assertEquals(46, list().getAdapter().getItemCount());

        phone.rotate();
        phone.settle(CLICK);
        assertEquals(46, list().getAdapter().getItemCount()); // all three pages, no loading row
        // The log still holds three list requests, so the rotated screen reused the pages already
        // loaded rather than fetching them again.
        assertEquals(3, requests("getFilterStoreProductList.php").size());
    }

    // ---- view types ----

    @Test
    public void viewTypesShowAGridASlideOfPicturesAndAGridInLandscape() {
        openProducts();
        // The grid view type lays rows out in two columns and shows the price with grouping
        // separators.
        chooseViewType("grid_view_rl");
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals("150,000", text("price_tv_row", 0));

        chooseViewType("slide_view_rl");
        RecyclerView pictures = (RecyclerView) phone.findAll("product_rv_row").get(1); // 7502 has 2 pictures
        // In the slide view each row holds its own picture list on a carousel, with one item per
        // picture.
        assertTrue(pictures.getLayoutManager() instanceof CarouselLayoutManager);
        assertEquals(2, pictures.getAdapter().getItemCount());
        assertTrue(pictures.getChildCount() > 0);

        // Counted before rotating so the request total can be compared afterwards.
        int loads = requests("getFilterStoreProductList.php").size();
        phone.rotate();
        phone.settle(CLICK);
        // Even with the slide view chosen, the list in landscape is a two-column grid.
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals("پیراهن نخی آبی", text("product_title_tv_row", 0));
        assertEquals(loads, requests("getFilterStoreProductList.php").size()); // kept, not fetched again
    }

    // ---- the sub-category strip ----

    @Test
    public void aSubCategoryChipFiltersTheListAndItsCloseIconClearsIt() {
        openProducts();
        pickCategory(1, 0); // کیف و کفش → کیف (main 21)
        // Choosing main category 21 fills the sub-category strip with its two chips.
        assertEquals(List.of("کیف دستی", "کوله‌پشتی"), texts("category_tv_row"));

        // Tapping the second chip reloads the list filtered by that sub-category, id 212.
        phone.tap("category_rl_row", 1);
        assertEquals("212", param(last("getFilterStoreProductList.php"), "category_id"));
        assertEquals("کوله‌پشتی مدرسه", text("product_title_tv_row", 0));

        // The close icon shows on the selected chip. Tapping it clears category_id but keeps
        // main_category_id, so the list returns to the main category's products.
        phone.tap("category_close_img_row");
        String cleared = last("getFilterStoreProductList.php");
        assertEquals("", param(cleared, "category_id"));
        assertEquals("21", param(cleared, "main_category_id"));
        assertEquals("کیف دستی چرم", text("product_title_tv_row", 0));
    }

    // ---- the category sheet ----

    @Test
    public void theCategorySheetGoesFromHeaderToMainAndReloadsTheList() {
        openProducts();
        // The sheet opens on the three header rows.
        phone.tap("filter_category_rl");
        phone.settle(CLICK);
        assertEquals(List.of("پوشاک", "کیف و کفش", "آشپزخانه"), texts("category_title_tv_row"));

        // Tapping a header appends its main categories after the headers, fetched with that
        // header's id; the second header is id 2.
        phone.tap("category_title_tv_row", 1);
        phone.settle(CLICK);
        assertEquals("2", param(last("getProductMenuMainConfirm.php"), "header_id"));
        assertEquals(List.of("پوشاک", "کیف و کفش", "آشپزخانه", "کیف", "کفش"), texts("category_title_tv_row"));

        // Index 4 is the second main category, because three headers come first. Picking it closes
        // the sheet, names it in the category label, and reloads both the list and the
        // sub-category strip for main id 22.
        phone.tap("category_title_tv_row", 4);
        phone.settle(CLICK);
        assertTrue(phone.findAll("category_title_tv_row").isEmpty()); // the sheet is closed
        assertEquals("کفش", text("category_tv", 0));
        assertEquals("22", param(last("getFilterStoreProductList.php"), "main_category_id"));
        assertEquals("22", param(last("getSubMenuFilterForProducts.php"), "main_id"));
        assertEquals("کفش دویدن", text("product_title_tv_row", 0));
    }

    @Test
    public void anotherHeaderInTheSameSheetShowsItsOwnMainCategories() {
        openProducts();
        phone.tap("filter_category_rl");
        phone.settle(CLICK);
        // The first header lists its own main categories after the three headers.
        phone.tap("category_title_tv_row", 0);
        phone.settle(CLICK);
        assertEquals(List.of("پوشاک", "کیف و کفش", "آشپزخانه", "مردانه", "زنانه"), texts("category_title_tv_row"));

        ((com.google.android.material.tabs.TabLayout) phone.find("tabs")).getTabAt(0).select();
        phone.settle();
        phone.tap("category_title_tv_row", 1);
        phone.settle(CLICK);
        assertEquals("1", param(requests("getProductMenuMainConfirm.php").get(0), "header_id"));
        assertEquals("2", param(last("getProductMenuMainConfirm.php"), "header_id"));
        assertEquals(List.of("پوشاک", "کیف و کفش", "آشپزخانه", "کیف", "کفش"), texts("category_title_tv_row"));
    }

    // ---- clearing the filters, the landscape filter bar ----

    @Test
    public void clearingTheCategoryKeepsTheSearchText() {
        openProducts();
        pickCategory(1, 0);
        // Searching inside the chosen category sends both main_category_id and search_text.
        search("کوله", "search_in_category_cl");
        String both = last("getFilterStoreProductList.php");
        assertEquals("21", param(both, "main_category_id"));
        assertEquals("کوله", param(both, "search_text"));

        // The category label's icon clears only the category. The next request keeps the search
        // text, the label goes away, and the search box still shows the text.
        phone.tap("category_img");
        String cleared = last("getFilterStoreProductList.php");
        assertEquals("", param(cleared, "main_category_id"));
        assertEquals("کوله", param(cleared, "search_text"));
        assertTrue(phone.findAll("category_tv").isEmpty());
        assertEquals("کوله", text("kala_search_tv", 0));
    }

    @Test
    public void theLandscapeFilterBarOpensClosesFiltersGoesBackAndHome() {
        openProducts();
        // In landscape the filters sit in a bar opened from filter_menu_iv, and its search entry
        // submits through search_iv.
        phone.rotate();
        phone.settle(CLICK);
        phone.tap("filter_menu_iv");
        phone.tap("filter_search_rl");
        phone.type("search_et", "کوله");
        phone.tap("search_iv");
        phone.settle(CLICK);
        assertEquals("کوله", text("kala_search_tv", 0));
        assertEquals("کوله‌پشتی مدرسه", text("product_title_tv_row", 0));

        // arrow_open_ll toggles the filter panel: the first tap hides the search label and the
        // second shows it again.
        phone.tap("arrow_open_ll");
        assertTrue(phone.findAll("kala_search_tv").isEmpty());
        phone.tap("arrow_open_ll");
        assertEquals("کوله", text("kala_search_tv", 0));

        // back_arrow_iv must return to the unfiltered list without adding a list request.
        int loads = requests("getFilterStoreProductList.php").size();
        phone.tap("back_arrow_iv");
        assertEquals("پیراهن نخی آبی", text("product_title_tv_row", 0));
        assertEquals(loads, requests("getFilterStoreProductList.php").size()); // from the history

        phone.tap("filter_menu_iv");
        phone.tap("filter_categories_rl");
        phone.settle(CLICK);
        // The third header's main categories follow the three header rows, so index 3 picks the
        // first of them.
        phone.tap("category_title_tv_row", 2);
        phone.settle(CLICK);
        phone.tap("category_title_tv_row", 3); // آشپزخانه → ظروف و لوازم (31)
        phone.settle(CLICK);
        assertEquals("31", param(last("getFilterStoreProductList.php"), "main_category_id"));

        // home_iv resets every filter and reloads with an empty category and an empty search.
        phone.tap("home_iv");
        phone.settle(CLICK);
        String fresh = last("getFilterStoreProductList.php");
        assertEquals("", param(fresh, "main_category_id"));
        assertEquals("", param(fresh, "search_text"));
        assertEquals("پیراهن نخی آبی", text("product_title_tv_row", 0));
    }

    // ---- Back through the history ----

    @Test
    public void backStepsThroughTheListAndStripHistory() {
        openProducts();
        pickCategory(1, 0);
        phone.tap("category_rl_row", 1);
        assertEquals("کوله‌پشتی مدرسه", text("product_title_tv_row", 0));
        // This builds three history steps: the main category, the chip, then a search with no
        // matches, which shows the empty layout.
        search("zzz", "search_in_all_cl");
        phone.find("nothing_layout_kala");
        // Counted after the last load so the Back steps can be shown to add no requests.
        int loads = requests("getFilterStoreProductList.php").size();

        // Each Back restores the step before it, with its list, its selected chip and its category
        // label, and sends nothing to the server.
        phone.back();
        assertEquals("کوله‌پشتی مدرسه", text("product_title_tv_row", 0));
        assertTrue(phone.findAll("nothing_layout_kala").isEmpty());
        assertEquals(1, phone.findAll("category_close_img_row").size()); // the chip is selected again
        phone.back();
        assertEquals("کیف دستی چرم", text("product_title_tv_row", 0));
        assertEquals("کیف", text("category_tv", 0));
        phone.back();
        assertEquals("پیراهن نخی آبی", text("product_title_tv_row", 0));
        assertTrue(phone.findAll("category_tv").isEmpty());
        assertEquals(loads, requests("getFilterStoreProductList.php").size());
    }

    @Test
    public void backToAListOfSeveralPagesShowsThemAndLoadsTheNext() {
        openProducts();
        scrollToEnd();
        assertEquals(41, list().getAdapter().getItemCount());
        search("zzz", "search_iv");
        phone.find("nothing_layout_kala");

        // Back restores both loaded pages and the loading row. The next scroll therefore asks for
        // page 3 instead of starting again at page 1.
        phone.back();
        assertEquals(41, list().getAdapter().getItemCount()); // two pages and the loading row
        scrollToEnd();
        assertEquals(46, list().getAdapter().getItemCount());
        assertEquals("3", param(last("getFilterStoreProductList.php"), "pagenumber"));
    }

    // ---- the search dialog ----

    @Test
    public void searchesAreKeptAsRecentSearchesInTheDatabase() {
        openProducts();
        // Each submitted search is stored in the database. recentSearches lists them in the order
        // getRecentSearches returns them, and the dialog shows them in reverse.
        search("zzz", "search_iv");
        assertEquals("zzz", param(last("getFilterStoreProductList.php"), "search_text"));
        phone.find("nothing_layout_kala");
        search("کوله", "search_iv");
        assertEquals("کوله‌پشتی مدرسه", text("product_title_tv_row", 0));
        assertEquals(List.of("zzz", "کوله"), recentSearches());

        // Tapping the search label opens the dialog. Emptying the field shows the recent rows.
        phone.tap("kala_search_tv");
        assertEquals(1, phone.findAll("search_et").size());
        phone.type("search_et", "");
        assertEquals(List.of("کوله", "zzz"), texts("recent_search_tv_row")); // newest first
        // Tapping a recent row copies its text into the field. The field is emptied again
        // afterwards so the rows and their close icons show.
        phone.tap("recent_search_tv_row", 1);
        assertEquals("zzz", text("search_et", 0));
        phone.type("search_et", "");

        // Row 1 is the older search; its close icon deletes it from both the list and the
        // database.
        phone.tap("close_recent_iv_row", 1);
        assertEquals(List.of("کوله"), texts("recent_search_tv_row"));
        assertEquals(List.of("کوله"), recentSearches());

        // Clear all asks first. The negative button keeps the entries, and the positive one
        // deletes them and empties the list.
        phone.tap("clear_all_recent_tv");
        phone.settle(CLICK);
        phone.tapDialogButton(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(List.of("کوله"), recentSearches());
        phone.tap("clear_all_recent_tv");
        phone.settle(CLICK);
        phone.tapDialogButton(DialogInterface.BUTTON_POSITIVE);
        assertTrue(recentSearches().isEmpty());
        assertTrue(phone.findAll("recent_search_tv_row").isEmpty());
    }

    @Test
    public void theSearchDialogKeepsTenRecentSearchesDroppingTheOldest() {
        // Eleven searches are written straight to the database before launch. After the dialog
        // opens, ten remain, q1 is gone and q11 is listed first.
        LocalStore store = new LocalStore(phone.app).open();
        for (int i = 1; i <= 11; i++) {
            store.insertRecentSearch("q" + i);
        }
        store.close();
        openProducts();
        phone.tap("kala_search_tv");
        assertEquals(10, recentSearches().size());
        assertFalse(recentSearches().contains("q1"));
        assertEquals("q11", text("recent_search_tv_row", 0));
    }

    @Test
    public void searchInTheCategoryKeepsTheMainCategoryAndInAllDropsIt() {
        openProducts();
        phone.tap("kala_search_tv");
        phone.type("search_et", "کیف");
        assertTrue(phone.findAll("search_in_category_cl").isEmpty()); // no category chosen yet
        // Back closes the dialog before a category is picked.
        phone.back();

        pickCategory(1, 0);
        phone.tap("kala_search_tv");
        phone.type("search_et", "کوله");
        // Once a category is chosen, the dialog names it next to the in-category choice.
        assertEquals("کیف", text("category_title_tv", 0));
        phone.tap("search_in_category_cl");
        phone.settle(CLICK);
        assertEquals("21", param(last("getFilterStoreProductList.php"), "main_category_id"));
        assertEquals("کیف", text("category_tv", 0));

        // Searching in all drops main_category_id and the category label but keeps the search
        // text.
        search("کوله", "search_in_all_cl");
        String all = last("getFilterStoreProductList.php");
        assertEquals("", param(all, "main_category_id"));
        assertEquals("کوله", param(all, "search_text"));
        assertTrue(phone.findAll("category_tv").isEmpty());
    }

    // ---- row actions ----

    @Test
    public void aRowOpensTheProductAndItsPictures() {
        openProducts();
        // Row 1 is product 7502. Its picture opens the detail screen, which requests that
        // product's detail.
        phone.tap("product_img_row", 1);
        phone.settle(CLICK);
        assertTrue(navFrame() instanceof ProductDetailFragment);
        assertEquals("7502", param(last("getProductDetail.php"), "product_id"));
        assertEquals("پیراهن چهارخانه", text("product_title_tv", 0));
        phone.back();
        phone.settle(CLICK);
        assertTrue(navFrame() instanceof ProductListFragment);

        // In the slide view a carousel picture opens the zoom screen instead.
        chooseViewType("slide_view_rl");
        phone.tap("imageView", 0);
        phone.settle(CLICK);
        assertTrue(navFrame() instanceof ZoomFragment);
    }

    // ---- the bookmarks screen ----

    @Test
    public void bookmarksListSearchRemoveAndOpenTheProduct() {
        openProducts();
        bookmark(1); // پیراهن چهارخانه
        bookmark(2); // پیراهن رسمی سفید
        openBookmarks();
        assertEquals(List.of("پیراهن رسمی سفید", "پیراهن چهارخانه"), texts("product_title_tv_row")); // newest first

        // The search on the bookmarks screen narrows the list to the matching title.
        phone.tap("kala_search_tv");
        phone.type("search_et", "چهارخانه");
        phone.tap("search_iv");
        phone.settle(CLICK);
        assertEquals(List.of("پیراهن چهارخانه"), texts("product_title_tv_row"));

        // Opening a bookmark requests the same product id as opening it from the list.
        phone.tap("product_img_row", 0);
        phone.settle(CLICK);
        assertTrue(navFrame() instanceof ProductDetailFragment);
        assertEquals("7502", param(last("getProductDetail.php"), "product_id"));
        phone.back();
        phone.settle(CLICK);

        // The row's bookmark icon removes that bookmark. The filtered list empties and the
        // database keeps the other one.
        phone.tap("product_bookmark_iv_row", 0);
        assertTrue(phone.findAll("product_title_tv_row").isEmpty());
        assertEquals(1, bookmarkCount());
    }

    @Test
    public void bookmarksViewTypeAndRefresh() throws Exception {
        openProducts();
        bookmark(1);
        bookmark(2);
        openBookmarks();
        chooseViewType("grid_view_rl");
        assertEquals(2, ((GridLayoutManager) list().getLayoutManager()).getSpanCount());
        assertEquals(2, list().getAdapter().getItemCount());

        // A bookmark written straight to the database shows after a pull to refresh, listed first.
        LocalStore store = new LocalStore(phone.app).open();
        store.insertBookmarkProduct("509", "7509", "شلوار ورزشی", "", "", "", "", "", "", "", "", "",
                "0", "", "", "112", "شلوار", "", "");
        store.close();
        phone.pullToRefresh("swipeRefresh");
        assertEquals(3, list().getAdapter().getItemCount());
        assertEquals("شلوار ورزشی", text("product_title_tv_row", 0));
    }

    // ---- helpers ----

    private void openProducts() {
        signedIn();
        phone.launch();
        // The update notice does not always appear at launch, so it is dismissed only when
        // present.
        if (!phone.findAll("later_btn").isEmpty()) {
            phone.tap("later_btn"); // the start-up's update notice
        }
        phone.tap("navigation_home");
        phone.settle(CLICK);
    }

    private void openBookmarks() {
        phone.tap("navigation_setting");
        phone.settle(CLICK);
        phone.tap("bookmark_product_rl");
        phone.settle(CLICK);
        // Fails early if the bookmarks row opened some other screen.
        assertTrue(navFrame() instanceof BookmarkProductFragment);
    }

    /** Opens the n-th product of the list and bookmarks it on its detail screen. */
    private void bookmark(int row) {
        phone.tap("product_img_row", row);
        phone.settle(CLICK);
        // Back returns to the list so the next call can tap another row.
        phone.tap("bookmark_iv");
        phone.back();
        phone.settle(CLICK);
    }

    /** Picks the header and then the main category in the category sheet (row numbers of each page). */
    private void pickCategory(int header, int main) {
        phone.tap("filter_category_rl");
        phone.settle(CLICK);
        phone.tap("category_title_tv_row", header);
        phone.settle(CLICK);
        // The sheet lists the three headers first and then the chosen header's main categories, so
        // main row m sits at index 3 + m; pickCategory(1, 0) taps index 3.
        int headers = 3;
        phone.tap("category_title_tv_row", headers + main);
        phone.settle(CLICK);
    }

    /** Types a search in the dialog and submits it with the given control. */
    private void search(String text, String submit) {
        phone.tap("kala_search_tv");
        phone.type("search_et", text);
        phone.tap(submit);
        phone.settle(CLICK);
    }

    private void chooseViewType(String type) {
        phone.tap("show_type_rl");
        phone.settle(CLICK);
        phone.tap(type);
        phone.settle(CLICK);
    }

    private RecyclerView list() {
        return (RecyclerView) phone.find("picture_list_rv");
    }

    private void scrollToEnd() {
        RecyclerView rv = list();
        // Bringing the last position into view, which is the loading row while more pages remain,
        // asks for the next page; settle lets that load finish.
        rv.scrollToPosition(rv.getAdapter().getItemCount() - 1);
        phone.settle();
    }

    private String text(String id, int n) {
        // Index n among every view found with that id, so the row must be laid out to be counted.
        return ((TextView) phone.findAll(id).get(n)).getText().toString();
    }

    private List<String> texts(String id) {
        List<String> texts = new ArrayList<>();
        for (View view : phone.findAll(id)) {
            texts.add(((TextView) view).getText().toString());
        }
        return texts;
    }

    private String last(String endpoint) {
        List<String> found = requests(endpoint);
        // Fails with the endpoint's name when nothing was requested, instead of an index error.
        assertFalse("no request to " + endpoint, found.isEmpty());
        return found.get(found.size() - 1);
    }

    /** A form field of a logged request ("request x.php {a=1, b=2}"). */
    private static String param(String request, String key) {
        // Takes the text between the first opening brace and the last closing brace and splits it
        // on comma-space. For "request x.php {a=1, b=2}" and key b this returns "2"; a field
        // written as "a=" returns the empty string.
        String fields = request.substring(request.indexOf('{') + 1, request.lastIndexOf('}'));
        for (String field : fields.split(", ")) {
            if (field.startsWith(key + "=")) {
                return field.substring(key.length() + 1);
            }
        }
        // A missing key fails the test rather than reading as empty.
        throw new AssertionError("no " + key + " in " + request);
    }

    private List<String> recentSearches() {
        LocalStore store = new LocalStore(phone.app).open();
        List<String> titles = new ArrayList<>();
        Cursor cursor = store.getRecentSearches();
        // Reads column 1 of each row until moveToNext returns false. A cursor with no rows gives
        // an empty list.
        for (boolean row = cursor.getCount() > 0; row; row = cursor.moveToNext()) {
            titles.add(cursor.getString(1));
        }
        // Cursor and store are closed before returning, so none stays open between calls.
        cursor.close();
        store.close();
        return titles;
    }

    private int bookmarkCount() {
        LocalStore store = new LocalStore(phone.app).open();
        Cursor cursor = store.getBookmarkProducts();
        // The number of cursor rows is the number of stored bookmarks.
        int count = cursor.getCount();
        cursor.close();
        store.close();
        return count;
    }
}
