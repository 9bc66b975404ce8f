package com.elbelio.smartremote.rokuremote.utils;

import com.castsdk.core.AppInfo;
import com.castsdk.device.ConnectableDevice;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.rewarded.RewardedAd;

import java.util.ArrayList;

import model.MediaItem;

/**
 * State shared by the screens, fragments, players and services of this process.
 */
public class GlobalState {

    // Intent extra keys for the media screen.
    public static final String fragmentRequestKey = "fragment_request";
    public static final String titleKey = "title";

    /**
     * Static fields live only as long as the process, so every value here resets to its default
     * when the app is restarted.
     */
    public static ConnectableDevice connectedDevice;
    /**
     * Starts as an empty list rather than null, so it can be iterated before any load.
     */
    public static ArrayList<AppInfo> appList = new ArrayList<>();

    /**
     * These three have no initial value and stay null until a screen sets them.
     */
    public static ArrayList<MediaItem> itemList;
    public static ArrayList<MediaItem> selectedItems;
    public static MediaItem currentItem;
    public static int listType;
    public static int slideTimer;

    public static boolean isShowingAd;
    // Ads are on unless turned off; isLoading makes the ad loaders use the built-in test ids.
    public static boolean isAdEnabled = true;
    public static boolean isLoading;
    public static InterstitialAd interstitialAd;
    public static RewardedAd rewardedAd;
    /**
     * Counters kept in memory only, so both start at zero in each new process.
     */
    public static int adCounter;
    public static int launchCount;
}
