/*
 * Exercises the kits grid, a kit's stories and rhymes lists, the video player and the way back to
 * parent home. Each screen starts with the extras riya builds for the seeded learner.
 * Upload-service requests run only when the test calls Uploads.runNext, while the kits grid loads
 * through an AsyncTask that the test waits on by idling the main looper. Checks read adapter
 * items, server status and the extras of the next started activity, and offline() brings out the
 * failure messages.
 */
package com.jalrolix.app.magicenglishsllttw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ListView;

import com.jalrolix.app.magicenglishsllttw.Activities.DashVideoPlayer;
import com.jalrolix.app.magicenglishsllttw.Activities.LearningKitsActivity;
import com.jalrolix.app.magicenglishsllttw.Activities.MainActivity;
import com.jalrolix.app.magicenglishsllttw.Activities.ParentHomeWithNavDrawer;
import com.jalrolix.app.magicenglishsllttw.Items.LearningKitItem;
import com.jalrolix.app.magicenglishsllttw.Items.StoriesItem;

import java.util.ArrayList;
import java.util.List;

import net.gotev.uploadservice.Uploads;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** A learner's kits, a kit's stories and rhymes, the player, and back from a kit. */
public class KitTest extends AppTest {

    /**
     * Reads the item behind a row from the list's adapter, so checks see the data rather than the
     * drawn views.
     */
    private static StoriesItem row(MainActivity kit, int position) {
        return (StoriesItem) ((ListView) kit.findViewById(R.id.storiesListView)).getAdapter().getItem(position);
    }

    /** Lays the rows out again, as the list does when the user goes back to touch. */
    private static void layOut(MainActivity kit) {
        ListView list = kit.findViewById(R.id.storiesListView);
        // Calls the touch-mode change directly, so the list lays out its rows again without a real
        // touch event.
        list.onTouchModeChanged(true);
    }

    /**
     * Joins name=value pairs in the given order, for example "childID=12 parentID=7". A missing
     * extra shows as null, and trim drops the last space.
     */
    private static String extras(Intent intent, String... names) {
        StringBuilder values = new StringBuilder();
        for (String name : names) {
            values.append(name).append('=').append(intent.getStringExtra(name)).append(' ');
        }
        return values.toString().trim();
    }

    @Test
    public void kitsGridOpensAKit() throws Exception {
        // riya(null) carries no kitID, matching what the parent home sends.
        LearningKitsActivity kits = Robolectric.buildActivity(LearningKitsActivity.class, riya(null)).setup().get();
        GridView grid = kits.findViewById(R.id.learningKitGridView);
        // The load runs off the main thread, so this loop idles the main looper every 10 ms until
        // the grid has an adapter and fails after 20 seconds.
        for (long end = System.currentTimeMillis() + 20000; grid.getAdapter() == null; Thread.sleep(10)) {
            assertTrue(System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getAdapter().getCount());
        assertEquals("Colours and Shapes", ((LearningKitItem) grid.getAdapter().getItem(1)).getKitName());

        // Clicking position 1, the second kit, must open the kit screen with kitID 2.
        grid.performItemClick(null, 1, 1);
        assertEquals("childID=12 parentID=7 gender=2 kidName=Riya schoolName=Sunrise School kitID=2",
                extras(opened(MainActivity.class), "childID", "parentID", "gender", "kidName", "schoolName", "kitID"));

        // The screen goes (turned, say) before its kits have loaded.
        List<Runnable> loads = new ArrayList<>();
        // From here on, new loading tasks are collected in a list instead of run, so the screen
        // can be destroyed before its load finishes.
        ShadowPausedAsyncTask.overrideExecutor(loads::add);
        ActivityController<LearningKitsActivity> gone = Robolectric.buildActivity(LearningKitsActivity.class, riya(null)).setup().destroy();
        // Running the held load after destroy must not put an adapter on the destroyed screen's
        // grid.
        loads.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(((GridView) gone.get().findViewById(R.id.learningKitGridView)).getAdapter());
    }

    @Test
    public void storiesCountViewsAndPlay() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, riya("1")).setup();
        MainActivity kit = controller.get();
        // Runs the request that loads the stories of kit 1.
        Uploads.runNext();
        assertEquals("Stories", text(kit, R.id.toolbar_title));
        // An unwatched story has 0 views and an empty last-seen time, which leaves the single
        // trailing space.
        assertEquals("The Thirsty Crow 0 ", row(kit, 0).getStoryName() + " " + row(kit, 0).getViews() + " " + row(kit, 0).getLastSeen());

        ((ListView) kit.findViewById(R.id.storiesListView)).performItemClick(null, 0, 0);
        // Opening the player carries the video, learner, parent and kit IDs; the upload run next
        // sends the view stats.
        assertEquals("videoID=v101 childID=12 parentID=7 kitID=1",
                extras(opened(DashVideoPlayer.class), "videoID", "childID", "parentID", "kitID"));
        Uploads.runNext();

        // After pause, resume and a fresh layout, the upload run next brings back the count of 1
        // and a last-seen time.
        controller.pause().resume();
        layOut(kit);
        Uploads.runNext();
        assertEquals("1", row(kit, 0).getViews());
        assertTrue(!row(kit, 0).getLastSeen().isEmpty());

        // Offline, the view stats and the reload on resume each fail with their own message.
        offline();
        ((ListView) kit.findViewById(R.id.storiesListView)).performItemClick(null, 0, 0);
        opened(DashVideoPlayer.class);
        runNextShows("Stats not sent to server..");
        controller.pause().resume();
        runNextShows("Something went wrong..");
    }

    @Test
    public void rhymesSendStatusThenPlay() throws Exception {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, riya("1")).setup();
        MainActivity kit = controller.get();
        Uploads.runNext();
        // The switch to rhymes is posted to the main looper, so the looper is idled before the
        // rhymes request runs.
        kit.findViewById(R.id.rhymes).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Uploads.runNext();
        assertEquals("Rhymes", text(kit, R.id.toolbar_title));
        assertEquals("Old MacDonald Had a Farm", row(kit, 0).getStoryName());
        controller.pause().resume();
        layOut(kit);
        Uploads.runNext();

        ((ListView) kit.findViewById(R.id.storiesListView)).performItemClick(null, 1, 1);
        // Tapping a rhyme first sends its status, which the server stores as 2 for learner 12, kit
        // 1 and video v152; the player opens only after the next upload, here failing offline.
        Uploads.runNext();
        assertEquals("2", server.status("12", "1", "v152"));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        offline();
        runNextShows("Something went wrong..");
        assertEquals("videoID=v152 childID=12 parentID=7 kitID=1",
                extras(opened(DashVideoPlayer.class), "videoID", "childID", "parentID", "kitID"));

        ((ListView) kit.findViewById(R.id.storiesListView)).performItemClick(null, 1, 1);
        // A second tap while offline fails the status request, and the reload on resume fails too.
        runNextShows("Something went wrong..");
        controller.pause().resume();
        runNextShows("Something went wrong..");
    }

    @Test
    public void playerLoadsTheVideoAndReportsItWatched() throws Exception {
        // The web view must load a URL ending in the video ID.
        DashVideoPlayer player = Robolectric.buildActivity(DashVideoPlayer.class, riya("1").putExtra("videoID", "v102")).setup().get();
        assertTrue(shadowOf((WebView) player.findViewById(R.id.webView)).getLastLoadedUrl().endsWith("/v102"));

        // Back returns to the kit screen with its IDs and queues a request the server records as
        // status 1 for v102.
        player.onBackPressed();
        assertEquals("childID=12 parentID=7 kitID=1", extras(opened(MainActivity.class), "childID", "parentID", "kitID"));
        Uploads.runNext();
        assertEquals("1", server.status("12", "1", "v102"));

        offline();
        player.onBackPressed();
        runNextShows("Something went wrong..");
    }

    @Test
    public void backFromAKitOpensParentHome() {
        MainActivity kit = Robolectric.buildActivity(MainActivity.class, riya("1")).setup().get();
        // Back from a kit hands the learner's details to a new parent home.
        kit.findViewById(R.id.back).performClick();
        assertEquals("childID=12 parentID=7 kidName=Riya gender=2 schoolName=Sunrise School",
                extras(opened(ParentHomeWithNavDrawer.class), "childID", "parentID", "kidName", "gender", "schoolName"));
    }
}
