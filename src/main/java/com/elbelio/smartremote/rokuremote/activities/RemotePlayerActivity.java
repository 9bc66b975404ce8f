/*
 * Lets the user control media being cast to a remote device. The activity binds to
 * ConnectionService and sends it numbered commands through sendCommand. Replies from the service
 * reach PlayerHandler, which updates the play and pause icons, the seek bar, the time labels and
 * the dialogs. The item list, the connected device and the current item are shared with other
 * screens through GlobalState. playCast needs device to be set and the service to be bound before
 * it can push a playlist; otherwise it starts the service and binds first. Next, previous, stop,
 * connect and disconnect show an interstitial first and act only after it closes.
 */
package com.elbelio.smartremote.rokuremote.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.MediaPlayer;
import com.google.android.gms.ads.nativead.NativeAd;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import com.elbelio.smartremote.rokuremote.nativeTemplate.TemplateView;
import com.elbelio.smartremote.rokuremote.service.ConnectionService;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager;
import com.elbelio.smartremote.rokuremote.utils.CustomDialogs;
import com.elbelio.smartremote.rokuremote.utils.DialogHelper;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import model.MediaItem;
import ads.NativeAdStyles;

import java.io.Serializable;
import java.util.List;

public class RemotePlayerActivity extends BaseActivity {

    AppCompatSeekBar seekBar;
    Context activityContext;
    ImageView btnPlay, btnPause, btnNext, btnPrev, btnStop, btnRewind, btnForward;
    ProgressBar progressFrame;
    TextView txtPosition, txtDuration, txtMessage;
    /**
     * Rebuilt on each sendCommand call. It is held only until serviceMessenger.send hands it to
     * the service.
     */
    Message pendingMessage;
    private boolean seekTracking;
    private Dialog stopDialog;
    TemplateView adsContainer;
    /**
     * Set only while bound. sendCommand sends nothing unless both this and serviceMessenger are
     * non-null.
     */
    private ConnectionService connectionService;
    public Messenger serviceMessenger;
    /**
     * Passed to the service in setDevice so that replies from the service arrive at a
     * PlayerHandler. It is created in onCreate before any binding can start.
     */
    private Messenger playerMessenger;
    /**
     * Stays null until onCreate finds the service not running, or until deviceServiceConnection
     * binds. playCast and the forward, rewind and stop commands do nothing while it is null.
     */
    private ConnectableDevice device;
    /**
     * Holds the last duration value from message 16. It is assigned even when that value is null.
     */
    Integer durationValue;
    String tag = getClass().getSimpleName();
    private DialogHelper dialogHelper;
    private CustomDialogs customDialogs;

    private MediaPlayer mediaPlayer;
    /**
     * The item whose type sendCommand uses to show or hide the seek controls. When it is null,
     * sendCommand sends nothing.
     */
    private MediaItem currentMedia;

    /**
     * The list that next and previous check their bounds against. It starts as
     * GlobalState.itemList. playCast and deviceServiceConnection can replace it with another list.
     */
    private List<MediaItem> mediaItems;
    private String mediaTitle;

    /**
     * Set true in both onServiceConnected callbacks. It is cleared on disconnect and in the
     * disconnected dialog's "no" branch. It stops startAndBindService and onCreate from binding
     * twice.
     */
    private boolean serviceBound = false;
    /**
     * Records which of the two connections was used to bind, so that onDestroy unbinds that same
     * one.
     */
    private ServiceConnection boundConnection;
    /**
     * The single source for togglePlayPauseIcon. PlayerHandler sets it from each status reply, and
     * deviceServiceConnection sets it from the saved prefs.
     */
    private boolean isPlaying = false;

    /**
     * Index into the item list. It comes from the intent extra, is moved by next and previous, and
     * can be replaced by the service's index after binding.
     */
    private int position;

    /**
     * Sends a seek only when the drag ends, not on each progress change. The secondary progress
     * marks where the drag started while the thumb moves.
     */
    public SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

        }
        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            seekTracking = true;
            seekBar.setSecondaryProgress(seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            seekTracking = false;
            seekBar.setSecondaryProgress(0);
            // Seek is code 15. The progress is an Integer, so sendCommand stores it as an int
            // under "model". For example, a drag ending at 90000 sends 15 with 90000, in the units
            // of the seek bar's max from message 16.
            sendCommand(15, seekBar.getProgress());

        }
    };

    /**
     * Reached from the connect button after its interstitial. The buttons are refreshed first so
     * that they match GlobalState.connectedDevice.
     */
    private void connectDevice() {
        updateConnectButtons();

        // Shows the connection-issue dialog when the application has no discovered devices. Only
        // otherwise does it open device search on MediaActivity.
        if (MyApplication.Companion.getApplication().getDevices() == null ||
                MyApplication.Companion.getApplication().getDevices().isEmpty()) {
            dialogHelper.showDeviceConnectionDialog(activityContext, getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                @Override
                public void onCancel(Dialog dialog) {


                }
            });
        } else {
            MediaActivity.getInstance().openSearchDevice();
        }

    }

    /**
     * Closes any earlier stop dialog before building a new one, so that repeated back or stop taps
     * never stack two dialogs.
     */
    private void showStopDialog(){
        if (stopDialog != null && stopDialog.isShowing()){
            stopDialog.dismiss();
        }

        stopDialog = new Dialog(activityContext, R.style.ThemeDialog);
        stopDialog.setContentView(R.layout.dialog_for_stop_player);
        // Not cancelable, so back or an outside tap cannot close it. Only yes or no can close it.
        stopDialog.setCancelable(false);

        FrameLayout yesButton = stopDialog.findViewById(R.id.btnYes);
        FrameLayout noButton = stopDialog.findViewById(R.id.btnNo);

        yesButton.setSelected(true);
        noButton.setSelected(false);

        // The touch listeners only move the selected highlight to the touched button. They return
        // false so that the click listeners below still run.
        yesButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yesButton.setSelected(true);
                noButton.setSelected(false);
                return false;
            }
        });

        noButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                yesButton.setSelected(false);
                noButton.setSelected(true);
                return false;
            }
        });

        yesButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopDialog.dismiss();
                // On yes, the dialog closes and the interstitial is shown. The stop command and
                // finish happen only in onAdClosed.
                CustomAdsManager.instance.showInterstitial(RemotePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        stopAndFinish();
                    }
                });
            }
        });

        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                stopDialog.dismiss();
            }
        });

        // MATCH_PARENT both ways, so the dialog window fills the screen.
        stopDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT);

        stopDialog.show();
    }
    public View.OnClickListener playClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Logger.log("click1224_local_btn_pause","playListener1111");
            // Play is code 1 and pause is code 2. Neither sends an extra; the service is given
            // only the code.
            sendCommand(1,null);

        }
    };

    public View.OnClickListener pauseClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            sendCommand(2,null);
        }
    };


    /**
     * Stop and the top back button both ask for confirmation through showStopDialog instead of
     * stopping at once.
     */
    public View.OnClickListener stopClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
              showStopDialog();
        }
    };

    /**
     * Previous and next each show the interstitial first. The move in the list happens only when
     * the ad closes.
     */
    public View.OnClickListener prevClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CustomAdsManager.instance.showInterstitial(RemotePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    playPrevItem();
                }
            });
        }
    };

    public View.OnClickListener nextClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CustomAdsManager.instance.showInterstitial(RemotePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    playNextItem();
                }
            });
        }
    };

    /**
     * Used when onCreate finds the service already running. The device is read from GlobalState
     * here because onCreate left device null on this path.
     */
    public ServiceConnection deviceServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log("serviceStatus1234_service_connection","service_connection");

            ConnectionService.LocalBinder binder = (ConnectionService.LocalBinder) service;
            connectionService = binder.getService();
            // The service's own Messenger. sendCommand posts commands to it.
            serviceMessenger = connectionService.getMessenger();
            device = GlobalState.connectedDevice;

            // The media capability is looked up only when a device is connected. A null device
            // gives a null player, and that null is still passed to setDevice below.
            mediaPlayer = device == null ? null : device.getCapability(MediaPlayer.class);

            // Refreshed once device is known, so that the disconnect button shows for a connected
            // device.
            updateConnectButtons();
            connectionService.setDevice(device,mediaPlayer,playerMessenger);
            Logger.log("serviceStatus1234_mService",String.valueOf(connectionService));
            serviceBound = true;
            // The item chosen for this screen is cast now that device is set (onCreate's playCast
            // had none), so the service's playlist read back below is this one.
            playCast(currentMedia,mediaItems,position);
            // The play state is taken from the saved prefs rather than asked from the service. The
            // icon reflects it only when an item exists below.
            isPlaying = MyApplication.Companion.getApplication().getPrefs().isPlaying();

            // After playCast, the list, the index and the item are read back from the service.
            // From here on, next and previous move within the service's list.
            mediaItems = connectionService.getMediaList();
            position  = connectionService.getCurrentIndex();
            currentMedia = connectionService.getCurrentMedia();

            // The read-back playlist is written to the service again unchanged, so that the
            // service and this screen hold the same three values.
            connectionService.setPlaylist(currentMedia,mediaItems,position);

            Logger.log("mediaModel1234_model",String.valueOf(currentMedia));

            if (currentMedia != null) {
                Logger.log("PREPARED1234","11111");
                togglePlayPauseIcon();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log("serviceStatus1234_onServiceDisconnected","onServiceDisconnected");
            connectionService = null;
            serviceBound = false;
            serviceMessenger = null;
        }
    };

    /**
     * Used when this activity starts the service itself. deviceServiceConnection above is used
     * when attaching to a service that is already running, and that path adopts the service's
     * playlist once it has pushed its own through playCast.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log("serviceStatus1234_service_connection","service_connection");

            ConnectionService.LocalBinder binder = (ConnectionService.LocalBinder) service;
            // Bound through startAndBindService, after startService has created the service.
            connectionService = binder.getService();
            serviceMessenger = connectionService.getMessenger();

            serviceBound = true;
            // device and mediaPlayer are whatever onCreate or playCast set before binding. They
            // are not re-read from GlobalState here.
            connectionService.setDevice(device,mediaPlayer,playerMessenger);
            connectionService.setPlaylist(currentMedia,mediaItems,position);

            Logger.log("serviceStatus1234_mService",connectionService.toString());

            // Code 7 with the item asks the service to play it. The reply 7 in PlayerHandler then
            // requests the play state.
            sendCommand(7,currentMedia);
            
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log("serviceStatus1234_onServiceDisconnected","onServiceDisconnected");
            connectionService = null;
            serviceBound = false;
            serviceMessenger = null;
        }
    };

    /**
     * Shows disconnect and hides connect when the GlobalState device is connected, or while
     * GlobalState.isShowingAd is set. Otherwise it does the reverse.
     */
    private void updateConnectButtons() {
        ConnectableDevice safeDevice = GlobalState.connectedDevice;
        if ((safeDevice != null && safeDevice.isConnected()) || GlobalState.isShowingAd) {
            getBinding().btnDisconnect.setVisibility(View.VISIBLE);
            getBinding().btnConnect.setVisibility(View.GONE);
        } else {
            getBinding().btnDisconnect.setVisibility(View.GONE);
            getBinding().btnConnect.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Back never closes the screen directly. It opens the same stop confirmation as the stop
     * button.
     */
    @Override
    public void onBackPressed() {
        showStopDialog();
    }

    /**
     * Sets up the views and ads, then reads the list and position and decides how to reach the
     * service. The service is bound at once if it is already running. Otherwise playCast starts
     * it.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmp_activity);
        Logger.applyStatusBarColor(this);

        activityContext = this;

        // This screen always shows the remote controls. The local player, video and image areas
        // stay hidden.
        getBinding().remoteControlLayout.setVisibility(View.VISIBLE);
        getBinding().localControlLayout.setVisibility(View.GONE);

        getBinding().videoContainer.setVisibility(View.GONE);
        getBinding().imageContainer.setVisibility(View.GONE);


        seekBar = findViewById(R.id.seek_bar);
        btnPlay = findViewById(R.id.btn_play);
        btnStop = findViewById(R.id.btn_stop);
        btnPause = findViewById(R.id.btn_pause);
        btnNext = findViewById(R.id.btn_next);
        btnPrev = findViewById(R.id.btn_prev);
        btnRewind = findViewById(R.id.btn_rewind);
        btnForward = findViewById(R.id.btn_forward);
        txtPosition = findViewById(R.id.txt_position);
        txtDuration = findViewById(R.id.txt_duration);
        progressFrame = findViewById(R.id.progress_frame);
        txtMessage = findViewById(R.id.txt_message);
        adsContainer = findViewById(R.id.ads_container);

        seekBar.setOnSeekBarChangeListener(seekListener);

        dialogHelper = new DialogHelper(this);
        customDialogs = new CustomDialogs(this);
        CustomAdsManager.CustomAdsLoader customAdsLoader = CustomAdsManager.instance;

        // The interstitial is loaded here so that the button handlers below have an ad to show.
        customAdsLoader.loadInterstitialFallback(this);

        // The native ad area is hidden if loading fails. It is shown with default styles when an
        // ad loads.
        customAdsLoader.loadNativeAdFallback(this, new CustomAdsManager.CustomAdsLoader.NativeAdCallback() {
            @Override
            public void onNativeFailed() {
                adsContainer.setVisibility(View.GONE);
            }

            @Override
            public void onNativeLoaded(NativeAd nativeAd) {
                adsContainer.setVisibility(View.VISIBLE);

                NativeAdStyles styles = new NativeAdStyles.NativeAdStyleBuilder().build();
                adsContainer.setStyles(styles);
                adsContainer.setNativeAd(nativeAd);
            }
        });


        // GlobalState.itemList is dereferenced here without a null check, so it must not be null when
        // this activity starts.
        mediaItems = GlobalState.itemList;
        if (!mediaItems.isEmpty()){
          Log.e(tag, "onCreate: "+ mediaItems.size());
        }
        // Created before any binding, because both connections and playCast pass it to the
        // service.
        playerMessenger = new Messenger(new PlayerHandler());

        Intent intent = getIntent();
        // Without extras, position is 0 and currentMedia stays null. sendCommand then sends
        // nothing, and the controls have no effect.
        if (intent.getExtras() != null) {
            // Defaults to 0 when the key is missing. With a list of 5 and "position" 2, the third
            // item becomes current.
            position = intent.getIntExtra("position",0);
            if (mediaItems != null && !mediaItems.isEmpty()){
                currentMedia = mediaItems.get(position);
                mediaTitle = currentMedia.getTitle();

                GlobalState.currentItem = currentMedia;

                getBinding().txtTitle.setText(""+mediaTitle);
                // With no connected device, the title is still shown but nothing is cast, and
                // device stays null.
                if (GlobalState.connectedDevice == null) {
                    mediaPlayer = null;
                } else {


                    txtMessage.setVisibility(View.VISIBLE);

                    // Rewind and forward are shown only when the device's connected services
                    // include "Roku". They are hidden for other devices.
                    if (GlobalState.connectedDevice.getConnectedServiceNames().contains("Roku")) {
                        btnRewind.setVisibility(View.VISIBLE);
                        btnForward.setVisibility(View.VISIBLE);
                        seekBar.setOnTouchListener(new View.OnTouchListener() { // For Roku device disable scrubbing
                            @Override
                            public boolean onTouch(View v, MotionEvent event) {
                                return true;
                            }
                        });
                    } else {
                        btnRewind.setVisibility(View.GONE);
                        btnForward.setVisibility(View.GONE);
                    }

                    mediaPlayer = GlobalState.connectedDevice.getCapability(MediaPlayer.class);

                    // Binding and casting happen only for a connected device. A known but
                    // disconnected device leaves device null.
                    if (GlobalState.connectedDevice.isConnected()) {
                        // Flags 0 mean bindService only attaches to a service that already exists.
                        // This is why the bind is done only when the service is running.
                        if (Logger.isServiceRunning(activityContext, ConnectionService.class)) {
                            Logger.log("serviceStatus1234_isServiceRunning", "ifffff");

                            Intent serviceIntent = new Intent(activityContext, ConnectionService.class);
                            if (!serviceBound) {
                                boundConnection = deviceServiceConnection;
                                activityContext.bindService(serviceIntent, deviceServiceConnection, 0);
                            }
                        } else {
                            Logger.log("serviceStatus1234_isServiceRunning", "elseeee");
                            Logger.log("serviceStatus1234_running", "stopping");

                            // Setting device here lets the playCast call below go through. Because
                            // connectionService is still null, it calls startAndBindService.
                            device = GlobalState.connectedDevice;
                            updateConnectButtons();
                        }

                        currentMedia = mediaItems.get(position);

                        playCast(currentMedia,mediaItems,position);
                    }
                }
            }

        } else {
            position = 0;
        }

        // These listeners are attached whether or not a device was found. Their commands are then
        // dropped in sendCommand or by the device checks.
        btnPlay.setOnClickListener(playClickListener);
        btnPause.setOnClickListener(pauseClickListener);
        btnStop.setOnClickListener(stopClickListener);
        getBinding().btnBack.setOnClickListener(stopClickListener);
        btnNext.setOnClickListener(nextClickListener);
        btnPrev.setOnClickListener(prevClickListener);
        updateConnectButtons();

        // Disconnect first shows an interstitial and then asks for confirmation in onStopCast.
        getBinding().btnDisconnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAdsManager.instance.showInterstitial(RemotePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        onStopCast();
                    }
                });
            }
        });

        // Connect first shows an interstitial. connectDevice then either reports that there are no
        // devices or opens device search.
        getBinding().btnConnect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAdsManager.instance.showInterstitial(RemotePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        connectDevice();
                    }
                });
            }
        });

        btnForward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forward is code 4 and rewind is code 5. Both send the current item, and both are
                // sent only while device is connected.
                if (device != null && device.isConnected()) {

                    sendCommand(4, currentMedia);
                }
            }
        });

        btnRewind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (device != null && device.isConnected()) {
                    sendCommand(5, currentMedia);
                }
            }
        });
    }

    /**
     * Moves one item forward and casts it if the GlobalState device is connected. Without a
     * connected device, only the title and position change.
     */
    @SuppressLint("SetTextI18n")
    private void playNextItem() {

        // The bound comes from mediaItems but the item is read from GlobalState.itemList. Both point
        // to the same list unless playCast or the service swapped mediaItems. With 5 items,
        // position 4 is the last and shows the "no next" toast.
        if (position < mediaItems.size() - 1) {
            position += 1;
            Logger.log("onNext123_position", String.valueOf(position));
            currentMedia = GlobalState.itemList.get(position);

            GlobalState.currentItem = currentMedia;


            // The title label is kept as it is when the title is null, empty or the literal text
            // "null" in any case.
            if (currentMedia != null && currentMedia.getTitle() != null && !currentMedia.getTitle().equalsIgnoreCase("null") && !currentMedia.getTitle().isEmpty()) {
                getBinding().txtTitle.setText("" + currentMedia.getTitle());
            }
            ConnectableDevice safeDevice = GlobalState.connectedDevice;
            if(safeDevice != null && safeDevice.isConnected()){
                playCast(currentMedia, mediaItems, position);
            }

        } else {
            // The toast picks the video text when the current item's type is 1, and the audio text
            // for any other type.
            Toast.makeText(activityContext, currentMedia.getType() == 1 ? getResources().getString(R.string.str_no_next_video) : getResources().getString(R.string.str_no_next_audio), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Moves one item back. At position 1 it goes to index 0. At index 0 it shows the "no previous"
     * toast and stays there.
     */
    private void playPrevItem() {

        if (position > 0) {
            position -= 1;
            Logger.log("position12345_btn_swipe_left1111", String.valueOf(position));
            currentMedia = GlobalState.itemList.get(position);

            GlobalState.currentItem = currentMedia;


            if (currentMedia != null && currentMedia.getTitle() != null && !currentMedia.getTitle().equalsIgnoreCase("null") && !currentMedia.getTitle().isEmpty()) {
                getBinding().txtTitle.setText("" + currentMedia.getTitle());
            }
            
            ConnectableDevice safeDevice = GlobalState.connectedDevice;
            if(safeDevice != null && safeDevice.isConnected()){
                playCast(currentMedia, mediaItems, position);
            }

        } else {
            Toast.makeText(activityContext, currentMedia.getType() == 1 ? getResources().getString(R.string.str_no_prev_video) : getResources().getString(R.string.str_no_prev_audio), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The stop command is sent only for a connected device, but the screen always finishes. The
     * send is asynchronous, so finish does not wait for a reply.
     */
    private void stopAndFinish() {
        if (device != null && device.isConnected() ) {
            sendCommand(3,currentMedia);
        }


        finish();
    }

    /**
     * Receives the service's replies in msg.what. Codes 1 and 9 mean playing; codes 2, 4, 5 and 10
     * mean not playing. Each of these codes refreshes the icons.
     */
    @SuppressLint("HandlerLeak")
    class PlayerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Code 1 also hides the progress indicator that code 13 shows.
                case 1:{

                    isPlaying = true;
                    progressFrame.setVisibility(View.GONE);
                    Logger.log("PREPARED1234","77777");

                    togglePlayPauseIcon();
                    break;
                }

                case 2:{

                    isPlaying = false;
                    
                    Logger.log("PREPARED1234","8888888");

                    togglePlayPauseIcon();
                    break;
                }

                case 3:{
                    isPlaying = false;
                    Logger.log("PREPARED1234","999999");

                    togglePlayPauseIcon();
                    // The service has stopped already, so this screen only closes.
                    finish();
                    break;
                }

                case 4:{
                    isPlaying = false;

                    
                    Logger.log("PREPARED1234","101010");

                    togglePlayPauseIcon();
                    break;
                }

                case 5:
                    isPlaying = false;

                     Logger.log("PREPARED1234","121212");

                    togglePlayPauseIcon();
                    break;

                case 9:{
                    isPlaying = true;
                    Logger.log("PREPARED1234","131313");

                    togglePlayPauseIcon();
                    break;
                }

                case 10:{
                    isPlaying = false;
                    Logger.log("PREPARED1234","141414");

                    togglePlayPauseIcon();
                    break;
                }

                // Code 8 marks playback as stopped and runs stopAndFinish. That sends stop code 3
                // back when the device is still connected, then closes the screen.
                case 8:{
                    isPlaying = false;

                    
                    String message = (String) msg.getData().getSerializable("extra");
                    stopAndFinish();
                    break;
                }

                // The extra is read but not used, so code 6 has no effect.
                case 6:{
                    msg.getData().getSerializable("extra");
                    break;
                }

                // The service sends its data under "extra". Commands from sendCommand use "model"
                // instead.
                case 7:{
                    Logger.log("test1234123_baseDataBase","play");

                    Serializable extra = msg.getData().getSerializable("extra");
                    if (extra instanceof MediaItem){

                        MediaItem mediaItem = (MediaItem) extra;
                        // Type 2 items never set isPlaying here. For the others the icon follows
                        // the TV's play state, which is asked for here (replies 1, 2, 13, and 3 at
                        // its end).
                        if(mediaItem.getType() != 2){
                            isPlaying = true;
                            sendCommand(12, null);
                        }
                    }
                    Logger.log("PREPARED1234","6666");
                    break;
                }

                // Code 16 carries the duration. It becomes the seek bar's max, so later progress
                // values from code 17 sit in the same range.
                case 16:{
                    Serializable extra = msg.getData().getSerializable("extra");
                    durationValue = (Integer) extra;
                    if (extra != null) {
                        seekBar.setMax((Integer) extra);
                        txtDuration.setText(Logger.formatDuration((Integer) extra));

                    }
                    break;
                }

                // Code 17 carries the current position. It is applied only when it is an Integer,
                // and it moves the label and the seek bar together.
                case 17:{
                    Serializable extra = msg.getData().getSerializable("extra");
                    if (extra instanceof Integer){
                        txtPosition.setText(Logger.formatDuration((Integer) extra));
                        Logger.log(tag, "handleMessage: " + txtPosition.getText().toString() + " ===  Duration " + txtDuration.getText().toString());

                        seekBar.setProgress((int) extra);

                    }

                    break;
                }

                // Code 18 reports that the device has disconnected. The dialog offers either
                // staying on this screen with the state cleared, or returning to the media list.
                case 18:{
                    dialogHelper.showDeviceDisconnectedDialog(activityContext, new DialogHelper.StopServiceDialogListener() {
                        @Override
                        public void onNo(Dialog dialog) {

                            // Stays on this screen. The local service fields and
                            // GlobalState.connectedDevice are cleared, the service is stopped, and
                            // the buttons go back to connect.
                            try {
                                isPlaying = false;
                                connectionService = null;
                                serviceBound = false;
                                GlobalState.connectedDevice = null;

                                Intent serviceIntent = new Intent(activityContext, ConnectionService.class);
                                activityContext.stopService(serviceIntent);
                                updateConnectButtons();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onYes(Dialog dialog) {
                            // Stops the service and opens MediaActivity on the videos or audios
                            // list, chosen by the current item's type (1 for videos, any other for
                            // audios). Then this screen is finished.
                            try {

                                Intent serviceIntent = new Intent(activityContext, ConnectionService.class);
                                activityContext.stopService(serviceIntent);

                                Intent intent = new Intent(activityContext, MediaActivity.class);
                                // The media list this player was opened from.
                                intent.putExtra(GlobalState.fragmentRequestKey, currentMedia.getType() == 1 ? "Videos" : "Audios");
                                intent.putExtra(GlobalState.titleKey, getString(currentMedia.getType() == 1 ? R.string.menu_videos : R.string.menu_audios));
                                activityContext.startActivity(intent);
                                ((Activity) activityContext).finish();

                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                }

                // Code 13 shows the progress indicator until code 1 hides it.
                case 13:{
                    progressFrame.setVisibility(View.VISIBLE);
                    break;
                }

                // Code 11 only logs the type of the item it carries.
                case 11:{
                    Serializable extra = msg.getData().getSerializable("extra");
                    if (extra instanceof MediaItem){
                        MediaItem mediaItem = (MediaItem) extra;
                        Logger.log("current53445_getMedia_type",String.valueOf(mediaItem.getType()));

                    }

                    break;
                }

            }
        }
    }

    /**
     * Closes both dialog helpers so that no window outlives the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        Logger.log(tag,"onDestroy() is called");
        if(dialogHelper != null)
            dialogHelper.dismiss();
        if(customDialogs != null){
            customDialogs.dismissDialog();
        }
        // The binding made in onCreate or playCast ends with this screen.
        if (boundConnection != null) {
            activityContext.unbindService(boundConnection);
        }
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log(tag,"onKeyDown: keyCode"+keyCode);
        Logger.log(tag,"onKeyDown: event"+event.getKeyCode());
        Logger.log(tag,"onKeyDown: event"+event.getAction());
        // The play/pause media key redraws the icons from the current isPlaying. It neither flips
        // that flag nor sends a command.
        if(keyCode == KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE) {
            togglePlayPauseIcon();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        super.onPause();
        Logger.log(tag,"onPause() was called");

    }
    @Override
    protected void onStop() {
        Logger.log(tag,"onStop() was called");
        super.onStop();
    }

    /**
     * Does nothing when customDialogs is null. Otherwise the cast stops only after the user
     * confirms.
     */
    public void onStopCast() {

        if (customDialogs != null){
            customDialogs.showStopCastDialog(activityContext, new CustomDialogs.StopCastListener() {
                @Override
                public void onYesClick(Dialog dialog) {
                    // Playback on the service is stopped first. Then the GlobalState device is
                    // disconnected and cleared, but only if it is still connected.
                    if (connectionService != null) connectionService.stopCast();

                    if (GlobalState.connectedDevice != null && GlobalState.connectedDevice.isConnected()){
                        GlobalState.connectedDevice.disconnect();
                        GlobalState.connectedDevice = null;
                    }
                    GlobalState.currentItem = null;


                    updateConnectButtons();
                    
                    dialog.dismiss();
                    // The buttons are updated and the dialog dismissed before the ad. The screen
                    // finishes when the ad closes.
                    CustomAdsManager.instance.showInterstitial(RemotePlayerActivity.this, true, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                        @Override
                        public void onAdClosed() {
                           finish();
                        }
                    });

                }

                @Override
                public void onNoClick(Dialog dialog) {
                    dialog.dismiss();
                }
            });
        }
        

    }

    /**
     * Starts the service so that it runs on its own, then binds with flags 0. The bind can attach
     * only because startService has just created the service.
     */
    public void startAndBindService(){
        try {
            Logger.log("test12341231_onServiceStart", "onServiceStart");
            Intent serviceIntent = new Intent(activityContext, ConnectionService.class);

            activityContext.startService(serviceIntent);

            // serviceBound guards against a second bind while an earlier one is still active.
            if (!serviceBound) {
                boundConnection = serviceConnection;
                activityContext.bindService(serviceIntent, serviceConnection, 0);
            }

        } catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Records the item, list and position, saves the audio mode, and then either pushes the
     * playlist and plays or starts the service first. In the second case, serviceConnection pushes
     * these same fields once bound.
     */
    public void playCast(MediaItem model, List<MediaItem> itemList, int position) {

        // Nothing happens unless device is set. device is only assigned in onCreate when the
        // service is not running, or in deviceServiceConnection after binding. When the service is
        // already running, the playCast call in onCreate runs before binding completes, so device
        // is still null and that call does nothing; deviceServiceConnection calls it again once
        // bound.
        if (device != null) {

            this.mediaItems = itemList;
            this.position = position;
            this.currentMedia = model;

            Logger.log("serviceStatus1234_playCast","playCast");
            // Audio mode is on only for items of type 2.
            MyApplication.Companion.getApplication().getPrefs().setAudioMode(this.currentMedia.getType() == 2);

            // When bound, the playlist goes to the service first and code 7 follows, so the
            // service plays the item it has just been given.
            if (connectionService != null || serviceBound){
                Logger.log("serviceStatus1234_else","else");

                connectionService.setPlaylist(currentMedia,itemList,position);
                sendCommand(7,model);
            }else{
                Logger.log("serviceStatus1234_mService","mService");

                startAndBindService();
            }
        }
    }

    /**
     * Builds a message with the code and an optional extra and sends it to the service. Replies go
     * to a new PlayerHandler on this activity. Nothing is sent unless there is a current item and
     * the service is bound.
     */
    public void sendCommand(int action, Object extra) {
        Logger.log("test12341231_playclicked","clickaks");
        Logger.log("test12341231_playclicked",String.valueOf(action));

        pendingMessage = Message.obtain(null, action);
        // Each command gets its own reply target, so any reply from the service reaches this
        // activity's handler.
        pendingMessage.replyTo = new Messenger(new PlayerHandler());

        // Without an item (no intent extras, or an empty list) the play and pause buttons and the
        // seek bar have nothing to control.
        if (currentMedia == null) {
            return;
        }
        // Type 3 hides the seek bar, the time labels, rewind and forward. Type 1 shows them all.
        // Any other type leaves their visibility as it was.
        if (currentMedia.getType() == 3){

            btnRewind.setVisibility(View.GONE);
            btnForward.setVisibility(View.GONE);

            txtPosition.setVisibility(View.INVISIBLE);
            txtDuration.setVisibility(View.INVISIBLE);
            seekBar.setVisibility(View.INVISIBLE);

        }else if(currentMedia.getType() == 1){
            btnRewind.setVisibility(View.VISIBLE);
            btnForward.setVisibility(View.VISIBLE);
            txtPosition.setVisibility(View.VISIBLE);
            txtDuration.setVisibility(View.VISIBLE);
            seekBar.setVisibility(View.VISIBLE);
        }

        // A MediaItem is stored as serializable "model" and an Integer as int "model". Any other
        // extra leaves the data bundle empty.
        if (extra != null) {
            Bundle bundle = new Bundle();
            if (extra instanceof MediaItem) {
                bundle.putSerializable("model", (MediaItem) extra);

            } else if (extra instanceof Integer){
                bundle.putInt("model", (int) extra);
            }
            pendingMessage.setData(bundle);
        }

        Logger.log("test12341231_playclicked",String.valueOf(connectionService));
        Logger.log("test12341231_playclicked",String.valueOf(serviceMessenger));

        // When the service is not bound, the command is dropped silently. A RemoteException is
        // only logged.
        if (connectionService != null && serviceMessenger != null) {
            try {
                serviceMessenger.send(pendingMessage);
            } catch (RemoteException e) {
                Logger.log("test1234123_eeeee",String.valueOf(e));

                e.printStackTrace();
            }
        }
    }

    /**
     * Shows exactly one of the two buttons: pause while playing, play otherwise.
     */
    public void togglePlayPauseIcon() {
            Logger.log("PREPARED1234_","togglePlayPause");
            Logger.log("PREPARED1234_",String.valueOf(isPlaying));

            (isPlaying ? btnPause : btnPlay).setVisibility(View.VISIBLE);
            (isPlaying ? btnPlay : btnPause).setVisibility(View.GONE);

    }

}
