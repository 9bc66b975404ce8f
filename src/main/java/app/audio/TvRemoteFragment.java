/*
 * Sends remote-control commands to a connected TV from a screen of buttons and a touchpad. Each
 * command is checked against the capabilities of GlobalState.connectedDevice before it is sent.
 * Button clicks pass through postKeyEvent onto the EventBus as KeyEvent2 codes. The fragment
 * registers itself with the host RemoteActivity as a FragmentListener, and onKeyEvent hands each
 * code to handleKeyEvent, which records an Analytics event and calls the matching send method.
 * Touchpad gestures skip the bus and analytics: they first check that a device is connected,
 * showing a connection dialog if not, then call the static press helpers. Found views are cached
 * in viewCache from onViewCreated until onDestroyView; the other state is the static dialogHelper
 * and the last mute state the TV confirmed.
 */
package app.audio;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.castsdk.service.capability.VolumeControl;
import com.castsdk.service.capability.listeners.ResponseListener;
import com.castsdk.service.command.ServiceCommandError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.activities.RemoteActivity;
import com.elbelio.smartremote.rokuremote.activities.SearchDeviceActivity;
import com.elbelio.smartremote.rokuremote.nativeTemplate.TemplateView;
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager;
import com.elbelio.smartremote.rokuremote.utils.DialogHelper;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.elbelio.smartremote.rokuremote.utils.Logger;
import com.microsoft.appcenter.analytics.Analytics;

import java.util.LinkedHashMap;
import java.util.Map;

import listeners.FragmentListener;
import events.KeyEvent2;
import ads.NativeAdStyles;
import gestures.TouchGestureListener;

import org.greenrobot.eventbus.EventBus;

/**
 * Must be attached to a RemoteActivity, since onAttach casts its context to that type. Two toggle
 * buttons switch between a button panel and a touchpad panel in the same layout.
 */
public final class TvRemoteFragment extends Fragment implements FragmentListener {

    /**
     * Static, so one helper is shared by every instance. Each onViewCreated replaces it with one
     * built for the current activity, and onDestroyView dismisses it and sets it to null.
     */
    private static DialogHelper dialogHelper;
    /**
     * Log tag used with both Logger and Log.e throughout this class.
     */
    private static String tag = "TvFragment";
    /**
     * Set in onAttach from the hosting context; being public, other code can also read it or
     * replace it through setRemoteActivity.
     */
    public RemoteActivity remoteActivity;
    /**
     * Maps a view id to the view found for it in the current hierarchy. Only non-null results are
     * stored. clearViews empties the map when the view is destroyed, so a recreated view never
     * gets views from the old one.
     */
    public Map<Integer, View> viewCache = new LinkedHashMap<Integer, View>();
    /** The mute state last set on the TV from this screen; the button asks for the other one. */
    private boolean muted;

    /**
     * The press helpers serve the touchpad gestures. They call the send methods directly, so
     * unlike button presses they post no event and record no analytics.
     */
    public static final void pressOk(TvRemoteFragment fragment) {
        fragment.sendOk();
    }

    public static final void pressLeft(TvRemoteFragment fragment) {
        fragment.sendLeft();
    }

    public static final void pressUp(TvRemoteFragment fragment) {
        fragment.sendUp();
    }

    public static final void pressRight(TvRemoteFragment fragment) {
        fragment.sendRight();
    }

    public static final void pressDown(TvRemoteFragment fragment) {
        fragment.sendDown();
    }

    /**
     * Returns the stored activity, which stays null until onAttach or setRemoteActivity sets it.
     */
    public final RemoteActivity getRemoteActivity() {
        return this.remoteActivity;
    }

    /**
     * Handles these key codes: 1 up, 2 down, 3 left, 4 right, 5 OK, 6 back, 8 home, 9 asterisk, 10
     * power off, 14 play, 17 rewind, 18 fast forward, 19 volume up, 20 volume down, 21 mute
     * toggle, 22 replay. Each handled code records its Analytics event before sending. A send
     * still does nothing when no device is set or the device lacks the capability, so the event is
     * recorded either way.
     */
    public final void handleKeyEvent(int keyValue) {
        switch (keyValue) {
            case 1:
                Logger.log(tag, "onKeyEvents..dpadUp... ");
                // The event name is the app name with spaces turned into underscores, then a
                // colon, then the button's label string; an app name of My App gives
                // My_App:<label>. Every case below builds its event name the same way.
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_dpad_up_clicked));
                sendUp();
                return;
            case 2:
                Logger.log(tag, "onKeyEvents..dpadDown... ");
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_dpad_down_clicked));
                sendDown();
                return;
            case 3:
                Logger.log(tag, "onKeyEvents..dpadLeft... ");
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_dpad_left_clicked));
                sendLeft();
                return;
            case 4:
                Logger.log(tag, "onKeyEvents..dpadRight... ");
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_dpad_right_clicked));
                sendRight();
                return;
            case 5:
                Logger.log(tag, "onKeyEvents..dpadOk... ");
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_dpad_ok_clicked));
                sendOk();
                return;
            case 6:
                Logger.log(tag, "onKeyEvents..btnBack... ");
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_back_clicked));
                sendBack();
                return;
            // Code 7, codes 11, 12, 13, 15 and 16, and any value outside 1 to 22 return at once,
            // with no logging, analytics or command.
            case 7:
            default:
                return;
            case 8:
                Logger.log(tag, "onKeyEvents..btnHome... ");
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_home_clicked));
                sendHome();
                return;
            case 9:
                Logger.log(tag, "onKeyEvents..btnAsterisk... ");
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_asterisk_clicked));
                // The asterisk button sends the Info key, so it depends on the KeyControl.Info
                // capability.
                sendAsterisk();
                return;
            case 10:
                Logger.log(tag, "onKeyEvents..btnInstanceReplay... ");
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_power_clicked));
                // Code 10 always asks for power off; there is no power-on path in this handler.
                sendPowerOff();
                return;
            case 11:
            case 12:
            case 13:
            case 15:
            case 16:
                return;
            case 14:
                // Cases 14 to 21 record analytics but write nothing to Logger, unlike the
                // navigation cases above and case 22.
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_media_play_clicked));
                sendPlay();
                return;
            case 17:
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_media_rewind_clicked));
                sendRewind();
                return;
            case 18:
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_media_fast_forward_clicked));
                sendFastForward();
                return;
            case 19:
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_volume_plus_clicked));
                sendVolumeUp();
                return;
            case 20:
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_volume_minus_clicked));
                sendVolumeDown();
                return;
            // Asks for the mute state opposite to the one last set, so pressing the mute button
            // again unmutes.
            case 21:
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_volume_mute_clicked));
                // If setMute fails, muted keeps its old value, so the next press asks for the same
                // state again.
                sendMute(!muted);
                return;
            case 22:
                Logger.log(tag, "onKeyEvents..btnInstanceReplay... ");
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_replay_clicked));
                sendReplay();
                return;
        }
    }

    /**
     * Entry point for the FragmentListener registration made in onAttach; it passes the code to
     * handleKeyEvent unchanged.
     */
    @Override
    public void onKeyEvent(int keyCode) {
        handleKeyEvent(keyCode);
    }

    /**
     * The cast means that attaching this fragment to any host other than RemoteActivity throws
     * ClassCastException. The field is set before registration because the registration call reads
     * it back through getRemoteActivity.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        setRemoteActivity((RemoteActivity) context);
        getRemoteActivity().registerFragmentListener(this);
    }

    /**
     * Inflates without attaching to the container, as a fragment's view requires; the fragment
     * manager adds the returned view itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_tv, viewGroup, false);
    }

    /**
     * The shared helper is asked to dismiss and is then cleared. clearViews drops the cached views
     * of the destroyed hierarchy, so after a new onCreateView, findCachedView looks views up
     * afresh.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
        dialogHelper = null;
        clearViews();
    }

    /**
     * Each click handler only posts its key code; the codes match the cases in handleKeyEvent, for
     * example up posts 1 and down posts 2.
     */
    private static final void onUpClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(1);
    }

    private static final void onDownClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(2);
    }

    private static final void onPlayClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(14);
    }

    private static final void onFastForwardClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(18);
    }

    private static final void onRewindClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(17);
    }

    private static final void onBackClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(6);
    }

    private static final void onHomeClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(8);
    }

    private static final void onAsteriskClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(9);
    }

    /**
     * Switches to the button remote by hiding its own toggle and the touchpad, and showing the
     * other toggle and the button panel. INVISIBLE keeps the layout space. These views are cast
     * without a null check, so it relies on all four ids being in the layout.
     */
    private static final void onShowRemoteClick(TvRemoteFragment fragment, View view) {
        ((ImageView) fragment.findCachedView(R.id.btnShowRemoteView)).setVisibility(View.INVISIBLE);
        ((ImageView) fragment.findCachedView(R.id.btnShowTouchView)).setVisibility(View.VISIBLE);
        ((RelativeLayout) fragment.findCachedView(R.id.rlRemoteView)).setVisibility(View.VISIBLE);
        ((RelativeLayout) fragment.findCachedView(R.id.rlTouchView)).setVisibility(View.INVISIBLE);
    }

    /**
     * Mirror of onShowRemoteClick: hides its own toggle and the button panel, and shows the other
     * toggle and the touchpad. It also casts without null checks, so all four ids must be in the
     * layout.
     */
    private static final void onShowTouchClick(TvRemoteFragment fragment, View view) {
        ((ImageView) fragment.findCachedView(R.id.btnShowTouchView)).setVisibility(View.INVISIBLE);
        ((ImageView) fragment.findCachedView(R.id.btnShowRemoteView)).setVisibility(View.VISIBLE);
        ((RelativeLayout) fragment.findCachedView(R.id.rlTouchView)).setVisibility(View.VISIBLE);
        ((RelativeLayout) fragment.findCachedView(R.id.rlRemoteView)).setVisibility(View.INVISIBLE);
    }

    private static final void onRightClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(4);
    }

    private static final void onLeftClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(3);
    }

    private static final void onOkClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(5);
    }

    /**
     * Posts code 10, which handleKeyEvent turns into a power-off command.
     */
    private static final void onPowerClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(10);
    }

    private static final void onReplayClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(22);
    }

    private static final void onVolumeUpClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(19);
    }

    private static final void onMuteClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(21);
    }

    private static final void onVolumeDownClick(TvRemoteFragment fragment, View view) {
        fragment.postKeyEvent(20);
    }

    /**
     * Every send method below has the same shape. It returns quietly when no device is set or the
     * device lacks the named capability; otherwise it issues the command with a response listener.
     * Here both callbacks are empty, so a failed back command leaves no log entry.
     */
    private final void sendBack() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("KeyControl.Back")) {
            return;
        }
        GlobalState.connectedDevice.getKeyControl().back(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    // Key presses are broadcast on the event bus and handled in handleKeyEvent.
    public final void postKeyEvent(int keyCode) {
        // Nothing is sent to the TV here; this method only posts the code to the default EventBus
        // and returns.
        EventBus.getDefault().post(new KeyEvent2(keyCode));
    }

    /**
     * Reached from code 2 and from a downward swipe; gated on KeyControl.Down.
     */
    private final void sendDown() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("KeyControl.Down")) {
            return;
        }
        GlobalState.connectedDevice.getKeyControl().down(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    /**
     * Reached from code 3 and from a left swipe; gated on KeyControl.Left.
     */
    private final void sendLeft() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("KeyControl.Left")) {
            return;
        }
        GlobalState.connectedDevice.getKeyControl().left(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    /**
     * Reached from code 5 and from a single tap on the touchpad; gated on KeyControl.OK.
     */
    private final void sendOk() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("KeyControl.OK")) {
            return;
        }
        GlobalState.connectedDevice.getKeyControl().ok(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    /**
     * Reached from code 4 and from a right swipe; gated on KeyControl.Right.
     */
    private final void sendRight() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("KeyControl.Right")) {
            return;
        }
        GlobalState.connectedDevice.getKeyControl().right(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    /**
     * The only key send that logs its result. If the error passed in is null, the log line reads
     * onError: null.
     */
    private final void sendUp() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("KeyControl.Up")) {
            return;
        }
        GlobalState.connectedDevice.getKeyControl().up(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
                Logger.log(tag, "onError: " + (error == null ? null : error.getMessage()) + ' ');
            }

            @Override
            public void onSuccess(Object response) {
                Logger.log(tag, "onSuccess: ");
            }
        });
    }

    /**
     * Reached only from code 8; gated on KeyControl.Home.
     */
    private final void sendHome() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("KeyControl.Home")) {
            return;
        }
        GlobalState.connectedDevice.getKeyControl().home(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    private final void sendAsterisk() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("KeyControl.Info")) {
            return;
        }
        GlobalState.connectedDevice.getKeyControl().info(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    /**
     * The media sends go through getMediaControl instead of getKeyControl, each gated on its own
     * MediaControl capability.
     */
    private final void sendFastForward() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("MediaControl.FastForward")) {
            return;
        }
        GlobalState.connectedDevice.getMediaControl().fastForward(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    private final void sendPlay() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("MediaControl.Play")) {
            return;
        }
        GlobalState.connectedDevice.getMediaControl().play(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    /**
     * Logs both outcomes at error level through Log.e rather than Logger; a null error is logged
     * as null.
     */
    private final void sendPowerOff() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("PowerControl.Off")) {
            return;
        }
        GlobalState.connectedDevice.getPowerControl().powerOff(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
                Log.e(tag, "onError: " + (error == null ? null : error.getMessage()));
            }

            @Override
            public void onSuccess(Object response) {
                Log.e(tag, "onSuccess.. ");
            }
        });
    }

    private final void sendRewind() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("MediaControl.Rewind")) {
            return;
        }
        GlobalState.connectedDevice.getMediaControl().rewind(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    /**
     * Reached only from code 22; gated on MediaControl.Replay.
     */
    private final void sendReplay() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("MediaControl.Replay")) {
            return;
        }
        GlobalState.connectedDevice.getMediaControl().replay(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
            }
        });
    }

    /**
     * Volume steps need the VolumeControl.UpDown capability, which sendVolumeUp shares. After the
     * TV accepts a step, the success callback reads GlobalState.connectedDevice again and requests
     * the current volume.
     */
    private final void sendVolumeDown() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("VolumeControl.UpDown")) {
            return;
        }
        GlobalState.connectedDevice.getVolumeControl().volumeDown(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
                GlobalState.connectedDevice.getVolumeControl().getVolume(new VolumeControl.VolumeListener() {
                    @Override
                    public void onError(ServiceCommandError error) {
                    }

                    @Override
                    public void onSuccess(Float volume) {
                    }
                });
            }
        });
    }

    /**
     * The argument is the mute state to set; once the TV has taken it, it is kept in muted.
     */
    private final void sendMute(boolean mute) {
        // Needs VolumeControl.Mute.Set; without it the press is dropped and muted keeps its value.
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("VolumeControl.Mute.Set")) {
            return;
        }
        GlobalState.connectedDevice.getVolumeControl().setMute(mute, new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            @SuppressLint("UseCompatLoadingForDrawables")
            public void onSuccess(Object response) {
                // Only a confirmed change updates muted, so it tracks what the TV accepted rather
                // than what was asked. Example: muted is false, a press sends true, success sets
                // muted to true, and the next press sends false.
                muted = mute;
            }
        });
    }

    /**
     * Works like sendVolumeDown but steps the volume up, and it likewise requests the volume after
     * success.
     */
    private final void sendVolumeUp() {
        if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.hasCapability("VolumeControl.UpDown")) {
            return;
        }
        GlobalState.connectedDevice.getVolumeControl().volumeUp(new ResponseListener<Object>() {
            @Override
            public void onError(ServiceCommandError error) {
            }

            @Override
            public void onSuccess(Object response) {
                GlobalState.connectedDevice.getVolumeControl().getVolume(new VolumeControl.VolumeListener() {
                    @Override
                    public void onError(ServiceCommandError error) {
                    }

                    @Override
                    public void onSuccess(Float volume) {
                    }
                });
            }
        });
    }

    /**
     * Runs after onCreateView, so getView() already returns the inflated root and findCachedView
     * can fill the cache here. Each button is wired only if its id is found; a missing view is
     * skipped without error.
     */
    @Override
    public void onViewCreated(final View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // Replaces the shared static helper with one bound to the current activity.
        dialogHelper = new DialogHelper(requireActivity());
        // Looked up directly rather than through the cache, and used without a null check, so the
        // layout must contain this id.
        final TemplateView templateView = (TemplateView) view.findViewById(R.id.myTemplateTV);
        // On failure the ad slot is hidden with INVISIBLE, which keeps its space; on success it is
        // shown and filled with the ad.
        CustomAdsManager.instance.loadNativeAdFallback(requireActivity(), new CustomAdsManager.CustomAdsLoader.NativeAdCallback() {
            @Override
            public void onNativeFailed() {
                Logger.log(tag, "failedToLoad: ");
                templateView.setVisibility(View.INVISIBLE);
            }

            @Override
            public void onNativeLoaded(NativeAd nativeAd) {
                Logger.log(tag, "loadNativeAds: ");
                templateView.setVisibility(View.VISIBLE);
                // A builder with no options set produces the default styles.
                NativeAdStyles styles = new NativeAdStyles.NativeAdStyleBuilder().build();
                templateView.setStyles(styles);
                templateView.setNativeAd(nativeAd);
            }
        });
        // From here on, each button's click calls a static handler that posts its key code; the
        // listener passes this fragment in because the handler is static.
        ImageView upButton = (ImageView) findCachedView(R.id.btnUP);
        if (upButton != null) {
            upButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onUpClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView downButton = (ImageView) findCachedView(R.id.btnDown);
        if (downButton != null) {
            downButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onDownClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView rightButton = (ImageView) findCachedView(R.id.btnRight);
        if (rightButton != null) {
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onRightClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView leftButton = (ImageView) findCachedView(R.id.btnLeft);
        if (leftButton != null) {
            leftButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onLeftClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        // OK is a TextView in the layout, unlike the ImageView buttons, so it is cast to TextView
        // here.
        TextView okButton = (TextView) findCachedView(R.id.btnOK);
        if (okButton != null) {
            okButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onOkClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView powerButton = (ImageView) findCachedView(R.id.btnPower);
        if (powerButton != null) {
            powerButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onPowerClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView replayButton = (ImageView) findCachedView(R.id.btnReplay);
        if (replayButton != null) {
            replayButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onReplayClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView volumeUpButton = (ImageView) findCachedView(R.id.btnVolumeUp);
        if (volumeUpButton != null) {
            volumeUpButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onVolumeUpClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView muteButton = (ImageView) findCachedView(R.id.btnMute);
        if (muteButton != null) {
            muteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onMuteClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView volumeDownButton = (ImageView) findCachedView(R.id.btnVolumeDown);
        if (volumeDownButton != null) {
            volumeDownButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onVolumeDownClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView playButton = (ImageView) findCachedView(R.id.btnPlay);
        if (playButton != null) {
            playButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onPlayClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView fastForwardButton = (ImageView) findCachedView(R.id.btnFastForward);
        if (fastForwardButton != null) {
            fastForwardButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onFastForwardClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView rewindButton = (ImageView) findCachedView(R.id.btnRewind);
        if (rewindButton != null) {
            rewindButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onRewindClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView backButton = (ImageView) findCachedView(R.id.btnBack);
        if (backButton != null) {
            backButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onBackClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView homeButton = (ImageView) findCachedView(R.id.btnHome);
        if (homeButton != null) {
            homeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onHomeClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView asteriskButton = (ImageView) findCachedView(R.id.btnAsterisk);
        if (asteriskButton != null) {
            asteriskButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onAsteriskClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        // Starts in button mode: the show-remote toggle is hidden and the show-touch toggle is
        // shown. The two panels are not set here, so their starting visibility comes from the
        // layout.
        ImageView showRemoteView = (ImageView) findCachedView(R.id.btnShowRemoteView);
        if (showRemoteView != null) {
            showRemoteView.setVisibility(View.INVISIBLE);
        }
        ImageView showTouchView = (ImageView) findCachedView(R.id.btnShowTouchView);
        if (showTouchView != null) {
            showTouchView.setVisibility(View.VISIBLE);
        }
        // Repeats the toggle lookups above; these calls are served from viewCache.
        ImageView showRemoteButton = (ImageView) findCachedView(R.id.btnShowRemoteView);
        if (showRemoteButton != null) {
            showRemoteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onShowRemoteClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        ImageView showTouchButton = (ImageView) findCachedView(R.id.btnShowTouchView);
        if (showTouchButton != null) {
            showTouchButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public final void onClick(View clicked) {
                    TvRemoteFragment.onShowTouchClick(TvRemoteFragment.this, clicked);
                }
            });
        }
        // The touchpad is the btnTouch image. Its gestures are read by a TouchGestureListener
        // created with the activity and installed as the touch listener.
        ImageView touchPad = (ImageView) findCachedView(R.id.btnTouch);
        if (touchPad != null) {
            // Touchpad gestures: tap sends OK, swipes send the matching direction.
            touchPad.setOnTouchListener(new TouchGestureListener(requireActivity()) {
                // Each gesture first lets the base listener run, then checks that a device is set
                // and connected. The buttons check only for null and capability, but gestures also
                // test isConnected and show a connection dialog when it fails.
                @Override
                public void onSingleTapUp() {
                    super.onSingleTapUp();
                    if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.isConnected()) {
                        // The dialog comes from SearchDeviceActivity's helper, not from this
                        // fragment's dialogHelper. If that helper returns null, the gesture is
                        // dropped with no message.
                        DialogHelper searchDialogHelper = SearchDeviceActivity.helper.getDialogHelper();
                        if (searchDialogHelper == null) {
                            return;
                        }
                        // The cancel callback is empty, so cancelling the dialog triggers nothing
                        // further here.
                        searchDialogHelper.showDeviceConnectionDialog(TvRemoteFragment.this.requireActivity(), TvRemoteFragment.this.getResources().getString(R.string.str_remote_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
                        return;
                    }
                    // A tap sends OK directly, bypassing the event bus, handleKeyEvent and its
                    // analytics.
                    TvRemoteFragment.pressOk(TvRemoteFragment.this);
                }

                // Double tap and long press add nothing to the base listener's behaviour, so they
                // send no command.
                @Override
                public void onDoubleTap() {
                    super.onDoubleTap();
                }

                @Override
                public void onLongPress() {
                    super.onLongPress();
                }

                // Each swipe repeats the tap's connection check before sending; a swipe toward the
                // bottom sends the Down key.
                @Override
                public void onSwipeBottom() {
                    super.onSwipeBottom();
                    if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.isConnected()) {
                        DialogHelper searchDialogHelper = SearchDeviceActivity.helper.getDialogHelper();
                        if (searchDialogHelper == null) {
                            return;
                        }
                        searchDialogHelper.showDeviceConnectionDialog(TvRemoteFragment.this.requireActivity(), TvRemoteFragment.this.getResources().getString(R.string.str_remote_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
                        return;
                    }
                    TvRemoteFragment.pressDown(TvRemoteFragment.this);
                }

                // A left swipe sends Left once the same connection check passes.
                @Override
                public void onSwipeLeft() {
                    super.onSwipeLeft();
                    if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.isConnected()) {
                        DialogHelper searchDialogHelper = SearchDeviceActivity.helper.getDialogHelper();
                        if (searchDialogHelper == null) {
                            return;
                        }
                        searchDialogHelper.showDeviceConnectionDialog(TvRemoteFragment.this.requireActivity(), TvRemoteFragment.this.getResources().getString(R.string.str_remote_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
                        return;
                    }
                    TvRemoteFragment.pressLeft(TvRemoteFragment.this);
                }

                // A right swipe sends Right once the same connection check passes.
                @Override
                public void onSwipeRight() {
                    super.onSwipeRight();
                    if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.isConnected()) {
                        DialogHelper searchDialogHelper = SearchDeviceActivity.helper.getDialogHelper();
                        if (searchDialogHelper == null) {
                            return;
                        }
                        searchDialogHelper.showDeviceConnectionDialog(TvRemoteFragment.this.requireActivity(), TvRemoteFragment.this.getResources().getString(R.string.str_remote_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
                        return;
                    }
                    TvRemoteFragment.pressRight(TvRemoteFragment.this);
                }

                // A swipe toward the top sends Up. Which motion counts as each swipe is decided by
                // TouchGestureListener.
                @Override
                public void onSwipeTop() {
                    super.onSwipeTop();
                    if (GlobalState.connectedDevice == null || !GlobalState.connectedDevice.isConnected()) {
                        DialogHelper searchDialogHelper = SearchDeviceActivity.helper.getDialogHelper();
                        if (searchDialogHelper == null) {
                            return;
                        }
                        searchDialogHelper.showDeviceConnectionDialog(TvRemoteFragment.this.requireActivity(), TvRemoteFragment.this.getResources().getString(R.string.str_remote_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                            @Override
                            public void onCancel(Dialog dialog) {
                            }
                        });
                        return;
                    }
                    TvRemoteFragment.pressUp(TvRemoteFragment.this);
                }
            });
        }
    }

    /**
     * Used by onAttach; setting another activity later does not repeat or undo the listener
     * registration made there.
     */
    public final void setRemoteActivity(RemoteActivity remoteActivity) {
        this.remoteActivity = remoteActivity;
    }

    /**
     * Called from onDestroyView. Afterwards each findCachedView call searches the view tree again
     * until the cache refills.
     */
    public void clearViews() {
        this.viewCache.clear();
    }

    // Looks up a view of the fragment by id, caching the result.
    public View findCachedView(int id) {
        // The int id is boxed to an Integer key. A null result means a miss, because null is never
        // stored.
        View cached = this.viewCache.get(id);
        if (cached == null) {
            // When the fragment has no view, before onCreateView returns or after the view is
            // destroyed, getView() is null and the lookup yields null without touching the cache.
            View root = getView();
            View found = root == null ? null : root.findViewById(id);
            if (found != null) {
                this.viewCache.put(id, found);
                return found;
            }
            // Misses are not cached, so a view added to the tree later can still be found by a
            // later call.
            return null;
        }
        return cached;
    }
}
