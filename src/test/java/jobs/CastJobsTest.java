package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.Manifest;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.ImagePlayerActivity;
import com.elbelio.smartremote.rokuremote.activities.MediaActivity;
import com.elbelio.smartremote.rokuremote.activities.RemotePlayerActivity;
import com.elbelio.smartremote.rokuremote.app.AppPrefs;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import host.AppHost;
import host.MediaStoreStandIn;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standins.ConfigServerStandIn;
import tvstandin.TvStandIn;

/**
 * Casting photos, videos and music to the TV, with playback control: from the app's
 * start with the TV connected, each player opened by tapping the file on the media screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostServices.class)
public class CastJobsTest {
    private static final int VIDEO = 1, IMAGE = 2, AUDIO = 3;
    /**
     * Every file a test makes is added here in creation order, and fetches(i) indexes into this
     * list. In aPlayerOpenedWhileACastGoesOnCastsTheItemTapped, for example, a.mp4 and b.mp4 are 0
     * and 1, so c.jpg is 2.
     */
    private final List<File> files = new ArrayList<>();
    private TvStandIn tv;
    private ConfigServerStandIn config;
    private AppHost host;

    @Before
    public void startTv() throws Exception {
        // connectedDevice is a static field, so clearing it keeps a device from an earlier test
        // from carrying into this one.
        GlobalState.connectedDevice = null;
        tv = TvStandIn.start(TvStandIn.Pairing.NONE);
    }

    @After
    public void stop() {
        tv.stop();
        // config is only set by connect(), so it is still null if a test failed before that call.
        if (config != null) config.stop();
    }

    /** The app from its start, storage readable, the TV tapped on the search screen: the dashboard, connected. */
    private void connect() throws Exception {
        MediaStoreStandIn.register();
        config = ConfigServerStandIn.start(new File("src/test/resources/standins/config.json"),
                new File("src/test/resources/standins/external-ids.json"));
        host = AppHost.onWifi(tv, config, null);
        shadowOf(host.app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        host.toDashboard(tv);
    }

    /** Photos, 30 s videos or 3 s tracks on the phone in one folder, the first named the newest. */
    private void phone(int type, String... names) throws Exception {
        for (int i = 0; i < names.length; i++) {
            // Each later name is a day older: for a.jpg, b.jpg, c.jpg the times are t, t minus one
            // day and t minus two days. The photo test taps row 1 and expects b.jpg, so the list
            // shows them in this order.
            long time = 1_700_000_000_000L - i * 86_400_000L;
            // A 30 s video is 30 × 16000 = 480000 bytes, with a header duration of 30000 ms. A 3 s
            // track is 116 frames of 417 bytes (48372, the first whole-frame count past 48000)
            // plus a 128-byte tag, 48500 bytes in all.
            File f = type == IMAGE ? MediaStoreStandIn.photo("Cast", names[i], time)
                    : type == VIDEO ? MediaStoreStandIn.video("Cast", names[i], 30, time)
                    : MediaStoreStandIn.track("Cast", names[i], "Band", 3, time);
            files.add(f);
        }
    }

    /** The dashboard's tile for the type: the media screen, listing the phone's folder. */
    private Activity media(int type) {
        host.view(type == IMAGE ? "imagesButton" : type == VIDEO ? "videosButton" : "audiosButton").performClick();
        assertTrue(host.await(5000, () -> host.front() instanceof MediaActivity));
        // The list has children only once the store query has loaded, so tapping earlier would
        // find no rows.
        assertTrue(host.await(3000, () -> host.shown("recyclerView") && ((RecyclerView) host.view("recyclerView")).getChildCount() > 0));
        return host.front();
    }

    private void tapRow(int row) {
        RecyclerView list = (RecyclerView) host.view("recyclerView");
        // A RecyclerView returns a view holder only for rows it has laid out, so the row is
        // scrolled into view first and the test waits for its holder.
        list.scrollToPosition(row);
        assertTrue(host.await(3000, () -> list.findViewHolderForAdapterPosition(row) != null));
        list.findViewHolderForAdapterPosition(row).itemView.performClick();
        host.pump(100);
    }

    /** The files on the phone, the media screen, and its row at tapped: the player opens on it. */
    private void open(int type, int at, String... names) throws Exception {
        phone(type, names);
        media(type);
        tapRow(at);
        // Photos open ImagePlayerActivity; videos and tracks both open RemotePlayerActivity.
        Class<?> player = type == IMAGE ? ImagePlayerActivity.class : RemotePlayerActivity.class;
        assertTrue(host.await(3000, () -> player.isInstance(host.front())));
    }

    /** How many times the TV fetched the whole file (-1: only a part of it). */
    private long fetches(int i) {
        File f = files.get(i);
        // Sums the bytes the TV fetched under every key whose decoded form ends with the file's
        // path. For a 480000-byte video, 960000 gives 2 and 240000 gives -1. Zero bytes gives 0,
        // which the slideshow test uses for "not yet cast".
        long bytes = tv.fetched().entrySet().stream().filter(e -> Uri.decode(e.getKey()).endsWith(f.getPath())).mapToLong(e -> e.getValue()).sum();
        return bytes % f.length() == 0 ? bytes / f.length() : -1;
    }

    private void leave() {
        // Finishing the front activity returns to the one beneath it. Two calls from a player go
        // back past the media screen to the dashboard, whose tiles media() clicks.
        host.front().finish();
        host.pump(100);
    }

    private long count(String request) {
        // Matches by prefix, so "POST /media/stop" also counts "POST /media/stop?session=media-1".
        return tv.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** A finger on the shown, enabled view. */
    private void click(String id) {
        View v = host.view(id);
        // performClick runs the listener whatever the enabled state, so this assertion keeps the
        // test from pressing a button a person could not.
        assertTrue(id + " enabled", v.isEnabled());
        v.performClick();
        host.pump(100);
    }

    private void assertToast(int message) {
        assertEquals(host.app.getString(message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aPhotoIsCastAndNextPreviousSwipeAndThumbnailsCastTheOthers() throws Exception {
        connect();
        open(IMAGE, 1, "a.jpg", "b.jpg", "c.jpg");
        // Row 1 is b.jpg, so the TV fetches file 1 once.
        assertTrue(host.await(5000, () -> fetches(1) == 1));
        assertEquals("b.jpg", text("txtTitle"));
        click("btn_next");
        assertTrue(host.await(5000, () -> fetches(2) == 1));
        assertEquals("c.jpg", text("txtTitle"));
        // At the last photo the next button is disabled, so the arrow is used instead to reach the
        // no-next toast.
        assertFalse(host.view("btn_next").isEnabled());
        click("btn_right_arrow");
        assertToast(R.string.str_no_next_image);
        click("btn_prev");
        // Going back to b.jpg fetches that file a second time.
        assertTrue(host.await(5000, () -> fetches(1) == 2));
        // A drag from 0.1 to 0.9 of the pager moves to a.jpg, the first photo, as the next checks
        // show.
        host.drag(host.view("view_pager"), 0.1f, 0.9f);
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        assertEquals("a.jpg", text("txtTitle"));
        click("btn_left_arrow");
        assertToast(R.string.str_no_prev_image);
        ((RecyclerView) host.view("image_recyclerview")).findViewHolderForAdapterPosition(2).itemView.performClick();
        // Tapping thumbnail 2 casts c.jpg again, its second fetch.
        assertTrue(host.await(5000, () -> fetches(2) == 2));
    }

    @Test
    public void theSlideshowCastsAPhotoEachIntervalSetInItsSettingsUntilTheLastAndPauseStopsIt() throws Exception {
        connect();
        open(IMAGE, 0, "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        click("btnSettings");
        View three = host.viewWithText("3 seconds");
        ListView list = (ListView) three.getParent();
        // Picks the "3 seconds" row by its position in the list; the assertion then confirms the 3
        // was saved to AppPrefs.
        list.performItemClick(three, list.indexOfChild(three), 0);
        assertEquals(3, new AppPrefs(host.app).getImageSlideShowDuration());

        click("btn_play");
        // With a 3 s interval, b.jpg must not be fetched at 2.5 s but must be by about 4 s.
        host.pump(2500);
        assertEquals(0, fetches(1));
        assertTrue(host.await(1500, () -> fetches(1) == 1));
        click("btn_pause");
        // While paused for 4 s, no further photo is cast.
        host.pump(4000);
        assertEquals(0, fetches(2));
        click("btn_play");
        // After resuming, c.jpg and d.jpg follow at about 3 s steps, well within 7.5 s.
        assertTrue(host.await(7500, () -> fetches(3) == 1));
        assertEquals("d.jpg", text("txtTitle"));
        // At the last photo the slideshow ends by itself: play shows again and d.jpg is not
        // fetched again in the next 3.5 s.
        assertTrue(host.shown("btn_play"));
        host.pump(3500);
        assertEquals(1, fetches(3));
        click("btn_play");
        assertToast(R.string.str_no_next_image);
    }

    @Test
    public void aVideoIsCastItsTimesFollowTheTvAndPlayPauseForwardRewindNextPreviousReachIt() throws Exception {
        connect();
        open(VIDEO, 0, "a.mp4", "b.mp4");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        assertTrue(tv.requests().stream().anyMatch(r -> r.startsWith("POST /media/play?") && r.contains("mime=video")));
        assertTrue(host.await(3000, () -> text("txt_duration").equals("00:30") && !text("txt_position").equals("00:00")));
        // 30 s in the MP4 header gives a max of 30000 and "00:30".
        assertEquals(30000, ((SeekBar) host.view("seek_bar")).getMax());

        click("btn_pause");
        assertTrue(host.await(2000, () -> count("POST /media/pause") == 1 && host.shown("btn_play") && !host.shown("btn_pause")));
        String paused = text("txt_position");
        host.pump(1500);
        assertEquals(paused, text("txt_position"));
        click("btn_play");
        assertTrue(host.await(2000, () -> count("POST /media/resume") == 1 && host.shown("btn_pause") && !host.shown("btn_play")));
        click("btn_forward");
        // A forward is followed by a resume, so resume reaches 2, the first having come from the
        // play click.
        assertTrue(host.await(2000, () -> count("POST /media/forward") == 1 && count("POST /media/resume") == 2));
        click("btn_rewind");
        assertTrue(host.await(2000, () -> count("POST /media/rewind") == 1));
        host.drag(host.view("seek_bar"), 0.1f, 0.8f);
        assertEquals("a Roku TV is not scrubbed", 0, count("POST /media/seek"));

        click("btn_next");
        assertTrue(host.await(5000, () -> fetches(1) == 1));
        assertEquals("b.mp4", text("txtTitle"));
        click("btn_next");
        assertToast(R.string.str_no_next_video);
        click("btn_prev");
        // Previous from b.mp4 recasts a.mp4, its second fetch.
        assertTrue(host.await(5000, () -> fetches(0) == 2));
        click("btn_prev");
        assertToast(R.string.str_no_prev_video);
    }

    @Test
    public void thePlayerFollowsTheTvsPlayStateAndClosesWhenTheVideoEndsThere() throws Exception {
        connect();
        // Added directly, so this 4 s video is file 0; the test waits up to 8 s for it to end on
        // the TV.
        files.add(MediaStoreStandIn.video("Cast", "short.mp4", 4, 1_700_000_000_000L));
        media(VIDEO);
        tapRow(0);
        assertTrue(host.await(5000, () -> host.front() instanceof RemotePlayerActivity && host.shown("btn_pause")));
        assertFalse(host.shown("btn_play"));
        assertEquals(0, count("POST /media/resume"));
        assertEquals(1, host.notifications().size());
        assertTrue(host.await(8000, () -> host.front() instanceof MediaActivity));
        assertTrue(host.notifications().isEmpty());
    }

    @Test
    public void onATvOtherThanRokuTheSeekBarSeeks() throws Exception {
        tv.serviceName = "Stand-in";
        connect();
        open(VIDEO, 0, "a.mp4");
        assertTrue(host.await(5000, () -> text("txt_duration").equals("00:30")));
        host.drag(host.view("seek_bar"), 0.1f, 0.8f);
        // "POST /media/seek?ms=" is 20 characters, so substring(20) is the position. A drag ending
        // at 0.8 of a 30000 max would be 24000; the check asks only for more than 21000.
        assertTrue(host.await(2000, () -> tv.requests().stream().anyMatch(r -> r.startsWith("POST /media/seek?ms=")
                && Long.parseLong(r.substring(20)) > 21000)));
        assertTrue(host.await(2000, () -> text("txt_position").compareTo("00:21") >= 0));
    }

    @Test
    public void aTrackIsCastWithoutTheSeekBarAndTheLastTrackSaysSo() throws Exception {
        connect();
        open(AUDIO, 0, "a.mp3", "b.mp3");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        assertTrue(tv.requests().stream().anyMatch(r -> r.startsWith("POST /media/play?") && r.contains("mime=audio")));
        // The audio player has neither a seek bar nor a forward button.
        assertFalse(host.shown("seek_bar") || host.shown("btn_forward"));
        click("btn_next");
        assertTrue(host.await(5000, () -> fetches(1) == 1));
        click("btn_next");
        assertToast(R.string.str_no_next_audio);
    }

    @Test
    public void theStopDialogsYesStopsTheCastOnTheTvAndClosesThePlayerNoKeepsIt() throws Exception {
        connect();
        open(IMAGE, 0, "a.jpg");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        // Back shows the stop dialog, and No keeps the player open.
        host.pressBack();
        click("btnNo");
        assertTrue(host.front() instanceof ImagePlayerActivity);
        click("btn_stop");
        click("btnYes");
        assertTrue(host.await(3000, () -> count("POST /media/stop") == 1 && host.front() instanceof MediaActivity));
        // Returns from the media screen to the dashboard so open() can click the videos tile.
        // a.mp4 is file 1, after a.jpg.
        leave();

        open(VIDEO, 0, "a.mp4");
        assertTrue(host.await(5000, () -> fetches(1) == 1));
        click("btn_stop");
        click("btnYes");
        assertTrue(host.await(3000, () -> count("POST /media/stop") == 2 && host.front() instanceof MediaActivity));
        // Stopping the cast does not disconnect the TV.
        assertTrue(GlobalState.connectedDevice.isConnected());
    }

    /** A player closed without a stop leaves the cast going; the next one casts its own item. */
    @Test
    public void aPlayerOpenedWhileACastGoesOnCastsTheItemTapped() throws Exception {
        connect();
        open(VIDEO, 0, "a.mp4", "b.mp4");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        leave();
        // Leaving the player left the media screen in front, so its row is tapped directly.
        tapRow(1);
        assertTrue(host.await(5000, () -> host.front() instanceof RemotePlayerActivity && fetches(1) == 1));
        assertEquals("b.mp4", text("txtTitle"));
        leave();
        leave();
        open(IMAGE, 0, "c.jpg");
        assertTrue(host.await(5000, () -> fetches(2) == 1));
    }

    @Test
    public void theHeadersDisconnectAsksThenStopsTheCastAndDisconnectsTheTv() throws Exception {
        connect();
        open(VIDEO, 0, "a.mp4");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        click("btnDisconnect");
        host.tap("No");
        host.pump(500);
        assertEquals(0, count("POST /media/stop"));
        click("btnDisconnect");
        host.tap("Yes");
        assertTrue(host.await(3000, () -> count("POST /disconnect") == 1 && host.front() instanceof MediaActivity));
        List<String> requests = tv.requests();
        // The stop must reach the TV before the disconnect.
        assertTrue(requests.indexOf("POST /media/stop?session=media-1") < requests.indexOf("POST /disconnect"));
        assertNull(GlobalState.connectedDevice);
    }

    @Test
    public void theNotificationShowsTheCastAndItsButtonsPausePlayAndStopIt() throws Exception {
        connect();
        open(VIDEO, 0, "film.mp4");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        View shade = host.notifications().get(0);
        assertEquals("film.mp4", ((TextView) shade.findViewById(R.id.notification_main_text)).getText().toString());
        assertEquals("Casting to Stand-in TV", ((TextView) shade.findViewById(R.id.notification_sub_text)).getText().toString());
        shade.findViewById(R.id.notification_btn_pause).performClick();
        assertTrue(host.await(2000, () -> count("POST /media/pause") == 1 && host.shown("btn_play")));
        // Read again after the pause, so the checks see the notification as it now stands.
        shade = host.notifications().get(0);
        assertEquals(View.GONE, shade.findViewById(R.id.notification_btn_pause).getVisibility());
        shade.findViewById(R.id.notification_btn_play).performClick();
        assertTrue(host.await(2000, () -> count("POST /media/resume") == 1 && host.shown("btn_pause")));
        host.notifications().get(0).findViewById(R.id.notification_btn_stop).performClick();
        assertTrue(host.await(3000, () -> count("POST /media/stop") == 1 && host.front() instanceof MediaActivity));
    }

    @Test
    public void wifiLostStopsTheCastAndTheServiceStoppedDialogGoesBackToTheMediaList() throws Exception {
        connect();
        phone(VIDEO, "a.mp4");
        Activity list = media(VIDEO);
        tapRow(0);
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        // A job run while Wi-Fi is still up must not stop the cast; only the run after Wi-Fi is
        // switched off does.
        host.runJobs();
        host.pump(500);
        assertEquals(0, count("POST /media/stop"));
        AppHost.wifi(false);
        host.runJobs();
        assertTrue(host.await(3000, () -> count("POST /media/stop") == 1));
        assertTrue(host.texts().contains(host.app.getString(R.string.disconnected_msg)));
        click("btnYes");
        // Yes opens a new media screen showing the Videos list rather than returning to the old
        // one.
        assertTrue(host.await(3000, () -> host.front() instanceof MediaActivity && host.front() != list));
        assertEquals("Videos", host.front().getIntent().getStringExtra(GlobalState.fragmentRequestKey));
        assertEquals("Videos", text("titleText"));
    }

    @Test
    public void aTvLackingTheCapabilityIsNotAskedToCast() throws Exception {
        tv.lacks.add("MediaPlayer.Display.Image");
        tv.lacks.add("MediaPlayer.Play.Video");
        connect();
        open(IMAGE, 0, "a.jpg");
        host.pump(1000);
        // Without the image capability no image request is sent, yet the image player still opens.
        assertEquals(0, count("POST /media/image"));
        assertTrue(host.front() instanceof ImagePlayerActivity);
        click("btn_stop");
        click("btnYes");
        assertTrue(host.await(3000, () -> host.front() instanceof MediaActivity));
        leave();
        phone(VIDEO, "a.mp4");
        media(VIDEO);
        tapRow(0);
        host.pump(1000);
        // For the video, the tapped item is still recorded, but no player opens and no play
        // request is sent.
        assertEquals("a.mp4", GlobalState.currentItem.getTitle());
        assertTrue(host.front() instanceof MediaActivity);
        assertEquals(0, count("POST /media/play"));
    }

    @Test
    public void aFileTheTvCannotFetchClosesThePlayer() throws Exception {
        connect();
        phone(VIDEO, "gone.mp4");
        media(VIDEO);
        // Deleted after the list has loaded, so the row is still there but the TV has nothing to
        // fetch; the play request is still sent once before the player closes.
        files.get(0).delete();
        tapRow(0);
        assertTrue(host.await(5000, () -> count("POST /media/play") == 1 && host.front() instanceof MediaActivity));
        assertEquals("gone.mp4", GlobalState.currentItem.getTitle());
        assertTrue(tv.fetched().isEmpty());
    }
}
