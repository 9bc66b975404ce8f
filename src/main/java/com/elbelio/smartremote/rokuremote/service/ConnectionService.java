/*
 * Runs playback of local media items on a connected cast device and reports back to a bound
 * client. A client binds, takes the LocalBinder or the Messenger, calls setDevice and setPlaylist,
 * then sends numbered commands. ServiceHandler turns these into playCast, pause, resume, seek,
 * rewind, fast-forward, slideshow start and stop, or play-state observation. Results and state
 * changes go back as numbered messages through the client Messenger. Meanwhile a one-second Timer
 * polls position and duration, and a foreground notification mirrors play state, with its buttons
 * handled by castReceiverHelper. The playing and autoplay flags are also written to app
 * preferences, and a local connectivity broadcast whose status is not 2 stops the cast.
 */
package com.elbelio.smartremote.rokuremote.service;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;

import androidx.core.app.NotificationCompat;

import com.castsdk.core.MediaInfo;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.MediaControl;
import com.castsdk.service.capability.MediaPlayer;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;
import com.castsdk.service.sessions.LaunchSession;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.SearchDeviceActivity;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import model.MediaItem;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;

import receiver.CastReceiverHelper;

import org.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import urls.UrlHelper;

/**
 * The service is both bound and foreground: showNotification promotes it with startForeground, and
 * stopCast demotes it and stops it.
 */
public class ConnectionService extends Service {

    /**
     * Returned from onBind on every bind; a client in the same process casts it to LocalBinder to
     * call this service's public methods directly.
     */
    public final IBinder binder = new LocalBinder();
    public MediaPlayer mediaPlayer;
    public LaunchSession launchSession;
    public NotificationManager notificationManager;
    public ConnectableDevice device;
    public MediaControl mediaControl = null;
    /**
     * Period of the position and duration poll in startUpdateTimer; one second gives 1000.
     */
    public final int updateIntervalMs = (int) TimeUnit.SECONDS.toMillis(1);
    CastReceiverHelper castReceiverHelper;
    /**
     * Destination of every sendMessage; while it is null, outgoing messages are built and then
     * dropped. It is set only by setDevice and is briefly cleared by netConnectivityReceiver.
     */
    Messenger clientMessenger;
    MediaItem currentMedia;
    /**
     * These two flags make sure netConnectivityReceiver (registered in onBind) and
     * castReceiverHelper (registered in setNotificationActions) are registered once. They also let
     * onDestroy and showNotification unregister only what is actually registered.
     */
    boolean receiverRegistered = false;
    boolean notifReceiverRegistered = false;
    /**
     * Inbound side: commands a client sends to getMessenger() are handled by ServiceHandler on the
     * looper of the thread that constructs this service.
     */
    private final Messenger messenger = new Messenger(new ServiceHandler());
    private Context context;
    private List<MediaItem> mediaList;
    /**
     * Index into mediaList of the item already showing; autoPlayRunnable advances it before each
     * cast.
     */
    private int currentIndex;
    private boolean isPlaying = false;

    private Timer timer;
    /**
     * Set once by netConnectivityReceiver and never cleared, so only the first lost-connectivity
     * broadcast per service instance stops the cast.
     */
    boolean stopping = false;
    /**
     * Created by startAutoPlay on the calling thread and null until then, which is why stopCast,
     * playCast and onDestroy test it before use.
     */
    private Handler handler;
    /**
     * Slide duration in seconds, as read from preferences. The initial value is replaced before
     * any post, and each post multiplies it by 1000, so 5 gives a 5000 ms delay.
     */
    private int autoPlayTime = 5000;
    /**
     * One slideshow step, posted on handler. Each run moves to the next item, casts it or hands it
     * to the client, and reposts itself.
     */
    Runnable autoPlayRunnable = new Runnable() {
        @Override
        public void run() {
            Logger.log("current53445_bbbppp_list", String.valueOf(mediaList.size()));
            Logger.log("current53445_bbbppp", String.valueOf(currentIndex));
            currentIndex++;
            // Every item up to the last is cast; the tick after the last stops casting. Example:
            // 5 items starting at index 0 cast indexes 1 to 4, then the next tick (index 5) calls
            // stopCast.
            if (currentIndex < mediaList.size()) {
                Logger.log("current53445_aaaappp", String.valueOf(currentIndex));
                MediaItem mediaModel = mediaList.get(currentIndex);
                Logger.log("current53445_temo_model", mediaModel.getDetails());
                // In the background the service casts the item itself; in the foreground, message
                // 11 hands the item to the client instead.
                if (Logger.isAppInBackground(context)) {
                    try {
                        playCast(mediaList.get(currentIndex));
                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }
                else {
                    sendMessage(11, mediaModel);
                }
                // Read again on every step, so a duration changed in settings applies from the
                // next slide.
                autoPlayTime = MyApplication.Companion.getApplication().getPrefs().getImageSlideShowDuration();
                handler.postDelayed(this, autoPlayTime * 1000);
            } else {
                Logger.log("current53445_elseeee", "elseeee");
                stopCast();
            }
        }
    };

    private Handler deviceCheckHandler;
    /**
     * Logs the device's connection state every second. Once device is null it stops reposting, and
     * only onCreate starts it again.
     */
    Runnable deviceCheckRunnable = new Runnable() {
        @Override
        public void run() {
            if (device != null) {
                Logger.log("device123456123_", device.isConnected() ? "connected" : "disconnected");
                deviceCheckHandler.postDelayed(this, 1000);
            }
        }
    };


    /**
     * Listens through LocalBroadcastManager for the app's connectivity check; it is registered in
     * onBind.
     */
    private final BroadcastReceiver netConnectivityReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log("castnet12345_service", "onReceive_service");
            String action = intent.getAction();
            if (action.equalsIgnoreCase("net_connectivity_local_check")) {
                int status = intent.getIntExtra("status", -1);
                Logger.log("castnet12345_service_status", String.valueOf(status));
                // Any status other than 2 stops the cast, including a missing extra, which reads
                // as -1.
                if (!(status == 2)) {
                    if (!stopping) {
                        stopping = true;
                        // The client hears of this stop as message 18 below, not as the plain stop
                        // (3), which would close the player before it could show the dialog.
                        Messenger client = clientMessenger;
                        clientMessenger = null;
                        stopCast();
                        clientMessenger = client;
                        Logger.log("castnet12345_service_iffff", "iffff");
                        if (!Logger.isAppInBackground(ConnectionService.this.context)) {
                            sendMessage(18, null);
                        }
                    }
                }
            }
        }
    };

    /**
     * With no timer this does nothing, so the play-state handlers call it freely.
     */
    private void cancelTimer() {
        if (timer == null) return;
        timer.cancel();
        timer = null;
    }



    /**
     * Asks the device to seek. On either outcome the client is told (15 on success, 6 on error)
     * and polling restarts; its first tick runs at once, so the new position is reported right
     * away.
     */
    public void seekTo(long milliseconds) throws JSONException {
        if (mediaControl != null) {
            mediaControl.seek(milliseconds, new ResponseListener<Object>() {
                @Override
                public void onSuccess(Object object) {
                    sendMessage(15, null);
                    startUpdateTimer();
                }

                @Override
                public void onError(ServiceCommandError error) {
                    sendMessage(6, null);
                    startUpdateTimer();
                }
            });
        }
    }




    /**
     * Does nothing unless a device is set. Closing the media is asynchronous, while the rest runs
     * at once: polling ends, the client gets message 3, both preference flags go false, any
     * slideshow stops, and the service leaves the foreground and stops itself.
     */
    public void stopCast() {
        Log.e("ConnectionService", "onStopClick: ");
        if (device != null) {
            if (mediaPlayer != null && launchSession != null) {
                mediaPlayer.closeMedia(launchSession, new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        launchSession = null;
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            }
            cancelTimer();
            sendMessage(3, null);
            isPlaying = false;
            MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
            MyApplication.Companion.getApplication().getPrefs().setAutoPlay(false);
            if (handler != null) {
                stopAutoPlay();
            }
            // After stopAutoPlay, which shows the notification again.
            stopForeground(true);
            stopSelf();
        }
    }

    /**
     * Builds the stream URL first, so mediaModel must be non-null, and records it as currentMedia
     * even when no device is set. Type 1 plays as video and type 3 as audio, each first cancelling
     * a pending slideshow step. Type 2 is shown as an image and leaves the slideshow running. Any
     * other type casts nothing, and a device lacking the needed capability gets message 8 with a
     * text.
     */
    public void playCast(MediaItem mediaModel) throws JSONException, UnsupportedEncodingException {
        String mediaUrl = buildMediaUrl(mediaModel);
        Logger.log("ConnectionService", "playCast: " + mediaUrl);
        Logger.log("device123422_", mediaUrl);
        Logger.log("device123422_type", String.valueOf(mediaModel.getType()));
        currentMedia = mediaModel;

        if (device != null) {
            if (mediaModel.getType() == 1) {
                Logger.log("ConnectionService", "playCast: " + currentMedia.getType());
                if (handler != null) {
                    MyApplication.Companion.getApplication().getPrefs().setAutoPlay(false);
                    handler.removeCallbacks(autoPlayRunnable);
                }
                if (device.hasCapability("MediaPlayer.Play.Video")) {
                    playVideo(mediaUrl, mediaModel);
                } else {
                    sendMessage(8, "Your Device is not compatible with this feature");
                }
            } else if (currentMedia.getType() == 2) {
                if (device.hasCapability("MediaPlayer.Display.Image")) {
                    displayImage(mediaUrl, mediaModel);
                    if (notificationManager != null) {
                        notificationManager.cancelAll();
                    }
                } else {
                    sendMessage(8, "Your Device is not compatible with this feature");
                }
            } else if (currentMedia.getType() == 3) {
                if (handler != null) {
                    MyApplication.Companion.getApplication().getPrefs().setAutoPlay(false);
                    handler.removeCallbacks(autoPlayRunnable);
                }
                if (device.hasCapability("MediaPlayer.Play.Audio")) {
                    playAudio(mediaUrl, mediaModel);
                } else {
                    sendMessage(8, "Your Device is not compatible with this feature");
                }

            }
        }
    }

    /**
     * Puts obj in the message bundle under the key "extra". Every non-null obj is cast to
     * Serializable, so callers pass strings, boxed ints and MediaItem. With no client the message
     * is dropped, and a RemoteException from sending is logged and swallowed.
     */
    public void sendMessage(int msg, Object obj) {
        Message message = Message.obtain(null, msg);
        if (obj != null) {
            Bundle bundle = new Bundle();
            bundle.putSerializable("extra", (Serializable) obj);
            message.setData(bundle);
        }
        if (clientMessenger != null) {
            try {

                clientMessenger.send(message);
            } catch (RemoteException e) {
                Logger.log("test1234123_eeeee", String.valueOf(e));
                e.printStackTrace();
            }
        }
    }

    /**
     * The passed device is overwritten right away, so GlobalState.connectedDevice is what this
     * service uses.
     */
    public void setDevice(ConnectableDevice connectableDevice, MediaPlayer mediaPlayer, Messenger messenger) {
        this.device = connectableDevice;
        // The globally connected device takes precedence over the passed one
        device = GlobalState.connectedDevice;
        this.mediaPlayer = mediaPlayer;
        // Replies from now on go to this Messenger, replacing any earlier client.
        this.clientMessenger = messenger;
    }

    /**
     * Wires the three notification buttons to broadcasts whose actions castReceiverHelper is
     * registered for.
     */
    @SuppressLint("UnspecifiedImmutableFlag")
    public void setNotificationActions(RemoteViews remoteViews) {

        Intent delete = new Intent("com.example.me.castnewproject1.delete");
        Intent pause = new Intent("com.example.me.castnewproject1.pause");
        Intent play = new Intent("com.example.me.castnewproject1.play");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // All three use request code 0 but differ by action, so the system keeps them as
            // separate PendingIntents rather than merging them. FLAG_IMMUTABLE exists from API 23,
            // hence the version split.
            remoteViews.setOnClickPendingIntent(R.id.notification_btn_stop, PendingIntent.getBroadcast(context, 0, delete, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.notification_btn_pause, PendingIntent.getBroadcast(context, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            remoteViews.setOnClickPendingIntent(R.id.notification_btn_play, PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        } else {
            remoteViews.setOnClickPendingIntent(R.id.notification_btn_stop, PendingIntent.getBroadcast(context, 0, delete, PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.notification_btn_pause, PendingIntent.getBroadcast(context, 0, pause, PendingIntent.FLAG_UPDATE_CURRENT));
            remoteViews.setOnClickPendingIntent(R.id.notification_btn_play, PendingIntent.getBroadcast(context, 0, play, PendingIntent.FLAG_UPDATE_CURRENT));
        }
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.example.me.castnewproject1.delete");
        intentFilter.addAction("com.example.me.castnewproject1.pause");
        intentFilter.addAction("com.example.me.castnewproject1.play");
        // The flag stops castReceiverHelper being registered twice; showNotification clears it and
        // unregisters before calling here, so each notification rebuild registers it exactly once.
        // The buttons' broadcasts come from the system, so the receiver is registered with the
        // context (for this app only), not with LocalBroadcastManager.
        if (!notifReceiverRegistered) {
            notifReceiverRegistered = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                context.registerReceiver(castReceiverHelper, intentFilter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                // Before API 33 there is no export flag to pass.
                context.registerReceiver(castReceiverHelper, intentFilter);
            }
        }
    }

    /**
     * Stores the list by reference and the index of the item the slideshow treats as already
     * shown; media is what command 7 will cast.
     */
    public void setPlaylist(MediaItem media, List<MediaItem> mediaList, int startIndex) {
        this.currentMedia = media;
        this.mediaList = mediaList;
        this.currentIndex = startIndex;
    }

    /**
     * Replaces any running poll with a new Timer that fires at once and then every
     * updateIntervalMs. It runs on the Timer's own thread, not the main thread, and each tick
     * requests the position and then the duration.
     */
    public void startUpdateTimer() {
        if (timer != null) {
            timer.cancel();
            timer = null;
        }

        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                Logger.log("LG", "Updating information");
                try {
                    updatePosition();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    updateDuration();
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }, 0, updateIntervalMs);
    }


    /**
     * Acts only for non-image media, and currentMedia must be set because its type is read first.
     * It subscribes to device play-state changes and maps each one onto isPlaying, the preference
     * flag, the poll timer, the notification and a client message.
     */
    public void observePlayState() throws JSONException {
        if (mediaControl != null) {
            if (currentMedia.getType() != 2) {
                mediaControl.subscribePlayState(new MediaControl.PlayStateListener() {
                    @Override
                    public void onSuccess(MediaControl.PlayStateStatus object) {
                        // The cases read currentMedia at callback time, so they follow whichever
                        // item is current when the state arrives.
                        switch (object) {
                            case Playing: {
                                isPlaying = true;
                                MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
                                // Here message 1 carries the media; resumePlayback sends 1 with no
                                // payload.
                                sendMessage(1, currentMedia);
                                showNotification(currentMedia);
                                if (currentMedia.getType() != 2) {
                                    startUpdateTimer();
                                }
                                Logger.log("playstate1234_Playing", "Playing");
                                break;
                            }
                            // Unknown stops polling but leaves isPlaying and the notification as
                            // they were.
                            case Unknown:
                                cancelTimer();
                                Logger.log("playstate1234_Unknown", "Unknown");
                                break;
                            case Paused: {
                                isPlaying = false;
                                MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
                                sendMessage(2, currentMedia);
                                showNotification(currentMedia);
                                cancelTimer();
                                Logger.log("playstate1234_Paused", "Paused");
                                break;
                            }
                            case Idle: {
                                isPlaying = false;
                                MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
                                cancelTimer();
                                Logger.log("playstate1234_Idle", "Idle");
                                break;
                            }
                            // Finished on non-image media ends the whole cast through stopCast;
                            // for images it is ignored.
                            case Finished: {
                                if (currentMedia.getType() != 2) {
                                    isPlaying = false;
                                    MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
                                    stopCast();
                                    cancelTimer();
                                    Logger.log("playstate1234_Finished", "Finished");
                                }
                                break;
                            }
                            // Buffering counts as not playing and stops polling; the notification
                            // is not redrawn here.
                            case Buffering:
                                isPlaying = false;
                                cancelTimer();
                                MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
                                if (currentMedia.getType() != 2) {
                                    sendMessage(13, currentMedia);
                                }
                                Logger.log("playstate1234_Buffering", "Buffering");
                                break;
                        }
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                    }
                });
            }
        }
    }
    public int getCurrentIndex() {
        return currentIndex;
    }

    /**
     * Requests the total length when the device reports that capability. The Long is cut to int
     * with intValue and sent as message 16. Unlike updatePosition, device is not null-checked
     * here, so it must be set whenever mediaControl is.
     */
    public void updateDuration() throws JSONException {
        if (mediaControl != null) {
            if (device.hasCapability(MediaControl.Duration)) {
                mediaControl.getDuration(new MediaControl.DurationListener() {
                    @Override
                    public void onSuccess(Long object) {
                        sendMessage(16, object.intValue());
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        sendMessage(6, error);
                    }
                });
            }
        }
    }

    @SuppressLint("LongLogTag")
    public String buildMediaUrl(MediaItem mediaModel) {

        String absoluteFilePath = mediaModel.getPath();
        if (absoluteFilePath != null && absoluteFilePath.startsWith("/")) {
            absoluteFilePath = "file://" + absoluteFilePath;
        }

        if (absoluteFilePath != null && absoluteFilePath.contains(".ts")) {
            absoluteFilePath = absoluteFilePath.replace(".ts", ".m3u8");
        }

        String url = UrlHelper.getStreamUrl(context, absoluteFilePath);
        return url;
    }

    /**
     * On success the launch session and media control are stored, and the stop, pause, seek and
     * poll methods need both. On failure the client gets message 8 with the error text and all
     * notifications are cleared.
     */
    private void playAudio(String url, MediaItem mediaModel) throws JSONException {


        MediaInfo mediaInfo = new MediaInfo.Builder(url, "audio/*")
                .setTitle(mediaModel.getTitle())
                .build();

        String iconUrl = UrlHelper.getStreamUrl(context, mediaModel.getThumbnailPath());
        Logger.log("iconurl1234_", iconUrl);
        mediaPlayer.playMedia(mediaInfo, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                launchSession = object.launchSession;
                mediaControl = object.mediaControl;
                isPlaying = true;
                MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
                showNotification(mediaModel);
                startUpdateTimer();
                // The player is told the media began, and asks then for its play state (12).
                sendMessage(7, mediaModel);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Logger.log("test12341231_error", String.valueOf(error));
                sendMessage(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });
    }

    /**
     * Same flow as playAudio, but the media info also carries the thumbnail URL as its icon.
     */
    private void playVideo(String url, MediaItem mediaModel) throws JSONException {
        String iconUrl = UrlHelper.getStreamUrl(context, mediaModel.getThumbnailPath());
        MediaInfo mediaInfo = new MediaInfo.Builder(url, "video/*")
                .setTitle(mediaModel.getTitle())
                .setIcon(iconUrl)
                .build();
        mediaPlayer.playMedia(mediaInfo, false, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                launchSession = object.launchSession;
                mediaControl = object.mediaControl;
                isPlaying = true;
                MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
                showNotification(mediaModel);
                startUpdateTimer();
                // The player is told the media began, and asks then for its play state (12).
                sendMessage(7, mediaModel);
            }

            @Override
            public void onError(ServiceCommandError error) {
                Logger.log("test12341231_error", String.valueOf(error));
                sendMessage(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });
    }

    /**
     * Shows a still image. Unlike the play methods it keeps the previous mediaControl, starts no
     * polling, and cancels the notification it has just posted.
     */
    private void displayImage(String url, MediaItem mediaModel) {
        MediaInfo mediaInfo = new MediaInfo.Builder(url, "image/*")
                .setTitle(mediaModel.getTitle())
                .build();
        mediaPlayer.displayImage(mediaInfo, new MediaPlayer.LaunchListener() {
            @Override
            public void onSuccess(MediaPlayer.MediaLaunchObject object) {
                launchSession = object.launchSession;
                sendMessage(7, mediaModel);
                // isPlaying is taken from the preference rather than set. During a slideshow,
                // where startAutoPlay stored true, the notification therefore keeps its pause
                // state.
                isPlaying = MyApplication.Companion.getApplication().getPrefs().isPlaying();
                showNotification(mediaModel);
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }

            @Override
            public void onError(ServiceCommandError error) {
                Logger.log("TAG", "onError: " + error.getMessage());
                sendMessage(8, String.valueOf(error));
                if (notificationManager != null) {
                    notificationManager.cancelAll();
                }
            }
        });
    }

    /**
     * Each bind returns the same binder. The connectivity receiver is registered on the first bind
     * only and stays registered until onDestroy.
     */
    @Override
    public IBinder onBind(Intent intent) {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("net_connectivity_local_check");
        if (!receiverRegistered) {
            receiverRegistered = true;
            LocalBroadcastManager.getInstance(context).registerReceiver(netConnectivityReceiver, intentFilter);
        }
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // This application context is what every later receiver registration, notification and URL
        // call in the service uses.
        context = MyApplication.Companion.getAppContext();
        Logger.log("device123422_ConnectionService", "onCreate");
        Logger.log("device123422_mTv", String.valueOf(device));
        Logger.log("device123422_mediaPlayer", String.valueOf(mediaPlayer));
        castReceiverHelper = new CastReceiverHelper(context, this);

        // new Handler() binds to the looper of the thread running onCreate, so the device check
        // runs there; the first check comes one second after creation.
        deviceCheckHandler = new Handler();
        deviceCheckHandler.postDelayed(deviceCheckRunnable, 1000);
    }

    /**
     * Each receiver is unregistered only if its flag says it is registered. Any exception from
     * unregistering is caught and logged, so the remaining cleanup still runs.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log("service12345_onServiceDestroy", "onDestroy");
        try {
            if (notifReceiverRegistered) {
                notifReceiverRegistered = false;
                context.unregisterReceiver(castReceiverHelper);
            }
            if (receiverRegistered) {
                receiverRegistered = false;
                LocalBroadcastManager.getInstance(context).unregisterReceiver(netConnectivityReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (notificationManager != null) {
            notificationManager.cancelAll();
        }
        if (deviceCheckHandler != null) {
            deviceCheckHandler.removeCallbacks(deviceCheckRunnable);
        }
        // The position poller and a pending slideshow step end with the service.
        cancelTimer();
        if (handler != null) {
            handler.removeCallbacks(autoPlayRunnable);
        }
    }

    public List<MediaItem> getMediaList() {
        return mediaList;
    }

    public MediaItem getCurrentMedia() {
        return currentMedia;
    }

    public Messenger getMessenger() {
        return messenger;
    }

    // Handles playback commands sent by the bound client
    @SuppressLint("HandlerLeak")
    private class ServiceHandler extends Handler {

        /**
         * Reply codes reuse the command numbers: command 2 pauses, and a successful pause sends 2
         * back. Unlisted codes go to Handler's default handling.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 7: {
                    Logger.log("test12341231_playclicked11", "MSG_ON_MEDIA_BEGIN");
                    Logger.log("mediaModel1234_playclicked", String.valueOf(currentMedia));
                    try {
                        // Casts whatever setPlaylist or an earlier cast left in currentMedia; the
                        // message itself carries no item.
                        playCast(currentMedia);

                    } catch (JSONException | UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 3:
                    stopCast();
                    break;
                case 2:
                    pausePlayback();
                    break;
                case 1:
                    resumePlayback();
                    break;
                case 5:
                    rewind();
                    break;
                case 4:
                    fastForward();
                    break;

                case 15: {
                    try {
                        // The target position is an int in the bundle under "model", widened to
                        // long for seekTo.
                        seekTo(msg.getData().getInt("model"));
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 9: {
                    startAutoPlay();
                    break;
                }
                case 10: {
                    stopAutoPlay();
                    break;
                }
                case 12: {
                    try {
                        observePlayState();
                    } catch (JSONException e) {
                        Logger.log("ConnectionService", "handleMessage: " + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                }
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * Builds the custom notification for mediaModel and posts it with startForeground, so each
     * call both refreshes the view and keeps the service in the foreground. Null media leaves the
     * current notification as it is.
     */
    @SuppressLint({"NewApi", "CheckResult"})
    public void showNotification(MediaItem mediaModel) {

        if (mediaModel == null) {
            return;
        }

        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        Bitmap bitmap;
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.layout_small_notification);


        // Videos get a frame taken from the media file itself, and other types decode the
        // thumbnail file. With no thumbnail path, the app icon is used.
        if (mediaModel.getThumbnailPath() != null && !mediaModel.getThumbnailPath().equalsIgnoreCase("")) {

            if (mediaModel.getType() == 1) {
                bitmap = ThumbnailUtils.createVideoThumbnail(mediaModel.getPath(), MediaStore.Images.Thumbnails.MINI_KIND);
            } else {
                bitmap = BitmapFactory.decodeFile(mediaModel.getThumbnailPath());
            }
        } else {
            bitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_splash_icon);
            Logger.log("device123422_ConnectionService123", "elseeeee");
        }

        remoteViews.setImageViewBitmap(R.id.notification_image, bitmap);
        remoteViews.setTextViewText(R.id.notification_main_text, mediaModel.getTitle());
        String subText = "Casting";
        if (device != null && device.getFriendlyName() != null) {
            subText = "Casting to " + device.getFriendlyName();
        }
        remoteViews.setTextViewText(R.id.notification_sub_text, subText);
        if (notifReceiverRegistered) {
            notifReceiverRegistered = false;
            context.unregisterReceiver(castReceiverHelper);
        }
        setNotificationActions(remoteViews);

        // The visible button is the action that flips the current state: pause while playing, play
        // otherwise.
        if (isPlaying) {
            remoteViews.setViewVisibility(R.id.notification_btn_play, View.GONE);
            remoteViews.setViewVisibility(R.id.notification_btn_pause, View.VISIBLE);
        } else  {
            remoteViews.setViewVisibility(R.id.notification_btn_play, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.notification_btn_pause, View.GONE);
        }

        // The play/pause group is hidden for images.
        if (mediaModel.getType() == 2) {
            remoteViews.setViewVisibility(R.id.si_play_pause_layout, View.GONE);
        } else {
            remoteViews.setViewVisibility(R.id.si_play_pause_layout, View.VISIBLE);
        }

        Intent intent = new Intent(context, SearchDeviceActivity.class);
        PendingIntent pendingIntent;
        // From API 31 a PendingIntent needs an explicit mutability flag; below that, 0 keeps the
        // older default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            Log.e("ConnectionService", "newNotification if....: ");
            pendingIntent = PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);
        }

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.ic_splash_icon);
        builder.setAutoCancel(false);

        builder.setCustomContentView(remoteViews);
        builder.setContentIntent(pendingIntent);

        Notification notification;
        // Channels exist from API 26. Creating a channel again with an existing id is allowed, so
        // doing it on every refresh does not add duplicates.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            CharSequence name = "Cast Notification";
            @SuppressLint("WrongConstant") NotificationChannel notificationChannel = new NotificationChannel("com.example.me.10001", name, NotificationManager.IMPORTANCE_LOW);
            notificationChannel.enableVibration(false);
            builder.setChannelId("com.example.me.10001");
            notificationManager.createNotificationChannel(notificationChannel);
        }

        notification = builder.build();
        // The ongoing flag keeps the notification from being swiped away.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        // Id 1 is reused, so every call replaces the previous notification instead of adding
        // another.
        startForeground(1, notification);
    }

    /**
     * On success the device is told to play again, then the client gets message 4. resumePlayback
     * sends its own message 1 if that play succeeds.
     */
    public void fastForward() {
        if (this.mediaControl != null) {
            try {
                mediaControl.fastForward(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        resumePlayback();
                        sendMessage(4, null);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        sendMessage(6, String.valueOf(error));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isPlaying is set before showNotification so the notification shows pause. The first step
     * runs after one slide duration, and autoPlayRunnable reposts itself after that. Each call
     * creates a new Handler on the calling thread.
     */
    public void startAutoPlay() {
        Logger.log("current53445_onImageAutoPlayStart", "onImageAutoPlayStart");
        Logger.log("current53445_AUTOPLAY_TIME", String.valueOf(autoPlayTime));
        isPlaying = true;
        MyApplication.Companion.getApplication().getPrefs().setAutoPlay(isPlaying);
        MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
        showNotification(currentMedia);
        handler = new Handler();
        autoPlayTime = MyApplication.Companion.getApplication().getPrefs().getImageSlideShowDuration();
        Logger.log("current53445_AUTOPLAY_TIME111", String.valueOf(autoPlayTime));

        handler.postDelayed(autoPlayRunnable, autoPlayTime * 1000);
        sendMessage(9, null);
    }

    /**
     * Clears both preference flags and redraws the notification with a play button before removing
     * the pending step.
     */
    public void stopAutoPlay() {
        isPlaying = false;
        MyApplication.Companion.getApplication().getPrefs().setAutoPlay(isPlaying);
        MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
        showNotification(currentMedia);
        sendMessage(10, null);
        if (handler != null) {
            handler.removeCallbacks(autoPlayRunnable);
        }
    }


    public class LocalBinder extends Binder {
        public ConnectionService getService() {
            return ConnectionService.this;
        }
    }

    /**
     * Sends the current position, cut to int, as message 17 when the device supports position
     * queries. Errors are ignored, so a failed poll just skips a tick.
     */
    public void updatePosition() throws JSONException {
        if (mediaControl != null) {
            if (device != null && device.hasCapability(MediaControl.Position)) {
                mediaControl.getPosition(new MediaControl.PositionListener() {
                    @Override
                    public void onSuccess(Long object) {
                        sendMessage(17, object.intValue());
                    }

                    @Override
                    public void onError(ServiceCommandError error) {

                    }
                });
            }
        }
    }

    /**
     * Acts only once a launch has set mediaControl. isPlaying, the preference, client message 2
     * and the notification change only after the device confirms the pause; errors go out as
     * message 6.
     */
    public void pausePlayback() {
        if (this.mediaControl != null) {
            try {
                this.mediaControl.pause(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        isPlaying = false;
                        MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
                        sendMessage(2, null);
                        showNotification(currentMedia);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        sendMessage(6, String.valueOf(error));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Mirror of pausePlayback: on confirmation isPlaying turns true, message 1 goes out and the
     * notification shows pause.
     */
    public void resumePlayback() {
        if (this.mediaControl != null) {
            try {
                this.mediaControl.play(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        isPlaying = true;
                        MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
                        sendMessage(1, null);
                        showNotification(currentMedia);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        sendMessage(6, String.valueOf(error));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * isPlaying is set false first and then resumePlayback runs, which sets it true again once the
     * device confirms play. Message 5 is sent without waiting for that play.
     */
    public void rewind() {
        if (this.mediaControl != null) {
            try {
                this.mediaControl.rewind(new ResponseListener<Object>() {
                    @Override
                    public void onSuccess(Object object) {
                        isPlaying = false;
                        MyApplication.Companion.getApplication().getPrefs().setPlaying(isPlaying);
                        resumePlayback();
                        sendMessage(5, null);
                    }

                    @Override
                    public void onError(ServiceCommandError error) {
                        sendMessage(6, String.valueOf(error));
                    }
                });
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
}
