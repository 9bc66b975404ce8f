package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.castsdk.discovery.DiscoveryManager;
import com.elbelio.smartremote.rokuremote.activities.DashboardActivity;
import com.elbelio.smartremote.rokuremote.activities.SearchDeviceActivity;
import com.elbelio.smartremote.rokuremote.app.AppPrefs;
import com.elbelio.smartremote.rokuremote.service.CastDeviceSearchServices;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import host.AppHost;
import java.io.File;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;
import standins.ConfigServerStandIn;
import tvstandin.TvStandIn;
import tvstandin.TvStandIn.Pairing;

/** Finding the TV, connecting and pairing, and leaving the search screen. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostServices.class)
public class SearchDeviceJobsTest {
    /**
     * Every TV started by tv() is kept so stop() can stop it; a TV stopped mid-test is removed
     * first.
     */
    private final List<TvStandIn> tvs = new ArrayList<>();
    private ConfigServerStandIn config;
    private AppHost host;

    @Before
    public void freshProcess() {
        GlobalState.connectedDevice = null;
        // appList is static and a test expects exactly 4 entries after pairing, so it starts
        // empty.
        GlobalState.appList.clear();
    }

    @After
    public void stop() {
        // Finishes from the top of the stack down and pumps before the servers stop.
        for (int i = host.stack.size() - 1; i >= 0; i--) host.stack.get(i).get().finish();
        host.pump(100);
        for (TvStandIn tv : tvs) tv.stop();
        config.stop();
    }

    private TvStandIn tv(Pairing pairing) throws Exception {
        TvStandIn tv = TvStandIn.start(pairing);
        tvs.add(tv);
        return tv;
    }

    /** The app from its launcher on Wi-Fi with the given TVs; terms accepted earlier unless termsShown. */
    private void launch(boolean termsShown) throws Exception {
        config = ConfigServerStandIn.start(new File("src/test/resources/standins/config.json"),
                new File("src/test/resources/standins/external-ids.json"));
        // No TV is handed to the host; TVs are found only through discovery.
        host = AppHost.onWifi(null, config, null);
        List<String> addresses = new ArrayList<>();
        for (TvStandIn tv : tvs) addresses.add(tv.discoveryAddress());
        System.setProperty(DiscoveryManager.ADDRESS_PROPERTY, tvs.isEmpty() ? "127.0.0.1:9" : String.join(",", addresses));
        // With termsShown, terms are stored as not accepted, so launch shows the layout whose
        // checkbox is ticked below.
        new AppPrefs(host.app).setAcceptTerms(!termsShown);
        host.launch();
        if (termsShown) {
            assertTrue(host.await(10000, () -> host.shown("acceptLayout")));
            host.view("acceptCheckBox").performClick();
            host.view("acceptLayout").performClick();
        }
        assertTrue(host.await(10000, () -> host.front() instanceof SearchDeviceActivity));
    }

    private int rows() {
        // Counts bound rows, or 0 while the list is not shown.
        return host.shown("rvDeviceList") ? ((ViewGroup) host.view("rvDeviceList")).getChildCount() : 0;
    }

    private void tapTv() {
        // Waits for exactly one row, which suits the tests that start a single TV.
        assertTrue(host.await(10000, () -> rows() == 1));
        ((ViewGroup) host.view("rvDeviceList")).getChildAt(0).performClick();
    }

    private static long count(TvStandIn tv, String request) {
        // Matches by prefix, so anything after the given start of a request still counts.
        return tv.requests().stream().filter(r -> r.startsWith(request)).count();
    }

    @Test
    public void theSearchListsEachTvOnceAndTheRefreshIconSearchesAgain() throws Exception {
        TvStandIn a = tv(Pairing.NONE), b = tv(Pairing.NONE);
        launch(true);
        // The search service is running while the screen searches.
        assertTrue(AppHost.HostServices.get(CastDeviceSearchServices.class) != null);
        assertTrue(host.await(10000, () -> rows() == 2));
        assertTrue(host.texts().containsAll(List.of("Stand-in TV", "127.0.0.1:" + a.httpPort(), "127.0.0.1:" + b.httpPort())));

        int udp = a.udpPort(), http = a.httpPort();
        tvs.remove(a);
        a.stop();
        assertTrue(host.await(14000, () -> ShadowLog.getLogsForTag("SearchDeviceActivity").stream()
                .anyMatch(l -> l.msg.startsWith("onDeviceRemoved"))));
        // Restarted on the same UDP and HTTP ports after the screen logged onDeviceRemoved, so it
        // returns at the same address.
        TvStandIn again = TvStandIn.start(Pairing.NONE, udp, http);
        tvs.add(again);
        // It is described once on its return, and the list still holds two entries, not three.
        assertTrue(host.await(4000, () -> count(again, "GET /description") == 1));
        host.pump(500);
        assertEquals(2, ((RecyclerView) host.view("rvDeviceList")).getAdapter().getItemCount());

        host.view("ivRefresh").performClick();
        assertTrue(host.await(2000, () -> host.shown("layoutSearching")));
        assertTrue(host.await(10000, () -> rows() == 2));
        // Refresh searches again: b, never stopped, has now been described twice.
        assertEquals(2, count(b, "GET /description"));
    }

    @Test
    public void withNoTvTheNoDeviceViewShowsAndTheDashboardButtonOpensTheDashboard() throws Exception {
        launch(false);
        assertTrue(host.await(8000, () -> host.shown("layoutNoDevice")));
        // Pausing and resuming must leave one Wi-Fi state receiver, not two.
        host.stack.get(host.stack.size() - 1).pause().resume();
        assertEquals(1, host.receivers("android.net.wifi.STATE_CHANGE"));
        host.view("btnDashboard").performClick();
        host.pump(100);
        assertTrue(host.front() instanceof DashboardActivity);
        // Once the dashboard opens the receiver is gone and no device is connected.
        assertEquals(0, host.receivers("android.net.wifi.STATE_CHANGE"));
        assertNull(GlobalState.connectedDevice);
    }

    @Test
    public void backAsksToExitNoStaysYesClosesTheApp() throws Exception {
        launch(false);
        host.pressBack();
        host.view("dialogNo").performClick();
        host.pump(100);
        assertTrue(host.front() instanceof SearchDeviceActivity);
        host.pressBack();
        host.view("dialogYes").performClick();
        host.pump(100);
        // Yes finishes the last activity, leaving none in front.
        assertNull(host.front());
    }

    @Test
    public void wifiLostShowsTheWifiDialogStopsTheSearchAndGoesToWifiSettings() throws Exception {
        TvStandIn tv = tv(Pairing.NONE);
        launch(false);
        assertTrue(host.await(10000, () -> rows() == 1));
        AppHost.wifi(false);
        host.pump(500);
        // Losing Wi-Fi stops the search service.
        assertNull(AppHost.HostServices.get(CastDeviceSearchServices.class));
        long searches = count(tv, "UDP");
        host.pump(3500);
        // The UDP count is unchanged over 3500 ms, so no search runs after the stop.
        assertEquals(searches, count(tv, "UDP"));
        host.view("dialogTextGoToSettings").performClick();
        host.pump(100);
        assertEquals(Settings.ACTION_WIFI_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
    }

    @Test
    public void aPinTvPairsWithTheTypedPinNotAWrongOneThenTheDashboardOpens() throws Exception {
        TvStandIn tv = tv(Pairing.PIN);
        launch(false);
        tapTv();
        assertTrue(host.await(5000, () -> host.shown("edt_passcode")));
        ((EditText) host.view("edt_passcode")).setText(tv.pin().equals("0000") ? "0001" : "0000");
        // The typed PIN differs from tv.pin() in both cases: 0001 when it is 0000, otherwise 0000.
        host.view("btnOk").performClick();
        assertTrue(host.await(5000, () -> count(tv, "POST /pair") == 1));
        host.pump(1000);
        assertTrue(host.front() instanceof SearchDeviceActivity);
        // The wrong PIN is sent once, then the screen stays and nothing is connected.
        assertNull(GlobalState.connectedDevice);

        // Kept so the success banner can be looked for in its window after the dashboard is in
        // front.
        Activity search = host.front();
        tapTv();
        assertTrue(host.await(5000, () -> host.shown("edt_passcode")));
        ((EditText) host.view("edt_passcode")).setText(tv.pin());
        host.view("btnOk").performClick();
        assertTrue(host.await(5000, () -> host.front() instanceof DashboardActivity));
        assertTrue(GlobalState.connectedDevice.isConnected());
        assertTrue(host.await(5000, () -> GlobalState.appList.size() == 4));
        // Pairing loads the TV's four channels, with News first.
        assertEquals("News", GlobalState.appList.get(0).getName());
        ArrayList<View> banner = new ArrayList<>();
        search.getWindow().getDecorView().findViewsWithText(banner, "Success\nConnected to your TV.", View.FIND_VIEWS_WITH_TEXT);
        assertEquals(1, banner.size());
    }

    @Test
    public void aConfirmTvShowsThePairingDialogUntilConfirmedOnTheTv() throws Exception {
        TvStandIn tv = tv(Pairing.CONFIRM);
        launch(false);
        tapTv();
        String ask = host.app.getString(com.elbelio.smartremote.rokuremote.R.string.pair_msg);
        assertTrue(host.await(5000, () -> host.texts().contains(ask)));
        host.pump(1500);
        // The dialog is still up after 1500 ms while the TV has not confirmed.
        assertTrue(host.texts().contains(ask));
        tv.confirmPairing();
        assertTrue(host.await(5000, () -> host.front() instanceof DashboardActivity));
        assertFalse(host.texts().contains(ask));
        assertTrue(GlobalState.connectedDevice.isConnected());
    }

    @Test
    public void aConnectedTvTappedAgainIsDisconnectedFirstThenConnectedAgain() throws Exception {
        TvStandIn tv = tv(Pairing.NONE);
        launch(false);
        tapTv();
        assertTrue(host.await(5000, () -> host.front() instanceof DashboardActivity));
        // Returns to the search screen with the TV still connected.
        host.view("addDeviceButton").performClick();
        host.pump(100);
        tapTv();
        // Tapping the connected TV clears connectedDevice first.
        assertNull(GlobalState.connectedDevice);
        assertTrue(host.await(5000, () -> host.front() instanceof DashboardActivity));
        assertTrue(host.await(2000, () -> count(tv, "POST /disconnect") == 1));
        // One disconnect is sent, then a second connect, and the TV ends up connected again.
        assertEquals(2, count(tv, "POST /connect"));
        assertTrue(GlobalState.connectedDevice.isConnected());
    }
}
