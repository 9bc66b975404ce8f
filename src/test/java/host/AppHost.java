package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import app.pdfconvert.RemoteConverter;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * The host's part of Android for the app's start and tests under Robolectric: it launches the
 * manifest's launcher activity, starts the activities and services the app asks for, keeps the
 * activity stack, sets the phone's Wi-Fi state and lets time pass on the main looper and on the
 * app's worker threads together.
 */
public final class AppHost {
    public final Application app = RuntimeEnvironment.getApplication();
    /**
     * The activity stack from back to front: the last entry is the one shown.
     */
    public final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    /** Intents the app sent to other apps (browser, settings, share sheet). */
    public final List<Intent> outside = new ArrayList<>();

    /**
     * A phone on Wi-Fi (address 127.0.0.1, where the stand-ins listen) with the app's settings
     * pointed at the given stand-ins; any of them may be null.
     */
    public static AppHost onWifi(tvstandin.TvStandIn tv, standins.ConfigServerStandIn config,
            standins.ConversionServerStandIn converter) throws Exception {
        // HostServices keeps its state in static maps, so services left from an earlier test are
        // forgotten first.
        HostServices.reset();
        wifi(true);
        if (tv != null) System.setProperty(com.castsdk.discovery.DiscoveryManager.ADDRESS_PROPERTY, tv.discoveryAddress());
        if (converter != null) RemoteConverter.serverUrl = converter.url();
        if (config != null) {
            new com.elbelio.smartremote.rokuremote.app.AppPrefs(RuntimeEnvironment.getApplication())
                    .setConfigUrl(config.url());
        }
        return new AppHost();
    }

    public Activity launch() {
        // After 100 ms have passed, the front may be an activity the launcher activity started,
        // not the launcher itself.
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        open(intent);
        pump(100);
        return front();
    }

    public Activity front() {
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    /** Lets ms of time pass, as the phone would, following every activity and service start. */
    public void pump(long ms) {
        // Steps of 20 ms. Each step idles the main looper that far, then sleeps the same 20 ms in
        // real time so worker threads move along with the looper clock. ms = 100 gives six steps
        // (0, 20, ... 100).
        for (long t = 0; t <= ms; t += 20) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            followStarts();
            drawFrame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the last step posted for now, without letting more time pass.
        shadowOf(Looper.getMainLooper()).idle();
        followStarts();
    }

    /**
     * Draws the shown windows whose views changed, as the screen's next frame does, so what moves
     * on from drawing (a drawer's slide, a scroller) goes on.
     */
    private void drawFrame() {
        for (View root : roots()) {
            // Zero-sized roots are skipped, because a bitmap needs a width and height of at least
            // 1.
            if (root.isDirty() && root.getWidth() > 0 && root.getHeight() > 0) {
                root.draw(new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888)));
            }
        }
    }

    /** Pumps until the condition holds or ms have passed; returns whether it holds. */
    public boolean await(long ms, java.util.function.BooleanSupplier condition) {
        // The condition is checked every 100 ms of pumping, plus once after the loop so a last
        // pump that meets it still counts. ms = 250 checks at 0, 100, 200 and once after.
        for (long t = 0; t < ms; t += 100) {
            if (condition.getAsBoolean()) return true;
            pump(100);
        }
        return condition.getAsBoolean();
    }

    public void pressBack() {
        front().onBackPressed();
        pump(100);
    }

    public static void wifi(boolean connected) {
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A Wi-Fi NetworkInfo with subtype 0, marked available, whether connected or not.
        NetworkInfo info = ShadowNetworkInfo.newInstance(
                connected ? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true,
                connected ? NetworkInfo.State.CONNECTED : NetworkInfo.State.DISCONNECTED);
        // Disconnected means no active network at all, not a Wi-Fi network in a disconnected
        // state.
        shadowOf(cm).setActiveNetworkInfo(connected ? info : null);
        NetworkCapabilities caps = ShadowNetworkCapabilities.newInstance();
        // The Wi-Fi transport is added only when connected, for code that checks capabilities
        // instead of NetworkInfo.
        if (connected) shadowOf(caps).addTransportType(NetworkCapabilities.TRANSPORT_WIFI);
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), caps);
        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        wifi.setWifiEnabled(connected);
        android.net.wifi.WifiInfo wifiInfo = org.robolectric.shadows.ShadowWifiInfo.newInstance();
        try {
            shadowOf(wifiInfo).setInetAddress(java.net.InetAddress.getByName("127.0.0.1"));
        } catch (java.net.UnknownHostException e) {
            throw new RuntimeException(e);
        }
        shadowOf(wifi).setConnectionInfo(wifiInfo);
        Intent changed = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        changed.putExtra(WifiManager.EXTRA_NETWORK_INFO, info);
        // Sticky, so a receiver registered later still gets the latest state.
        context.sendStickyBroadcast(changed);
    }

    private void followStarts() {
        Intent next;
        while ((next = shadowOf(app).getNextStartedActivity()) != null) open(next);
        // Walked from the top down, so removing an entry does not shift the ones still to visit.
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> c = stack.get(i);
            if (c.get().isFinishing() || c.get().isDestroyed()) {
                // Taken before the removal, because only a finished front activity hands the front
                // to the one below it.
                boolean wasFront = i == stack.size() - 1;
                stack.remove(i);
                if (!c.get().isDestroyed()) {
                    // Paused once, as Android does: one already paused (under another) is only stopped.
                    if (org.robolectric.util.ReflectionHelpers.<Boolean>getField(c.get(), "mResumed")) c.pause();
                    c.stop().destroy();
                }
                // The activity's bindings end with it, so the service can then be destroyed
                // through stopService or stopSelf.
                HostServices.unbindAll(c.get());
                // The new top was stopped while covered, so it is restarted and resumed.
                if (wasFront && !stack.isEmpty()) front(stack.get(stack.size() - 1));
            }
        }
        HostServices.stopSelfStopped();
        foreground();
    }

    private static void front(ActivityController<? extends Activity> c) {
        // restart runs onRestart and onStart on the stopped activity before it resumes as the top
        // resumed activity.
        c.restart().resume().topActivityResumed(true);
    }

    private void open(Intent intent) {
        ComponentName component = intent.getComponent();
        // An implicit intent is resolved, and only a match inside this app is opened here.
        if (component == null) {
            ResolveInfo ri = app.getPackageManager().resolveActivity(intent, 0);
            if (ri != null && app.getPackageName().equals(ri.activityInfo.packageName)) {
                component = new ComponentName(ri.activityInfo.packageName, ri.activityInfo.name);
            }
        }
        // Intents for other apps are kept in outside for tests to inspect.
        if (component == null || !app.getPackageName().equals(component.getPackageName())) {
            outside.add(intent);
            return;
        }
        try {
            @SuppressWarnings("unchecked")
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(component.getClassName());
            // CLEAR_TASK only marks every activity finishing. followStarts removes and destroys
            // them on its next pass.
            if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
                for (ActivityController<? extends Activity> c : stack) c.get().finish();
            }
            // As on Android, the old front is paused before the new one is set up and stopped
            // after it.
            if (!stack.isEmpty()) stack.get(stack.size() - 1).pause();
            ActivityController<? extends Activity> c = Robolectric.buildActivity(cls, intent.setComponent(component));
            stack.add(c);
            c.setup();
            // Activities already finishing are left for followStarts, which stops and destroys
            // them.
            for (int i = 0; i < stack.size() - 1; i++) {
                if (!stack.get(i).get().isFinishing()) stack.get(i).stop();
            }
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    /** The shown view with this id name (R.id), in a dialog or on the front screen. */
    public View view(String idName) {
        // An unknown id name gives 0, which matches no view and leads to the AssertionError.
        int id = app.getResources().getIdentifier(idName, "id", app.getPackageName());
        for (View root : roots()) {
            View v = root.findViewById(id);
            if (v != null && v.isShown()) return v;
        }
        throw new AssertionError("no shown view " + idName);
    }

    /** Whether a view with this id name is shown, in a dialog or on the front screen. */
    public boolean shown(String idName) {
        try {
            return view(idName) != null;
        } catch (AssertionError e) {
            return false;
        }
    }

    /**
     * From the launcher, terms accepted earlier, to the dashboard: taps the TV the search lists, or,
     * with no TV (null; the search then finds none), Continue without a TV.
     */
    public void toDashboard(tvstandin.TvStandIn tv) {
        new com.elbelio.smartremote.rokuremote.app.AppPrefs(app).setAcceptTerms(true);
        if (tv == null) System.setProperty(com.castsdk.discovery.DiscoveryManager.ADDRESS_PROPERTY, "127.0.0.1:9");
        launch();
        String button = tv == null ? "btnDashboard" : "rvDeviceList";
        // With a TV, the wait lasts until the list shows exactly one entry, which is then tapped.
        if (!await(15000, () -> shown(button) && (tv == null || ((ViewGroup) view(button)).getChildCount() == 1))) {
            throw new AssertionError("no " + button + " on the search screen");
        }
        (tv == null ? view(button) : ((ViewGroup) view(button)).getChildAt(0)).performClick();
        if (!await(5000, () -> front() instanceof com.elbelio.smartremote.rokuremote.activities.DashboardActivity)) {
            throw new AssertionError("no dashboard");
        }
    }

    /** The shown text view with this text, in a dialog or on the front screen. */
    public View viewWithText(String text) {
        for (View root : roots()) {
            ArrayList<View> found = new ArrayList<>();
            root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            for (View v : found) if (v.isShown()) return v;
        }
        throw new AssertionError("no shown text " + text);
    }

    /** A finger on the shown text: the tap goes to the first clickable view from the text up. */
    public void tap(String text) {
        View v = viewWithText(text);
        while (!v.isClickable()) v = (View) v.getParent();
        v.performClick();
    }

    private List<View> roots() {
        List<View> roots = new ArrayList<>();
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        // Newest dialog first and the front activity last, so lookups find what lies on top before
        // what lies beneath.
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i).isShowing()) roots.add(dialogs.get(i).getWindow().getDecorView());
        }
        if (front() != null) roots.add(front().getWindow().getDecorView());
        return roots;
    }

    /** The texts on the front screen and its dialogs that a person sees. */
    public List<String> texts() {
        List<String> out = new ArrayList<>();
        for (View root : roots()) collect(root, out);
        return out;
    }

    private static void collect(View v, List<String> out) {
        // A hidden view is skipped together with all of its children.
        if (!v.isShown()) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            out.add(((TextView) v).getText().toString());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    public void screenshot(File png) throws Exception {
        View root = front().getWindow().getDecorView();
        // At least 1×1, so a screen not yet laid out still gives an image rather than failing.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Shown dialogs are drawn over the activity onto the same bitmap.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing()) d.getWindow().getDecorView().draw(new Canvas(bitmap));
        }
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /**
     * Android's service manager, as far as the app uses it: one instance a service, created on
     * the first start or bind, started with onStartCommand, bound through onBind, destroyed when
     * stopped and unbound.
     */
    @Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
    public static class HostServices extends ShadowContextImpl {
        /**
         * Keyed by class, so there is one instance per service. The linked order makes listRunning
         * report services in the order they were created.
         */
        static final Map<Class<?>, Service> running = new LinkedHashMap<>();
        static final Map<Class<?>, IBinder> binders = new HashMap<>();
        static final Map<ServiceConnection, Class<?>> connections = new HashMap<>();
        /**
         * Counts every start and is not cleared by reset, so each onStartCommand gets a new,
         * higher id.
         */
        static int startId;
        static final Map<ServiceConnection, Object> boundBy = new HashMap<>();

        static Service service(Intent intent) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                Service s = running.get(cls);
                if (s == null) {
                    @SuppressWarnings("unchecked")
                    Class<? extends Service> sc = (Class<? extends Service>) cls;
                    // Created, with onCreate, on the first start or bind, using that first intent.
                    s = Robolectric.buildService(sc, intent).create().get();
                    running.put(cls, s);
                    listRunning();
                }
                return s;
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
        }

        @Implementation
        protected ComponentName startService(Intent intent) {
            Service s = service(intent);
            int id = ++startId;
            // Posted to the main looper, so onStartCommand runs on a later pump, after
            // startService has returned.
            new android.os.Handler(Looper.getMainLooper()).post(() -> s.onStartCommand(intent, 0, id));
            return intent.getComponent();
        }

        @Implementation
        protected ComponentName startForegroundService(Intent intent) {
            return startService(intent);
        }

        @Implementation
        protected boolean stopService(Intent intent) {
            try {
                Class<?> cls = Class.forName(intent.getComponent().getClassName());
                // A service that is still bound is left running.
                if (running.containsKey(cls) && !connections.containsValue(cls)) destroy(cls);
            } catch (ClassNotFoundException e) {
                throw new RuntimeException(e);
            }
            return true;
        }

        @Implementation
        protected boolean bindService(Intent intent, ServiceConnection connection, int flags) {
            Service s = service(intent);
            // onBind runs once per service class, and later binds get the same binder.
            IBinder binder = binders.computeIfAbsent(s.getClass(), c -> s.onBind(intent));
            connections.put(connection, s.getClass());
            // The owner is recorded so that destroying the activity ends this binding.
            boundBy.put(connection, owner(connection));
            // Posted, so onServiceConnected comes after bindService has returned.
            new android.os.Handler(Looper.getMainLooper()).post(
                    () -> connection.onServiceConnected(intent.getComponent(), binder));
            return true;
        }

        @Implementation
        protected void unbindService(ServiceConnection connection) {
            // Unbinding alone destroys nothing: a service goes only through stopService or
            // stopSelfStopped once nothing is bound to it.
            connections.remove(connection);
        }

        static void stopSelfStopped() {
            // Iterates over a copy because destroy removes entries from running.
            for (Class<?> cls : new ArrayList<>(running.keySet())) {
                if (shadowOf(running.get(cls)).isStoppedBySelf() && !connections.containsValue(cls)) destroy(cls);
            }
        }

        static void destroy(Class<?> cls) {
            // Removed and relisted before onDestroy runs, so during onDestroy the service no
            // longer appears as running.
            Service s = running.remove(cls);
            binders.remove(cls);
            listRunning();
            s.onDestroy();
        }

        public static Service get(Class<?> cls) {
            return running.get(cls);
        }

        /** The activity whose connection this is (an activity's own connection object holds it), or null. */
        static Object owner(ServiceConnection connection) {
            // Takes the first field of an Activity type, such as the outer instance that an inner
            // or anonymous class declared in an activity holds.
            for (java.lang.reflect.Field f : connection.getClass().getDeclaredFields()) {
                if (!Activity.class.isAssignableFrom(f.getType())) continue;
                f.setAccessible(true);
                try {
                    return f.get(connection);
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
            return null;
        }

        /** A destroyed activity's bindings end with it, as Android unbinds a leaked connection. */
        static void unbindAll(Context context) {
            // Compared by identity with the destroyed activity. Connections with no owner are
            // kept.
            connections.keySet().removeIf(c -> boundBy.get(c) == context);
        }

        public static void reset() {
            running.clear();
            binders.clear();
            connections.clear();
            boundBy.clear();
        }

        /** ActivityManager's running services (what the app's isServiceRunning reads): the ones created here. */
        static void listRunning() {
            List<android.app.ActivityManager.RunningServiceInfo> list = new ArrayList<>();
            for (Class<?> cls : running.keySet()) {
                android.app.ActivityManager.RunningServiceInfo info = new android.app.ActivityManager.RunningServiceInfo();
                info.service = new ComponentName(RuntimeEnvironment.getApplication(), cls);
                list.add(info);
            }
            shadowOf((android.app.ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE)).setServices(list);
        }
    }

    /**
     * The system picker's part: answers the app's last document request (ACTION_OPEN_DOCUMENT or
     * ACTION_GET_CONTENT, sent to other apps) with the file, as the picker returns a choice.
     */
    public void pick(File file) {
        pump(100);
        // Searched from the newest intent, so the most recent document request is the one
        // answered.
        for (int i = outside.size() - 1; i >= 0; i--) {
            String action = outside.get(i).getAction();
            if (Intent.ACTION_OPEN_DOCUMENT.equals(action) || Intent.ACTION_GET_CONTENT.equals(action)) {
                // The result goes to the front activity, as though it had made the request.
                shadowOf(front()).receiveResult(outside.get(i), Activity.RESULT_OK,
                        new Intent().setData(android.net.Uri.fromFile(file)));
                pump(100);
                return;
            }
        }
        throw new AssertionError("no document asked for");
    }

    /** A PDF of blank pages, as a document to pick. */
    public static File pdf(File file, int pages) throws java.io.IOException {
        try (org.apache.pdfbox.pdmodel.PDDocument doc = new org.apache.pdfbox.pdmodel.PDDocument()) {
            for (int i = 0; i < pages; i++) doc.addPage(new org.apache.pdfbox.pdmodel.PDPage());
            doc.save(file);
        }
        return file;
    }

    // Casting: the job scheduler, a finger dragged across a view, the notification shade.

    /** The app's process is in the foreground while it shows an activity. */
    private void foreground() {
        android.app.ActivityManager.RunningAppProcessInfo process = new android.app.ActivityManager.RunningAppProcessInfo(
                app.getPackageName(), android.os.Process.myPid(), null);
        // The process counts as cached with no activity on the stack and as foreground otherwise.
        process.importance = stack.isEmpty() ? android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED
                : android.app.ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        shadowOf((android.app.ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(List.of(process));
    }

    /** The phone's job scheduler: runs each job the app scheduled, as once its delay has passed. */
    public void runJobs() {
        android.app.job.JobScheduler jobs = (android.app.job.JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
        for (android.app.job.JobInfo job : jobs.getAllPendingJobs()) {
            // Each job is cancelled first so it runs only once, and its service gets null
            // parameters.
            jobs.cancel(job.getId());
            ((android.app.job.JobService) HostServices.service(new Intent().setComponent(job.getService()))).onStartJob(null);
        }
        pump(100);
    }

    /** A finger down on the view at fraction from of its width, moved to fraction to, and lifted. */
    public void drag(View v, float from, float to) {
        long t = android.os.SystemClock.uptimeMillis();
        // The finger moves along the view's vertical middle.
        float y = v.getHeight() / 2f;
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, v.getWidth() * from, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten moves, 30 ms apart: from 0.2 to 0.8 across a 100 px view gives x = 26, 32, ...
            // 80.
            float x = v.getWidth() * (from + (to - from) * i / 10);
            v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 30 * i, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifted 30 ms after the last move.
        v.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 330, android.view.MotionEvent.ACTION_UP, v.getWidth() * to, y, 0));
        pump(500);
    }

    /** How many receivers are registered with the app for the action. */
    public long receivers(String action) {
        return shadowOf(app).getRegisteredReceivers().stream().filter(w -> w.intentFilter.hasAction(action)).count();
    }

    /** The notification shade: the shown notifications' own views; a tap on a button sends its PendingIntent. */
    public List<View> notifications() {
        List<View> out = new ArrayList<>();
        android.app.NotificationManager nm = (android.app.NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            // Notifications without a custom content view are left out.
            if (n.contentView == null) continue;
            // Each view is inflated into a throwaway parent. A click sends the view's
            // PendingIntent directly and is reported as handled.
            out.add(n.contentView.apply(app, new android.widget.FrameLayout(app), (view, pending, response) -> {
                try {
                    pending.send();
                } catch (android.app.PendingIntent.CanceledException e) {
                    throw new RuntimeException(e);
                }
                return true;
            }));
        }
        return out;
    }
}
