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
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModel;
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

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import ids.ViewIds;
import ads.NativeAdStyles;
import app.viewmodels.BottomSheetViewModel;
import app.viewmodels.BottomSheetViewModelFactory;

public class AppsFragment extends Fragment {
    public static final Companion Companion = new Companion();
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
        if (fragment.waitDialog != null && fragment.waitDialog != null) {
            fragment.waitDialog.show();
        }
        CustomAdsManager.CustomAdsLoader customAdsManager = CustomAdsManager.instance;
        FragmentActivity requireActivity = fragment.requireActivity();
        customAdsManager.showInterstitial(requireActivity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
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
                            if (fragment.getWaitDialog() != null) {
                                Dialog dialog = fragment.getWaitDialog();
                                if (dialog != null && dialog.isShowing()) {
                                    Dialog dialog1 = fragment.getWaitDialog();
                                    if (dialog1 != null) {
                                        dialog1.dismiss();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            if (fragment.getWaitDialog() != null) {
                                Dialog dialog = fragment.getWaitDialog();
                                if (dialog != null && dialog.isShowing()) {
                                    Dialog dialog1 = fragment.getWaitDialog();
                                    if (dialog1 != null) {
                                        dialog1.dismiss();
                                    }
                                }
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
        List<AppInfo> appInfoArrayList = GlobalState.appList;
        if (!appInfoArrayList.isEmpty()) {
            LinearLayout linearLayout = (LinearLayout) fragment.findCachedView(ViewIds.EMPTY_LAYOUT);
            if (linearLayout != null) {
                // 8 is View.GONE, so the empty layout takes no space while apps are listed.
                linearLayout.setVisibility(8);
            }
            GridView gridView = (GridView) fragment.findCachedView(ViewIds.APPS_GRID);
            if (gridView != null) {
                gridView.setVisibility(0);
            }
            List<AppInfo> appInfoArrayList2 = GlobalState.appList;
            // The comparator orders entries by AppInfo name. compareTo is case-sensitive, so names
            // starting with a capital letter come before lowercase ones. The call receives the
            // shared GlobalState list, not a copy.
            kotlin.collections.CollectionsKt.sortWith(appInfoArrayList2, (lhs, rhs) -> compareAppNamesOnDeviceChange(lhs, rhs));
            // A new adapter is created on every change, so the grid reflects the list as it is
            // now.
            fragment.adapter = new AppListAdapter(fragment.getActivity(), GlobalState.appList, id -> onAppClickedOnDeviceChange(fragment, id));
            GridView gridView2 = (GridView) fragment.findCachedView(ViewIds.APPS_GRID);
            if (gridView2 != null) {
                gridView2.setAdapter(fragment.adapter);
                return;
            }
            return;
        }
        LinearLayout linearLayout2 = (LinearLayout) fragment.findCachedView(ViewIds.EMPTY_LAYOUT);
        if (linearLayout2 != null) {
            linearLayout2.setVisibility(0);
        }
        GridView gridView3 = (GridView) fragment.findCachedView(ViewIds.APPS_GRID);
        if (gridView3 != null) {
            gridView3.setVisibility(8);
        }
    }

    private static final int compareAppNamesOnDeviceChange(AppInfo lhs, AppInfo rhs) {
        return lhs.getName().compareTo(rhs.getName());
    }

    /**
     * Same flow as onAppClicked. This one is used by the adapter built on a device change.
     */
    private static final void onAppClickedOnDeviceChange(AppsFragment fragment, String appId) {
        if (fragment.waitDialog != null && fragment.waitDialog != null) {
            fragment.waitDialog.show();
        }
        CustomAdsManager.CustomAdsLoader customAdsManager = CustomAdsManager.instance;
        FragmentActivity requireActivity = fragment.requireActivity();
        customAdsManager.showInterstitial(requireActivity, false, new CustomAdsManager.CustomAdsLoader.AdClosedListener() {
            @Override
            public void onAdClosed() {
                ConnectableDevice device = GlobalState.connectedDevice;
                if (device != null && device.isConnected()) {
                    GlobalState.connectedDevice.getLauncher().launchApp(appId, new Launcher.AppLaunchListener() {
                        @Override
                        public void onSuccess(LaunchSession session) {
                            if (fragment.getWaitDialog() != null) {
                                Dialog dialog = fragment.getWaitDialog();
                                if (dialog != null && dialog.isShowing()) {
                                    Dialog dialog1 = fragment.getWaitDialog();
                                    if (dialog1 != null) {
                                        dialog1.dismiss();
                                    }
                                }
                            }
                        }

                        @Override
                        public void onError(ServiceCommandError error) {
                            if (fragment.getWaitDialog() != null) {
                                Dialog dialog = fragment.getWaitDialog();
                                if (dialog != null && dialog.isShowing()) {
                                    Dialog dialog1 = fragment.getWaitDialog();
                                    if (dialog1 != null) {
                                        dialog1.dismiss();
                                    }
                                }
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
     * Builds a fresh full-screen, non-cancelable wait dialog and stores it in waitDialog. A
     * previous dialog that is still showing is dismissed first, so the old window is not left on
     * screen once the reference is replaced.
     */
    protected final Dialog createLaunchWaitDialog() {
        if (this.waitDialog != null && this.waitDialog.isShowing()) {
            Dialog dialog = this.waitDialog;
            if (dialog != null) {
                dialog.dismiss();
            }
        }
        this.waitDialog = new Dialog(requireActivity(), R.style.ThemeDialog);
        this.waitDialog.setContentView(R.layout.dialog_for_app_launch_wait);
        Dialog dialog3 = this.waitDialog;
        if (dialog3 != null) {
            // Not cancelable, so Back cannot close it. Only the launch listener's onSuccess or
            // onError dismisses it, or the ad listener when no device is connected.
            dialog3.setCancelable(false);
        }
        Dialog dialog4 = this.waitDialog;
        Window window = dialog4 != null ? dialog4.getWindow() : null;
        if (window != null) {
            // -1 is ViewGroup.LayoutParams.MATCH_PARENT in both directions, so the dialog covers
            // the whole window.
            window.setLayout(-1, -1);
        }
        return this.waitDialog;
    }

    @Override // androidx.fragment.app.Fragment
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View inflate = inflater.inflate(R.layout.fragment_apps, container, false);
        return inflate;
    }

    /**
     * The ViewModel is scoped to the activity, so it is shared with other fragments of that
     * activity. The observer is bound to the view lifecycle owner so it stops when the view is
     * destroyed. It must therefore run after the view exists, as it does from onViewCreated.
     */
    private final void setupViewModel() {
        BottomSheetViewModelFactory factory = new BottomSheetViewModelFactory();
        ViewModel viewModel = ViewModelProviders.of(requireActivity(), factory).get(BottomSheetViewModel.class);
        setBottomSheetViewModel((BottomSheetViewModel) viewModel);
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
    public View findCachedView(int i) {
        View view;
        Map<Integer, View> map = this.viewCache;
        View view2 = map.get(Integer.valueOf(i));
        if (view2 == null && (view = getView()) != null) {
            View findViewById = view.findViewById(i);
            if (findViewById != null) {
                map.put(Integer.valueOf(i), findViewById);
            } else {
                findViewById = null;
            }
            return findViewById;
        }
        return view2;
    }

    /**
     * The wait dialog is created first, so the click handlers set up below always find a dialog to
     * show.
     */
    @Override // androidx.fragment.app.Fragment
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        createLaunchWaitDialog();
        ImageView imageView = (ImageView) findCachedView(ViewIds.BACK_BUTTON);
        if (imageView != null) {
            imageView.setOnClickListener(clicked -> onBackClick(this, clicked));
        }
        ImageView imageView2 = (ImageView) findCachedView(ViewIds.CLOSE_BUTTON);
        if (imageView2 != null) {
            imageView2.setOnClickListener(clicked -> onCloseClick(this, clicked));
        }
        setupViewModel();
        // R.id.myTemplateApps is cast to TemplateView without a null check, so the layout must
        // contain it.
        View findViewById = view.findViewById(R.id.myTemplateApps);
        final TemplateView templateView = (TemplateView) findViewById;
        CustomAdsManager.CustomAdsLoader customAdsManager = CustomAdsManager.instance;
        FragmentActivity requireActivity = requireActivity();
        customAdsManager.loadNativeAd(requireActivity, new CustomAdsManager.CustomAdsLoader.NativeAdCallback() {
            @Override // com.elbelio.smartremote.rokuremote.utils.CustomAdsManager.CustomAdsLoader.NativeAdCallback
            public void onNativeFailed() {
                Logger.log(AppsFragment.Companion.getTag(), "failedToLoad: ");
                // 4 is View.INVISIBLE: the ad slot keeps its space in the layout but shows nothing
                // when loading fails.
                templateView.setVisibility(4);
            }

            @Override // com.elbelio.smartremote.rokuremote.utils.CustomAdsManager.CustomAdsLoader.NativeAdCallback
            public void onNativeLoaded(NativeAd nativeAd) {
                Logger.log(AppsFragment.Companion.getTag(), "loadNativeAds: ");
                // 0 is View.VISIBLE. The default style from the builder is applied before the ad
                // is bound.
                templateView.setVisibility(0);
                NativeAdStyles build = new NativeAdStyles.NativeAdStyleBuilder().build();
                TemplateView templateView2 = templateView;
                templateView2.setStyles(build);
                templateView2.setNativeAd(nativeAd);
            }
        });
        // This is the initial fill from whatever GlobalState already holds. Later updates arrive
        // through onDeviceChanged.
        List<AppInfo> appInfoArrayList = GlobalState.appList;
        if (!appInfoArrayList.isEmpty()) {
            Logger.log(tag, "onCreateView if....: ");
            List<AppInfo> appInfoArrayList2 = GlobalState.appList;
            // Same name ordering as on a device change, so the grid order does not depend on which
            // path filled it.
            kotlin.collections.CollectionsKt.sortWith(appInfoArrayList2, (lhs, rhs) -> compareAppNames(lhs, rhs));
            this.adapter = new AppListAdapter(getActivity(), GlobalState.appList, id -> onAppClicked(this, id));
            GridView gridView = (GridView) findCachedView(ViewIds.APPS_GRID);
            if (gridView != null) {
                gridView.setAdapter(this.adapter);
                return;
            }
            return;
        }
        // With no apps, the grid is hidden (8, View.GONE) and the empty layout is shown in its
        // place.
        Logger.log(tag, "onCreateView else....: ");
        GridView gridView2 = (GridView) findCachedView(ViewIds.APPS_GRID);
        if (gridView2 != null) {
            gridView2.setVisibility(8);
        }
        LinearLayout linearLayout = (LinearLayout) findCachedView(ViewIds.EMPTY_LAYOUT);
        if (linearLayout != null) {
            linearLayout.setVisibility(0);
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

    /**
     * Static holder exposing the log tag to the anonymous ad callbacks.
     */
    public static final class Companion {
        private Companion() {
        }

        public final String getTag() {
            return AppsFragment.tag;
        }
    }
}
