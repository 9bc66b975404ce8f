/*
 * Robolectric tests of the app's start-up: each test serves the example config JSON, edited by
 * text replacement, and launches the app through the host. It then drives the terms sheet and
 * update dialog by view id and checks the stored config, the front screen and the URLs opened
 * outside, as host.outside records them. The first serve in a test starts the server and host;
 * later calls only rewrite the served file.
 */
package jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;
import com.elbelio.smartremote.rokuremote.activities.PlashActivity;
import com.elbelio.smartremote.rokuremote.activities.SearchDeviceActivity;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import config.AppConfig;
import host.AppHost;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import standins.ConfigServerStandIn;

/** Start-up: remote config, terms sheet, app-open ad, version check. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostServices.class)
public class StartupJobsTest {
    private static final File EXAMPLE = new File("src/test/resources/standins/config.json");
    private final File served = new File("target/startup-config.json");
    /**
     * Null until the first serve in each test, since JUnit makes a new instance per test method.
     */
    private ConfigServerStandIn config;
    private AppHost host;

    @After
    public void stop() {
        config.stop();
    }

    /** Serves the example config with each (from, to) pair replaced, and starts the app's host. */
    private void serve(String... replace) throws Exception {
        String json = new String(Files.readAllBytes(EXAMPLE.toPath()), StandardCharsets.UTF_8);
        // Arguments are (from, to) pairs, and each from is replaced everywhere in the JSON; an odd
        // count throws ArrayIndexOutOfBoundsException at replace[i + 1].
        for (int i = 0; i < replace.length; i += 2) json = json.replace(replace[i], replace[i + 1]);
        Files.write(served.toPath(), json.getBytes(StandardCharsets.UTF_8));
        // Tests that serve twice expect the next launch to fetch the rewritten file from the same
        // server.
        if (config == null) {
            config = ConfigServerStandIn.start(served, new File("src/test/resources/standins/external-ids.json"));
            host = AppHost.onWifi(null, config, null);
        }
    }

    private void launchToTerms() {
        host.launch();
        assertTrue(host.await(5000, () -> host.shown("acceptLayout")));
    }

    private void accept() {
        // Ticking the check box first matters: clicking acceptLayout alone only gives the
        // please-accept toast.
        host.view("acceptCheckBox").performClick();
        host.view("acceptLayout").performClick();
    }

    private boolean atDeviceSearch() {
        return host.await(5000, () -> host.front() instanceof SearchDeviceActivity);
    }

    private void launchToUpdateDialog() {
        // For a relaunch after terms were accepted in the same test, which goes past the sheet to
        // the update dialog.
        host.launch();
        assertTrue(host.await(5000, () -> host.shown("btnUpdate")));
    }

    @Test
    public void theSplashStoresTheFetchedConfigTheAppReads() throws Exception {
        serve();
        launchToTerms();
        AppConfig stored = MyApplication.Companion.loadAppConfig();
        assertEquals(config.base() + "/privacy.html", stored.privacyPolicyUrl());
        assertEquals("ca-app-pub-3940256099942544~3347511713", stored.adUnitKey);
        assertEquals("ca-app-pub-3940256099942544/9214589741", stored.bannerAdIdSecondary);
        assertEquals("ca-app-pub-3940256099942544/9257395921", stored.getOpenAppFallbackId());
        assertEquals(1, stored.versionCode);
        assertEquals(config.base() + "/update.png", stored.updateImageUrl);
        // The open-app id arrives after the rest of the config, so it is awaited for up to 2 s.
        assertTrue(host.await(2000, () -> MyApplication.Companion.loadAppConfig().getOpenAppId() != null));
        assertEquals("ca-app-pub-3940256099942544/9257395921", MyApplication.Companion.loadAppConfig().getOpenAppId());
    }

    @Test
    public void termsSheetLinksWarnsAndAcceptedGoesOnThroughTheOpenAdOnce() throws Exception {
        serve();
        launchToTerms();
        host.view("termsText").performClick();
        // Lets the click's work run before host.outside is read; the privacy page should be the
        // first URL opened.
        host.pump(100);
        assertEquals(config.base() + "/privacy.html", host.outside.get(0).getData().toString());
        host.view("acceptLayout").performClick();
        assertEquals("Please accept our terms and conditions.", ShadowToast.getTextOfLatestToast());
        accept();
        assertTrue(atDeviceSearch());
        assertTrue(MyApplication.Companion.getApplication().getPrefs().isAcceptTerms());
        // Relaunch with terms stored: device search comes up and the splash holds no terms sheet.
        host.launch();
        assertTrue(atDeviceSearch());
        assertEquals(null, ((PlashActivity) PlashActivity.Companion.getContext()).getTermsSheet());
    }

    @Test
    public void exitClosesTheAppAndWithoutWifiAcceptGoesToDeviceSearch() throws Exception {
        serve();
        launchToTerms();
        Activity splash = host.front();
        host.view("exitText").performClick();
        // The next launch shows the sheet again, since nothing was accepted.
        assertTrue(splash.isFinishing());
        launchToTerms();
        // Wi-Fi goes off after the sheet is up, and accepting must still reach device search.
        AppHost.wifi(false);
        accept();
        assertTrue(atDeviceSearch());
    }

    @Test
    public void forceUpdateShowsTheUpdateDialogWithLaterDisabled() throws Exception {
        serve("\"versionForceUpdate\": false", "\"versionForceUpdate\": true");
        launchToTerms();
        accept();
        assertTrue(host.await(5000, () -> host.shown("btnUpdate")));
        assertEquals("A new version is available.", ((TextView) host.view("txtUpdateMessage")).getText().toString());
        // A forced update disables Later; Update opens the download URL from the config.
        assertFalse(host.view("btnLater").isEnabled());
        host.view("btnUpdate").performClick();
        host.pump(100);
        assertEquals(config.base() + "/download", host.outside.get(0).getData().toString());
    }

    @Test
    public void newerVersionOffersTheUpdateLaterOrUpdateWithoutUrlGoToDeviceSearch() throws Exception {
        // A three-part name, as versions usually are, is compared part by part.
        serve("\"versionCode\": \"1\"", "\"versionCode\": \"3\"", "\"versionName\": \"1.0\"", "\"versionName\": \"1.2.0\"");
        launchToTerms();
        accept();
        assertTrue(host.await(5000, () -> host.shown("btnLater")));
        // Not forced, so Later is enabled and leads on to device search.
        assertTrue(host.view("btnLater").isEnabled());
        host.view("btnLater").performClick();
        assertTrue(atDeviceSearch());
        // This serve also blanks the download URL; Update then opens nothing, and host.outside
        // stays empty for the whole test.
        serve("\"versionCode\": \"1\"", "\"versionCode\": \"3\"", "\"versionName\": \"1.0\"", "\"versionName\": \"1.2\"",
                "{base}/download", "");
        launchToUpdateDialog();
        host.view("btnUpdate").performClick();
        assertTrue(atDeviceSearch());
        assertTrue(host.outside.isEmpty());
    }

    @Test
    public void configErrorsShowTheTermsOrUseTheStoredConfig() throws Exception {
        serve("\"versionCode\": \"1\"", "\"versionCode\": \"v3\"");
        launchToTerms();
        // A version code of v3 leaves no config stored, yet the terms sheet still shows.
        assertEquals(null, MyApplication.Companion.loadAppConfig());
        host.view("exitText").performClick();
        serve("\"versionForceUpdate\": false", "\"versionForceUpdate\": true");
        launchToTerms();
        accept();
        assertTrue(host.await(5000, () -> host.shown("btnUpdate")));
        host.view("btnUpdate").performClick();
        // With the server stopped, the relaunch can only use the stored config, whose forced
        // update still disables Later.
        config.stop();
        launchToUpdateDialog();
        assertFalse(host.view("btnLater").isEnabled());
    }
}
