/*
 * Loads and shows app-open, interstitial, rewarded and native ads through the Google Mobile Ads
 * SDK, and reports each outcome to Analytics.trackEvent. Ad unit ids come from the AppConfig that
 * MyApplication returns at the moment of each call. When GlobalState.isLoading is true, most
 * loaders use ids from string resources or a fixed literal instead. Loaded interstitial and
 * rewarded ads are parked in GlobalState until a show method takes them, while app-open and native
 * ads go straight to caller callbacks. Static retryCount, nativeCallback and adTag are shared by
 * every caller, so a load must come before the matching show and concurrent native loads share one
 * failure callback.
 */
package com.elbelio.smartremote.rokuremote.utils;

import android.app.Activity;
import android.util.Log;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.appopen.AppOpenAd;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.ads.rewarded.RewardedAd;
import com.google.android.gms.ads.rewarded.RewardedAdLoadCallback;
import com.elbelio.smartremote.rokuremote.R;
import com.elbelio.smartremote.rokuremote.app.MyApplication;
import com.microsoft.appcenter.analytics.Analytics;

import config.AppConfig;

import kotlin.Unit;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Holds the static state that the nested loader reads and writes through its accessors; callers
 * reach it only through the instance field.
 */
public final class CustomAdsManager {
    /**
     * The only loader object, since the nested constructor is private; all its state lives in the
     * outer static fields, not in the instance.
     */
    public static final CustomAdsLoader instance = new CustomAdsLoader();
    /**
     * Used by showInterstitial as the number of counted calls before an ad is shown.
     */
    private static final int AD_COUNTER_LIMIT = 5;
    /**
     * Drives the alternation in the fallback failure handlers: any value other than 1 is
     * incremented and the fallback loader retries, and 1 is reset to 0 before the primary loader
     * runs. Starting at 0, a first failure sets 1 and retries the fallback; a second failure sets
     * 0 and calls loadInterstitial or loadNativeAd. The interstitial and native fallbacks share
     * this one counter.
     */
    private static int retryCount = 0;
    /**
     * The callback from the latest loadNativeAd or loadNativeAdFallback call; failure listeners
     * report through it, so a newer native load takes over failure reports for older requests
     * still in flight.
     */
    private static CustomAdsLoader.NativeAdCallback nativeCallback = null;
    /**
     * Read at each call, so the ids the splash stores are seen whenever they arrive.
     */
    private static AppConfig remoteConfig() { return MyApplication.Companion.loadAppConfig(); }
    /**
     * Reward type from the last earned reward. showRewardedAd clears it before each show, so on
     * dismissal it tells whether that ad's reward was earned.
     */
    private static String adTag;

    /**
     * Groups every load and show operation plus the callback interfaces; it keeps no per-instance
     * fields.
     */
    public static final class CustomAdsLoader {

        /**
         * Private so the static instance field is the only way to obtain a loader.
         */
        private CustomAdsLoader() {
        }

        /**
         * Loads an app-open ad from getOpenAppId and shows it as soon as it arrives; dismissal,
         * failure to show, failure to load and a missing id each end in onOpenAdClosed.
         * loadOpenAds falls back to this method, and it never retries, so it ends that chain.
         */
        private void loadOpenAd(Activity activity, OpenAdCallback openAdCallback) {
            Log.e("CustomAds", "laodCustomAds: ");

            // Nothing is cached: the loaded ad is shown straight away in the same activity that
            // requested it.
            AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Open App - Dismiss");
                            openAdCallback.onOpenAdClosed();
                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Open App - Failed To Show");
                            openAdCallback.onOpenAdClosed();
                        }

                        public void onAdShowedFullScreenContent() {
                            Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Open App - Show");
                        }
                    });
                    appOpenAd.show(activity);
                }

                // Unlike loadOpenAds, a load failure here ends the flow for the caller with no
                // further attempt.
                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("CustomAds", "error in loading");
                    openAdCallback.onOpenAdClosed();
                    Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Open App - Failed");
                }
            };

            AdRequest adRequest = new AdRequest.Builder().build();

            // With isLoading false the id comes from remote config; otherwise a fixed id literal
            // is requested and the config is not read.
            if (!GlobalState.isLoading) {
                AppConfig config = remoteConfig();
                // The id must be non-null, must not equal the text "null" in any letter case, and
                // must be non-empty; "NULL" or "" skips the request and closes at once.
                if (config != null && config.getOpenAppId() != null
                        && !config.getOpenAppId().equalsIgnoreCase("null")) {
                    CharSequence openAppIdText = config.getOpenAppId();
                    if (openAppIdText != null && openAppIdText.length() > 0) {
                        String adId = config.getOpenAppId();
                        if (adId == null) {
                            return;
                        }
                        // The request event is logged only after the load has been started; its
                        // result arrives later through appOpenAdLoadCallback.
                        AppOpenAd.load(activity, adId, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenAdLoadCallback);
                        Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Open App - Request");
                        return;
                    }
                }

                // No usable open-app id configured.
                openAdCallback.onOpenAdClosed();
            } else {
                // In this branch no callback runs synchronously; the caller hears onOpenAdClosed
                // only through the load callback above.
                AppOpenAd.load(activity, "ca-app-pub-3940256099942544/3419835294", adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenAdLoadCallback);
            }

        }

        /**
         * Static bridge used by anonymous listeners; the failure goes to the stored
         * nativeCallback, not to the one captured by the failing request.
         */
        private static void notifyNativeFailure(CustomAdsLoader loader) {
            loader.fireNativeFailure();
        }

        /**
         * Forwards a native ad loaded from the resource id with no analytics event; a null
         * callback drops the ad.
         */
        private static void onNativeAdReceived(NativeAdCallback nativeCallback, NativeAd nativeAd) {
            if (nativeCallback != null) {
                nativeCallback.onNativeLoaded(nativeAd);
            }
        }

        /**
         * Reports failure to whatever callback the latest native load stored; nothing happens if
         * none was stored.
         */
        private void fireNativeFailure() {
            if (getNativeCallback() != null) {
                NativeAdCallback callback = getNativeCallback();
                if (callback != null) {
                    callback.onNativeFailed();
                }
            }
        }

        /**
         * Runs when the reward is earned. It records the reward type, which suppresses
         * onRewardDismissed on dismissal, and then notifies onRewardGranted.
         */
        private static final void handleRewardEarned(RewardCallback rewardCallback, RewardItem it) {
            // The SDK passes the earned item here only when the user earns the reward during this
            // show.
            Intrinsics.checkNotNullParameter(it, "it");
            // Stores the reward type in adTag; if the type is an empty string, the dismissal
            // handler still treats the reward as not earned and calls onRewardDismissed as well.
            CustomAdsManager.instance.setAdTag(it.getType());
            Log.e("CustomAds", "showRewarded: " + CustomAdsManager.instance.getAdTagValue());
            if (rewardCallback != null) {
                rewardCallback.onRewardGranted();
            }
        }

        /**
         * Used when loadOpenAds fails to load or to show; loadOpenAd ends with onOpenAdClosed on
         * its own failures, so there is at most one extra attempt.
         */
        private static void retryOpenAd(CustomAdsLoader loader, Activity activity, OpenAdCallback openAdCallback) {
            loader.loadOpenAd(activity, openAdCallback);
        }

        /**
         * Handles ads from the primary native id: logs the loaded event, then hands the ad to the
         * callback captured by that request.
         */
        private static void onNativeAdLoaded(NativeAdCallback nativeCallback, NativeAd nativeAd) {
            Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Native - Loaded");
            if (nativeCallback != null) {
                nativeCallback.onNativeLoaded(nativeAd);
            }

        }

        /**
         * Handles ads from the config fallback native id; it differs from onNativeAdLoaded only in
         * the event name it logs.
         */
        private static void onNativeAdReady(NativeAdCallback nativeCallback, NativeAd nativeAd) {
            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Native - Loaded");
            if (nativeCallback != null) {
                nativeCallback.onNativeLoaded(nativeAd);
            }
        }

        /**
         * Loads the primary interstitial into GlobalState.interstitialAd with no caller callback;
         * a missing config, a blank id or a load failure leaves the slot null, so showInterstitial
         * takes its no-ad branch.
         */
        public final void loadInterstitial(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");

            // unit ends up null only when the config is missing, which sends control to the
            // clearing step at the end.
            Unit unit;
            AppConfig config = CustomAdsManager.remoteConfig();
            if (config != null) {
                String interstitialId = config.getInterstitialId();
                // isBlank rejects ids made only of whitespace as well as empty ones.
                if (interstitialId != null && !StringsKt.isBlank(interstitialId) && interstitialId.length() > 0) {
                    AdRequest adRequest = new AdRequest.Builder().build();

                    InterstitialAd.load(activity, interstitialId, adRequest, new InterstitialAdLoadCallback() {
                        public void onAdLoaded(InterstitialAd interstitialAd) {
                            super.onAdLoaded(interstitialAd);
                            // A successful load replaces any interstitial already stored.
                            GlobalState.interstitialAd = interstitialAd;
                            Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Interstitial -  - Loaded");
                        }

                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            // A failed load leaves no stored ad; loadInterstitial does not retry,
                            // so the fallback alternation ends here.
                            GlobalState.interstitialAd = null;
                            Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Interstitial -  - Failed");
                        }
                    });
                    // Logged as soon as the request starts, before its outcome is known.
                    Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Interstitial -  - Request");
                    unit = Unit.INSTANCE;
                } else {
                    GlobalState.interstitialAd = null;
                    unit = Unit.INSTANCE;
                }
            } else {
                unit = null;
            }

            if (unit == null) {
                GlobalState.interstitialAd = null;
            }
        }

        /**
         * Loads a native ad from getNativeId; a loaded ad goes to the callback passed here, while
         * a load failure goes to the stored callback through notifyNativeFailure.
         */
        public final void loadNativeAd(final Activity activity, NativeAdCallback nativeCallback) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // Stored before any early return so that a later failure listener has a callback to
            // report to.
            instance.setNativeCallback(nativeCallback);

            AppConfig remoteConfig = CustomAdsManager.remoteConfig();
            // No config: failure is reported synchronously and nothing is requested.
            if (remoteConfig == null) {
                try {
                    if (nativeCallback != null) {
                        nativeCallback.onNativeFailed();
                    }
                } catch (Throwable ignored) {
                    // Errors thrown by the callback are ignored.
                }
                return;
            }

            final String nativeId = remoteConfig.getNativeId();
            // The same blank and empty checks as the other loaders; null, "" and "   " all fail.
            boolean hasValidNativeId = (nativeId != null && !StringsKt.isBlank(nativeId) && nativeId.length() > 0);

            if (hasValidNativeId) {
                // Each delivered ad runs through onNativeAdLoaded with the callback captured from
                // this call.
                AdLoader adLoader = new AdLoader.Builder(activity, nativeId)
                        .forNativeAd(nativeAd -> onNativeAdLoaded(nativeCallback, nativeAd))
                        .withAdListener(new AdListener() {
                            @Override
                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Native - Failed");
                                // No retry on this path; if a newer native load has replaced the
                                // stored callback, that newer caller receives this failure.
                                notifyNativeFailure(instance);
                            }
                        })
                        .build();

                // A fresh AdRequest is built per load; results arrive only through the listeners
                // above.
                adLoader.loadAd(new AdRequest.Builder().build());
                Analytics.trackEvent("(1.1)Remote for Hitachi Roku TV Custom Ads - Native - Request");
            } else {
                try {
                    if (nativeCallback != null) {
                        nativeCallback.onNativeFailed();
                    }
                } catch (Throwable ignored) {
                    // Errors thrown by the callback are ignored.
                }
            }

        }

        /**
         * Refills GlobalState.interstitialAd from a resource id while isLoading is true, otherwise
         * from getInterstitialFallbackId; showInterstitial calls it after every close or missing
         * ad.
         */
        public final void loadInterstitialFallback(final Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Unit unit;
            if (GlobalState.isLoading) {
                AdRequest adRequest = new AdRequest.Builder().build();
                // The resource-id branch clears the slot on failure and does not retry.
                InterstitialAd.load(activity, activity.getResources().getString(R.string.interstitial_full_screen), adRequest, new InterstitialAdLoadCallback() {
                    public void onAdLoaded(InterstitialAd interstitialAd) {
                        super.onAdLoaded(interstitialAd);
                        GlobalState.interstitialAd = interstitialAd;
                        Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Interstitial -  - Loaded");
                    }

                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Interstitial -  - Failed");
                        GlobalState.interstitialAd = null;
                    }
                });
            } else {
                AppConfig config = CustomAdsManager.remoteConfig();
                if (config != null) {
                    // A usable fallback id must be non-null and non-blank; otherwise the slot is
                    // cleared and no request is made.
                    String fallbackId = config.getInterstitialFallbackId();
                    if (fallbackId != null && !StringsKt.isBlank(fallbackId) && fallbackId.length() > 0) {
                        AdRequest adRequest = new AdRequest.Builder().build();
                        InterstitialAd.load(activity, fallbackId, adRequest, new InterstitialAdLoadCallback() {
                            public void onAdLoaded(InterstitialAd interstitialAd) {
                                super.onAdLoaded(interstitialAd);
                                GlobalState.interstitialAd = interstitialAd;
                                Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Interstitial -  - Loaded");
                            }

                            public void onAdFailedToLoad(LoadAdError loadAdError) {
                                super.onAdFailedToLoad(loadAdError);
                                Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Interstitial -  - Failed");
                                GlobalState.interstitialAd = null;
                                // Alternate between this loader and the custom interstitial loader.
                                CustomAdsManager.CustomAdsLoader loader = CustomAdsManager.instance;
                                // Starting from retryCount 0: the first failure sets 1 and reloads
                                // the fallback, and the second sets 0 and calls loadInterstitial,
                                // which does not retry. A chain therefore makes at most two
                                // fallback requests and then one primary request.
                                if (loader.getRetryCount() == 1) {
                                    loader.setRetryCount(0);
                                    loader.loadInterstitial(activity);
                                } else {
                                    loader.setRetryCount(loader.getRetryCount() + 1);
                                    loader.loadInterstitialFallback(activity);
                                }

                            }
                        });
                    } else {
                        // No usable fallback id: the slot is cleared so showInterstitial finds no
                        // stale ad.
                        GlobalState.interstitialAd = null;
                    }
                    // Logged whenever the config exists, including when no request was started
                    // because the id was blank.
                    Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Interstitial -  - Request");
                    unit = Unit.INSTANCE;
                } else {
                    unit = null;
                }

                // Reached only when the config is missing.
                if (unit == null) {
                    GlobalState.interstitialAd = null;
                }
            }
        }

        /**
         * Native counterpart of loadInterstitialFallback: uses getNativeFallbackId while isLoading
         * is false and the native_ads resource otherwise, storing the callback first for failure
         * reports.
         */
        public final void loadNativeAdFallback(final Activity activity, NativeAdCallback nativeCallback) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            instance.setNativeCallback(nativeCallback);

            AdLoader adLoader;
            if (!GlobalState.isLoading) {

                AppConfig config = CustomAdsManager.remoteConfig();
                // No config: failure is reported synchronously and no request is made.
                if (config == null) {
                    try {
                        if (nativeCallback != null) {
                            nativeCallback.onNativeFailed();
                        }
                    } catch (Throwable ignored) {
                        // Errors thrown by the callback are ignored.
                    }
                    return;
                }

                String fallbackId = config.getNativeFallbackId();
                if (fallbackId != null && !StringsKt.isBlank(fallbackId) && fallbackId.length() > 0) {
                    // Ads from this id are forwarded through onNativeAdReady with the callback
                    // captured from this call.
                    adLoader = new AdLoader.Builder(activity, fallbackId).forNativeAd((nativeAd) -> onNativeAdReady(nativeCallback, nativeAd)).withAdListener(new AdListener() {
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Native - Failed");
                            // Alternate between this loader and the custom native loader.
                            CustomAdsLoader loader = CustomAdsManager.instance;
                            // Same alternation as the interstitial fallback, on the same shared
                            // retryCount; loadNativeAd reports its own failure without retrying,
                            // so the chain stops there.
                            if (loader.getRetryCount() == 1) {
                                loader.setRetryCount(0);
                                loader.loadNativeAd(activity, nativeCallback);
                            } else {
                                loader.setRetryCount(loader.getRetryCount() + 1);
                                loader.loadNativeAdFallback(activity, nativeCallback);
                            }

                        }
                    }).build();
                    adLoader.loadAd(new AdRequest.Builder().build());
                    Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Native - Request");
                } else {
                    // A blank or missing fallback id reports failure straight away, with no
                    // alternation.
                    try {
                        if (nativeCallback != null) {
                            nativeCallback.onNativeFailed();
                        }
                    } catch (Throwable ignored) {
                        // Errors thrown by the callback are ignored.
                    }
                }
            } else {
                // While isLoading is true the id comes from resources, and a failure is reported
                // through the stored callback without any retry.
                String adID = activity.getResources().getString(R.string.native_ads);

                adLoader = new AdLoader.Builder(activity, adID).forNativeAd((nativeAd) -> onNativeAdReceived(nativeCallback, nativeAd)).withAdListener(new AdListener() {
                    public void onAdFailedToLoad(LoadAdError loadAdError) {
                        super.onAdFailedToLoad(loadAdError);
                        Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Native - Failed");
                        notifyNativeFailure(instance);
                    }
                }).build();
                adLoader.loadAd(new AdRequest.Builder().build());
            }

        }

        /**
         * Entry point for app-open ads: tries getOpenAppFallbackId first and hands over to
         * loadOpenAd when the id is unusable, the load fails or the ad fails to show. The listener
         * hears onOpenAdClosed directly only on dismissal; every other path reaches it through
         * loadOpenAd.
         */
        public final void loadOpenAds(final Activity activity, final OpenAdCallback onOpenAdsListener) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // The listener must be non-null because every path ends by calling it.
            Intrinsics.checkNotNullParameter(onOpenAdsListener, "onOpenAdsListener");
            Log.e("CustomAds", "loadOpenAds: " + getRetryCount());

            AppOpenAd.AppOpenAdLoadCallback appOpenAdLoadCallback = new AppOpenAd.AppOpenAdLoadCallback() {
                public void onAdLoaded(AppOpenAd appOpenAd) {
                    appOpenAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Open App - Dismiss");
                            onOpenAdsListener.onOpenAdClosed();
                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Open App - Failed To Show");
                            // A failure to show does not close the flow; a fresh request through
                            // loadOpenAd starts instead, and the listener is called when that flow
                            // ends.
                            retryOpenAd(instance, activity, onOpenAdsListener);
                        }

                        public void onAdShowedFullScreenContent() {
                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Open App - Show");
                        }
                    });
                    appOpenAd.show(activity);
                }

                public void onAdFailedToLoad(LoadAdError loadAdError) {
                    Log.d("CustomAds", "error in loading");
                    Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Open App - Failed");
                    // A load failure also goes to loadOpenAd, which ends with onOpenAdClosed
                    // whether it succeeds or fails.
                    retryOpenAd(instance, activity, onOpenAdsListener);
                }
            };

            AdRequest adRequest = new AdRequest.Builder().build();
            if (!GlobalState.isLoading) {
                AppConfig config = remoteConfig();
                // The same acceptance rules as in loadOpenAd: non-null, not "null" in any case,
                // and non-empty.
                if (config != null && config.getOpenAppFallbackId() != null
                        && !config.getOpenAppFallbackId().equalsIgnoreCase("null")) {
                    CharSequence fallbackIdText = config.getOpenAppFallbackId();
                    // Safe to dereference, because the condition above has already rejected a null
                    // id.
                    if (fallbackIdText.length() > 0) {
                        String openAppFallbackId = config.getOpenAppFallbackId();
                        if (openAppFallbackId == null) {
                            return;
                        }
                        // The ad is shown as soon as it loads, inside appOpenAdLoadCallback;
                        // nothing is stored.
                        AppOpenAd.load(activity, openAppFallbackId, adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenAdLoadCallback);

                        Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Open App - Request");
                        return;
                    }
                }

                // No usable id here: fall back to the custom open-app ad.
                loadOpenAd(activity, onOpenAdsListener);
            } else {
                // With isLoading true, a failure here makes loadOpenAd request the same fixed id
                // once more before closing.
                AppOpenAd.load(activity, "ca-app-pub-3940256099942544/3419835294", adRequest, AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT, appOpenAdLoadCallback);
            }
        }

        /**
         * Loads a rewarded ad into GlobalState.rewardedAd, using the reward_ads resource while
         * isLoading is true and getRewardId otherwise; there is no caller callback and no retry.
         */
        public final void loadRewardedAd(Activity activity) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            Unit unit;
            if (GlobalState.isLoading) {
                AdRequest adRequest = (new AdRequest.Builder()).build();
                Intrinsics.checkNotNullExpressionValue(adRequest, "Builder().build()");
                String rewardId = activity.getResources().getString(R.string.reward_ads);

                RewardedAd.load(activity, rewardId, adRequest, (RewardedAdLoadCallback) (new RewardedAdLoadCallback() {
                    public void onAdLoaded(RewardedAd rewardedAd) {
                        Intrinsics.checkNotNullParameter(rewardedAd, "rewardedAd");
                        Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Reward - Loaded");
                        // The stored ad replaces any earlier one; showRewardedAd reads it from
                        // this slot.
                        GlobalState.rewardedAd = rewardedAd;
                    }

                    public void onAdFailedToLoad(LoadAdError adError) {
                        Intrinsics.checkNotNullParameter(adError, "adError");
                        Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Reward - Failed");
                        // Failure empties the slot, so the next showRewardedAd reports
                        // onRewardFailed at once.
                        GlobalState.rewardedAd = null;
                    }
                }));
            } else {
                AppConfig config = remoteConfig();
                if (config != null) {
                    String rewardId = config.getRewardId();
                    // A blank or missing reward id clears the slot without making a request.
                    if (rewardId != null && !StringsKt.isBlank(rewardId) && rewardId.length() > 0) {
                        AdRequest adRequest = (new AdRequest.Builder()).build();
                        Intrinsics.checkNotNullExpressionValue(adRequest, "Builder().build()");

                        RewardedAd.load(activity, rewardId, adRequest, (RewardedAdLoadCallback) (new RewardedAdLoadCallback() {
                            public void onAdLoaded(RewardedAd rewardedAd) {
                                Intrinsics.checkNotNullParameter(rewardedAd, "rewardedAd");
                                GlobalState.rewardedAd = rewardedAd;
                                Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Reward - Loaded");
                            }

                            public void onAdFailedToLoad(LoadAdError adError) {
                                Intrinsics.checkNotNullParameter(adError, "adError");
                                Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Reward - Failed");
                                GlobalState.rewardedAd = null;
                            }
                        }));
                        // Logged only when a request was actually started, unlike the interstitial
                        // fallback.
                        Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Reward - Request");
                    } else {
                        GlobalState.rewardedAd = null;
                    }
                    unit = Unit.INSTANCE;
                } else {
                    unit = null;
                }

                // Reached only when the config is missing.
                if (unit == null) {
                    GlobalState.rewardedAd = null;
                }
            }
        }

        /**
         * Exposes the constant that showInterstitial compares GlobalState.adCounter against.
         */
        public final int getAdCounterLimit() {
            return CustomAdsManager.AD_COUNTER_LIMIT;
        }

        /**
         * These accessors read and write the outer static fields, so their values are shared by
         * every caller and every activity.
         */
        public final int getRetryCount() {
            return CustomAdsManager.retryCount;
        }

        public final NativeAdCallback getNativeCallback() {
            return CustomAdsManager.nativeCallback;
        }

        public final String getAdTagValue() {
            return CustomAdsManager.adTag;
        }

        public final void setRetryCount(int value) {
            CustomAdsManager.retryCount = value;
        }

        public final void setNativeCallback(NativeAdCallback value) {
            CustomAdsManager.nativeCallback = value;
        }

        public final void setAdTag(String value) {
            CustomAdsManager.adTag = value;
        }

        /**
         * When forceShow is false, calls are counted in GlobalState.adCounter. With AD_COUNTER_LIMIT at
         * 5 and the counter starting at 0, five calls only increment it. On the sixth call the
         * counter equals 5, is reset to 0, and the stored ad is shown. Every path still ends by
         * calling closeListener, either at once or after the ad closes.
         */
        public final void showInterstitial(final Activity activity, boolean forceShow, final AdClosedListener closeListener) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // A forced show ignores GlobalState.adCounter and leaves it unchanged.
            if (forceShow) {
                InterstitialAd interstitialAd = GlobalState.interstitialAd;
                if (interstitialAd != null) {
                    if (interstitialAd != null) {
                        // The full-screen callback below is attached to the same stored ad after
                        // show has been called.
                        interstitialAd.show(activity);
                    }
                    interstitialAd = GlobalState.interstitialAd;
                    if (interstitialAd == null) {
                        return;
                    }
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            // The used ad is cleared and a replacement load started before the
                            // caller's listener runs.
                            GlobalState.interstitialAd = null;
                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Interstitial -  - Dismiss");
                            CustomAdsManager.instance.loadInterstitialFallback(activity);
                            // Listener exceptions are swallowed so the dismissal handler always
                            // completes.
                            try {
                                if (closeListener != null) {
                                    closeListener.onAdClosed();
                                }
                            } catch (Throwable ignored) {
                                // Errors thrown by the listener are ignored.
                            }
                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);

                            // On failure to show, the slot is not cleared here; the new load
                            // replaces or clears it when it finishes.
                            CustomAdsManager.instance.loadInterstitialFallback(activity);

                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Interstitial -  - Failed To Show");
                            try {
                                if (closeListener != null) {
                                    closeListener.onAdClosed();
                                }
                            } catch (Throwable ignored) {
                                // Errors thrown by the listener are ignored.
                            }
                        }
                    });
                } else {
                    // No ad is ready: a load is started for next time and the caller continues at
                    // once.
                    Logger.log("CustomAds", "showInterstitial else....");
                    CustomAdsManager.instance.loadInterstitialFallback(activity);
                    try {
                        if (closeListener != null) {
                            closeListener.onAdClosed();
                        }
                    } catch (Throwable ignored) {
                        // Errors thrown by the listener are ignored.
                    }
                }
            } else if (GlobalState.adCounter != getAdCounterLimit()) {
                // The ad is only shown once the counter reaches the limit.
                Log.e("CustomAds", "showInterstitial: " + GlobalState.adCounter);
                // The pre-increment inside this log call is the only place the counter advances;
                // removing the log line would stop interstitials from ever being shown on unforced
                // calls.
                Log.e("CustomAds", "showInterstitial after...: " + ++GlobalState.adCounter);

                try {
                    if (closeListener != null) {
                        closeListener.onAdClosed();
                    }
                } catch (Throwable ignored) {
                    // Errors thrown by the listener are ignored.
                }
            } else {
                // Reset before checking for a stored ad, so if none is ready another five counted
                // calls pass before the next attempt; for example, counter 5 with no ad becomes 0
                // and the sixth call after that tries again.
                GlobalState.adCounter = 0;
                InterstitialAd interstitialAd = GlobalState.interstitialAd;
                if (interstitialAd != null) {
                    if (interstitialAd != null) {
                        interstitialAd.show(activity);
                    }
                    interstitialAd = GlobalState.interstitialAd;
                    if (interstitialAd == null) {
                        return;
                    }
                    // Same handlers as the forced branch: dismissal clears the slot, and both
                    // paths reload through the fallback before calling the listener.
                    interstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            GlobalState.interstitialAd = null;
                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Interstitial -  - Dismiss");
                            CustomAdsManager.instance.loadInterstitialFallback(activity);
                            try {
                                if (closeListener != null) {
                                    closeListener.onAdClosed();
                                }
                            } catch (Throwable ignored) {
                                // Errors thrown by the listener are ignored.
                            }
                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            super.onAdFailedToShowFullScreenContent(adError);
                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Interstitial -  - Failed To Show");
                            CustomAdsManager.instance.loadInterstitialFallback(activity);
                            try {
                                if (closeListener != null) {
                                    closeListener.onAdClosed();
                                }
                            } catch (Throwable ignored) {
                                // Errors thrown by the listener are ignored.
                            }
                        }
                    });
                } else {
                    // With no stored ad, a load starts and the caller continues without an ad.
                    Logger.log("CustomAds", "showInterstitial else....");
                    CustomAdsManager.instance.loadInterstitialFallback(activity);
                    try {
                        if (closeListener != null) {
                            closeListener.onAdClosed();
                        }
                    } catch (Throwable ignored) {
                        // Errors thrown by the listener are ignored.
                    }
                }
            }

        }

        /**
         * The reward flow reports its outcome through two separate signals. The earned-reward
         * listener stores the reward type in adTag and calls onRewardGranted. On dismissal,
         * onRewardDismissed fires only when adTag is null or empty.
         */
        public final void showRewardedAd(Activity activity, RewardCallback rewardCallback) {
            Intrinsics.checkNotNullParameter(activity, "activity");
            // The ad is taken from the slot that loadRewardedAd fills; it must be loaded
            // beforehand.
            RewardedAd rewardedAd = GlobalState.rewardedAd;
            if (rewardedAd != null) {
                // Cleared before showing so that a reward type left over from an earlier show
                // cannot suppress onRewardDismissed for this one.
                CustomAdsManager.instance.setAdTag(null);
                if (rewardedAd != null) {
                    // The earned-reward listener runs separately from the full-screen callback
                    // below and sets adTag before dismissal is handled.
                    rewardedAd.show(activity, itemEarned -> handleRewardEarned(rewardCallback, itemEarned));
                }

                rewardedAd = GlobalState.rewardedAd;
                if (rewardedAd != null) {
                    rewardedAd.setFullScreenContentCallback((FullScreenContentCallback) (new FullScreenContentCallback() {
                        public void onAdDismissedFullScreenContent() {
                            super.onAdDismissedFullScreenContent();
                            Log.e("CustomAds", "onAdDismissedFullScreenContent: ");
                            // The slot is emptied on dismissal and nothing reloads it here;
                            // loadRewardedAd must be called again before the next show.
                            GlobalState.rewardedAd = null;
                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Reward - Dismiss");
                            // adTag was cleared before this show: set only if this ad's reward was earned.
                            CharSequence tag = CustomAdsManager.instance.getAdTagValue();
                            boolean tagEmpty;
                            // Example: a reward of type "coins" leaves length 4, so tagEmpty is
                            // false and the caller only received onRewardGranted; a user who
                            // closes early leaves adTag null, so onRewardDismissed fires.
                            if (tag != null && tag.length() != 0) {
                                tagEmpty = false;
                            } else {
                                tagEmpty = true;
                            }

                            if (tagEmpty) {
                                if (rewardCallback != null) {
                                    rewardCallback.onRewardDismissed();
                                }
                            }

                        }

                        public void onAdFailedToShowFullScreenContent(AdError adError) {
                            Intrinsics.checkNotNullParameter(adError, "adError");
                            super.onAdFailedToShowFullScreenContent(adError);
                            Log.e("CustomAds", "onAdFailedToShowFullScreenContent: ");
                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Reward - Failed To Show");
                            // onRewardFailed is reported while the stored ad stays in
                            // GlobalState.rewardedAd.
                            if (rewardCallback != null) {
                                rewardCallback.onRewardFailed();
                            }

                        }

                        public void onAdShowedFullScreenContent() {
                            super.onAdShowedFullScreenContent();
                            Analytics.trackEvent("(1.1) Remote for Hitachi Roku TV Ads  - Reward - Show");
                        }
                    }));
                }
            } else {
                // No loaded ad: failure is reported synchronously and no load is started.
                Logger.log("CustomAds", "showRewardedAds else....");
                if (rewardCallback != null) {
                    rewardCallback.onRewardFailed();
                }
            }

        }

        /**
         * Called once the caller may continue after showInterstitial, whether or not an ad was
         * shown.
         */
        public interface AdClosedListener {
            void onAdClosed();
        }

        /**
         * onRewardGranted comes from the earned listener, onRewardFailed when no ad is loaded or
         * showing fails, and onRewardDismissed when the ad closes without a reward.
         */
        public interface RewardCallback {
            void onRewardGranted();

            void onRewardFailed();

            void onRewardDismissed();
        }

        /**
         * onNativeLoaded gets the ad from the requesting call's callback; onNativeFailed goes
         * either to that callback directly or to the stored one through notifyNativeFailure.
         */
        public interface NativeAdCallback {
            void onNativeLoaded(NativeAd ad);

            void onNativeFailed();
        }

        /**
         * The single signal that the app-open flow is over, used by loadOpenAd and loadOpenAds.
         */
        public interface OpenAdCallback {
            void onOpenAdClosed();
        }
    }
}
