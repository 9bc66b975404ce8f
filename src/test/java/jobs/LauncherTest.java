/*
 * Checks that launching the app with a running ConfigServerStandIn opens PlashActivity, and that
 * MyApplication exposes the same Application object Robolectric created.
 */
package jobs;

import static org.junit.Assert.assertEquals;

import com.elbelio.smartremote.rokuremote.activities.PlashActivity;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import host.AppHost;
import java.io.File;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import standins.ConfigServerStandIn;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostServices.class)
public class LauncherTest {
    private ConfigServerStandIn config;

    @After
    public void stop() {
        // config is set inside the test, so stop() relies on the test having run that far.
        config.stop();
    }

    @Test
    public void theLauncherActivityStartsInTheApplication() throws Exception {
        config = ConfigServerStandIn.start(new File("src/test/resources/standins/config.json"),
                new File("src/test/resources/standins/external-ids.json"));
        AppHost host = AppHost.onWifi(null, config, null);
        assertEquals(PlashActivity.class, host.launch().getClass());
        assertEquals(RuntimeEnvironment.getApplication(), MyApplication.Companion.getApplication());
    }
}
