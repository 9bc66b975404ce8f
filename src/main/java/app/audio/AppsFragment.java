package app.audio;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;

import com.castsdk.core.AppInfo;
import com.castsdk.device.ConnectableDevice;
import com.castsdk.service.capability.Launcher;
import com.castsdk.service.command.ServiceCommandError;
import com.castsdk.service.sessions.LaunchSession;
import com.google.android.gms.ads.nativead.NativeAd;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.nativeTemplate.TemplateView;
import com.elbelio.smartremote.rokuremote.utils.GlobalState;
import com.elbelio.smartremote.rokuremote.utils.CustomAdsManager;
import com.elbelio.smartremote.rokuremote.utils.Logger;

import app.adapters.AppListAdapter;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

import ads.NativeAdStyles;
import app.viewmodels.BottomSheetViewModel;
import app.viewmodels.BottomSheetViewModelFactory;

public class AppsFragment extends Fragment {
    public Map<Integer, View> viewCache = new LinkedHashMap<>();
    public BottomSheetViewModel bottomSheetViewModel;
    private AppListAdapter adapter;
    private static String tag = "AppsFragment";
    private Dialog waitDialog;

    private static final void onBackClick(AppsFragment fragment, View view) {
        fragment.requireActivity().finish();
    }

    private static final void onCloseClick(AppsFragment fragment, View view) {
        fragment.requireActivity().finish();
    }

    private static final int compareAppNames(AppInfo lhs, AppInfo rhs) {
        return lhs.getName().compareTo(rhs.getName());
    }

    /**
     * Click handler for an app tile. It shows the wait dialog, lets the ads manager run its
     * interstitial, and only after that completes asks the connected device to launch appId.
     */
    private static final void onAppClicked(AppsFragment fragment, String appId) {
        if (fragment.waitDialog != null) {
            fragment.waitDialog.show();
        }
        CustomAdsManager.instance.showInterstitial(fragment.requireActivity(), false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                ConnectableDevice device = GlobalState.connectedDevice;
                // The device is read again from GlobalState after the ad, because the connection may
                // have changed while the ad was on screen. A null or disconnected device skips the
                // launch.
                if (device != null && device.isConnected()) {
                    GlobalState.connectedDevice.getLauncher().launchApp(appId, new Launcher.AppLaunchListener() {
                        @Override
                        public void onSuccess(LaunchSession session) {
                            // Success and failure both end the same way: the wait dialog is
                            // dismissed only if it exists and is still showing.
                            Dialog dialog = fragment.getWaitDialog();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            Dialog dialog = fragment.getWaitDialog();
                            if (dialog != null && dialog.isShowing()) {
                                dialog.dismiss();
                            }
                        }
                    });
                } else {
                    fragment.getWaitDialog().dismiss();
                }
            }
        });
    }

    /**
     * Observer for device changes. It rebuilds the grid from GlobalState.appList, or shows
     * the empty layout when that list is empty. The device argument itself is not read; only the
     * shared list is used.
     */
    private static final void onDeviceChanged(AppsFragment fragment, ConnectableDevice device) {
        if (!GlobalState.appList.isEmpty()) {
            LinearLayout emptyLayout = (LinearLayout) fragment.findCachedView(R.id.EMPTY_LAYOUT);
            if (emptyLayout != null) {
                // GONE, so the empty layout takes no space while apps are listed.
                emptyLayout.setVisibility(View.GONE);
            }
            GridView appsGrid = (GridView) fragment.findCachedView(R.id.APPS_GRID);
            if (appsGrid != null) {
                appsGrid.setVisibility(View.VISIBLE);
            }
            // The comparator orders entries by AppInfo name. compareTo is case-sensitive, so names
            // starting with a capital letter come before lowercase ones. The call receives the
            // shared GlobalState list, not a copy.
            Collections.sort(GlobalState.appList, (lhs, rhs) -> compareAppNames(lhs, rhs));
            // A new adapter is created on every change, so the grid reflects the list as it is
            // now.
            fragment.adapter = new AppListAdapter(fragment.getActivity(), GlobalState.appList, id -> onAppClicked(fragment, id));
            appsGrid = (GridView) fragment.findCachedView(R.id.APPS_GRID);
            if (appsGrid != null) {
                appsGrid.setAdapter(fragment.adapter);
            }
            return;
        }
        LinearLayout emptyLayout = (LinearLayout) fragment.findCachedView(R.id.EMPTY_LAYOUT);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
        GridView appsGrid = (GridView) fragment.findCachedView(R.id.APPS_GRID);
        if (appsGrid != null) {
            appsGrid.setVisibility(View.GONE);
        }
    }

    /**
     * Builds a fresh full-screen, non-cancelable wait dialog and stores it in waitDialog. A
     * previous dialog that is still showing is dismissed first, so the old window is not left on
     * screen once the reference is replaced.
     */
    protected final Dialog createLaunchWaitDialog() {
        if (this.waitDialog != null && this.waitDialog.isShowing()) {
            this.waitDialog.dismiss();
        }
        this.waitDialog = new Dialog(requireActivity(), R.style.ThemeDialog);
        this.waitDialog.setContentView(R.layout.dialog_for_app_launch_wait);
        // Not cancelable, so Back cannot close it. Only the launch listener's onSuccess or
        // onError dismisses it, or the ad listener when no device is connected.
        this.waitDialog.setCancelable(false);
        Window window = this.waitDialog.getWindow();
        if (window != null) {
            // MATCH_PARENT in both directions, so the dialog covers the whole window.
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        }
        return this.waitDialog;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apps, container, false);
    }

    /**
     * The ViewModel is scoped to the activity, so it is shared with other fragments of that
     * activity. The observer is bound to the view lifecycle owner so it stops when the view is
     * destroyed. It must therefore run after the view exists, as it does from onViewCreated.
     */
    private final void setupViewModel() {
        BottomSheetViewModelFactory factory = new BottomSheetViewModelFactory();
        setBottomSheetViewModel(ViewModelProviders.of(requireActivity(), factory).get(BottomSheetViewModel.class));
        getBottomSheetViewModel().getDeviceLiveData().observe(getViewLifecycleOwner(), device -> onDeviceChanged(this, device));
    }

    /**
     * Cached views belong to the destroyed view hierarchy. Clearing the cache stops a recreated
     * view from being served stale references. The wait dialog, tied to the old activity, is
     * dismissed with the view.
     */
    @Override // androidx.fragment.app.Fragment
    public void onDestroyView() {
        super.onDestroyView();
        if (this.waitDialog != null) {
            this.waitDialog.dismiss();
        }
        clearViewCache();
    }

    public void clearViewCache() {
        this.viewCache.clear();
    }

    /**
     * Looks a view up by id through a per-view cache. Returns null when the fragment has no view
     * or the id is absent. Misses are not cached, so a later call retries findViewById.
     */
    public View findCachedView(int id) {
        View root;
        View cached = this.viewCache.get(id);
        if (cached == null && (root = getView()) != null) {
            View found = root.findViewById(id);
            if (found != null) {
                this.viewCache.put(id, found);
            }
            return found;
        }
        return cached;
    }

    /**
     * The wait dialog is created first, so the click handlers set up below always find a dialog to
     * show.
     */
    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createLaunchWaitDialog();
        ImageView backButton = (ImageView) findCachedView(R.id.BACK_BUTTON);
        if (backButton != null) {
            backButton.setOnClickListener(clicked -> onBackClick(this, clicked));
        }
        ImageView closeButton = (ImageView) findCachedView(R.id.CLOSE_BUTTON);
        if (closeButton != null) {
            closeButton.setOnClickListener(clicked -> onCloseClick(this, clicked));
        }
        setupViewModel();
        // R.id.myTemplateApps is cast to TemplateView without a null check, so the layout must
        // contain it.
        final TemplateView templateView = (TemplateView) view.findViewById(R.id.myTemplateApps);
        CustomAdsManager.instance.loadNativeAd(requireActivity(), new CustomAdsManager.CustomAdsLoader.NativeAdCallback() {
            @Override // com.elbelio.smartremote.rokuremote.utils.CustomAdsManager.CustomAdsLoader.NativeAdCallback
            public void onNativeFailed() {
                Logger.log(tag, "failedToLoad: ");
                // INVISIBLE: the ad slot keeps its space in the layout but shows nothing when
                // loading fails.
                templateView.setVisibility(View.INVISIBLE);
            }

            @Override // com.elbelio.smartremote.rokuremote.utils.CustomAdsManager.CustomAdsLoader.NativeAdCallback
            public void onNativeLoaded(NativeAd nativeAd) {
                Logger.log(tag, "loadNativeAds: ");
                // The default style from the builder is applied before the ad is bound.
                templateView.setVisibility(View.VISIBLE);
                NativeAdStyles styles = new NativeAdStyles.NativeAdStyleBuilder().build();
                templateView.setStyles(styles);
                templateView.setNativeAd(nativeAd);
            }
        });
        // This is the initial fill from whatever GlobalState already holds. Later updates arrive
        // through onDeviceChanged.
        if (!GlobalState.appList.isEmpty()) {
            Logger.log(tag, "onCreateView if....: ");
            // Same name ordering as on a device change, so the grid order does not depend on which
            // path filled it.
            Collections.sort(GlobalState.appList, (lhs, rhs) -> compareAppNames(lhs, rhs));
            this.adapter = new AppListAdapter(getActivity(), GlobalState.appList, id -> onAppClicked(this, id));
            GridView appsGrid = (GridView) findCachedView(R.id.APPS_GRID);
            if (appsGrid != null) {
                appsGrid.setAdapter(this.adapter);
            }
            return;
        }
        // With no apps, the grid is hidden (GONE) and the empty layout is shown in its place.
        Logger.log(tag, "onCreateView else....: ");
        GridView appsGrid = (GridView) findCachedView(R.id.APPS_GRID);
        if (appsGrid != null) {
            appsGrid.setVisibility(View.GONE);
        }
        LinearLayout emptyLayout = (LinearLayout) findCachedView(R.id.EMPTY_LAYOUT);
        if (emptyLayout != null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    public final BottomSheetViewModel getBottomSheetViewModel() {
        return this.bottomSheetViewModel;
    }

    public final Dialog getWaitDialog() {
        return this.waitDialog;
    }

    public final void setBottomSheetViewModel(BottomSheetViewModel bottomSheetViewModel) {
        this.bottomSheetViewModel = bottomSheetViewModel;
    }
}
