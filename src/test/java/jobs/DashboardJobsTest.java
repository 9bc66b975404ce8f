/*
 * Robolectric tests that drive the app through AppHost from the search screen's Dashboard button,
 * then use the dashboard's tiles, drawer, back button, storage-permission screen, screen mirroring
 * and native ad slots. Each test checks which activity comes to the front and what intents are
 * recorded in host.outside. Every test must call openDashboard first: it sets config and host,
 * which the helpers and stop() read. The open and leave helpers work as a pair: open clicks a view
 * by id and waits for a screen, and leave finishes that screen so the dashboard is in front again
 * for the next tap.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.provider.Settings;
import android.view.Gravity;
import androidx.drawerlayout.widget.DrawerLayout;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.DashboardActivity;
import com.elbelio.smartremote.rokuremote.activities.MediaActivity;
import com.elbelio.smartremote.rokuremote.activities.PermissionActivity;
import com.elbelio.smartremote.rokuremote.activities.RemoteActivity;
import com.elbelio.smartremote.rokuremote.activities.ScreenMirroringActivity;
import com.elbelio.smartremote.rokuremote.activities.SearchDeviceActivity;
import com.elbelio.smartremote.rokuremote.app.AppPrefs;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.google.android.gms.ads.AdStandIn;
import host.AppHost;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;
import org.robolectric.shadows.ShadowToast;
import standins.ConfigServerStandIn;

/** Dashboard, drawer, storage permission and screen mirroring, from the search screen's Dashboard button. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostServices.class)
public class DashboardJobsTest {
    /**
     * Storage permission that the tests grant or deny on the shadow application to choose between
     * the permission screen and the media screen.
     */
    private static final String READ = Manifest.permission.READ_EXTERNAL_STORAGE;
    private ConfigServerStandIn config;
    private AppHost host;

    @After
    public void stop() {
        // Runs after every test; config is only non-null when openDashboard ran, which every test
        // here does first.
        config.stop();
        // The flag is static, so it is reset here or a test that turned fill on would give later
        // tests filled ad slots.
        AdStandIn.fill = false;
    }

    private void openDashboard() throws Exception {
        config = ConfigServerStandIn.start(new File("src/test/resources/standins/config.json"),
                new File("src/test/resources/standins/external-ids.json"));
        // The two nulls are the TV and the conversion server, matching onWifi(tv, config,
        // converter) in the document tests, so the dashboard is reached with no TV connected.
        host = AppHost.onWifi(null, config, null);
        host.toDashboard(null);
    }

    private Activity open(String id, Class<? extends Activity> screen) {
        host.view(id).performClick();
        // await returns false if the condition does not hold within 5000 ms, which fails the test
        // here rather than at a later, less clear assertion.
        assertTrue(host.await(5000, () -> screen.isInstance(host.front())));
        return host.front();
    }

    private void leave() {
        host.front().finish();
        // Pumping 100 ms lets the finish complete so host.front() is the previous screen before
        // the next open.
        host.pump(100);
    }

    private static void assertAsked(String type, String title, Activity screen) {
        // Checks the two extras the tile puts on the launching intent: the request type under
        // fragmentRequestKey and the screen title under titleKey.
        assertEquals(type, screen.getIntent().getStringExtra(GlobalState.fragmentRequestKey));
        assertEquals(title, screen.getIntent().getStringExtra(GlobalState.titleKey));
    }

    @Test
    public void tilesOpenTheirScreens() throws Exception {
        openDashboard();
        open("remoteButton", RemoteActivity.class);
        leave();
        // Each row is view id, request type, title; for example imagesButton must send type
        // "Images" with title "Photos".
        String[][] tiles = {{"videosButton", "Videos", "Videos"}, {"imagesButton", "Images", "Photos"},
                {"audiosButton", "Audios", "Music"}, {"documentsButton", "Documents", "Documents"}};
        // READ is not yet granted, so each tile must stop at PermissionActivity carrying the same
        // extras it would give the media screen.
        for (String[] t : tiles) {
            assertAsked(t[1], t[2], open(t[0], PermissionActivity.class));
            leave();
        }
        shadowOf(host.app).grantPermissions(READ);
        // With READ granted, the same tiles go straight to MediaActivity, and the title extra must
        // also appear as text on that screen.
        for (String[] t : tiles) {
            assertAsked(t[1], t[2], open(t[0], MediaActivity.class));
            assertTrue(host.texts().contains(t[2]));
            leave();
        }
        open("screenMirroringButton", ScreenMirroringActivity.class);
        leave();
        open("addDeviceButton", SearchDeviceActivity.class);
        // A stack of one means the dashboard was removed, leaving only the search screen.
        assertEquals(1, host.stack.size());
    }

    /** Opens the drawer with the menu button, taps the item and waits for the drawer to close (or the dashboard to go). */
    private void drawerItem(String item) {
        Activity dashboard = host.front();
        DrawerLayout drawer = dashboard.findViewById(R.id.drawerLayout);
        host.view("menuButton").performClick();
        // The drawer opens from the start edge; tapping an item before it is open could miss the
        // item.
        assertTrue(host.await(3000, () -> drawer.isDrawerOpen(Gravity.START)));
        host.tap(item);
        // Items such as Add a TV finish the dashboard, so either the drawer closing or the
        // dashboard finishing counts as done.
        assertTrue(host.await(3000, () -> !drawer.isDrawerVisible(Gravity.START) || dashboard.isFinishing()));
    }

    @Test
    public void drawerItems() throws Exception {
        openDashboard();
        drawerItem("Rate the app");
        assertTrue(host.texts().contains("Rate this app"));
        // Dismisses the rating dialog so the drawer's menu button can be reached for the next
        // item.
        host.tap("Later");
        drawerItem("Share the app");
        // The newest recorded intent is a chooser that wraps the actual share intent in
        // EXTRA_INTENT.
        Intent chooser = host.outside.get(host.outside.size() - 1);
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals("Smart Remote", share.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("Let me recommend you this application\n\n"
                + "https://play.google.com/store/apps/details?id=com.elbelio.smartremote.rokuremote",
                share.getStringExtra(Intent.EXTRA_TEXT));
        drawerItem("Privacy policy");
        // The privacy page address is derived from the config server URL, e.g. a URL ending in
        // /api.php becomes the same URL ending in /privacy.html.
        assertEquals(config.url().replace("/api.php", "/privacy.html"),
                host.outside.get(host.outside.size() - 1).getDataString());
        // With the remote config cleared, tapping Privacy policy must record no new intent, which
        // the size comparison checks.
        new AppPrefs(host.app).setRemoteConfig(null);
        int sent = host.outside.size();
        drawerItem("Privacy policy");
        assertEquals(sent, host.outside.size());
        drawerItem("Add a TV");
        assertTrue(host.await(3000, () -> host.front() instanceof SearchDeviceActivity && host.stack.size() == 1));
    }

    @Test
    public void backShowsTheExitDialogAfterTheInterstitialStep() throws Exception {
        openDashboard();
        // The first back press must show the exit question; No dismisses it and leaves the
        // dashboard in front.
        host.pressBack();
        host.tap("No");
        assertFalse(host.texts().contains("Do you want to exit the app?"));
        assertTrue(host.front() instanceof DashboardActivity);
        host.pressBack();
        host.tap("Yes");
        // Yes finishes every activity, so the stack empties.
        assertTrue(host.await(3000, () -> host.stack.isEmpty()));
    }

    @Test
    public void permissionScreenAsksAndOpensTheChosenMedia() throws Exception {
        openDashboard();
        Activity screen = open("videosButton", PermissionActivity.class);
        host.view("permissionButton").performClick();
        // The shadow keeps the last permission request, so the test can answer it itself through
        // onRequestPermissionsResult.
        PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(READ, asked.requestedPermissions[0]);
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        // Denied without a prompt (the system no longer asks): No leaves the dialog for the screen.
        host.tap("No");
        host.pump(100);
        assertFalse(host.texts().contains("Permission required"));
        // A second denial, answered Yes this time, must make the screen ask again, which gives a
        // new request object.
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED});
        host.tap("Yes");
        host.pump(100);
        PermissionsRequest again = shadowOf(screen).getLastRequestedPermission();
        assertNotSame(asked, again);
        // The grant is set on the application before the result arrives so that any check the
        // screen makes agrees with the GRANTED result.
        shadowOf(host.app).grantPermissions(READ);
        screen.onRequestPermissionsResult(again.requestCode, again.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED});
        assertTrue(host.await(5000, () -> host.front() instanceof MediaActivity));
        assertAsked("Videos", "Videos", host.front());
        leave();
        // Granted while the permission screen is on its way: it goes on to the media screen.
        shadowOf(host.app).denyPermissions(READ);
        // READ is denied at the click, so the tile heads for the permission screen, but it is
        // granted before that screen acts.
        host.view("documentsButton").performClick();
        shadowOf(host.app).grantPermissions(READ);
        assertTrue(host.await(5000, () -> host.front() instanceof MediaActivity));
        assertAsked("Documents", "Documents", host.front());
    }

    @Test
    public void screenMirroringOpensTheCastSettingsOrSaysNotSupported() throws Exception {
        openDashboard();
        // With activity checking on, Robolectric throws ActivityNotFoundException when no activity
        // resolves a started intent, which is what produces the toast on the first click.
        shadowOf(host.app).checkActivities(true);
        open("screenMirroringButton", ScreenMirroringActivity.class);
        host.view("button_selector").performClick();
        host.pump(100);
        assertEquals("Device not supported", ShadowToast.getTextOfLatestToast());
        ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "CastSettings";
        // Registering a resolver for ACTION_CAST_SETTINGS lets the second click start the cast
        // settings intent, which is then recorded.
        shadowOf(host.app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_CAST_SETTINGS), settings);
        host.view("button_selector").performClick();
        host.pump(100);
        assertEquals(Settings.ACTION_CAST_SETTINGS, host.outside.get(host.outside.size() - 1).getAction());
        host.view("icBack").performClick();
        assertTrue(host.await(3000, () -> host.front() instanceof DashboardActivity));
    }

    @Test
    public void nativeAdSlotsHideOnNoFillAndShowTheAd() throws Exception {
        openDashboard();
        // Gives the dashboard's ad load time to finish; with fill off no ad text may appear.
        host.pump(500);
        assertFalse(host.texts().contains("Test ad"));
        open("videosButton", PermissionActivity.class);
        // With no fill the permission screen's ad template view must be hidden, not just empty.
        assertFalse(host.front().findViewById(R.id.myTemplate).isShown());
        leave();
        // Only screens opened after this point load a filled ad.
        AdStandIn.fill = true;
        open("videosButton", PermissionActivity.class);
        assertTrue(host.await(3000, () -> host.texts().contains("Test ad")));
        leave();
        open("screenMirroringButton", ScreenMirroringActivity.class);
        assertTrue(host.await(3000, () -> host.texts().contains("Test ad")));
        leave();
        open("addDeviceButton", SearchDeviceActivity.class);
        // The dashboard is reopened from the search screen so its ad slot loads with fill on; its
        // ad shows a different text from the other screens.
        open("btnDashboard", DashboardActivity.class);
        assertTrue(host.await(3000, () -> host.texts().contains("An ad from the ad service stand-in.")));
    }
}
