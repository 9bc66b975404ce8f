/*
 * Checks the remote screen: each button and touchpad gesture must reach the TV as a specific
 * request, channels are listed and launched, and a missing TV or Wi-Fi brings a dialog instead of
 * a request. Presses are counted in GlobalState.launchCount against a limit that leads to an ad
 * step. openRemote starts the servers, reaches the dashboard and opens RemoteActivity; press and
 * swipe compare the TV's recorded requests before and after an action. Because GlobalState and
 * AdStandIn.fill are static, freshProcess resets the counters and ad state before each test, and
 * stop() clears fill after finishing every activity left on the host's stack.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.DashboardActivity;
import com.elbelio.smartremote.rokuremote.activities.RemoteActivity;
import com.elbelio.smartremote.rokuremote.activities.SearchDeviceActivity;
import com.elbelio.smartremote.rokuremote.app.AppPrefs;
import com.elbelio.smartremote.rokuremote.service.FreeAccessServices;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.google.android.gms.ads.AdStandIn;
import host.AppHost;
import java.io.File;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import standins.ConfigServerStandIn;
import tvstandin.TvStandIn;

/** The remote: keys, touchpad, channels and the ad-gated press count, from the app's start. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostServices.class)
public class RemoteJobsTest {
    /**
     * Pairs each remote view id with the request line the TV must record; for example btnAsterisk
     * sends POST /key/Info and btnPlay POST /media/resume.
     */
    private static final String[][] KEYS = {{"btnUP", "POST /key/Up"}, {"btnDown", "POST /key/Down"},
            {"btnLeft", "POST /key/Left"}, {"btnRight", "POST /key/Right"}, {"btnOK", "POST /key/OK"},
            {"btnBack", "POST /key/Back"}, {"btnHome", "POST /key/Home"}, {"btnAsterisk", "POST /key/Info"},
            {"btnPlay", "POST /media/resume"}, {"btnRewind", "POST /media/rewind"},
            {"btnFastForward", "POST /media/forward"}, {"btnReplay", "POST /media/replay"},
            {"btnVolumeUp", "POST /volume/up"}, {"btnVolumeDown", "POST /volume/down"},
            {"btnMute", "POST /volume/mute?on=true"}, {"btnPower", "POST /power/off"}};
    /**
     * Null in the no-TV test, hence the check in stop().
     */
    private TvStandIn tv;
    private ConfigServerStandIn config;
    private AppHost host;

    @Before
    public void freshProcess() {
        GlobalState.connectedDevice = null;
        GlobalState.appList.clear();
        // The press count must start at zero, since two tests press exactly 20 times to reach the
        // limit.
        GlobalState.launchCount = 0;
        GlobalState.adCounter = 0;
        // No rewarded ad left from an earlier test may be available here.
        GlobalState.rewardedAd = null;
    }

    @After
    public void stop() {
        // Finishes from the top of the stack down, then pumps so those finishes run before the
        // servers stop.
        for (int i = host.stack.size() - 1; i >= 0; i--) host.stack.get(i).get().finish();
        host.pump(100);
        if (tv != null) tv.stop();
        config.stop();
        // fill is static and set true by the rewarded-ad test; resetting it keeps later tests
        // without an ad.
        AdStandIn.fill = false;
    }

    /** From the launcher: taps the TV found (or, with none, Continue without a TV), then the dashboard's remote tile. */
    private void openRemote(boolean withTv) throws Exception {
        tv = withTv ? TvStandIn.start(TvStandIn.Pairing.NONE) : null;
        config = ConfigServerStandIn.start(new File("src/test/resources/standins/config.json"),
                new File("src/test/resources/standins/external-ids.json"));
        host = AppHost.onWifi(tv, config, null);
        // With tv null this continues without a TV, as the no-TV test needs.
        host.toDashboard(tv);
        host.view("remoteButton").performClick();
        assertTrue(host.await(5000, () -> host.front() instanceof RemoteActivity));
        host.pump(300);
    }

    /** Taps the view and answers the first request the TV got after it (null when none came). */
    private String press(String id) {
        // The count before the tap isolates the request it caused; the await gives up after 2000
        // ms without failing, which is how a tap that sends nothing yields null.
        int before = tv.requests().size();
        host.view(id).performClick();
        host.await(2000, () -> tv.requests().size() > before);
        List<String> got = tv.requests();
        return got.size() > before ? got.get(before) : null;
    }

    @Test
    public void eachButtonSendsItsKeyToTheTvCountedAndFelt() throws Exception {
        openRemote(true);
        assertEquals("Stand-in TV", ((TextView) host.view("deviceNameView")).getText().toString());
        // k[0] doubles as the assertion message, so a failing key names its view.
        for (String[] k : KEYS) assertEquals(k[0], k[1], press(k[0]));
        // Every press adds one to launchCount, 16 in all.
        assertEquals(KEYS.length, GlobalState.launchCount);
        // The Vibrator shadow records the last vibration's length, which must be 50 ms.
        assertEquals(50, shadowOf((Vibrator) host.app.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        // Checked by presence only, as GET /volume is not tied to one press.
        assertTrue(tv.requests().contains("GET /volume"));
    }

    /** A tap (dx = dy = 0) or a swipe on the touchpad, apart from the last one (not a double tap). */
    private String swipe(View pad, int dx, int dy) {
        // The pump puts 400 ms between this touch and the previous one, so two taps in a row are
        // not read as a double tap.
        host.pump(400);
        int before = tv.requests().size();
        long t = SystemClock.uptimeMillis();
        // DOWN at (200,200), a MOVE halfway when there is movement, and UP at (200+dx, 200+dy), 20
        // ms apart; for example dx=200 ends at (400,200) and must be read as Right.
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 200, 200, 0));
        if (dx != 0 || dy != 0) pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 200 + dx / 2, 200 + dy / 2, 0));
        pad.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 200 + dx, 200 + dy, 0));
        host.await(2000, () -> tv.requests().size() > before);
        // Returns the first request after the gesture; get(before) throws if none arrived within
        // the wait.
        return tv.requests().get(before);
    }

    @Test
    public void theTouchpadReplacesTheButtonsATapSendsOkAndSwipesTheDirections() throws Exception {
        openRemote(true);
        host.view("btnShowTouchView").performClick();
        // The touchpad replaces the button panel, so rlRemoteView is hidden.
        assertFalse(host.front().findViewById(R.id.rlRemoteView).isShown());
        View pad = host.view("btnTouch");
        assertEquals("POST /key/OK", swipe(pad, 0, 0));
        assertEquals("POST /key/Right", swipe(pad, 200, 0));
        assertEquals("POST /key/Left", swipe(pad, -200, 0));
        assertEquals("POST /key/Down", swipe(pad, 0, 200));
        assertEquals("POST /key/Up", swipe(pad, 0, -200));
        // Switching back shows the button panel again and hides the pad.
        host.view("btnShowRemoteView").performClick();
        assertTrue(host.view("rlRemoteView").isShown());
        assertFalse(pad.isShown());
    }

    /**
     * Detects the apps_wait message shown after a channel is tapped.
     */
    private boolean waiting() {
        return host.texts().contains(host.app.getString(R.string.apps_wait));
    }

    @Test
    public void channelsAreListedByNameWithIconsAndLaunchOnTheTvUnlessItRefuses() throws Exception {
        openRemote(true);
        host.tap("Channels");
        // Each channel's icon is fetched by id, 11 to 14.
        assertTrue(host.await(3000, () -> tv.requests().containsAll(List.of("GET /icon/11", "GET /icon/12", "GET /icon/13", "GET /icon/14"))));
        List<String> texts = host.texts();
        // Names carry a leading space and are listed alphabetically, though the ids differ from
        // that order: Music launches as 13 and News as 11.
        assertEquals(List.of(" Movies", " Music", " News", " Weather"), texts.subList(texts.indexOf(" Movies"), texts.indexOf(" Movies") + 4));
        host.tap(" Music");
        assertTrue(waiting());
        // The wait message shows on the tap and is gone once the launch request is done.
        assertTrue(host.await(3000, () -> !waiting()));
        assertEquals("POST /launch/13", tv.requests().get(tv.requests().size() - 1));

        // Back leaves the remote for the dashboard, and the remote is then opened anew.
        host.pressBack();
        assertTrue(host.front() instanceof DashboardActivity);
        host.view("remoteButton").performClick();
        assertTrue(host.await(5000, () -> host.front() instanceof RemoteActivity));
        press("btnPower");
        host.tap("Channels");
        host.pump(300);
        host.tap(" News");
        assertTrue(host.await(3000, () -> !waiting()));
        // After power off a launch is still requested: the last request must be POST /launch/11
        // for News.
        assertEquals("POST /launch/11", tv.requests().get(tv.requests().size() - 1));
    }

    @Test
    public void withNoTvTheChannelsPanelIsEmptyAndAKeyAsksToFindATv() throws Exception {
        openRemote(false);
        host.tap("Channels");
        host.pump(300);
        // Without a TV the Channels panel shows the no_channels text.
        assertTrue(host.texts().contains(host.app.getString(R.string.no_channels)));
        host.pressBack();
        host.view("remoteButton").performClick();
        assertTrue(host.await(5000, () -> host.front() instanceof RemoteActivity));
        host.view("btnUP").performClick();
        host.pump(100);
        // A key without a TV shows the connection issue message instead of sending.
        assertTrue(host.texts().contains(host.app.getString(R.string.str_remote_connection_issue_msg)));
        host.tap("Find a TV");
        // Find a TV must leave the search screen as the only activity on the stack.
        assertTrue(host.await(3000, () -> host.front() instanceof SearchDeviceActivity && host.stack.size() == 1));
    }

    @Test
    public void withoutWifiAKeyShowsTheWifiDialogNotTheTv() throws Exception {
        openRemote(true);
        // Wi-Fi goes off after the remote opened with a TV, so the key press must meet the Wi-Fi
        // check rather than a missing TV.
        AppHost.wifi(false);
        host.pump(100);
        int before = tv.requests().size();
        host.view("btnUP").performClick();
        host.pump(700);
        host.tap(host.app.getString(R.string.go_settings));
        host.pump(100);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
        // No request reached the TV for that press.
        assertEquals(before, tv.requests().size());
    }

    @Test
    public void pastTheLimitWithNoRewardedAdAPressGoesThroughTheInterstitialStepResetsTheCountAndStillSends() throws Exception {
        openRemote(true);
        // 20 presses fill the count, so the next press reaches the limit.
        for (int i = 0; i < 20; i++) press("btnUP");
        assertEquals(20, GlobalState.launchCount);
        // With fill false no rewarded ad is offered, so the press is still sent and the count
        // restarts at 0.
        assertEquals("POST /key/Down", press("btnDown"));
        assertEquals(0, GlobalState.launchCount);
    }

    /**
     * Returns null while the countdown view is hidden, which is how the end of free time is seen.
     */
    private String countdown() {
        TextView view = host.front().findViewById(R.id.countdown);
        return view.isShown() ? view.getText().toString() : null;
    }

    @Test
    public void aRewardedAdGivesFreeTimeThatCountsDownUncountedAndEnds() throws Exception {
        // fill true offers a rewarded ad, so the 21st press stops at the offer and sends nothing.
        AdStandIn.fill = true;
        openRemote(true);
        for (int i = 0; i < 20; i++) press("btnUP");
        assertNull(press("btnDown"));
        assertTrue(host.texts().contains(host.app.getString(R.string.str_to_add_more_time_for_ads_block)));
        host.tap("Watch now");
        // After the ad, the held Down press is sent.
        assertTrue(host.await(2000, () -> tv.requests().get(tv.requests().size() - 1).equals("POST /key/Down")));
        // The countdown starts just under two minutes, reading 00:01:5x.
        assertTrue(countdown().startsWith("00:01:5"));
        assertNotNull(AppHost.HostServices.get(FreeAccessServices.class));
        String first = countdown();
        assertEquals("POST /key/Up", press("btnUP"));
        // Presses during free time are sent but not counted.
        assertEquals(0, GlobalState.launchCount);
        host.pump(1100);
        // Fixed-width HH:MM:SS strings compare in time order, so after 1100 ms the text must sort
        // below the first reading.
        assertTrue(countdown().compareTo(first) < 0);
        // Resumed again while the reward runs: one countdown receiver, none once the remote is closed.
        host.stack.get(host.stack.size() - 1).pause().resume();
        assertEquals(1, host.receivers(FreeAccessServices.FREE_ACCESS_ACTION));

        // The two minutes nearly over:
        new AppPrefs(host.app).setRewardTime(System.currentTimeMillis() + 1500);
        // With the end 1500 ms ahead the display reads 00:00:01 or 00:00:00, depending on when it
        // ticks.
        assertTrue(host.await(2000, () -> "00:00:01".equals(countdown()) || "00:00:00".equals(countdown())));
        assertTrue(host.await(3000, () -> countdown() == null));
        // Once time is up the service is gone and counting resumes: one press gives a count of 1.
        assertNull(AppHost.HostServices.get(FreeAccessServices.class));
        press("btnUP");
        assertEquals(1, GlobalState.launchCount);
        host.pressBack();
        // Closing the remote leaves no receiver registered for the action.
        assertEquals(0, host.receivers(FreeAccessServices.FREE_ACCESS_ACTION));
    }
}
