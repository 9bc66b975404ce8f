// Replacement for the unavailable castsdk library: the TV's service; sends each command to the TV over HTTP.
package com.castsdk.service;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.castsdk.core.AppInfo;
import com.castsdk.core.MediaInfo;
import com.castsdk.service.capability.KeyControl;
import com.castsdk.service.capability.Launcher;
import com.castsdk.service.capability.MediaControl;
import com.castsdk.service.capability.MediaPlayer;
import com.castsdk.service.capability.MouseControl;
import com.castsdk.service.capability.PowerControl;
import com.castsdk.service.capability.VolumeControl;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;
import com.castsdk.service.sessions.LaunchSession;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

/**
 * One TV reached at baseUrl. Commands run one after another on a worker thread; each answer or
 * error reaches its listener on the main thread. MediaControl's play, pause, rewind and
 * fastForward declare JSONException in the interface only; here they throw nothing.
 */
public class DeviceService implements Launcher, KeyControl, PowerControl, VolumeControl, MouseControl, MediaPlayer, MediaControl {
    public enum PairingType { NONE, FIRST_SCREEN, PIN_CODE, MIXED }

    public interface Parser<T> {
        T parse(JSONObject answer) throws JSONException;
    }

    private static final Parser<Object> PLAIN = answer -> answer;
    public final String baseUrl;
    public final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "castsdk-device");
        t.setDaemon(true);
        return t;
    });
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<ScheduledFuture<?>> subscriptions = new CopyOnWriteArrayList<>();

    public DeviceService(String baseUrl) {
        this.baseUrl = baseUrl;
    }

    /** Sends one HTTP request and answers the TV's JSON; a TV error becomes a ServiceCommandError. */
    public static JSONObject request(String method, String url) throws IOException, JSONException, ServiceCommandError {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        c.setConnectTimeout(3000);
        c.setReadTimeout(60000);
        c.setRequestMethod(method);
        if (method.equals("POST")) {
            c.setDoOutput(true);
            c.getOutputStream().close();
        }
        int code = c.getResponseCode();
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try (InputStream in = code < 400 ? c.getInputStream() : c.getErrorStream()) {
            if (in != null) in.transferTo(body);
        }
        String text = body.toString("UTF-8");
        JSONObject answer = text.isEmpty() ? new JSONObject() : new JSONObject(text);
        if (code >= 400) throw new ServiceCommandError(answer.optString("error", "HTTP " + code));
        return answer;
    }

    public JSONObject call(String method, String path) throws IOException, JSONException, ServiceCommandError {
        return request(method, baseUrl + path);
    }

    public static String enc(String value) {
        return value == null ? "" : URLEncoder.encode(value, StandardCharsets.UTF_8);
    }

    public static ServiceCommandError error(Exception e) {
        return e instanceof ServiceCommandError ? (ServiceCommandError) e : new ServiceCommandError(String.valueOf(e));
    }

    /** Runs r at once when already on the main thread, else posts it there. */
    public void onMain(Runnable r) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run();
        else main.post(r);
    }

    private <T> void send(String method, String path, ResponseListener<T> listener, Parser<T> parser) {
        worker.execute(() -> answer(method, path, listener, parser));
    }

    private <T> void answer(String method, String path, ResponseListener<T> listener, Parser<T> parser) {
        try {
            T result = parser.parse(call(method, path));
            if (listener != null) onMain(() -> listener.onSuccess(result));
        } catch (Exception e) {
            ServiceCommandError err = error(e);
            if (listener != null) onMain(() -> listener.onError(err));
            else Log.w("castsdk", method + " " + path + ": " + err.getMessage());
        }
    }

    /** Ends every play-state subscription. */
    public void unsubscribe() {
        for (ScheduledFuture<?> f : subscriptions) f.cancel(false);
        subscriptions.clear();
    }

    @Override public void up(ResponseListener<Object> l) { send("POST", "/key/Up", l, PLAIN); }
    @Override public void down(ResponseListener<Object> l) { send("POST", "/key/Down", l, PLAIN); }
    @Override public void left(ResponseListener<Object> l) { send("POST", "/key/Left", l, PLAIN); }
    @Override public void right(ResponseListener<Object> l) { send("POST", "/key/Right", l, PLAIN); }
    @Override public void ok(ResponseListener<Object> l) { send("POST", "/key/OK", l, PLAIN); }
    @Override public void back(ResponseListener<Object> l) { send("POST", "/key/Back", l, PLAIN); }
    @Override public void home(ResponseListener<Object> l) { send("POST", "/key/Home", l, PLAIN); }
    @Override public void info(ResponseListener<Object> l) { send("POST", "/key/Info", l, PLAIN); }

    @Override public void powerOff(ResponseListener<Object> l) { send("POST", "/power/off", l, PLAIN); }

    @Override public void connectMouse() { send("POST", "/mouse/connect", null, PLAIN); }

    @Override public void volumeUp(ResponseListener<Object> l) { send("POST", "/volume/up", l, PLAIN); }
    @Override public void volumeDown(ResponseListener<Object> l) { send("POST", "/volume/down", l, PLAIN); }
    @Override public void setMute(boolean mute, ResponseListener<Object> l) { send("POST", "/volume/mute?on=" + mute, l, PLAIN); }
    @Override public void getVolume(VolumeListener l) { send("GET", "/volume", l, a -> a.getInt("volume") / 100f); }

    @Override
    public void getAppList(AppListListener l) {
        send("GET", "/apps", l, a -> {
            JSONArray apps = a.getJSONArray("apps");
            List<AppInfo> list = new ArrayList<>();
            for (int i = 0; i < apps.length(); i++) {
                JSONObject app = apps.getJSONObject(i);
                list.add(new AppInfo(app.getString("id"), app.getString("name"), app.getString("icon")));
            }
            return list;
        });
    }

    @Override
    public void launchApp(String appId, AppLaunchListener l) {
        send("POST", "/launch/" + enc(appId), l, a -> new LaunchSession(a.getString("session")));
    }

    private String media(MediaInfo m) {
        return "?url=" + enc(m.url) + "&mime=" + enc(m.mimeType) + "&title=" + enc(m.title) + "&icon=" + enc(m.icon);
    }

    @Override
    public void playMedia(MediaInfo m, boolean shouldLoop, LaunchListener l) {
        send("POST", "/media/play" + media(m) + "&loop=" + shouldLoop, l, a -> new MediaLaunchObject(new LaunchSession(a.getString("session")), this));
    }

    @Override
    public void displayImage(MediaInfo m, LaunchListener l) {
        send("POST", "/media/image" + media(m), l, a -> new MediaLaunchObject(new LaunchSession(a.getString("session")), this));
    }

    @Override
    public void closeMedia(LaunchSession session, ResponseListener<Object> l) {
        unsubscribe();
        send("POST", "/media/stop?session=" + enc(session.id), l, PLAIN);
    }

    @Override public void play(ResponseListener<Object> l) { send("POST", "/media/resume", l, PLAIN); }
    @Override public void pause(ResponseListener<Object> l) { send("POST", "/media/pause", l, PLAIN); }
    @Override public void rewind(ResponseListener<Object> l) { send("POST", "/media/rewind", l, PLAIN); }
    @Override public void fastForward(ResponseListener<Object> l) { send("POST", "/media/forward", l, PLAIN); }
    @Override public void replay(ResponseListener<Object> l) { send("POST", "/media/replay", l, PLAIN); }
    @Override public void seek(long position, ResponseListener<Object> l) { send("POST", "/media/seek?ms=" + position, l, PLAIN); }
    @Override public void getDuration(DurationListener l) { send("GET", "/media/state", l, a -> a.getLong("duration")); }
    @Override public void getPosition(PositionListener l) { send("GET", "/media/state", l, a -> a.getLong("position")); }

    @Override
    public void subscribePlayState(PlayStateListener l) {
        PlayStateStatus[] last = {null};
        subscriptions.add(worker.scheduleWithFixedDelay(() -> answer("GET", "/media/state", new PlayStateListener() {
            @Override
            public void onSuccess(PlayStateStatus state) {
                if (state != last[0]) l.onSuccess(last[0] = state);
            }

            @Override
            public void onError(ServiceCommandError error) {
                l.onError(error);
            }
        }, a -> PlayStateStatus.valueOf(a.getString("state"))), 0, 1, TimeUnit.SECONDS));
    }
}
