/*
 * Hosts one media fragment, chosen from the intent's type extra, and keeps the header's cast
 * buttons in step with the global connection state. Fragments report back through the
 * DocumentListener callbacks, most of which just pass flags into the data-binding layout. Header
 * taps go out through the MediaListener that a fragment registers with setListener. The cast and
 * sort buttons each show an interstitial first and act only once it closes. The static
 * foundDevices list is seeded from the application and grown by discovery callbacks.
 */
package com.elbelio.smartremote.rokuremote.activities;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.RecyclerView;

import com.castsdk.device.ConnectableDevice;
import com.castsdk.discovery.DiscoveryManager;
import com.castsdk.discovery.DiscoveryManagerListener;
import com.castsdk.service.command.ServiceCommandError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import com.elbelio.smartremote.rokuremote.nativeTemplate.TemplateView;
import com.elbelio.smartremote.rokuremote.service.CastDeviceSearchServices;
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager;
import com.elbelio.smartremote.rokuremote.utils.CustomDialogs;
import com.elbelio.smartremote.rokuremote.utils.DialogHelper;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.elbelio.smartremote.rokuremote.utils.Logger;
import com.microsoft.appcenter.analytics.Analytics;

import app.adapters.DeviceListAdapter;
import ads.NativeAdStyles;
import events.ConnectableDeviceEvent;
import app.audio.AudioFragment;
import app.audio.DocumentFragment;
import app.audio.ImageFragment;
import app.audio.VideoFragment;
import listeners.DocumentListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Media browser screen that hosts one fragment per media type and shows cast on/off buttons. It is
 * the DocumentListener the fragments report to, and its static foundDevices list is shared
 * with the rest of the app.
 */
public class MediaActivity extends BaseActivity implements DocumentListener {
    /**
     * Set in onCreate, so getInstance returns whichever MediaActivity was created most recently.
     */
    private static MediaActivity currentInstance;
    /**
     * Static and shared: onCreate and the stop-cast dialog replace it with the application's
     * device list, and updateDeviceList appends to it. The cast-off button reads it to choose
     * between the search screen and the connection-issue dialog.
     */
    public static ArrayList<ConnectableDevice> foundDevices = new ArrayList();
    DialogHelper dialogHelper;
    private CustomDialogs connectDialogs;
    private TemplateView adsContainer;
    boolean serviceBound;
    /**
     * Read by updateDeviceList, which treats a null adapter like an empty list and shows the empty
     * layout.
     */
    DeviceListAdapter deviceAdapter;
    RecyclerView recyclerView;
    LinearLayout emptyLayout;
    String mediaType = "";
    String mediaTitle = "";
    Context activityContext;
    CastDeviceSearchServices searchService = null;
    DiscoveryManagerListener discoveryListener;
    /**
     * Set by a fragment through setListener; the sort, view-toggle and item-action buttons each do
     * nothing while it is null.
     */
    MediaListener listener;

    /**
     * Shown from the cast-on button once its interstitial closes. Yes disconnects the global
     * device, re-syncs the buttons, reloads foundDevices and clears the global ad flag and current
     * item. It then shows another interstitial whose close callback does nothing. No only closes
     * the dialog.
     */
    private void showCastDialog() {
        if (connectDialogs != null) {
            connectDialogs.showStopCastDialog(activityContext, new CustomDialogs.StopCastListener() {
                @Override
                public void onYesClick(Dialog dialog) {
                    if (GlobalState.connectedDevice != null && GlobalState.connectedDevice.isConnected()) {
                        GlobalState.connectedDevice.disconnect();
                    }
                    // Runs after the disconnect so that updateCastButtons sees the device as no
                    // longer connected and shows cast-off, unless GlobalState.isShowingAd is still
                    // true at that point.
                    updateCastButtons();
                    foundDevices = MyApplication.Companion.getApplication().getDevices();
                    // Cleared here as well because updateCastButtons treats a true isShowingAd
                    // like a live connection.
                    GlobalState.isShowingAd = false;
                    GlobalState.currentItem = null;
                    dialog.dismiss();
                    CustomAdsManager.instance.showInterstitial(MediaActivity.this, true, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                        @Override
                        public void onAdClosed() {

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

    public static synchronized MediaActivity getInstance() {
        return currentInstance;
    }

    /**
     * Reached only after the sort button's interstitial closes; it is a no-op if no fragment has
     * registered a listener.
     */
    private void notifySortClicked() {
        if (listener != null) {
            listener.onSortRequested();
        }
    }

    /**
     * A device is added only if it is non-null, has a non-empty service-name string, has a
     * friendly name containing the checked substring, and is not already in the list (contains
     * uses equals). The list and empty-state views are then updated either way. For example, a
     * matching device on an empty list gives a size of 1. If the adapter exists, the list becomes
     * visible and the empty layout is hidden.
     */
    private void updateDeviceList(ConnectableDevice device) {
        if (device != null && !TextUtils.isEmpty(device.getConnectedServiceNames()))
            if (device.getFriendlyName().contains("LG")) {
                // The isEmpty check adds nothing: contains is already false for an empty list.
                if (foundDevices.isEmpty() || !foundDevices.contains(device)) {
                    foundDevices.add(device);
                }
            }
        // This visibility switch also runs for rejected or null devices, so each callback
        // refreshes the views from the current list contents.
        if (deviceAdapter == null || foundDevices.isEmpty()) {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.GONE);
            }
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.VISIBLE);
            }
        } else {
            if (recyclerView != null) {
                recyclerView.setVisibility(View.VISIBLE);
            }
            if (emptyLayout != null) {
                emptyLayout.setVisibility(View.GONE);
            }
            deviceAdapter.updateDevices(foundDevices);
        }
    }

    // The service connection is created here but not kept
    {
        // When bound, it clears any previously found devices before discovery starts, so only
        // devices reported from now on reach foundDevices. It attaches discoveryListener before
        // calling startDiscovery, so the first results are not missed.
        new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.log("castnet12345_onServiceConnected", "onServiceConnected");
                CastDeviceSearchServices.CastBinder castBinder = (CastDeviceSearchServices.CastBinder) service;
                searchService = castBinder.getService();
                if (!foundDevices.isEmpty()) {
                    foundDevices.clear();
                }
                searchService.setListener(discoveryListener);
                searchService.startDiscovery();
                serviceBound = true;
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                serviceBound = false;
                searchService = null;
            }
        };
    }

    {
        // Only onDeviceAdded changes state, through updateDeviceList; removals, updates and
        // failures are just logged, so removed devices stay in foundDevices.
        discoveryListener = new DiscoveryManagerListener() {
            @Override
            public void onDeviceAdded(DiscoveryManager manager, ConnectableDevice device) {
                updateDeviceList(device);
            }

            @Override
            public void onDeviceRemoved(DiscoveryManager manager, ConnectableDevice device) {
                Logger.log("MediaActivity", "onDeviceRemoved:" + device.toString());
            }

            @Override
            public void onDeviceUpdated(DiscoveryManager manager, ConnectableDevice device) {
                Logger.log("MediaActivity", "onDeviceUpdated:" + device.toString());
            }

            @Override
            public void onDiscoveryFailed(DiscoveryManager manager, ServiceCommandError error) {
                Logger.log("MediaActivity", "onDiscoveryFailed: " + error.getMessage());
            }
        };
    }

    /**
     * Setting CLEAR_TASK first and then adding NEW_TASK leaves both flags on the intent. Android
     * honours CLEAR_TASK only together with NEW_TASK.
     */
    public void openSearchDevice() {
        Intent intent = new Intent(activityContext, SearchDeviceActivity.class);
        // Both flags hold: the search screen starts a new task that replaces the old one.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }

    /**
     * Any type other than the four listed throws IllegalStateException. A null type, for example a
     * missing intent extra, throws NullPointerException, because Java's switch on a null String
     * fails before any case is checked.
     */
    public void showMediaFragment(String title, String type) {
        Fragment fragment;
        switch (type) {
            case "Images":
                fragment = new ImageFragment();
                break;
            case "Videos":
                fragment = new VideoFragment();
                break;
            case "Documents":
                fragment = new DocumentFragment();
                break;
            case "Audios":
                fragment = new AudioFragment();
                break;
            default:
                throw new IllegalStateException("Unexpected value: " + type);
        }

        // Concatenating with an empty string turns a null title into the text "null" rather than
        // throwing.
        getBinding().titleText.setText("" + title);

        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // Replace removes whatever fragment is in the container, and addToBackStack records the
        // swap. The back key still finishes the whole activity through onBackPressed.
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(null);
        fragmentTransaction.commit();


    }

    @Override
    public void onCastStateChanged() {
        updateCastButtons();
    }

    @Override
    public void onItemsLoaded(boolean loaded) {
        getBinding().setItemsLoaded(loaded);
    }


    @Override
    public void onSelectionModeChanged(boolean enabled) {
        getBinding().setSelectionMode(enabled);
    }

    @Override
    public void onSearchModeChanged(boolean enabled) {
        getBinding().setSearchMode(enabled);
    }

    @Override
    public void onSelectAllChanged(boolean selected) {
        getBinding().setSelectAll(selected);
    }

    /**
     * Hides both buttons. The next updateCastButtons call, such as from setBackButtonVisible or
     * onResume, shows one of them again.
     */
    @Override
    public void hideCastButtons() {
        getBinding().castOffButton.setVisibility(View.GONE);
        getBinding().castOnButton.setVisibility(View.GONE);

    }

    @Override
    public void setBackButtonVisible(boolean show) {
        getBinding().backButton.setVisibility(show ? View.VISIBLE : View.GONE);
        updateCastButtons();
    }


    public void setListener(MediaListener listener) {
        this.listener = listener;
    }

    public interface MediaListener {
        void onSortRequested();

        void onViewToggle();

        void onItemAction();
    }

    @Override
    public void onViewModeChanged(int viewMode) {
        updateViewState(viewMode);
    }

    /**
     * Mode 102 shows the view toggle and hides the item-action button, and mode 101 does the
     * reverse. Any other value leaves both as they were.
     */
    public void updateViewState(int viewMode) {
        if (viewMode == 102) {
            getBinding().itemActionButton.setVisibility(View.GONE);
            getBinding().viewToggleButton.setVisibility(View.VISIBLE);
        } else if (viewMode == 101) {
            getBinding().itemActionButton.setVisibility(View.VISIBLE);
            getBinding().viewToggleButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void onTitleChanged(String title) {
        getBinding().titleText.setText(title);
    }


    /**
     * The event name is the app name with spaces turned into underscores, a colon, then the label.
     * For an app name "A B" that gives "A_B:<label>". The same pattern is used by the cast and
     * sort buttons.
     */
    @Override
    public void onBackPressed() {
        Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_back_clicked));
        finish();
    }

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media);
        Logger.applyStatusBarColor(this);
        // Published before anything else runs in onCreate, so getInstance already returns this
        // screen while the first fragment is being created.
        currentInstance = this;
        activityContext = MediaActivity.this;
        mediaType = getIntent().getStringExtra(GlobalState.fragmentRequestKey);
        mediaTitle = getIntent().getStringExtra(GlobalState.titleKey);
        // Registering only when not yet registered avoids EventBus throwing on a second register
        // for the same subscriber.
        if (!EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().register(this);
        adsContainer = findViewById(R.id.ads_container);
        mediaType = getIntent().getStringExtra(GlobalState.fragmentRequestKey);
        mediaTitle = getIntent().getStringExtra(GlobalState.titleKey);
        Log.e("MediaActivity", "onCreate: " + mediaTitle);
        // Reloaded from the application on each creation, which replaces any list left in the
        // static field by an earlier screen.
        foundDevices = MyApplication.Companion.getApplication().getDevices();
        connectDialogs = new CustomDialogs(this);


        // The fragment is committed before the listeners below are attached, but the transaction
        // runs asynchronously, so the buttons are wired by the time the fragment's own callbacks
        // arrive.
        showMediaFragment(mediaTitle, mediaType);
        CustomAdsManager.CustomAdsLoader customAdsLoader = CustomAdsManager.instance;
        customAdsLoader.loadInterstitialFallback(this);
        customAdsLoader.loadNativeAdFallback(this, new CustomAdsManager.CustomAdsLoader.NativeAdCallback() {
            @Override
            public void onNativeLoaded(NativeAd nativeAd) {

                adsContainer.setVisibility(View.VISIBLE);
                NativeAdStyles styles = new NativeAdStyles.NativeAdStyleBuilder()
                        .build();
                adsContainer.setStyles(styles);

                adsContainer.setNativeAd(nativeAd);


            }


            @Override
            public void onNativeFailed() {
                adsContainer.setVisibility(View.GONE);
            }
        });

        getBinding().headerLayout.setVisibility(View.VISIBLE);


        dialogHelper = new DialogHelper(activityContext);
        getBinding().backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Cast-off is visible only when nothing is connected. After the interstitial closes, an
        // empty or null foundDevices shows the connection-issue dialog; otherwise it opens the
        // search screen.
        getBinding().castOffButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_cast_off_clicked));
                CustomAdsManager.instance.showInterstitial(MediaActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        if (foundDevices == null || foundDevices.isEmpty()) {
                            dialogHelper.showDeviceConnectionDialog(activityContext, getResources().getString(R.string.str_device_connection_issue_msg), new DialogHelper.DialogDismissListener() {
                                @Override
                                public void onCancel(Dialog dialog) {

                                }
                            });
                        } else {
                            openSearchDevice();
                        }
                    }
                });

            }
        });

        // Cast-on is visible while a device is connected or an ad is flagged. After the
        // interstitial, it asks whether to stop casting.
        getBinding().castOnButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_cast_on_clicked));
                CustomAdsManager.instance.showInterstitial(MediaActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        showCastDialog();
                    }
                });

            }
        });

        getBinding().sortButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Analytics.trackEvent(getString(R.string.app_name).replace(" ", "_") + ":" + getResources().getString(R.string.str_sorting_clicked));
                CustomAdsManager.instance.showInterstitial(MediaActivity.this, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
                    @Override
                    public void onAdClosed() {
                        notifySortClicked();
                    }
                });
            }
        });

        getBinding().viewToggleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onViewToggle();
                }
            }
        });

        getBinding().itemActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onItemAction();
                }
            }
        });


    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectableDeviceEvent(ConnectableDeviceEvent event) {

    }


    /**
     * Wrapped in runOnUiThread because it is also called from dialog and fragment callbacks. The
     * views must be touched on the main thread.
     */
    void updateCastButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Exactly one button ends up visible. A connected device or a showing ad selects
                // cast-on; anything else selects cast-off.
                if ((GlobalState.connectedDevice != null && GlobalState.connectedDevice.isConnected()) || GlobalState.isShowingAd) {
                    getBinding().castOffButton.setVisibility(View.GONE);
                    getBinding().castOnButton.setVisibility(View.VISIBLE);

                } else {
                    getBinding().castOffButton.setVisibility(View.VISIBLE);
                    getBinding().castOnButton.setVisibility(View.GONE);

                }
            }
        });
    }


    @Override
    protected void onStart() {

        super.onStart();

    }


    /**
     * Unregistering pairs with the register call in onCreate. Dismissing both dialog helpers keeps
     * their windows from outliving the activity.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
        if (dialogHelper != null)
            dialogHelper.dismiss();
        if (connectDialogs != null)
            connectDialogs.dismissDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-syncs the buttons on each return to the screen, since the connection may have changed
        // elsewhere, for example in the search screen.
        updateCastButtons();
    }
}
