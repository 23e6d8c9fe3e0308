/*
 * Robolectric tests drive the home tab and the screens reached from it through the phone and
 * server that PhoneTest shares, then check the server's request log, the screen in nav_frame,
 * adapter row counts and the video players. Most tests start with home(), which signs in, launches
 * and declines the update offer. The helpers below then find views by id name, tap them and let
 * the phone settle. Some tests swap an endpoint with answer() to fail a request, then put the old
 * one back before retrying.
 */
package app.sample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.media3.common.Player;
import androidx.media3.ui.PlayerView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.PostAdapter;
import app.adapters.PostAdapter3;
import app.notify.FragmentNavigator;
import app.notify.UserPrefs;
import app.sample.activitys.MenuActivity;
import app.sample.fragments.CatalogFragment;
import app.sample.fragments.FairFragment;
import app.sample.fragments.FullscreenImageFragment;
import app.sample.fragments.GalleryFragment;
import app.sample.fragments.PostDetailFragment;
import app.sample.fragments.PostListFullFragment;
import app.sample.fragments.PostsImageGridFragment;
import app.sample.fragments.VideoDetailFragment;
import app.sample.fragments.VideoFragment;
import app.sample.fragments.PostAnnouncementsFragment;
import app.sample.fragments.PostsFragment;
import app.sample.fragments.SearchFragment;
import app.sample.fragments.ShopInfoFragment;
import app.sample.fragments.SocialNetworksFragment;
import app.sample.fragments.ZoomFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Function;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;


/**
 * The home tab: the posts feed, its search and highlight row, the post screens, the
 * zoom and full-screen sliders and the video player. Robolectric's default screen (320x470dp), on
 * which the README's start shows the home tab first.
 */
public class PostsTest extends PhoneTest {

    /**
     * Request line the home feed is expected to log, with the page number and search text filled
     * in by String.format. For example, page 1 with no search gives "...pagenumber=1,
     * search_text=}". assertRequested looks for this exact form, so the parameter order here must
     * match the order the app logs them in.
     */
    private static final String FEED = "getPostList.php {store_id=7, fair_id=, itemcount=20, pagenumber=%d, search_text=%s}";

    // ---- the home feed ----

    @Test
    public void homeTabShowsTheShopsPostsTwentyAPageAndLoadsTheNextPageAtTheEnd() {
        home();
        // The first load asks for page 1 with an empty search text.
        assertRequested(String.format(FEED, 1, ""));
        assertEquals(21, feed().getItemCount()); // 20 posts and the loading row
        assertEquals("محصولات جدید فصل رسید", text("post_explain_tv_row"));

        // Scrolling to the last adapter position, the loading row, is what makes the feed ask for
        // the next page.
        scrollToEnd(list("post_list_rv"));
        assertRequested(String.format(FEED, 2, ""));
        assertEquals(24, feed().getItemCount());

        // A further scroll to the end must not send page 2 again. The prefix leaves out
        // search_text, so it counts every page-2 request whatever the search.
        scrollToEnd(list("post_list_rv"));
        assertEquals(1, count("getPostList.php {store_id=7, fair_id=, itemcount=20, pagenumber=2"));
    }

    @Test
    public void theVideoThatSettlesInViewPlaysAndOffersVolumeAndWatchAgain() {
        home();
        settleOn(3); // post 104, the first video
        PostAdapter3 feed = feed();
        // The player instance is kept, because watch-again is checked below by the adapter holding
        // a different one.
        Player player = feed.player;
        assertEquals("https://app.example/sample/media/clip.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());
        // The PlayerView of the settled row must be wired to the same player the adapter owns.
        assertSame(player, ((PlayerView) in("playerView_row")).getPlayer());

        // The volume icon toggles between 0 and 1, so the second tap brings the volume back to
        // full.
        tap("volumeControl_iv_row");
        assertEquals(0f, player.getVolume(), 0f);
        tap("volumeControl_iv_row");
        assertEquals(1f, player.getVolume(), 0f);

        // Seeking to 50 ms before the end and letting two seconds run brings playback to
        // STATE_ENDED, the state in which watch-again is offered.
        long duration = player.getDuration();
        player.seekTo(duration - 50);
        phone.settle(Duration.ofSeconds(2));
        assertEquals(Player.STATE_ENDED, player.getPlaybackState());
        in("watch_again_btn_row").performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50)); // the row is bound again
        // Watch-again puts a new player on the row instead of rewinding the old one, so the
        // adapter's field now points at another instance.
        assertNotSame(player, feed.player);
        assertTrue(feed.player.getPlayWhenReady());
        assertTrue(feed.player.getPlaybackState() != Player.STATE_ENDED);
        assertFalse(in("watch_again_btn_row").isShown());
        phone.settle();
    }

    @Test
    public void aFailedPageShowsTheRetryBlockAndRetryAsksForThatPageAgain() {
        // The normal feed endpoint is kept so it can be put back after the failure.
        Function<Map<String, String>, Object> feed = server.endpoints.get("getPostList.php");
        // Page 2 answers with success 0, which the screen treats as a failed load. Every other
        // page goes on to the normal endpoint.
        answer("getPostList.php", p -> "2".equals(p.get("pagenumber")) ? new JSONObject(Map.of("success", 0)) : feed.apply(p));
        home();
        scrollToEnd(list("post_list_rv"));
        assertEquals(View.VISIBLE, in("connection_block").getVisibility());

        // The normal answers must be back before the retry, or the retry would fail too.
        answer("getPostList.php", feed);
        tap("try_again_btn");
        // Two page-2 requests: the failed one and the retry.
        assertEquals(2, count("getPostList.php {store_id=7, fair_id=, itemcount=20, pagenumber=2"));
        // The retried page is appended, giving the same 24 rows as a scroll that never failed.
        assertEquals(24, feed().getItemCount());
        assertFalse(in("connection_block").isShown());
    }

    @Test
    public void pullToRefreshStartsAgainFromPageOne() {
        home();
        scrollToEnd(list("post_list_rv"));
        assertEquals(24, feed().getItemCount());

        // Refreshing drops the loaded pages and asks for page 1 again, so page 1 has now been
        // requested twice and the list is back to 21 rows.
        phone.pullToRefresh("swipeRefresh");
        assertEquals(2, count(String.format(FEED, 1, "")));
        assertEquals(21, feed().getItemCount());
        // The refresh spinner must be stopped once the new page 1 has arrived.
        assertFalse(((SwipeRefreshLayout) in("swipeRefresh")).isRefreshing());
    }

    @Test
    public void aMutedFeedPlaysTheNextVideoMutedToo() {
        home();
        settleOn(3);
        // The first video is muted here, so the next video that settles in view must start muted
        // rather than at full volume.
        tap("volumeControl_iv_row");
        settleOn(7); // post 108, the next video
        assertEquals(0f, feed().player.getVolume(), 0f);
    }

    // ---- home search ----

    @Test
    public void searchReloadsTheFeedWithTheTextAndBackClearsIt() {
        home();
        tap("search_tv");
        // The search box is a SearchFragment dialog, and exactly one of them must be open.
        assertEquals(1, dialogs());
        phone.type("search_et", "تخفیف");
        phone.tap("search_iv");
        // Two seconds give the dialog time to close and the filtered page 1 time to arrive.
        phone.settle(Duration.ofSeconds(2));

        assertRequested(String.format(FEED, 1, "تخفیف"));
        assertEquals("تخفیف", text("search_tv"));
        // No loading row is added for this short result.
        assertEquals(3, feed().getItemCount()); // posts 102, 112 and 122
        assertEquals("تخفیف ویژه آخر هفته", text("post_explain_tv_row"));

        // The first Back clears the search instead of leaving the tab. It sends the unfiltered
        // page 1 a second time and empties the search box.
        phone.back();
        assertEquals(2, count(String.format(FEED, 1, "")));
        assertEquals("", text("search_tv"));
        assertEquals(21, feed().getItemCount());
        assertTrue(navFrame() instanceof PostsFragment);
        phone.back(); // no search left: the activity's own Back (press again to exit)
        assertEquals(phone.app.getString(R.string.try_again_to_exit), ShadowToast.getTextOfLatestToast());
    }

    // ---- the highlight row ----

    @Test
    public void highlightRowOpensAnnouncementsSocialNetworksTheCatalogPopupAndAboutUs() {
        home();
        // Four labels in this order; the indexed taps below rely on it.
        assertEquals(List.of("Announcements", "Social networks", "Catalog & gallery", "About us"), texts("highlight_tv_row"));

        // The first two labels each open their screen in nav_frame, and Back returns to the feed.
        tap("highlight_tv_row", 0);
        assertTrue(navFrame() instanceof PostAnnouncementsFragment);
        phone.back();
        assertTrue(navFrame() instanceof PostsFragment);

        tap("highlight_tv_row", 1);
        assertTrue(navFrame() instanceof SocialNetworksFragment);
        phone.back();
        assertTrue(navFrame() instanceof PostsFragment);

        tap("highlight_tv_row", 2); // a popup window with the catalog and the gallery
        // The gallery tile of the popup is shown before the catalog is picked.
        assertFalse(phone.findAll("gallery_fl").isEmpty());
        phone.tap("catalog_fl");
        phone.settle(Duration.ofSeconds(1));
        // Picking the catalog dismisses the popup as well as opening the catalog screen.
        assertTrue(phone.findAll("gallery_fl").isEmpty());
        assertTrue(navFrame() instanceof CatalogFragment);
        phone.back();
        assertTrue(navFrame() instanceof PostsFragment);

        tap("highlight_tv_row", 3);
        assertTrue(navFrame() instanceof ShopInfoFragment);
        // About us also moves the bottom navigation: its fourth item, index 3, becomes the checked
        // one.
        assertTrue(MenuActivity.navMenu.getItem(3).isChecked());
    }

    // ---- the image slider of a post ----

    @Test
    public void tappingAPictureOpensTheZoomAtItAndTheIconOpensTheFullScreenSlider() {
        home();
        settleOn(1); // post 102, two pictures
        RecyclerView slider = (RecyclerView) in("images_list_rv_row");
        // Brings the second picture into view, so that a view exists at position 1 to click.
        slider.scrollToPosition(1);
        phone.settle();
        View second = slider.getLayoutManager().findViewByPosition(1);
        second.performClick();
        phone.settle(Duration.ofSeconds(1));
        assertTrue(navFrame() instanceof ZoomFragment);
        // The zoom counter is one-based: position 1 shows "2", out of a total of 2 pictures.
        assertEquals("2", text("image_counter_tv"));
        assertEquals("2", text("image_count_tv"));

        phone.back();
        assertTrue(navFrame() instanceof PostsFragment);
        // The full-screen icon on the same row opens the other slider.
        tap("full_screen_iv_row");
        phone.settle(Duration.ofSeconds(1));
        assertTrue(navFrame() instanceof FullscreenImageFragment);
    }

    // ---- the store posts grid and the image-posts grid ----

    @Test
    public void storePostsGridShowsImageAndVideoTilesThatOpenTheirDetailLists() {
        home();
        open(new FairFragment()); // nothing in the app opens it (see the report): the app's own navigator
        // The grid screen loads the same feed page 1, so this is the second request for it after
        // the home tab's own.
        assertEquals(2, count(String.format(FEED, 1, "")));
        RecyclerView grid = list("post_list_rv");
        // Two columns, and the same 21 rows as the home feed: 20 posts plus the loading row.
        assertEquals(2, ((GridLayoutManager) grid.getLayoutManager()).getSpanCount());
        assertEquals(21, grid.getAdapter().getItemCount());
        // View type 2 is the video tile; position 3 holds post 104.
        assertEquals(2, grid.getAdapter().getItemViewType(3)); // post 104 is a video tile

        // An image tile opens the image detail list, with the tapped post's id as
        // selected_post_id.
        tile(grid, 0);
        assertTrue(navFrame() instanceof PostDetailFragment);
        assertRequested("getPostImageFullList.php {store_id=7, selected_post_id=101, fair_id=, itemcount=20, pagenumber=1, search_text=}");
        phone.back();
        assertTrue(navFrame() instanceof FairFragment);

        // A video tile opens the video detail list, which asks a different endpoint than the image
        // detail list does.
        tile(list("post_list_rv"), 3);
        assertTrue(navFrame() instanceof VideoDetailFragment);
        assertRequested("getPostFullList.php {store_id=7, selected_post_id=104, fair_id=, itemcount=20, pagenumber=1, search_text=}");
    }

    @Test
    public void storePostsGridTilesOpenTheirScreens() {
        home();
        open(new FairFragment());
        // Parallel arrays: tapping tiles[i] must open screens[i].
        String[] tiles = {"announcement_cl", "social_networks_cl", "catalog_cl", "gallery_cl", "shop_video_cl", "about_us_cl"};
        Class<?>[] screens = {PostAnnouncementsFragment.class, SocialNetworksFragment.class, CatalogFragment.class,
                GalleryFragment.class, VideoFragment.class, ShopInfoFragment.class};
        for (int i = 0; i < tiles.length; i++) {
            tap(tiles[i]);
            phone.settle(Duration.ofSeconds(2));
            // The tile id is the assertion message, so a failure names the tile that opened the
            // wrong screen.
            assertEquals(tiles[i], screens[i], navFrame().getClass());
            // Back after every tile except the last, which is left open.
            if (i < tiles.length - 1) {
                phone.back();
                phone.settle(Duration.ofSeconds(1));
                assertEquals(tiles[i], FairFragment.class, navFrame().getClass());
            }
        }
        // Opening the shop video screen asks for the shop's video status.
        assertRequested("getShopVideoStatus.php {store_id=7}");
    }

    @Test
    public void imagePostsGridListsOnlyImagePostsAndOpensTheImageDetailList() {
        home();
        open(new PostsImageGridFragment());
        // This grid uses the image-only endpoint, not the mixed feed.
        assertRequested("getPostImageList.php {store_id=7, fair_id=, itemcount=20, pagenumber=1, search_text=}");
        RecyclerView grid = list("post_list_rv");
        assertEquals(18, grid.getAdapter().getItemCount()); // the store's 18 image posts, one page

        // Tile 1 is post 102, which becomes selected_post_id in the detail request.
        tile(grid, 1);
        assertTrue(navFrame() instanceof PostDetailFragment);
        assertRequested("getPostImageFullList.php {store_id=7, selected_post_id=102, fair_id=, itemcount=20, pagenumber=1, search_text=}");
        phone.back();
        assertTrue(navFrame() instanceof PostsImageGridFragment);
        // Two Backs unwind the detail and then the grid, ending on the feed.
        phone.back();
        assertTrue(navFrame() instanceof PostsFragment);
    }

    // ---- the image-post detail list ----

    @Test
    public void imageDetailListShowsTheTappedPostFirstWithDotsAndZoomsAtTheTappedPicture() {
        home();
        open(new PostsImageGridFragment());
        tile(list("post_list_rv"), 1); // post 102, two pictures
        RecyclerView detail = list("post_list_rv");
        assertEquals(18, detail.getAdapter().getItemCount()); // post 102, then the 17 other image posts
        assertEquals("تخفیف ویژه آخر هفته", text("post_explain_tv_row"));
        // One dot for each picture of the first post; post 102 has two.
        assertEquals(2, ((ViewGroup) in("SliderDots")).getChildCount());

        RecyclerView slider = (RecyclerView) in("images_list_rv_row");
        slider.scrollToPosition(1);
        phone.settle();
        slider.getLayoutManager().findViewByPosition(1).performClick();
        phone.settle(Duration.ofSeconds(1));
        assertTrue(navFrame() instanceof ZoomFragment);
        // The zoom opens at the tapped picture's zero-based index, here 1.
        assertEquals(1, navFrame().getArguments().getInt("zoom_current_position"));
        phone.back();
        assertTrue(navFrame() instanceof PostDetailFragment);

        // Here the full-screen icon opens the zoom too, at the picture the slider was left on.
        tap("full_screen_iv_row");
        assertTrue(navFrame() instanceof ZoomFragment);
        assertEquals(1, navFrame().getArguments().getInt("zoom_current_position"));
    }

    @Test
    public void imageDetailSearchKeepsTheStoreAndBackClearsItBeforeClosing() {
        home();
        open(new PostsImageGridFragment());
        tile(list("post_list_rv"), 0);
        tap("search_tv");
        phone.type("search_et", "تخفیف");
        phone.tap("search_iv");
        phone.settle(Duration.ofSeconds(2));
        // A search keeps store_id but sends an empty selected_post_id along with the search text.
        assertRequested("getPostImageFullList.php {store_id=7, selected_post_id=, fair_id=, itemcount=20, pagenumber=1, search_text=تخفیف}");
        assertEquals(2, list("post_list_rv").getAdapter().getItemCount()); // posts 102 and 122

        // The first Back clears the search and reloads the unfiltered list, still with no selected
        // post; the second Back leaves the detail.
        phone.back();
        assertEquals("", text("search_tv"));
        assertRequested("getPostImageFullList.php {store_id=7, selected_post_id=, fair_id=, itemcount=20, pagenumber=1, search_text=}");
        assertEquals(18, list("post_list_rv").getAdapter().getItemCount());
        phone.back();
        assertTrue(navFrame() instanceof PostsImageGridFragment);
    }

    @Test
    public void onePostDetailFetchesThePostThenTheListOfItsStore() {
        home();
        Bundle args = new Bundle();
        // With post_page set to one_post_detail, the screen first fetches the single post by its
        // id, then the store's image list with that post selected.
        args.putString("post_id", "103");
        args.putString("post_page", "one_post_detail");
        Fragment detail = new PostDetailFragment();
        detail.setArguments(args);
        open(detail);

        assertRequested("getOnePostDetail.php {selected_post_id=103}");
        assertRequested("getPostImageFullList.php {store_id=7, selected_post_id=103, fair_id=, itemcount=20, pagenumber=1, search_text=}");
        assertEquals(18, list("post_list_rv").getAdapter().getItemCount());
        assertEquals("نمایی از انبار فروشگاه", text("post_explain_tv_row"));
        // Post 103 has three pictures, and each gets a dot.
        assertEquals(3, ((ViewGroup) in("SliderDots")).getChildCount());
    }

    @Test
    public void aOnePostVideoDetailLeftBeforeItsAnswerAsksForNoList() {
        home();
        Bundle args = new Bundle();
        args.putString("post_id", "104");
        args.putString("post_page", "one_post_detail");
        Fragment detail = new VideoDetailFragment();
        detail.setArguments(args);
        // The detail is opened through the app's navigator and left before the single-post answer.
        // Once that answer lands, no list request for post 104 may follow.
        backBeforeAnswer("getOnePostDetail.php", () -> new FragmentNavigator(phone.top()).replaceWithAnimation(detail, R.id.nav_frame));
        assertFalse(navFrame() instanceof VideoDetailFragment);
        assertFalse(requested("getPostFullList.php", "selected_post_id=104"));
    }

    // ---- the video-post detail list ----

    @Test
    public void videoDetailListPlaysTheTappedVideoFirst() {
        home();
        open(new FairFragment());
        tile(list("post_list_rv"), 3); // post 104
        phone.settle(Duration.ofSeconds(1));
        RecyclerView detail = list("post_list_rv");
        assertEquals(6, detail.getAdapter().getItemCount()); // post 104, then the 5 other videos
        PostAdapter videos = (PostAdapter) detail.getAdapter();
        // The PostAdapter owns its own player and starts it on the first row, the tapped video.
        assertNotNull(videos.player);
        assertTrue(videos.player.getPlayWhenReady());
        assertEquals("https://app.example/sample/media/clip.mp4", videos.player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertSame(videos.player, ((PlayerView) in("playerView_row")).getPlayer());

        phone.back();
        assertTrue(navFrame() instanceof FairFragment);
        // Leaving the screen clears the adapter's player field.
        assertNull(videos.player);
    }

    // ---- announcements ----

    @Test
    public void announcementsGridRecordsTheIdsAndOpensTheFullFeedAtTheTappedOne() {
        home();
        tap("highlight_tv_row", 0);
        // The grid asks for announcements without the fair and search fields that the feed sends.
        assertRequested("getPostAnnouncementsList.php {store_id=7, itemcount=20, pagenumber=1}");
        assertEquals(7, list("post_list_rv").getAdapter().getItemCount());
        // Every announcement id shown is recorded in the user prefs, in list order.
        assertEquals(List.of("1", "2", "3", "4", "5", "6", "7"), new UserPrefs(phone.app).getAnnouncementIds());

        tile(list("post_list_rv"), 1); // announcement 2 = post 103
        assertTrue(navFrame() instanceof PostListFullFragment);
        assertRequested("getPostAnnouncementsFullList.php {store_id=7, selected_post_id=103, itemcount=20, pagenumber=1}");
        // The full feed shows the same 7 announcements, with post 103's text in the first row.
        assertEquals(7, list("post_list_rv").getAdapter().getItemCount());
        assertEquals("نمایی از انبار فروشگاه", text("post_explain_tv_row"));

        phone.back();
        assertTrue(navFrame() instanceof PostAnnouncementsFragment);
        // The action bar's back button returns from the grid to the feed.
        tap("actionbar_back_btn");
        assertTrue(navFrame() instanceof PostsFragment);
    }

    @Test
    public void announcementIdsAreMergedWithTheOnesAlreadyRecorded() {
        // Seeds two ids: 3, which is among the announcements, and 99, which is not.
        new UserPrefs(phone.app).setAnnouncementIds(new ArrayList<>(List.of("3", "99")));
        home();
        tap("highlight_tv_row", 0);
        // Ids already recorded keep their places and only new ones are appended. So 3 is not added
        // again, and 99 stays although it is no longer listed.
        assertEquals(List.of("3", "99", "1", "2", "4", "5", "6", "7"), new UserPrefs(phone.app).getAnnouncementIds());
    }

    @Test
    public void theFullAnnouncementsFeedAddsItsNextPageBelowTheFirst() throws Exception {
        // Adds announcements 8 to 23, sixteen more and all pointing at post 101, for 23 in all.
        for (int i = 8; i <= 23; i++) {
            data().getJSONArray("announcements").put(new JSONObject().put("id", String.valueOf(i)).put("post", "101"));
        }
        home();
        tap("highlight_tv_row", 0);
        tile(list("post_list_rv"), 1); // announcement 2 = post 103, then 20 of the 22 others
        scrollToEnd(list("post_list_rv"));
        assertRequested("getPostAnnouncementsFullList.php {store_id=7, selected_post_id=103, itemcount=20, pagenumber=2}");
        // After page 2 the list holds the tapped announcement and all 22 others, 23 rows with no
        // loading row.
        assertEquals(23, list("post_list_rv").getAdapter().getItemCount());
    }

    // ---- the video player ----

    @Test
    public void shopVideoPlaysFromTheShopTabWithVolumeAndFullScreen() {
        home();
        // The shop tab first, then its video button.
        phone.tap("navigation_mystore");
        phone.settle(Duration.ofSeconds(2));
        phone.tap("shop_video_iv");
        phone.settle(Duration.ofSeconds(2));
        assertTrue(navFrame() instanceof VideoFragment);
        assertRequested("getShopVideoStatus.php {store_id=7}");
        assertEquals("نگاهی به فروشگاه و انبار نمونه", text("video_explain_tv"));
        Player player = ((PlayerView) in("playerView")).getPlayer();
        assertEquals("https://app.example/sample/media/clip.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
        assertTrue(player.getPlayWhenReady());

        tap("volumeControl_iv");
        assertEquals(0f, player.getVolume(), 0f);

        // Full screen turns the activity to landscape and hides the bar, keeping the same player
        // on the view.
        tap("full_screen_iv");
        phone.settle(Duration.ofSeconds(1));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, phone.top().getResources().getConfiguration().orientation);
        assertFalse(in("bar").isShown());
        assertSame(player, ((PlayerView) in("playerView")).getPlayer());

        phone.back(); // leaves full screen first
        phone.settle(Duration.ofSeconds(1));
        assertEquals(Configuration.ORIENTATION_PORTRAIT, phone.top().getResources().getConfiguration().orientation);
        assertTrue(navFrame() instanceof VideoFragment);
        // The second Back leaves the video for the shop tab.
        phone.back();
        assertTrue(navFrame() instanceof ShopInfoFragment);
    }

    @Test
    public void aFailedVideoStatusShowsTheErrorAndRetryPlaysIt() {
        // An answer that is not JSON makes the status load fail. The endpoint it replaces is kept
        // so it can be put back.
        Function<Map<String, String>, Object> status = answer("getShopVideoStatus.php", p -> "not json");
        home();
        phone.tap("navigation_mystore");
        phone.settle(Duration.ofSeconds(2));
        phone.tap("shop_video_iv");
        phone.settle(Duration.ofSeconds(2));
        assertTrue(in("connection_error_ll").isShown());

        // With the normal answer back, the retry hides the error and loads the clip.
        answer("getShopVideoStatus.php", status);
        tap("try_again_btn");
        assertFalse(in("connection_error_ll").isShown());
        assertEquals("https://app.example/sample/media/clip.mp4",
                ((PlayerView) in("playerView")).getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
    }

    @Test
    public void aProductsVideoIsFetchedByItsIdAndAMissingOneShowsTheEmptyView() {
        home();
        phone.tap("navigation_home");
        phone.settle(Duration.ofSeconds(2));
        // The video icon of the first product row.
        phone.tap("product_video_iv_row", 0);
        phone.settle(Duration.ofSeconds(2));
        assertTrue(navFrame() instanceof VideoFragment);
        // The product id is read from the fragment's own arguments, so the check does not depend
        // on which product comes first.
        String product = navFrame().getArguments().getString("product_id");
        assertRequested("getVideoStatus.php {product_id=" + product + "}");
        assertEquals("https://app.example/sample/media/clip.mp4",
                ((PlayerView) in("playerView")).getPlayer().getCurrentMediaItem().localConfiguration.uri.toString());
        assertFalse(in("nothing_layout_ll").isShown());
        phone.back();
        phone.settle(Duration.ofSeconds(1));

        // A status of dont-exist-video must show the empty view and leave the player with no media
        // item.
        answer("getVideoStatus.php", p -> new JSONObject(Map.of("m_status", "dont-exist-video")));
        phone.tap("product_video_iv_row", 0);
        phone.settle(Duration.ofSeconds(2));
        assertTrue(in("nothing_layout_ll").isShown());
        assertNull(((PlayerView) in("playerView")).getPlayer().getCurrentMediaItem());
    }

    @Test
    public void leavingTheShopVideoBeforeItsAnswerKeepsTheShopTab() {
        home();
        phone.tap("navigation_mystore");
        phone.settle(Duration.ofSeconds(2));
        // The shop video button is tapped and left before the status answer arrives; the shop tab
        // must still be showing afterwards.
        backBeforeAnswer("getShopVideoStatus.php", () -> phone.find("shop_video_iv").performClick());
        assertTrue(navFrame() instanceof ShopInfoFragment);
    }

    // ---- the zoom slider and the full-screen slider ----

    @Test
    public void zoomShowsNOfTotalFollowsTheSwipeAndRotates() {
        home();
        settleOn(1); // post 102, two pictures
        ((RecyclerView) in("images_list_rv_row")).getLayoutManager().findViewByPosition(0).performClick();
        phone.settle(Duration.ofSeconds(1));
        assertEquals("1", text("image_counter_tv"));
        assertEquals("2", text("image_count_tv"));

        // Scrolling the zoom's own list to index 1 moves the counter to 2.
        list("images_rv").smoothScrollToPosition(1);
        phone.settle(Duration.ofSeconds(1));
        assertEquals("2", text("image_counter_tv"));

        tap("exit_fullscreen_img"); // the rotate button
        phone.settle(Duration.ofSeconds(1));
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, phone.top().getResources().getConfiguration().orientation);
        assertTrue(navFrame() instanceof ZoomFragment);
        // Rotating keeps the zoom open with the same total.
        assertEquals("2", text("image_count_tv"));

        // back_img closes the zoom straight to the feed.
        tap("back_img");
        assertTrue(navFrame() instanceof PostsFragment);
    }

    @Test
    public void fullScreenSliderShowsThePostsPicturesInLandscapeAndClosesBackToPortrait() {
        home();
        settleOn(1);
        tap("full_screen_iv_row");
        phone.settle(Duration.ofSeconds(1));
        assertTrue(navFrame() instanceof FullscreenImageFragment);
        // The full-screen slider turns the screen to landscape.
        assertEquals(Configuration.ORIENTATION_LANDSCAPE, phone.top().getResources().getConfiguration().orientation);
        RecyclerView images = list("images_rv");
        assertEquals(2, images.getAdapter().getItemCount());
        // At least one picture is laid out in the landscape list.
        assertTrue(images.getChildCount() > 0);
        assertEquals("2", text("image_count_tv"));

        images.smoothScrollToPosition(1);
        phone.settle(Duration.ofSeconds(1));
        assertEquals("2", text("image_counter_tv"));
        // Tapping a picture here opens the zoom as well, at that picture's zero-based index.
        images.getLayoutManager().findViewByPosition(1).performClick();
        phone.settle(Duration.ofSeconds(1));
        assertTrue(navFrame() instanceof ZoomFragment);
        assertEquals(1, navFrame().getArguments().getInt("zoom_current_position"));
        phone.back();
        assertTrue(navFrame() instanceof FullscreenImageFragment);

        // On this screen exit_fullscreen_img closes the slider and returns to the feed in
        // portrait.
        tap("exit_fullscreen_img");
        phone.settle(Duration.ofSeconds(1));
        assertTrue(navFrame() instanceof PostsFragment);
        assertEquals(Configuration.ORIENTATION_PORTRAIT, phone.top().getResources().getConfiguration().orientation);
    }

    @Test
    public void backWhileTheZoomWaitsToHandTheTurnToTheSensorKeepsTheFeed() {
        // Turns auto-rotate on and installs an accelerometer, so that the zoom can hand the
        // orientation back to the sensor.
        Settings.System.putInt(phone.app.getContentResolver(), Settings.System.ACCELEROMETER_ROTATION, 1);
        SensorManager sensors = phone.app.getSystemService(SensorManager.class);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        home();
        settleOn(1);
        ((RecyclerView) in("images_list_rv_row")).getLayoutManager().findViewByPosition(0).performClick();
        phone.settle(Duration.ofSeconds(1));
        // Rotates to landscape first; the sideways reading below then starts the wait before the
        // hand-back.
        tap("exit_fullscreen_img");
        // Held sideways: a second later the zoom would hand the turn back to the sensor.
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[] {9.8f, 0f, 0f}).setTimestamp(1).build());
        // Back falls inside that wait. Two seconds later the feed must still be the screen, and
        // not be replaced by the delayed hand-back.
        phone.back();
        phone.settle(Duration.ofSeconds(2));
        assertTrue(navFrame() instanceof PostsFragment);
    }

    // ---- helpers ----

    /** Signed in, the app started: the home tab, with the update offer declined. */
    private void home() {
        signedIn();
        phone.launch();
        phone.tap("later_btn");
    }

    /** Opens a screen in nav_frame with the app's own navigator, as its callers do. */
    private void open(Fragment screen) {
        new FragmentNavigator(phone.top()).replaceWithAnimation(screen, R.id.nav_frame);
        // Two seconds cover the replace animation and the screen's first answer.
        phone.settle(Duration.ofSeconds(2));
    }

    /** Taps the tile of a grid at this adapter position (after its click animation). */
    private void tile(RecyclerView grid, int position) {
        // Scrolls first, because findViewHolderForAdapterPosition returns null for a row that is
        // not laid out.
        grid.scrollToPosition(position);
        phone.settle();
        grid.findViewHolderForAdapterPosition(position).itemView.performClick();
        phone.settle(Duration.ofSeconds(2));
    }

    /**
     * Casts to PostAdapter3, the home feed's adapter. On the video detail list post_list_rv holds
     * a PostAdapter instead, so this is only for the home feed and screens that share its adapter.
     */
    private PostAdapter3 feed() {
        return (PostAdapter3) list("post_list_rv").getAdapter();
    }

    /** Scrolls the feed so that the row settles in view, as a swipe that snaps there. */
    private void settleOn(int row) {
        list("post_list_rv").smoothScrollToPosition(row);
        // One second lets the smooth scroll finish so the row is really settled.
        phone.settle(Duration.ofSeconds(1));
    }

    private void scrollToEnd(RecyclerView list) {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        phone.settle(Duration.ofSeconds(1));
    }

    private int dialogs() {
        // Counts SearchFragment instances among the top activity's fragments, so two search
        // dialogs would count as 2.
        return (int) ((FragmentActivity) phone.top()).getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof SearchFragment).count();
    }

    /**
     * Takes the first view that views(id) returns. If there is none, it falls back to the current
     * nav_frame screen's view, and fails with a dump of the screen when the id is not there
     * either.
     */
    private View in(String id) {
        List<View> found = views(id);
        if (found.isEmpty()) {
            View any = navFrame().getView().findViewById(phone.app.getResources().getIdentifier(id, "id", phone.app.getPackageName()));
            assertNotNull("no view '" + id + "' in " + navFrame() + ":\n" + phone.screen(), any);
            return any;
        }
        return found.get(0);
    }

    private RecyclerView list(String id) {
        return (RecyclerView) in(id);
    }

    private void tap(String id) {
        tap(id, 0);
    }

    /**
     * n is a zero-based index among the matching views. If the view itself takes no click, its
     * direct parent is tried once; unlike the tap(View) of ProductDetailTest, it does not climb
     * any higher.
     */
    private void tap(String id, int n) {
        List<View> found = views(id);
        assertTrue("no view '" + id + "' #" + n + ":\n" + phone.screen(), found.size() > n);
        View view = found.get(n);
        if (!view.performClick() && view.getParent() instanceof View) {
            ((View) view.getParent()).performClick();
        }
        phone.settle();
    }

    private String text(String id) {
        return ((TextView) in(id)).getText().toString();
    }

    private List<String> texts(String id) {
        // Keeps the order of views(id), which the highlight-row test relies on.
        return views(id).stream().map(v -> ((TextView) v).getText().toString()).toList();
    }

    private void assertRequested(String line) {
        // The log must hold this whole line as one exact element, so parameter order and spacing
        // must match the app's request line.
        assertTrue("not requested: " + line + "\nin " + server.log, server.log.contains("request " + line));
    }

    /** Replaces an endpoint of the stand-in server; returns the one it had. */
    private Function<Map<String, String>, Object> answer(String path, Function<Map<String, String>, Object> endpoint) {
        // Map.put returns the endpoint previously registered, or null if there was none, so tests
        // can put it back later.
        return server.endpoints.put(path, endpoint);
    }
}
