/*
 * Shows a swipeable image gallery with a thumbnail strip and, when a cast device is connected,
 * sends each selected image to ConnectionService so it appears on that device. The list comes from
 * GlobalState.itemList and the starting index from the "position" intent extra. Pager swipes,
 * thumbnail taps, prev/next buttons and the slideshow timer all move the ViewPager, and its page
 * listener then updates position, currentMedia, the title, the thumbnails and the cast. Casting
 * goes through playCast, which either starts and binds the service or updates its playlist and
 * sends it message 7; replies come back to ReplyHandler. Most button actions run only from an
 * interstitial ad's closed callback, and leaving goes through a stop dialog that can send message
 * 3 before finishing.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.adapters.ImageAdapter;
import adapters.PhotoPagerAdapter;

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
import java.util.ArrayList;
import java.util.List;

public class ImagePlayerActivity extends BaseActivity {
    /**
     * Messenger taken from the bound service; sendToService sends only while both this and
     * connectionService are set, and both are cleared when the service disconnects.
     */
    public Messenger serviceMessenger;
    String tag = getClass().getSimpleName();
    ImageView stopButton;
    ImageView playButton;
    ImageView pauseButton;
    ImageView nextButton;
    ImageView prevButton;
    TextView leftArrow;
    TextView rightArrow;
    ViewPager viewPager;
    RecyclerView thumbnailRecycler;
    TemplateView adContainer;
    Context context;
    /**
     * Messenger over a ReplyHandler, handed to the service through setDevice so the service can
     * post replies back to this screen.
     */
    Messenger replyMessenger;
    /**
     * The last message built by sendToService; it is replaced on every send.
     */
    Message outgoingMessage;
    MediaItem currentMedia;
    /**
     * Replaced in onCreate by GlobalState.itemList itself, and later by the list passed to
     * playCast or read back from the service.
     */
    private List<MediaItem> mediaList = new ArrayList<>();
    /**
     * Index of the shown image in mediaList; moved by showNextImage, showPreviousImage and the
     * slideshow runnable, and reassigned by onPageSelected whenever the pager changes page.
     */
    private int position;
    private String title;
    private ConnectionService connectionService;
    private MediaPlayer mediaPlayer;
    private Handler slideshowHandler;
    private Dialog stopDialog;
    private CustomDialogs castHelper;
    private DialogHelper dialogHelper;
    ImageAdapter thumbnailAdapter;
    /**
     * Set from service replies and from the saved preference, but updatePlayButtons decides the
     * buttons from slideshowRunning, not from this flag.
     */
    private boolean isPlaying;
    /**
     * Keeps a second bind from being made; it becomes true only inside the onServiceConnected
     * callbacks and false on disconnect or after the disconnected-device dialog's No answer.
     */
    private boolean serviceBound = false;
    /**
     * The connection actually passed to bindService, so onDestroy unbinds the same one that was
     * used.
     */
    private ServiceConnection boundConnection;
    /**
     * Stays null until a connected device is adopted, and playCast does nothing while it is null.
     */
    private ConnectableDevice connectedDevice;
    /**
     * Attaches to a service that is already running, casts the item chosen in onCreate, and
     * adopts the service's media list, position and current item, now that same item.
     */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs after onCreate bound to a service that was already running. connectedDevice is set
        // just before, and connectionService is non-null, so the playCast call below takes its
        // else branch: the service gets the playlist and message 7 for currentMedia.
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Logger.log("serviceStatus1234_service_connection", "service_connection");
            connectionService = ((ConnectionService.LocalBinder) iBinder).getService();
            serviceMessenger = connectionService.getMessenger();
            connectedDevice = GlobalState.connectedDevice;
            mediaPlayer = connectedDevice == null ? null : connectedDevice.getCapability(MediaPlayer.class);
            updateConnectionButtons();
            connectionService.setDevice(connectedDevice, mediaPlayer, replyMessenger);
            Logger.log("serviceStatus1234_mService", String.valueOf(connectionService));
            serviceBound = true;
            // The item chosen for this screen is cast now that connectedDevice is set (onCreate's
            // playCast had none), so the service's playlist read back below is this one.
            playCast(currentMedia, mediaList, position);
            // The playing state is restored from the saved preference rather than waiting for a
            // reply.
            isPlaying = MyApplication.Companion.getApplication().getPrefs().isPlaying();
            mediaList = connectionService.getMediaList();
            position = connectionService.getCurrentIndex();
            currentMedia = connectionService.getCurrentMedia();
            // The values just read are handed straight back, so the service's playlist and this
            // screen's fields hold the same list, index and item.
            connectionService.setPlaylist(currentMedia, mediaList, position);
            Logger.log("mediaModel1234_model", String.valueOf(currentMedia));
            if (connectedDevice != null) {
                Logger.log(tag, "onServiceConnected: " + currentMedia.getType());
                // castActive is what lets updatePlayButtons change the buttons; it is set here
                // only when the device still reports connected.
                if (connectedDevice.isConnected()) {
                    castActive = true;
                    deviceReady = true;
                }
                Logger.log("PREPARED1234", "11111");
                updatePlayButtons();
            }
        }

        // Android calls this when the service's process goes away, not on unbind. Clearing these
        // makes sendToService drop messages and lets the next playCast start the service again.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            serviceBound = false;
            serviceMessenger = null;
        }
    };

    // Used when the service is started from this screen; starts playback of the current item once bound
    public ServiceConnection startServiceConnection = new ServiceConnection() {
        // Reached after startConnectionService. The mediaPlayer passed here is the capability
        // taken in onCreate, and setPlaylist runs before message 7 so the service already holds
        // the list and index when it handles the item.
        @Override
        public void onServiceConnected(ComponentName name, IBinder iBinder) {
            Logger.log("serviceStatus1234_service_connection", "service_connection");
            connectionService = ((ConnectionService.LocalBinder) iBinder).getService();
            serviceMessenger = connectionService.getMessenger();
            serviceBound = true;
            connectionService.setDevice(GlobalState.connectedDevice, mediaPlayer, replyMessenger);
            connectionService.setPlaylist(currentMedia, mediaList, position);
            Logger.log("serviceStatus1234_mService", String.valueOf(connectionService));
            sendToService(7, currentMedia);
        }

        // Same clean-up as the other connection, so either binding path leaves the screen in the
        // same unbound state.
        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log("serviceStatus1234_onServiceDisconnected", "onServiceDisconnected");
            connectionService = null;
            serviceBound = false;
            serviceMessenger = null;
        }
    };

    /**
     * Set together with castActive when an already running service has a connected device.
     */
    private boolean deviceReady;

    /**
     * True when the last item passed to playCast had type 2, or when the running service's device
     * was connected; updatePlayButtons does nothing while it is false.
     */
    boolean castActive = false;

    /**
     * The slideshow starts only from the ad-closed callback, so the ad step comes before it.
     */
    public View.OnClickListener playClickListener = v -> {
        CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                startSlideshow();
            }
        });
    };

    /**
     * Pausing is likewise deferred to the ad-closed callback.
     */
    public View.OnClickListener pauseClickListener = v -> {
        CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                pauseSlideshow();
            }
        });
    };
    /**
     * Also wired to the header back button; these and onBackPressed all ask for confirmation
     * before leaving.
     */
    public View.OnClickListener stopClickListener = v -> {
        showStopDialog();
    };
    /**
     * True between startSlideshow and pauseSlideshow; saved as the autoPlay preference and read by
     * updatePlayButtons to pick which button to show.
     */
    boolean slideshowRunning = false;
    /**
     * Moves back one image once the ad-closed callback runs.
     */
    public View.OnClickListener prevClickListener = v -> {
        CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                showPreviousImage();
            }
        });
    };
    /**
     * Also wired to the right arrow; moves forward one image once the ad-closed callback runs.
     */
    public View.OnClickListener nextClickListener = v -> {

        CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                showNextImage();
            }
        });

    };
    /**
     * Advances one image per tick and reschedules itself, so the slideshow runs until position
     * reaches the last item, where it cancels itself and shows the play button again.
     */
    Runnable slideshowRunnable = new Runnable() {
        // Example with five images starting at index 2: a tick moves to 3 and posts the next tick;
        // the next tick moves to 4, which is size - 1, so the tick it just posted is removed
        // again. The delay is reread from preferences on every tick, so a duration of 3 gives 3000
        // ms between images.
        @Override
        public void run() {
            position++;
            if (position < mediaList.size()) {
                Logger.log(tag, "run: " + position);
                Logger.log("position12345_btn_swipe_right111", String.valueOf(position));
                // setCurrentItem fires onPageSelected, which reassigns position and casts the new
                // image when a device is connected.
                viewPager.setCurrentItem(position);
                GlobalState.slideTimer = MyApplication.Companion.getApplication().getPrefs().getImageSlideShowDuration();
                slideshowHandler.postDelayed(this, GlobalState.slideTimer * 1000);

                if (position == mediaList.size() - 1) {
                    // Removal comes after postDelayed, so it cancels the tick just scheduled and
                    // the slideshow stops on the last image.
                    slideshowHandler.removeCallbacks(this);
                    pauseButton.setVisibility(View.GONE);
                    playButton.setVisibility(View.VISIBLE);
                }
            } else {
                // The last image was reached by hand before this tick; the position stays on it.
                position--;
            }
        }
    };

    /**
     * Back never finishes directly; it opens the stop dialog, and only that dialog's Yes answer
     * calls stopAndExit.
     */
    @Override
    public void onBackPressed() {
        showStopDialog();
    }

    /**
     * Moves only when an earlier image exists; at index 0 a toast is shown and position stays 0.
     */
    private void showPreviousImage() {
        if (position > 0) {
            position--;
            Logger.log("position12345_btn_swipe_left1111", String.valueOf(position));
            viewPager.setCurrentItem(position);
        } else {
            Toast.makeText(context, getResources().getString(R.string.str_no_prev_image), Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Message 3 is sent only while the device reports connected, and sendToService drops it when
     * no service is bound. Pending slideshow ticks are removed before finish so none runs against
     * a closing screen.
     */
    private void stopAndExit() {
        if (connectedDevice != null && connectedDevice.isConnected()) {
            sendToService(3, currentMedia);
        }
        if (slideshowHandler != null) {
            slideshowHandler.removeCallbacks(slideshowRunnable);
        }
        finish();
    }

    /**
     * Shows exactly one of the two cast buttons. It reads GlobalState rather than the
     * connectedDevice field, so it reflects connection changes made elsewhere; while
     * GlobalState.isShowingAd is true the connected button shows even with no device.
     */
    private void updateConnectionButtons() {
        ConnectableDevice deviceToCheck = GlobalState.connectedDevice;
        boolean isConnected = deviceToCheck != null && deviceToCheck.isConnected();

        if (isConnected || GlobalState.isShowingAd) {
            getBinding().btnCastConnected.setVisibility(View.VISIBLE);
            getBinding().btnCast.setVisibility(View.GONE);
        } else {
            getBinding().btnCast.setVisibility(View.VISIBLE);
            getBinding().btnCastConnected.setVisibility(View.GONE);
        }
    }


    /**
     * With a non-empty device list from the application, device search is opened on the
     * MediaActivity instance from getInstance; with a null or empty list a connection-issue dialog
     * is shown, and its cancel callback does nothing here.
     */
    private void connectDevice() {
        updateConnectionButtons();
        if (MyApplication.Companion.getApplication().getDevices() != null && !MyApplication.Companion.getApplication().getDevices().isEmpty()) {
            MediaActivity.getInstance().openSearchDevice();
        } else {

            dialogHelper.showDeviceConnectionDialog(context, getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                @Override
                public void onCancel(Dialog dialog) {
                }
            });
        }
    }
    /**
     * A dialog that is still showing is dismissed first so only one stays on screen. The new
     * dialog is full screen and not cancelable, so back presses and outside taps do not close it;
     * one of its two buttons must be used.
     */
    private void showStopDialog() {
        if (stopDialog != null && stopDialog.isShowing()) {
            stopDialog.dismiss();
        }
        stopDialog = new Dialog(context, R.style.ThemeDialog);
        stopDialog.setContentView(R.layout.dialog_for_stop_player);
        stopDialog.setCancelable(false);

        FrameLayout btnStopYes = stopDialog.findViewById(R.id.btnYes);
        FrameLayout btnStopNo = stopDialog.findViewById(R.id.btnNo);
        // Yes starts highlighted; the touch listeners move the highlight to whichever button is
        // pressed.
        btnStopYes.setSelected(true);
        btnStopNo.setSelected(false);
        btnStopYes.setOnTouchListener((view, motionEvent) -> {
            btnStopYes.setSelected(true);
            btnStopNo.setSelected(false);
            // Returning false leaves the touch unconsumed, so the click listener set below still
            // fires.
            return false;
        });
        btnStopNo.setOnTouchListener((view, motionEvent) -> {
            btnStopYes.setSelected(false);
            btnStopNo.setSelected(true);
            return false;
        });


        // Yes dismisses the dialog and then calls stopAndExit, both only from the ad-closed
        // callback; No below only dismisses it.
        btnStopYes.setOnClickListener(v -> {
            CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, true, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    stopDialog.dismiss();

                    stopAndExit();
                }
            });

        });
        btnStopNo.setOnClickListener(v -> {
            CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, true, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                @Override
                public void onAdClosed() {
                    stopDialog.dismiss();
                }
            });

        });

        // The window size is set before show() so the dialog covers the whole screen.
        stopDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        stopDialog.show();
    }

    /**
     * Stops at size - 1: with five images, index 4 shows the toast instead of moving.
     */
    private void showNextImage() {
        if (position < mediaList.size() - 1) {

            position++;
            viewPager.setCurrentItem(position);
        } else {
            Toast.makeText(context, getResources().getString(R.string.str_no_next_image), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The handler is null until the first startSlideshow, hence the null check. The false flag is
     * also saved as the autoPlay preference.
     */
    private void pauseSlideshow() {
        pauseButton.setVisibility(View.GONE);
        playButton.setVisibility(View.VISIBLE);
        slideshowRunning = false;
        MyApplication.Companion.getApplication().getPrefs().setAutoPlay(slideshowRunning);

        if (slideshowHandler != null) {
            slideshowHandler.removeCallbacks(slideshowRunnable);
        }
    }

    /**
     * The first tick runs only after one full delay, not at once. The duration from preferences is
     * in seconds and is multiplied by 1000 for postDelayed, so a setting of 5 gives 5000 ms; it is
     * also stored in GlobalState.slideTimer.
     */
    private void startSlideshow() {
        // Refuses to start on the last image.
        if (position == mediaList.size() - 1) {
            Toast.makeText(context, getResources().getString(R.string.str_no_next_image), Toast.LENGTH_LONG).show();
        } else {
            pauseButton.setVisibility(View.VISIBLE);
            playButton.setVisibility(View.GONE);
            slideshowRunning = true;
            // A new Handler replaces the field on each start; Handler() binds to the calling
            // thread's Looper.
            slideshowHandler = new Handler();
            MyApplication.Companion.getApplication().getPrefs().setAutoPlay(slideshowRunning);

            int slideDuration = GlobalState.slideTimer = MyApplication.Companion.getApplication().getPrefs().getImageSlideShowDuration();
            if (slideshowHandler != null) {
                slideshowHandler.postDelayed(slideshowRunnable, slideDuration * 1000);
            }

        }
    }

    /**
     * Views and ad loading are set up first, then the list and starting index. The pager,
     * thumbnail strip and page listener are set up only when GlobalState.connectedDevice exists
     * and reports connected; the button listeners at the end are attached in every case.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_player_activity);
        Logger.applyStatusBarColor(this);
        context = this;
        leftArrow = findViewById(R.id.btn_left_arrow);
        rightArrow = findViewById(R.id.btn_right_arrow);
        stopButton = findViewById(R.id.btn_stop);
        playButton = findViewById(R.id.btn_play);
        pauseButton = findViewById(R.id.btn_pause);
        nextButton = findViewById(R.id.btn_next);
        prevButton = findViewById(R.id.btn_prev);
        viewPager = findViewById(R.id.view_pager);
        thumbnailRecycler = findViewById(R.id.image_recyclerview);
        adContainer = findViewById(R.id.ads_container);

        getBinding().titleLayout.setVisibility(View.VISIBLE);
        getBinding().headerLogo.setVisibility(View.GONE);
        getBinding().headerAction.setVisibility(View.GONE);
        dialogHelper = new DialogHelper(this);

        castHelper = new CustomDialogs(this);

        CustomAdsManager.instance.loadInterstitialFallback(this);

        CustomAdsManager.instance.loadNativeAdFallback(this, new CustomAdsManager.CustomAdsLoader.NativeAdCallback() {

            @Override
            public void onNativeLoaded(NativeAd nativeAd) {
                adContainer.setVisibility(View.VISIBLE);
                NativeAdStyles styles =
                        new NativeAdStyles.NativeAdStyleBuilder().build();

                adContainer.setStyles(styles);
                adContainer.setNativeAd(nativeAd);
            }

            @Override
            public void onNativeFailed() {
                adContainer.setVisibility(View.GONE);
            }
        });

        // The same list object as GlobalState.itemList, which onPageSelected also indexes.
        mediaList = GlobalState.itemList;
        Logger.log(tag, "onCreate: " + mediaList.size());

        replyMessenger = new Messenger(new ReplyHandler());
        Intent intent = getIntent();
        // An intent without extras leaves position at 0 and skips all of the setup below.
        if (intent.getExtras() != null) {
            position = intent.getIntExtra("position", 0);
            if (mediaList != null && !mediaList.isEmpty()) {
                // position comes straight from the extra with no range check, so it must be a
                // valid index into the list.
                currentMedia = mediaList.get(position);
                title = currentMedia.getTitle();
                GlobalState.currentItem = currentMedia;
                getBinding().txtTitle.setText("" + title);
                if (GlobalState.connectedDevice == null) {
                    mediaPlayer = null;
                } else {
                    mediaPlayer = GlobalState.connectedDevice.getCapability(MediaPlayer.class);
                    if (GlobalState.connectedDevice.isConnected()) {
                        // When the service already runs, this screen binds with flags 0, which
                        // attaches without creating it; otherwise connectedDevice is set here so
                        // the playCast call below starts the service.
                        if (Logger.isServiceRunning(context, ConnectionService.class)) {
                            Logger.log("serviceStatus1234_isServiceRunning", "ifffff");
                            Intent service = new Intent(context, ConnectionService.class);
                            boundConnection = serviceConnection;
                            if (!serviceBound)
                                context.bindService(service, serviceConnection, 0);
                        } else {
                            Logger.log("serviceStatus1234_isServiceRunning", "elseeee");
                            connectedDevice = GlobalState.connectedDevice;

                            updateConnectionButtons();
                        }
                        thumbnailRecycler.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
                        // Tapping a thumbnail only moves the pager, after the ad-closed callback;
                        // the page listener does the rest.
                        thumbnailAdapter = new ImageAdapter(context, position, mediaList, (item, index) -> {
                            CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                                @Override
                                public void onAdClosed() {
                                    viewPager.setCurrentItem(index);
                                }
                            });
                        });
                        if (mediaList != null && !mediaList.isEmpty()) {
                            PhotoPagerAdapter photoPagerAdapter = new PhotoPagerAdapter(this, mediaList);
                            viewPager.setAdapter(photoPagerAdapter);
                            viewPager.setCurrentItem(position);
                        }
                        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                            }

                            // Example with five images: index 0 disables prev and enables next,
                            // index 4 enables prev and disables next, and index 2 enables both,
                            // since each of the two checks sets both buttons in its matching
                            // branch.
                            @Override
                            public void onPageSelected(int position) {
                                Log.e(tag, "onPageSelected: " + position);
                                ImagePlayerActivity.this.position = position;
                                // Reads from GlobalState.itemList rather than mediaList, so the two
                                // must hold the same items for the index to match.
                                currentMedia = GlobalState.itemList.get(ImagePlayerActivity.this.position);
                                GlobalState.currentItem = currentMedia;
                                if (currentMedia != null) {
                                    getBinding().txtTitle.setText(currentMedia.getTitle());
                                    thumbnailRecycler.scrollToPosition(ImagePlayerActivity.this.position);
                                    if (thumbnailAdapter != null) {
                                        thumbnailAdapter.setSelectedPosition(ImagePlayerActivity.this.position);
                                    }
                                    // Uses the connectedDevice field, which is still null while a
                                    // running service is being bound, so pages chosen before
                                    // onServiceConnected are not cast.
                                    if (connectedDevice != null && connectedDevice.isConnected()) {

                                        Log.e(tag, "onPageSelected: " + currentMedia.getTitle());
                                        playCast(currentMedia, mediaList, ImagePlayerActivity.this.position);
                                    }
                                    if (ImagePlayerActivity.this.position == 0) {
                                        prevButton.setEnabled(false);
                                        nextButton.setEnabled(true);
                                    } else {
                                        prevButton.setEnabled(true);
                                    }
                                    if (ImagePlayerActivity.this.position == mediaList.size() - 1) {
                                        prevButton.setEnabled(true);
                                        nextButton.setEnabled(false);
                                    } else {
                                        nextButton.setEnabled(true);
                                    }
                                }


                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {

                            }
                        });
                        // When no service was running, connectedDevice was just set above, so this
                        // call starts and binds ConnectionService.
                        playCast(currentMedia, mediaList, position);
                        thumbnailRecycler.setAdapter(thumbnailAdapter);
                        thumbnailRecycler.scrollToPosition(position);


                    }

                }
            }
        } else {
            position = 0;
        }
        // These listeners are attached even when the intent had no extras or no device was
        // connected.
        playButton.setOnClickListener(playClickListener);
        pauseButton.setOnClickListener(pauseClickListener);
        stopButton.setOnClickListener(stopClickListener);
        getBinding().btnBack.setOnClickListener(stopClickListener);
        nextButton.setOnClickListener(nextClickListener);
        prevButton.setOnClickListener(prevClickListener);
        rightArrow.setOnClickListener(nextClickListener);
        leftArrow.setOnClickListener(prevClickListener);


        getBinding().btnCastConnected.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        disconnectDevice();
                    }
                });
            }
        });

        getBinding().btnCast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        connectDevice();
                    }
                });
            }
        });

        // The settings button is made visible here and opens the slideshow settings dialog after
        // the ad-closed callback.
        getBinding().btnSettings.setVisibility(View.VISIBLE);
        getBinding().btnSettings.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        castHelper.showSlideShowSettingsDialog(context);
                    }
                });

            }
        });

    }

    /**
     * Dialogs are dismissed so none is left attached to the finished screen. boundConnection is
     * set only when a bind was made, so a screen that never bound skips unbindService.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (dialogHelper != null)
            dialogHelper.dismiss();
        if (castHelper != null) {
            castHelper.dismissDialog();

        }
        // A running slideshow and the service binding end with this screen.
        if (slideshowHandler != null) {
            slideshowHandler.removeCallbacks(slideshowRunnable);
        }
        if (boundConnection != null) {
            context.unbindService(boundConnection);
        }
    }

    /**
     * Asks for confirmation through castHelper; nothing happens when castHelper is null. Yes tears
     * down the cast and closes this screen after the ad-closed callback; No only dismisses the
     * dialog.
     */
    public void disconnectDevice() {
        if (castHelper != null) {
            castHelper.showStopCastDialog(context, new CustomDialogs.StopCastListener() {
                @Override
                public void onYesClick(Dialog dialog) {
                    // Stopped at once, not through a message: the stop must reach the TV before the
                    // disconnect below.
                    if (connectionService != null) connectionService.stopCast();
                    ConnectableDevice device = GlobalState.connectedDevice;
                    if (device != null && device.isConnected()) {
                        // GlobalState is cleared only when the device was still connected, so a stale
                        // reference to a device that already dropped stays set.
                        GlobalState.connectedDevice.disconnect();
                        GlobalState.connectedDevice = null;
                    }
                    // currentItem is cleared on every Yes, even when no device was connected.
                    GlobalState.currentItem = null;
                    updateConnectionButtons();

                    dialog.dismiss();

                    CustomAdsManager.instance.showInterstitial(ImagePlayerActivity.this, true, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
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

    // Handles replies sent back by ConnectionService
    @SuppressLint("HandlerLeak")
    class ReplyHandler extends Handler {
        /**
         * Codes 1 and 9 set isPlaying true; codes 2, 3, 4, 5, 8 and 10 set it false, and all of
         * these except 8 refresh the buttons. Codes 7 and 11 only log, 18 asks the user what to do
         * after the device dropped, and any other code is ignored.
         */
        @Override
        public void handleMessage(Message message) {
            Bundle bundle = null;
            String extra;
            switch (message.what) {
                case 1:
                    isPlaying = true;
                    Logger.log("PREPARED1234", "77777");
                    updatePlayButtons();
                    break;
                case 2:
                    isPlaying = false;
                    Logger.log("PREPARED1234", "8888888");
                    updatePlayButtons();
                    break;
                case 3:
                    isPlaying = false;
                    Logger.log("PREPARED1234", "999999");
                    updatePlayButtons();
                    break;
                case 4:
                    isPlaying = false;
                    Logger.log("PREPARED1234", "101010");
                    updatePlayButtons();
                    break;
                case 5:
                    isPlaying = false;
                    Logger.log("PREPARED1234", "121212");
                    updatePlayButtons();

                    break;
                case 8:
                    Logger.log("test1234123_baseDataBase", "error");
                    isPlaying = false;
                    bundle = message.getData();
                    extra = (String) bundle.getSerializable("extra");
                    break;
                case 9:
                    isPlaying = true;
                    Logger.log("PREPARED1234", "131313");
                    updatePlayButtons();
                    break;
                case 10:
                    isPlaying = false;
                    Logger.log("PREPARED1234", "141414");
                    updatePlayButtons();
                    break;
                case 11:
                    bundle = message.getData();
                    Serializable item = bundle.getSerializable("extra");
                    // instanceof also skips a missing extra, since getSerializable then returns
                    // null.
                    if (item instanceof MediaItem)
                        Logger.log("current53445_getMedia_type", String.valueOf(((MediaItem) item).getType()));



                    break;
                case 7:
                    Logger.log("test1234123_baseDataBase", "play");


                    break;
                case 18:
                    dialogHelper.showDeviceDisconnectedDialog(context, new DialogHelper.StopServiceDialogListener() {
                        @Override
                        public void onNo(Dialog dialog) {
                            try {
                                isPlaying = false;
                                connectionService = null;
                                serviceBound = false;
                                GlobalState.connectedDevice = null;
                                Intent service = new Intent(context, ConnectionService.class);
                                context.stopService(service);
                                updateConnectionButtons();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onYes(Dialog dialog) {
                            try {
                                Intent service = new Intent(context, ConnectionService.class);
                                context.stopService(service);
                                Intent mediaActivity = new Intent(context, MediaActivity.class);
                                // The media list this player was opened from.
                                boolean documents = getIntent().getBooleanExtra("DOCUMENTS", false);
                                mediaActivity.putExtra(GlobalState.fragmentRequestKey, documents ? "Documents" : "Images");
                                mediaActivity.putExtra(GlobalState.titleKey, getString(documents ? R.string.menu_documents : R.string.menu_images));
                                context.startActivity(mediaActivity);
                                ((Activity) context).finish();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Each message gets a fresh Messenger over a new ReplyHandler as replyTo, not the
     * replyMessenger field. A MediaItem goes into the bundle as a Serializable under "model" and
     * an Integer as an int under the same key; any other non-null object gets an empty bundle, and
     * null attaches no data. While no service is bound the message is dropped without notice, and
     * a RemoteException is only logged.
     */
    public void sendToService(int msgType, Object model) {
        Logger.log("test12341231_playclicked", "clickaks");
        Logger.log("test12341231_playclicked", String.valueOf(msgType));
        outgoingMessage = Message.obtain(null, msgType);
        outgoingMessage.replyTo = new Messenger(new ReplyHandler());
        if (model != null) {
            Bundle bundle = new Bundle();
            if (model instanceof MediaItem) {
                bundle.putSerializable("model", ((MediaItem) model));
            } else {
                if (model instanceof Integer) {
                    bundle.putInt("model", ((Integer) model));
                }
            }
            outgoingMessage.setData(bundle);
        }
        Logger.log("test12341231_playclicked", String.valueOf(connectionService));
        Logger.log("test12341231_playclicked", String.valueOf(serviceMessenger));
        if (connectionService != null && serviceMessenger != null) {
            try {
                serviceMessenger.send(outgoingMessage);
            } catch (RemoteException e) {
                Logger.log("test1234123_eeeee", String.valueOf(e));
                e.printStackTrace();
            }
        }
    }

    /**
     * Does nothing until castActive is true; then pause shows while slideshowRunning and play
     * otherwise. Cast replies only reapply this state, since none of them changes
     * slideshowRunning.
     */
    public void updatePlayButtons() {
        if (castActive) {
            Logger.log("PREPARED1234_", "isPlayingImage");
            if (slideshowRunning) {
                pauseButton.setVisibility(View.VISIBLE);
                playButton.setVisibility(View.GONE);
            } else {
                pauseButton.setVisibility(View.GONE);
                playButton.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * startService runs before bindService, so the service is already started when the flags-0
     * bind attaches to it, and a started service keeps running after the unbind in onDestroy. Any
     * exception is printed and swallowed, leaving the screen unbound.
     */
    public void startConnectionService() {
        try {
            Logger.log("test12341231_onServiceStart", "onServiceStart");
            Intent service = new Intent(context, ConnectionService.class);
            context.startService(service);
            Log.e(tag, "onServiceStart: " + serviceBound);
            if (!serviceBound) {
                boundConnection = startServiceConnection;
                context.bindService(service, startServiceConnection, 0);
            } else {
                Logger.log(tag, "onServiceStart: " + serviceBound);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Does nothing at all while connectedDevice is null. Otherwise it adopts the arguments, stores
     * whether the item has type 2 in preferences and in castActive, and then starts the service or
     * hands it the playlist and sends message 7. Example: from onPageSelected at index 3 with a
     * bound service, setPlaylist receives index 3 and message 7 carries item 3.
     */
    public void playCast(MediaItem model, List<MediaItem> list, int pos) {
        if (connectedDevice != null) {
            mediaList = list;
            position = pos;
            currentMedia = model;
            Logger.log("serviceStatus1234_playCast", "playCast");
            boolean isImage = false;
            if (model.getType() == 2) {
                isImage = true;
            }
            MyApplication.Companion.getApplication().getPrefs().setServiceStartedFromImage(isImage);
            castActive = isImage;
            //start the service if it is not bound yet, otherwise update its playlist

            if (connectionService == null && !serviceBound) {
                Logger.log("serviceStatus1234_mService", "mService");
                startConnectionService();
            } else {
                Logger.log("serviceStatus1234_else", "else");
                connectionService.setPlaylist(currentMedia, list, position);
                sendToService(7, model);
            }

        }

    }
}
