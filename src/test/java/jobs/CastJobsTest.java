package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.DashboardActivity;
import com.elbelio.smartremote.rokuremote.activities.ImagePlayerActivity;
import com.elbelio.smartremote.rokuremote.activities.MediaActivity;
import com.elbelio.smartremote.rokuremote.activities.RemotePlayerActivity;
import com.elbelio.smartremote.rokuremote.app.AppPrefs;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import host.AppHost;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import model.MediaItem;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standins.ConfigServerStandIn;
import tvstandin.TvStandIn;

/**
 * Casting photos, videos and music to the TV, with playback control (issue 12): from the app's
 * start with the TV connected, each player opened as the media screen's item tap opens it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostServices.class)
public class CastJobsTest {
    private static final int VIDEO = 1, IMAGE = 2, AUDIO = 3;
    /** 10 s of play at the TV stand-in's 16000 bytes a second. */
    private static final int TEN_SECONDS = 160000;
    @Rule public TemporaryFolder dir = new TemporaryFolder();
    private final List<File> files = new ArrayList<>();
    private TvStandIn tv;
    private ConfigServerStandIn config;
    private AppHost host;

    @Before
    public void startTv() throws Exception {
        tv = TvStandIn.start(TvStandIn.Pairing.NONE);
    }

    @After
    public void stop() {
        tv.stop();
        if (config != null) config.stop();
    }

    /** The app from its start, the TV tapped on the search screen: the dashboard, connected. */
    private void connect() throws Exception {
        config = ConfigServerStandIn.start(new File("src/test/resources/standins/config.json"),
                new File("src/test/resources/standins/external-ids.json"));
        host = AppHost.onWifi(tv, config, null);
        new AppPrefs(host.app).setAcceptTerms(true);
        host.launch();
        assertTrue(host.await(15000, () -> shown("rvDeviceList") && ((ViewGroup) host.view("rvDeviceList")).getChildCount() == 1));
        ((ViewGroup) host.view("rvDeviceList")).getChildAt(0).performClick();
        assertTrue(host.await(5000, () -> host.front() instanceof DashboardActivity));
    }

    /** Files of size bytes the run made, listed as the media screen lists them; the player opened on item at. */
    private void open(Class<? extends Activity> player, int type, int size, int at, String... names) throws Exception {
        list(type, size, names);
        host.front().startActivity(new Intent(host.front(), player).putExtra("position", at));
        assertTrue(host.await(3000, () -> player.isInstance(host.front())));
    }

    private void list(int type, int size, String... names) throws Exception {
        ArrayList<MediaItem> items = new ArrayList<>();
        Random random = new Random(files.size());
        for (String name : names) {
            byte[] bytes = new byte[size];
            random.nextBytes(bytes);
            File f = dir.newFile(name);
            Files.write(f.toPath(), bytes);
            files.add(f);
            MediaItem item = new MediaItem();
            item.setType(type);
            item.setTitle(name);
            item.setPath(f.getPath());
            items.add(item);
        }
        GlobalState.itemList = items;
    }

    /** How many times the TV fetched the whole file (-1: only a part of it). */
    private long fetches(int i) {
        File f = files.get(i);
        long bytes = tv.fetched().entrySet().stream().filter(e -> e.getKey().endsWith(f.getPath())).mapToLong(e -> e.getValue()).sum();
        return bytes % f.length() == 0 ? bytes / f.length() : -1;
    }

    private long count(String request) {
        return tv.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    private boolean shown(String id) {
        try {
            return host.view(id) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    private String text(String id) {
        return ((TextView) host.view(id)).getText().toString();
    }

    /** A finger on the shown, enabled view. */
    private void click(String id) {
        View v = host.view(id);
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
        open(ImagePlayerActivity.class, IMAGE, 30000, 1, "a.jpg", "b.jpg", "c.jpg");
        assertTrue(host.await(5000, () -> fetches(1) == 1));
        assertEquals("b.jpg", text("txtTitle"));
        click("btn_next");
        assertTrue(host.await(5000, () -> fetches(2) == 1));
        assertEquals("c.jpg", text("txtTitle"));
        assertFalse(host.view("btn_next").isEnabled());
        click("btn_right_arrow");
        assertToast(R.string.str_no_next_image);
        click("btn_prev");
        assertTrue(host.await(5000, () -> fetches(1) == 2));
        host.drag(host.view("view_pager"), 0.1f, 0.9f);
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        assertEquals("a.jpg", text("txtTitle"));
        click("btn_left_arrow");
        assertToast(R.string.str_no_prev_image);
        ((RecyclerView) host.view("image_recyclerview")).findViewHolderForAdapterPosition(2).itemView.performClick();
        assertTrue(host.await(5000, () -> fetches(2) == 2));
    }

    @Test
    public void theSlideshowCastsAPhotoEachIntervalSetInItsSettingsUntilTheLastAndPauseStopsIt() throws Exception {
        connect();
        open(ImagePlayerActivity.class, IMAGE, 20000, 0, "a.jpg", "b.jpg", "c.jpg", "d.jpg");
        click("btnSettings");
        View three = host.viewWithText("3 seconds");
        ListView list = (ListView) three.getParent();
        list.performItemClick(three, list.indexOfChild(three), 0);
        assertEquals(3, new AppPrefs(host.app).getImageSlideShowDuration());

        click("btn_play");
        host.pump(2500);
        assertEquals(0, fetches(1));
        assertTrue(host.await(1500, () -> fetches(1) == 1));
        click("btn_pause");
        host.pump(4000);
        assertEquals(0, fetches(2));
        click("btn_play");
        assertTrue(host.await(7500, () -> fetches(3) == 1));
        assertEquals("d.jpg", text("txtTitle"));
        assertTrue(shown("btn_play"));
        host.pump(3500);
        assertEquals(1, fetches(3));
        click("btn_play");
        assertToast(R.string.str_no_next_image);
    }

    @Test
    public void aVideoIsCastItsTimesFollowTheTvAndPlayPauseForwardRewindNextPreviousReachIt() throws Exception {
        connect();
        open(RemotePlayerActivity.class, VIDEO, TEN_SECONDS, 0, "a.mp4", "b.mp4");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        assertTrue(tv.requests().stream().anyMatch(r -> r.startsWith("POST /media/play?") && r.contains("mime=video")));
        assertTrue(host.await(3000, () -> text("txt_duration").equals("00:10") && !text("txt_position").equals("00:00")));
        assertEquals(10000, ((SeekBar) host.view("seek_bar")).getMax());

        click("btn_play");
        assertTrue(host.await(2000, () -> count("POST /media/resume") == 1 && shown("btn_pause") && !shown("btn_play")));
        click("btn_pause");
        assertTrue(host.await(2000, () -> count("POST /media/pause") == 1 && shown("btn_play") && !shown("btn_pause")));
        String paused = text("txt_position");
        host.pump(1500);
        assertEquals(paused, text("txt_position"));
        click("btn_forward");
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
        assertTrue(host.await(5000, () -> fetches(0) == 2));
        click("btn_prev");
        assertToast(R.string.str_no_prev_video);
    }

    @Test
    public void onATvOtherThanRokuTheSeekBarSeeks() throws Exception {
        tv.serviceName = "Stand-in";
        connect();
        open(RemotePlayerActivity.class, VIDEO, TEN_SECONDS, 0, "a.mp4");
        assertTrue(host.await(5000, () -> text("txt_duration").equals("00:10")));
        host.drag(host.view("seek_bar"), 0.1f, 0.8f);
        assertTrue(host.await(2000, () -> tv.requests().stream().anyMatch(r -> r.startsWith("POST /media/seek?ms=")
                && Long.parseLong(r.substring(20)) > 7000)));
        assertTrue(host.await(2000, () -> text("txt_position").compareTo("00:07") >= 0));
    }

    @Test
    public void aTrackIsCastWithoutTheSeekBarAndTheLastTrackSaysSo() throws Exception {
        connect();
        open(RemotePlayerActivity.class, AUDIO, 32000, 0, "a.mp3", "b.mp3");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        assertTrue(tv.requests().stream().anyMatch(r -> r.startsWith("POST /media/play?") && r.contains("mime=audio")));
        assertFalse(shown("seek_bar") || shown("btn_forward"));
        click("btn_next");
        assertTrue(host.await(5000, () -> fetches(1) == 1));
        click("btn_next");
        assertToast(R.string.str_no_next_audio);
    }

    @Test
    public void theStopDialogsYesStopsTheCastOnTheTvAndClosesThePlayerNoKeepsIt() throws Exception {
        connect();
        open(ImagePlayerActivity.class, IMAGE, 20000, 0, "a.jpg");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        host.pressBack();
        click("btnNo");
        assertTrue(host.front() instanceof ImagePlayerActivity);
        click("btn_stop");
        click("btnYes");
        assertTrue(host.await(3000, () -> count("POST /media/stop") == 1 && host.front() instanceof DashboardActivity));

        open(RemotePlayerActivity.class, VIDEO, TEN_SECONDS, 0, "a.mp4");
        assertTrue(host.await(5000, () -> fetches(1) == 1));
        click("btn_stop");
        click("btnYes");
        assertTrue(host.await(3000, () -> count("POST /media/stop") == 2 && host.front() instanceof DashboardActivity));
        assertTrue(GlobalState.connectedDevice.isConnected());
    }

    @Test
    public void theHeadersDisconnectAsksThenStopsTheCastAndDisconnectsTheTv() throws Exception {
        connect();
        open(RemotePlayerActivity.class, VIDEO, TEN_SECONDS, 0, "a.mp4");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        click("btnDisconnect");
        host.tap("No");
        host.pump(500);
        assertEquals(0, count("POST /media/stop"));
        click("btnDisconnect");
        host.tap("Yes");
        assertTrue(host.await(3000, () -> count("POST /disconnect") == 1 && host.front() instanceof DashboardActivity));
        List<String> requests = tv.requests();
        assertTrue(requests.indexOf("POST /media/stop?session=media-1") < requests.indexOf("POST /disconnect"));
        assertNull(GlobalState.connectedDevice);
    }

    @Test
    public void theNotificationShowsTheCastAndItsButtonsPausePlayAndStopIt() throws Exception {
        connect();
        open(RemotePlayerActivity.class, VIDEO, TEN_SECONDS, 0, "film.mp4");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        View shade = host.notifications().get(0);
        assertEquals("film.mp4", ((TextView) shade.findViewById(R.id.notification_main_text)).getText().toString());
        assertEquals("Casting to Stand-in TV", ((TextView) shade.findViewById(R.id.notification_sub_text)).getText().toString());
        shade.findViewById(R.id.notification_btn_pause).performClick();
        assertTrue(host.await(2000, () -> count("POST /media/pause") == 1 && shown("btn_play")));
        shade = host.notifications().get(0);
        assertEquals(View.GONE, shade.findViewById(R.id.notification_btn_pause).getVisibility());
        shade.findViewById(R.id.notification_btn_play).performClick();
        assertTrue(host.await(2000, () -> count("POST /media/resume") == 1 && shown("btn_pause")));
        host.notifications().get(0).findViewById(R.id.notification_btn_stop).performClick();
        assertTrue(host.await(3000, () -> count("POST /media/stop") == 1 && host.front() instanceof DashboardActivity));
    }

    @Test
    public void wifiLostStopsTheCastAndTheServiceStoppedDialogGoesBackToTheMediaList() throws Exception {
        connect();
        open(RemotePlayerActivity.class, VIDEO, TEN_SECONDS, 0, "a.mp4");
        assertTrue(host.await(5000, () -> fetches(0) == 1));
        host.runJobs();
        host.pump(500);
        assertEquals(0, count("POST /media/stop"));
        AppHost.wifi(false);
        host.runJobs();
        assertTrue(host.await(3000, () -> count("POST /media/stop") == 1));
        assertTrue(host.texts().contains(host.app.getString(R.string.disconnected_msg)));
        click("btnYes");
        assertTrue(host.await(3000, () -> host.front() instanceof MediaActivity));
        assertEquals("Videos", host.front().getIntent().getStringExtra(GlobalState.fragmentRequestKey));
    }

    @Test
    public void aTvLackingTheCapabilityIsNotAskedToCast() throws Exception {
        tv.lacks.add("MediaPlayer.Display.Image");
        tv.lacks.add("MediaPlayer.Play.Video");
        connect();
        open(ImagePlayerActivity.class, IMAGE, 20000, 0, "a.jpg");
        host.pump(1000);
        assertEquals(0, count("POST /media/image"));
        assertTrue(host.front() instanceof ImagePlayerActivity);
        click("btn_stop");
        click("btnYes");
        assertTrue(host.await(3000, () -> host.front() instanceof DashboardActivity));
        list(VIDEO, TEN_SECONDS, "a.mp4");
        host.front().startActivity(new Intent(host.front(), RemotePlayerActivity.class).putExtra("position", 0));
        host.pump(1000);
        assertTrue(host.front() instanceof DashboardActivity);
        assertEquals(0, count("POST /media/play"));
    }

    @Test
    public void aFileTheTvCannotFetchClosesThePlayer() throws Exception {
        connect();
        list(VIDEO, TEN_SECONDS, "gone.mp4");
        files.get(0).delete();
        host.front().startActivity(new Intent(host.front(), RemotePlayerActivity.class).putExtra("position", 0));
        assertTrue(host.await(5000, () -> count("POST /media/play") == 1 && host.front() instanceof DashboardActivity));
        assertTrue(tv.fetched().isEmpty());
    }
}
