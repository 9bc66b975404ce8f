/*
 * Shows an app-open ad each time the whole process comes to the foreground. It registers as an
 * activity-lifecycle callback to track the current activity and as a ProcessLifecycleOwner
 * observer to receive ON_START. showAd shows a loaded ad on the current activity; if none is
 * loaded, or one is already on screen, it starts a load instead. After an ad is dismissed or fails
 * to show, the ad is cleared and the next one is loaded. The ad unit id comes from the remote
 * AppConfig, or from a fixed id while GlobalState.isLoading is set.
 */
package com.elbelio.smartremote.rokuremote.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;
import androidx.lifecycle.ProcessLifecycleOwner;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.elbelio.smartremote.rokuremote.app.MyApplication;

import config.AppConfig;

public class AppOpenManager implements Application.ActivityLifecycleCallbacks, LifecycleObserver {
    /**
     * Null means no ad is loaded; onAdLoaded sets it, and dismissal or a failure to show clears
     * it.
     */
    public AppOpenAd appOpenAd = null;
    private AppOpenAd.AppOpenAdLoadCallback loadCallback;
    private final MyApplication application;
    private AppConfig adConfig = null;
    private Activity currentActivity;

    /**
     * Static, so the flag is shared by every instance; it is set only in
     * onAdShowedFullScreenContent.
     */
    private static boolean isShowingAd = false;

    public AppOpenManager(MyApplication myApplication) {
        this.application = myApplication;
        this.application.registerActivityLifecycleCallbacks(this);
        ProcessLifecycleOwner.get().getLifecycle().addObserver(this);
        // The config is loaded when the stored remote config is null or non-empty; an empty stored
        // config leaves adConfig null, and then fetchAd loads nothing unless GlobalState.isLoading
        // is set.
        if (MyApplication.Companion.getApplication().getPrefs().getRemoteConfig() == null || !MyApplication.Companion.getApplication().getPrefs().getRemoteConfig().isEmpty()) {

            adConfig = MyApplication.Companion.loadAppConfig();

        }
    }

    private AdRequest buildAdRequest() {
        return new AdRequest.Builder().build();
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle bundle) {
        this.currentActivity = activity;
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        // Cleared only when the current activity is destroyed; an older one's destroy keeps the one
        // that resumed since, so showAd gets it.
        if (activity == currentActivity) {
            this.currentActivity = null;
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        currentActivity = activity;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    public void onStart() {
        Logger.log("AppOpenManager", "onStart");

        // When the current activity's class name contains "PlashActivity", nothing is shown on
        // this foreground event.
        if (currentActivity != null && currentActivity.getLocalClassName() != null && currentActivity.getLocalClassName().contains("PlashActivity")) {
        } else {
            showAd();
        }

    }

    public void fetchAd() {

        // A loaded ad is kept as it is; only a missing ad starts a new load.
        if (isAdAvailable()) {
            Logger.log("AppOpenManager", "fetchAd: ");
        } else {
            loadCallback =
                    new AppOpenAd.AppOpenAdLoadCallback() {

                        @Override
                        public void onAdLoaded(final AppOpenAd ad) {
                            super.onAdLoaded(appOpenAd);
                            Logger.log("AppOpenManager", "onAdLoaded: ");
                            appOpenAd = ad;

                        }

                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // Clears the shared flag so a later showAd is not blocked.
                            isShowingAd = false;
                            Logger.log("AppOpenManager", "error in loading");
                        }
                    };
            AdRequest request = buildAdRequest();
            // While GlobalState.isLoading is set, the fixed id below is used and adConfig is
            // ignored.
            if (!GlobalState.isLoading) {

                // The configured id must be non-null, non-empty and not the text "null" in any
                // case; otherwise no load is made.
                if (adConfig != null && adConfig.getAppOpenAdId() != null && !adConfig.getAppOpenAdId().equalsIgnoreCase("null") && !adConfig.getAppOpenAdId().isEmpty()){
                    AppOpenAd.load(this.application, adConfig.getAppOpenAdId(), request, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, loadCallback);
                }


            } else {

                AppOpenAd.load(this.application, "ca-app-pub-3940256099942544/3419835294", request,
                        AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
                        loadCallback);
            }

        }


    }

    public boolean isAdAvailable() {
        return appOpenAd != null;
    }

    public void showAd() {
        // While an ad is on screen or none is loaded yet, load one instead of showing.
        if (isShowingAd || !isAdAvailable()) {
            Logger.log("AppOpenManager", "Can not show ad.");
            fetchAd();
            return;
        }

        Logger.log("AppOpenManager", "Will show ad.");
        FullScreenContentCallback fullScreenContentCallback =
                new FullScreenContentCallback() {
                    @Override
                    public void onAdDismissedFullScreenContent() {
                        Logger.log("AppOpenManager", "onAdDismissedFullScreenContent");
                        // The shown ad cannot be reused, so it is dropped and the next one is
                        // loaded right away.
                        appOpenAd = null;
                        isShowingAd = false;
                        fetchAd();
                    }

                    @Override
                    public void onAdFailedToShowFullScreenContent(AdError adError) {
                        Logger.log("AppOpenManager", "onAdFailedToShowFullScreenContent: ");
                        // The ad that failed is dropped, so fetchAd loads a fresh one.
                        appOpenAd = null;
                        isShowingAd = false;
                        fetchAd();
                    }

                    @Override
                    public void onAdShowedFullScreenContent() {
                        // From here until dismissal or failure, showAd only starts loads.
                        isShowingAd = true;
                    }
                };
        appOpenAd.setFullScreenContentCallback(fullScreenContentCallback);
        // Shown on the activity that resumed most recently, as tracked by the lifecycle callbacks.
        appOpenAd.show(currentActivity);
    }

}
