/*
 * Drives the video gallery end to end against the app's outside server. setUp starts the main
 * activity, waits for its aux buttons, clicks the gallery button and keeps the intent that click
 * started; every test then builds a fresh VideoGalleryActivity from that same intent through open.
 * The helpers read the feed list's adapter: ids gives item ids in list order, row inflates one row
 * and text reads a label from it. showCategory switches lists by clicking a tagged button in the
 * top bar. Tests poll the looper with AppHost.runUntil because the feed, the thumbnails and the
 * toasts arrive asynchronously.
 */
package com.prilano.talkingkote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.prilano.feed.FavoritesStore;
import com.prilano.feed.VideoItem;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import host.AppHost;

@RunWith(RobolectricTestRunner.class)
public class GalleryTest {

    /**
     * Intent captured from the main activity's gallery click, reused by open so each gallery
     * instance starts exactly as the app starts it.
     */
    private Intent galleryIntent;

    @Before
    public void setUp() throws Exception {
        AppHost.freshProcess();
        AppHost.installPack(RuntimeEnvironment.getApplication());
        TalkingKoteActivity main = AppHost.launch().get();
        // The gallery button is clicked only after the aux button container shows, within 20
        // seconds; a false runUntil fails setup.
        assertTrue(AppHost.runUntil(() -> main.findViewById(R.id.top_aux_buttons_container).getVisibility() == View.VISIBLE, 20000));
        main.findViewById(R.id.btn_gallery).performClick();
        // getNextStartedActivity pops the intent Robolectric recorded for the click, and the
        // assertion below checks that it targets the gallery.
        galleryIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(VideoGalleryActivity.class.getName(), galleryIntent.getComponent().getClassName());
    }

    @After
    public void tearDown() throws Exception {
        // Calls the server's useAsProxy and restore after every test, including the tests that
        // change http.proxyPort or forget a server resource.
        AppHost.server().useAsProxy();
        AppHost.server().restore();
    }

    private VideoGalleryActivity open() {
        // setup drives the activity through create, start and resume before it is returned.
        ActivityController<VideoGalleryActivity> controller = Robolectric.buildActivity(VideoGalleryActivity.class, galleryIntent).setup();
        return controller.get();
    }

    private static List<String> ids(VideoGalleryActivity gallery) {
        List<String> ids = new ArrayList<String>();
        // A null adapter gives an empty list instead of an exception, so runUntil can poll the
        // size before any feed has arrived.
        ListAdapter adapter = gallery.feedList.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            ids.add(((VideoItem) adapter.getItem(i)).getId());
        }
        return ids;
    }

    private static View row(VideoGalleryActivity gallery, int position) {
        // Passing null as convertView inflates a new row on every call, so the row is never a
        // recycled view.
        return gallery.feedList.getAdapter().getView(position, null, gallery.feedList);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private void showCategory(VideoGalleryActivity gallery, String tag) {
        ViewGroup buttons = (ViewGroup) gallery.findViewById(R.id.top_buttons_container);
        // Category buttons are found by their view tag, such as "NEW" or "FAVORITES", inside the
        // top button container.
        buttons.findViewWithTag(tag).performClick();
    }

    @Test
    public void topListsTheVideosBestRatedFirstWithTheirDetailsAndThumbnails() {
        VideoGalleryActivity gallery = open();
        // The feed holds five videos; waiting for all five before reading the order avoids
        // asserting on a partly filled list.
        assertTrue(AppHost.runUntil(() -> ids(gallery).size() == 5, 10000));
        // Top order is best rated first: kote0003 leads and kote0002 comes last, and its row shows
        // 60% dislikes below.
        assertEquals(Arrays.asList("kote0003", "kote0001", "kote0004", "kote0005", "kote0002"), ids(gallery));
        View first = row(gallery, 0);
        assertEquals("Kote repeats my name", text(first, R.id.title_text));
        assertEquals("clara", text(first, R.id.author_text));
        assertEquals("22000 views", text(first, R.id.view_count_text));
        assertEquals("0:18", text(first, R.id.duration_text));
        assertEquals("98%", text(first, R.id.like_percent_text));
        assertEquals("60%", text(row(gallery, 4), R.id.dislike_percent_text));
        // Thumbnails load after the list, so the image view's visibility is polled rather than
        // checked at once.
        assertTrue(AppHost.runUntil(() -> row(gallery, 0).findViewById(R.id.feed_image).getVisibility() == View.VISIBLE, 10000));
    }

    @Test
    public void newListsTheVideosNewestFirst() {
        VideoGalleryActivity gallery = open();
        assertTrue(AppHost.runUntil(() -> ids(gallery).size() == 5, 10000));
        showCategory(gallery, "NEW");
        // The list is refilled after the click; waiting until kote0005 heads it shows the new
        // order has arrived before all five are compared.
        assertTrue(AppHost.runUntil(() -> "kote0005".equals(ids(gallery).get(0)), 10000));
        assertEquals(Arrays.asList("kote0005", "kote0003", "kote0002", "kote0001", "kote0004"), ids(gallery));
    }

    @Test
    public void aRowOpensItsVideoAndLikeKeepsItInFavoritesUntilDisliked() {
        VideoGalleryActivity gallery = open();
        assertTrue(AppHost.runUntil(() -> ids(gallery).size() == 5, 10000));
        // Row 1 is kote0001 in top order. The click starts the watch intent for a result, and the
        // shadow hands back RESULT_OK as returning from the video would.
        gallery.feedList.performItemClick(row(gallery, 1), 1, 1);
        ShadowActivity.IntentForResult watch = shadowOf(gallery).getNextStartedActivityForResult();
        assertEquals("http://www.youtube.com/watch?v=kote0001", watch.intent.getDataString());
        shadowOf(gallery).receiveResult(watch.intent, Activity.RESULT_OK, null);
        // The like comes after the watch result, following the user's path, and FAVORITES then
        // shows only the liked video.
        row(gallery, 1).findViewById(R.id.like_btn).performClick();
        showCategory(gallery, "FAVORITES");
        assertEquals(Arrays.asList("kote0001"), ids(gallery));

        // A second gallery built from the same intent must still list kote0001 under FAVORITES, so
        // the like outlived the first activity.
        VideoGalleryActivity reopened = open();
        assertTrue(AppHost.runUntil(() -> ids(reopened).size() == 5, 10000));
        showCategory(reopened, "FAVORITES");
        assertEquals(Arrays.asList("kote0001"), ids(reopened));
        reopened.feedList.performItemClick(row(reopened, 0), 0, 0);
        shadowOf(reopened).receiveResult(shadowOf(reopened).getNextStartedActivityForResult().intent, Activity.RESULT_OK, null);
        row(reopened, 0).findViewById(R.id.dislike_btn).performClick();
        showCategory(reopened, "FAVORITES");
        assertTrue(ids(reopened).isEmpty());

        // Disliking the last favourite is kept too.
        VideoGalleryActivity third = open();
        assertTrue(AppHost.runUntil(() -> ids(third).size() == 5, 10000));
        showCategory(third, "FAVORITES");
        assertTrue(ids(third).isEmpty());
    }

    @Test
    public void aThumbnailTheServerLacksLeavesItsVideoWithoutAnImage() throws Exception {
        // With kote0001's thumbnail removed from the server, row 1 (kote0001) is inflated to
        // request it, and 1500 ms later the item still has no local image path.
        AppHost.server().forget("i.ytimg.com/vi/kote0001/default.jpg");
        VideoGalleryActivity gallery = open();
        assertTrue(AppHost.runUntil(() -> ids(gallery).size() == 5, 10000));
        row(gallery, 1);
        AppHost.run(1500);
        assertNull(((VideoItem) gallery.feedList.getAdapter().getItem(1)).getLocalImagePath());
    }

    @Test
    public void aFavouriteAddedWhileTheStoredOnesLoadJoinsThem() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), "favorites.json");
        // One stored favourite, id "a", is written as single-quoted JSON before the store loads
        // it.
        Files.write(file.toPath(), ("[{'id':'a','author':'x','title':'t','description':'d','duration':1,"
                + "'videoUrl':'v','imageUrl':'i','published':5}]").getBytes());
        FavoritesStore store = FavoritesStore.load(file.getPath());
        VideoItem added = new VideoItem();
        added.setId("b");
        // "b" is added right after load and before the looper runs, so the stored list may still
        // be loading; both must end up present, with "a" first.
        store.addItem(added);
        AppHost.run(500);
        List<String> ids = new ArrayList<String>();
        store.getItems().forEach(item -> ids.add(item.getId()));
        assertEquals(Arrays.asList("a", "b"), ids);
    }

    @Test
    public void withTheServerDownTheNetworkErrorShowsAndCloseReturns() {
        // Pointing the HTTP proxy at port 1 leaves the feed request nowhere to connect, so the
        // general network error toast is expected.
        System.setProperty("http.proxyPort", "1");
        VideoGalleryActivity gallery = open();
        String error = gallery.getString(R.string.video_gallery_general_network_error);
        assertTrue(AppHost.runUntil(() -> error.equals(ShadowToast.getTextOfLatestToast()), 10000));
        // Close must finish the gallery even after the failed load.
        gallery.findViewById(R.id.btn_close).performClick();
        assertTrue(gallery.isFinishing());
    }
}
