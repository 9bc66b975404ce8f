package host;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import com.castsdk.discovery.DiscoveryManager;
import java.io.File;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import standins.ConfigServerStandIn;
import standins.ConversionServerStandIn;
import tvstandin.TvStandIn;

/**
 * The app's start (README): MyApplication, then the launcher activity, inside Robolectric, on a
 * phone on Wi-Fi, with the TV, config and conversion stand-ins on 127.0.0.1. It runs the app for
 * -Dseconds (5), then does each -Dsteps step (comma-separated: click:ID, clicktext:TEXT, tap:TEXT,
 * type:ID=TEXT, pin:ID (types the PIN the TV shows), row:LISTID=N (taps row N of a list), back,
 * wait:MS, pick:FILE (answers the document picker; a missing FILE.pdf is made with 2 pages), allow
 * (answers the permission request with Allow)), printing the screen after
 * each, and writes target/start.png. -Dmedia=true puts photos, videos and music on the phone.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AppHost.HostServices.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        // -Dpairing must name a TvStandIn.Pairing constant.
        TvStandIn tv = TvStandIn.start(TvStandIn.Pairing.valueOf(System.getProperty("pairing", "PIN")));
        ConfigServerStandIn config = ConfigServerStandIn.start(
                new File(System.getProperty("config", "src/test/resources/standins/config.json")),
                new File(System.getProperty("externalIds", "src/test/resources/standins/external-ids.json")));
        ConversionServerStandIn converter = ConversionServerStandIn.start();
        AppHost host = AppHost.onWifi(tv, config, converter);
        media(host);
        // Native graphics look up their JNI classes once, on first use; two image-loader threads
        // coming first at once crash or hang the run, so that first use is here, on this thread.
        android.graphics.Bitmap.createBitmap(1, 1, android.graphics.Bitmap.Config.ARGB_8888)
                .copyPixelsToBuffer(java.nio.ByteBuffer.allocate(4));
        host.launch();
        host.pump(Long.getLong("seconds", 5) * 1000);
        show(host, "start");
        // Steps are split on commas, so no step text can hold one. The split at the first colon
        // lets the text hold more colons.
        for (String step : System.getProperty("steps", "").split(",")) {
            if (step.isEmpty()) continue;
            String[] s = step.split(":", 2);
            // Taken before the step runs, so back acts on the activity in front at that moment.
            Activity front = host.front();
            switch (s[0]) {
                case "click": host.view(s[1]).performClick(); break;
                case "clicktext": host.viewWithText(s[1]).performClick(); break;
                case "tap": host.tap(s[1]); break;
                case "type": {
                    String[] kv = s[1].split("=", 2);
                    ((EditText) host.view(kv[0])).setText(kv[1]);
                    break;
                }
                case "pin": ((EditText) host.view(s[1])).setText(tv.pin()); break;
                case "row": {
                    String[] kv = s[1].split("=", 2);
                    ((ViewGroup) host.view(kv[0])).getChildAt(Integer.parseInt(kv[1])).performClick();
                    break;
                }
                case "back": front.onBackPressed(); break;
                case "wait": host.pump(Long.parseLong(s[1])); break;
                case "pick": pick(host, new File(s[1])); break;
                case "allow": allow(host); break;
                default: throw new IllegalArgumentException(step);
            }
            // Lets the UI settle for 1.5 s before the screen is printed.
            host.pump(1500);
            show(host, step);
        }
        // Skipped when every activity has closed.
        if (host.front() != null) host.screenshot(new File("target/start.png"));
        System.out.println("TV stand-in received: " + tv.requests());
        tv.stop();
        config.stop();
        converter.stop();
    }

    private static void show(AppHost host, String after) {
        Activity front = host.front();
        System.out.println("== after " + after + ": " + (front == null ? "no activity" : front.getClass().getSimpleName())
                + (host.outside.isEmpty() ? "" : "  (sent to other apps: " + host.outside + ")"));
        for (String text : host.texts()) System.out.println("   " + text.replace('\n', ' '));
    }

    private static void pick(AppHost host, File file) throws Exception {
        // Other missing files are handed on as they are.
        if (!file.exists() && file.getName().endsWith(".pdf")) AppHost.pdf(file, 2);
        host.pick(file);
    }

    /** The person taps Allow in the system's permission dialog. */
    private static void allow(AppHost host) {
        Activity front = host.front();
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked =
                org.robolectric.Shadows.shadowOf(front).getLastRequestedPermission();
        // Granted in the app first so that a check made inside the callback passes. The
        // zero-filled results mean granted for each permission.
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(asked.requestedPermissions);
        front.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
    }

    /** The phone's media store; with -Dmedia=true the samples on the storage, readable by the app. */
    private static void media(AppHost host) throws Exception {
        // Registered even without -Dmedia, so queries get empty cursors rather than no provider.
        MediaStoreStandIn.register();
        if (!Boolean.getBoolean("media")) return;
        MediaStoreStandIn.samples();
        org.robolectric.Shadows.shadowOf(host.app).grantPermissions(android.Manifest.permission.READ_EXTERNAL_STORAGE);
    }
}
