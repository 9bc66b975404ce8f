/*
 * Drives the dashboard's photo, video and music tiles under Robolectric. It checks what each media
 * screen lists, how folder taps, layout toggles and sorting change GlobalState.itemList, and what
 * tapping an item does with or without a TV or Wi-Fi. Every test builds its host through
 * openDashboard, which starts the config server and, when asked, a TvStandIn, grants storage read
 * access and reaches the dashboard; stop() shuts those servers down afterwards. All tests but the
 * empty-phone one call MediaStoreStandIn.samples() before openDashboard. The helpers then open a
 * tile, tap rows and read titles, with waits and pumps between steps.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.provider.Settings;
import android.widget.RadioButton;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.elbelio.smartremote.rokuremote.activities.DashboardActivity;
import com.elbelio.smartremote.rokuremote.activities.ImagePlayerActivity;
import com.elbelio.smartremote.rokuremote.activities.MediaActivity;
import com.elbelio.smartremote.rokuremote.activities.RemotePlayerActivity;
import com.elbelio.smartremote.rokuremote.activities.SearchDeviceActivity;
import com.elbelio.smartremote.rokuremote.app.AppPrefs;
import com.elbelio.smartremote.rokuremote.utils.BackgroundTask;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import host.AppHost;
import host.MediaStoreStandIn;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import model.MediaItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standins.ConfigServerStandIn;
import tvstandin.TvStandIn;

/** Browsing the phone's videos, photos and music from the dashboard's tiles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostServices.class)
public class MediaJobsTest {
    /**
     * Set by openDashboard and stopped without a null check in stop(), since every test here opens
     * the dashboard.
     */
    private ConfigServerStandIn config;
    /**
     * Null when the dashboard was opened without a TV, which is why stop() checks it.
     */
    private TvStandIn tv;
    /**
     * Built anew by each openDashboard call; every helper reads views and the front activity
     * through it.
     */
    private AppHost host;

    @Before
    public void freshProcess() {
        // connectedDevice is a static field, so a device connected earlier in the same process
        // would otherwise still count as connected and change what item taps and the cast buttons
        // do.
        GlobalState.connectedDevice = null;
    }

    @After
    public void stop() {
        config.stop();
        if (tv != null) tv.stop();
    }

    /** The dashboard, storage readable, from the search screen: with a TV tapped, or without one. */
    private void openDashboard(boolean withTv) throws Exception {
        // Registered before the host is built; the tests that need items fill it with samples()
        // before calling this method.
        MediaStoreStandIn.register();
        config = ConfigServerStandIn.start(new File("src/test/resources/standins/config.json"),
                new File("src/test/resources/standins/external-ids.json"));
        // Pairing.NONE lets tapping the TV connect without a PIN or a confirmation on the TV.
        tv = withTv ? TvStandIn.start(TvStandIn.Pairing.NONE) : null;
        host = AppHost.onWifi(tv, config, null);
        // Granted before toDashboard, so the permission is already in place when the first media
        // screen opens.
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // With tv null the dashboard is reached without connecting, which the no-TV tests rely on.
        host.toDashboard(tv);
    }

    /**
     * Taps a dashboard tile by view id and waits up to 5000 ms for MediaActivity to be in front,
     * then pumps so its first load settles before callers read texts or itemList.
     */
    private Activity open(String tile) {
        host.view(tile).performClick();
        assertTrue(host.await(5000, () -> host.front() instanceof MediaActivity));
        host.pump(300);
        return host.front();
    }

    /**
     * Finishes whatever is in front, normally the media screen, so the next open() taps its tile
     * on the dashboard again.
     */
    private void leave() {
        host.front().finish();
        host.pump(100);
    }

    private RecyclerView list(String id) {
        return (RecyclerView) host.view(id);
    }

    /** Scrolls the list to the row and taps it. */
    private void tapRow(String id, int row) {
        // Waits for at least one bound child first; findViewHolderForAdapterPosition returns null
        // for a row that is not laid out, so the scroll and pump before the lookup bind the row at
        // that position.
        assertTrue(host.await(3000, () -> list(id).getChildCount() > 0));
        list(id).scrollToPosition(row);
        host.pump(100);
        list(id).findViewHolderForAdapterPosition(row).itemView.performClick();
        host.pump(300);
    }

    /** The items the screen lists, as the players read them. */
    private static List<String> items() {
        List<String> out = new ArrayList<>();
        // Titles come from GlobalState.itemList, not from the views, so the order after sorting is
        // checked even for rows off screen.
        for (MediaItem i : GlobalState.itemList) out.add(i.getTitle());
        return out;
    }

    private String title() {
        // After a folder tap this shows the folder's name instead of the tile's heading.
        return ((android.widget.TextView) host.view("titleText")).getText().toString();
    }

    @Test
    public void eachTileListsItsFoldersAndTheFirstFoldersItems() throws Exception {
        // As the expected texts below show, samples() gives photos in Camera (2) and Trips (1),
        // videos in Holiday (2) and Camera (1), and three songs.
        MediaStoreStandIn.samples();
        openDashboard(false);
        open("imagesButton");
        // The texts run header, then each folder's name and item count; the photo rows add no text
        // of their own, so only folders appear.
        assertEquals(List.of("Photos", "Camera", "2", "Trips", "1"), host.texts());
        // The first folder, Camera, is loaded without a tap, so itemList holds its two photos.
        assertEquals(List.of("beach.jpg", "alps.jpg"), items());
        assertEquals(2, list("recyclerView").getAdapter().getItemCount());
        // The checks below expect type 2 for photos, 1 for videos and 3 for music.
        assertEquals(2, GlobalState.itemList.get(0).getType());
        leave();
        open("videosButton");
        // Video rows add name, folder and an mm:ss duration; for example surf.mp4 in Holiday shows
        // 01:15.
        assertEquals(List.of("Videos", "Holiday", "2", "Camera", "1", "dive.mp4", "Holiday", "00:05",
                "surf.mp4", "Holiday", "01:15"), host.texts());
        assertEquals(1, GlobalState.itemList.get(0).getType());
        leave();
        open("audiosButton");
        // Music shows no folder strip, so the texts go from the header straight to each song's
        // name, artist and duration.
        assertEquals(List.of("Music", "blue.mp3", "Miles", "00:03", "stone.mp3", "Band", "00:02",
                "take.mp3", "Dave", "00:04"), host.texts());
        assertEquals(3, GlobalState.itemList.get(0).getType());
        // The sort button is shown here with items listed; the empty-phone test checks it is
        // hidden.
        assertTrue(host.shown("sortButton"));
    }

    @Test
    public void withNothingOnThePhoneEachTileSaysSo() throws Exception {
        // No samples() call, so every tile opens onto an empty list.
        openDashboard(false);
        String[][] tiles = {{"imagesButton", "No photos found."}, {"videosButton", "No videos found."},
                {"audiosButton", "No music found."}};
        // Each pass leaves the screen, so the next tile is opened from the dashboard.
        for (String[] t : tiles) {
            open(t[0]);
            assertTrue(host.texts().contains(t[1]));
            assertFalse(host.shown("sortButton"));
            leave();
        }
    }

    @Test
    public void tappingAFolderListsItsItemsUnderItsName() throws Exception {
        MediaStoreStandIn.samples();
        openDashboard(false);
        open("imagesButton");
        // Row 1 is the second folder: Trips for photos, and Camera for videos below, each holding
        // one item.
        tapRow("recyclerViewAlbum", 1);
        assertEquals("Trips", title());
        assertEquals(List.of("rome.jpg"), items());
        assertEquals(1, list("recyclerView").getAdapter().getItemCount());
        leave();
        open("videosButton");
        tapRow("recyclerVideoAlbum", 1);
        assertEquals("Camera", title());
        assertEquals(List.of("party.mp4"), items());
        // party.mp4's duration, 00:12, shows the video rows were rebound for the tapped folder.
        assertTrue(host.texts().contains("00:12"));
    }

    @Test
    public void theHeaderTogglesSwitchBetweenGridAndList() throws Exception {
        MediaStoreStandIn.samples();
        openDashboard(false);
        for (String tile : new String[] {"imagesButton", "videosButton", "audiosButton"}) {
            open(tile);
            // itemActionButton switches the items to a two-column grid and viewToggleButton back
            // to one column; both layouts are GridLayoutManager, so the cast holds either way.
            host.view("itemActionButton").performClick();
            host.pump(300);
            assertEquals(2, ((GridLayoutManager) list("recyclerView").getLayoutManager()).getSpanCount());
            host.view("viewToggleButton").performClick();
            host.pump(300);
            assertEquals(1, ((GridLayoutManager) list("recyclerView").getLayoutManager()).getSpanCount());
            // The grid button is shown again after returning to one column, ready for the next
            // switch.
            assertTrue(host.shown("itemActionButton"));
            leave();
        }
    }

    /** Holds the app's background tasks behind one that waits, once the tasks queued before it ran. */
    private static CountDownLatch hold() throws Exception {
        // ran shows the task has started and release keeps it blocked; since the caller gets
        // release only after ran counts down, the caller decides when queued work behind it may
        // continue.
        CountDownLatch ran = new CountDownLatch(1), release = new CountDownLatch(1);
        new BackgroundTask<Void, Void>() {
            @Override
            public Void doInBackground(Void... none) {
                ran.countDown();
                try {
                    release.await();
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the executor thread still sees the
                    // interruption.
                    Thread.currentThread().interrupt();
                }
                return null;
            }
        }.execute();
        // Fails after 5 seconds instead of hanging if the task never starts.
        assertTrue(ran.await(5, TimeUnit.SECONDS));
        return release;
    }

    /** The first tapped folder's load ends after the second folder was tapped. */
    @Test
    public void aFolderTappedWhileAnotherFolderLoadsStillShowsItsOwnItems() throws Exception {
        // Rows are tapped by child index, so row 1 is Trips or Camera (one item) and row 0 the
        // first folder.
        MediaStoreStandIn.samples();
        openDashboard(false);
        String[][] cases = {{"imagesButton", "recyclerViewAlbum", "rome.jpg", "No photos found."},
                {"videosButton", "recyclerVideoAlbum", "party.mp4", "No videos found."}};
        for (String[] c : cases) {
            open(c[0]);
            // Row 1's load is queued before hold(), so its background work has run by the time
            // hold() returns.
            list(c[1]).getChildAt(1).performClick();
            CountDownLatch release = hold();
            // Row 0's load is queued behind the blocked task and cannot run yet.
            list(c[1]).getChildAt(0).performClick();
            host.pump(100);
            // Pumping delivers row 1's finished load after row 0 was tapped; itemList must hold
            // row 1's single item, and the empty message must not show while row 0 is held.
            assertEquals(List.of(c[2]), items());
            assertFalse(host.texts().contains(c[3]));
            // Releasing lets row 0's load run before the screen is left, so no task stays blocked
            // into the next case.
            release.countDown();
            host.pump(300);
            leave();
        }
    }

    /**
     * Opens the sort dialog and taps an option by its label; the pumps let the dialog show and the
     * list re-sort before the caller reads itemList.
     */
    private void sortBy(String choice) {
        host.view("sortButton").performClick();
        host.pump(100);
        host.tap(choice);
        host.pump(100);
    }

    /**
     * Leaves and reopens the tile, so the preselected radio must come from the stored choice; it
     * reports whether that radio is checked and cancels without changing it.
     */
    private boolean checkedNextTime(String tile, String radio) {
        leave();
        open(tile);
        host.view("sortButton").performClick();
        host.pump(100);
        boolean checked = ((RadioButton) host.view(radio)).isChecked();
        host.tap("Cancel");
        return checked;
    }

    @Test
    public void theSortDialogReordersKeepsTheChoiceAndPreselectsIt() throws Exception {
        MediaStoreStandIn.samples();
        openDashboard(false);
        // Read after sorting to check which choice was stored.
        AppPrefs prefs = new AppPrefs(host.app);
        open("imagesButton");
        sortBy("Name");
        // Name puts alps.jpg first; oldest-first gives the same order and newest-first the
        // reverse, so alps.jpg is the older photo.
        assertEquals(List.of("alps.jpg", "beach.jpg"), items());
        sortBy("Date, oldest first");
        assertEquals(List.of("alps.jpg", "beach.jpg"), items());
        sortBy("Date, newest first");
        assertEquals(List.of("beach.jpg", "alps.jpg"), items());
        // Newest-first is stored as 3 for photos; oldest-first is stored as 2 for videos below.
        assertEquals(3, prefs.getImageSortingType());
        assertTrue(checkedNextTime("imagesButton", "radio_date_desc"));
        leave();
        open("videosButton");
        sortBy("Date, oldest first");
        assertEquals(List.of("surf.mp4", "dive.mp4"), items());
        // The first row's bucket_folder_name view shows surf.mp4, so the visible rows were rebound
        // in the new order, not only itemList.
        assertEquals("surf.mp4", ((android.widget.TextView) list("recyclerView").getChildAt(0)
                .findViewById(com.elbelio.smartremote.rokuremote.R.id.bucket_folder_name)).getText().toString());
        assertEquals(2, prefs.getVideoSortingType());
        assertTrue(checkedNextTime("videosButton", "radio_date"));
        leave();
        open("audiosButton");
        sortBy("Date, newest first");
        // Newest-first for music gives take.mp3, blue.mp3, stone.mp3.
        assertEquals(List.of("take.mp3", "blue.mp3", "stone.mp3"), items());
        assertTrue(checkedNextTime("audiosButton", "radio_date_desc"));
        // After reopening, the stored choice is applied on load, so itemList is already in that
        // order without sorting again.
        assertEquals(List.of("take.mp3", "blue.mp3", "stone.mp3"), items());
    }

    @Test
    public void tappingAnItemWithATvOpensThePlayerAtItOnThisScreensList() throws Exception {
        MediaStoreStandIn.samples();
        openDashboard(true);
        // Each case pairs a tile with the player it must open and the whole list that player
        // receives.
        Object[][] cases = {{"imagesButton", ImagePlayerActivity.class, List.of("beach.jpg", "alps.jpg")},
                {"videosButton", RemotePlayerActivity.class, List.of("dive.mp4", "surf.mp4")},
                {"audiosButton", RemotePlayerActivity.class, List.of("blue.mp3", "stone.mp3", "take.mp3")}};
        for (Object[] c : cases) {
            Activity media = open((String) c[0]);
            // Row 1 rather than 0, so the position extra cannot pass by matching a default;
            // getIntExtra returns -1 when it is absent.
            tapRow("recyclerView", 1);
            assertTrue(host.await(3000, () -> ((Class<?>) c[1]).isInstance(host.front())));
            assertEquals(1, host.front().getIntent().getIntExtra("position", -1));
            // itemList still holds the whole screen's list, not just the tapped item.
            assertEquals(c[2], items());
            leave();
            // leave() finished the player; the media screen is finished here so the next case
            // opens from the dashboard.
            media.finish();
            host.pump(100);
        }
    }

    @Test
    public void tappingAnItemWithoutATvOrWifiShowsWhatIsMissing() throws Exception {
        MediaStoreStandIn.samples();
        openDashboard(false);
        open("videosButton");
        // Without a TV the tap shows a dialog instead of opening a player.
        tapRow("recyclerView", 0);
        assertTrue(host.texts().contains("No TV is connected. Connect to a TV to cast."));
        host.tap("Find a TV");
        assertTrue(host.await(3000, () -> host.front() instanceof SearchDeviceActivity));
        // btnDashboard returns from the search screen to the dashboard without a TV.
        host.view("btnDashboard").performClick();
        host.pump(100);
        open("imagesButton");
        // Wi-Fi goes off only after the screen is open, so the missing Wi-Fi is met at tap time.
        AppHost.wifi(false);
        tapRow("recyclerView", 0);
        assertTrue(host.texts().contains("Wi-Fi is off. Connect to the Wi-Fi your TV uses."));
        host.tap("Open settings");
        host.pump(100);
        // The last entry of host.outside must be the Wi-Fi settings intent.
        assertEquals(Settings.ACTION_WIFI_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
    }

    @Test
    public void theHeaderGoesBackAndTheCastButtonSearchesOrStopsCasting() throws Exception {
        MediaStoreStandIn.samples();
        openDashboard(true);
        open("imagesButton");
        // With a TV connected only the cast-on button is shown.
        assertFalse(host.shown("castOffButton"));
        host.view("castOnButton").performClick();
        host.pump(100);
        host.tap("No");
        // No keeps the connection.
        assertTrue(GlobalState.connectedDevice.isConnected());
        host.view("castOnButton").performClick();
        host.pump(100);
        host.tap("Yes");
        // Yes disconnects: the TV receives POST /disconnect and the header swaps to the cast-off
        // button.
        assertTrue(host.await(3000, () -> tv.requests().contains("POST /disconnect")));
        assertFalse(host.shown("castOnButton"));
        host.view("castOffButton").performClick();
        host.pump(100);
        // The cast-off button offers Find a TV, which opens the search screen.
        host.tap("Find a TV");
        assertTrue(host.await(3000, () -> host.front() instanceof SearchDeviceActivity));
        host.view("btnDashboard").performClick();
        host.pump(100);
        open("imagesButton");
        // Opened again after the trip through search, so backButton is checked from a fresh media
        // screen.
        host.view("backButton").performClick();
        host.pump(100);
        assertTrue(host.front() instanceof DashboardActivity);
    }
}
