package config;

/**
 * Remote app config: ad unit ids, privacy URL and version data, built by the splash screen and
 * stored as Gson JSON in the prefs.
 */
public class AppConfig {

    /**
     * Gson reads and writes by field name, so renaming a field drops its value from configs
     * already stored.
     */
    public String adUnitKey;
    public String appPrivacyUrl;
    public String bannerAdId, bannerAdIdSecondary;
    public String interstitialAdId, interstitialAdIdSecondary;
    public String rewardAdId, rewardAdIdSecondary;
    public String appOpenAdId, appOpenAdIdSecondary;
    public String nativeAdId, nativeAdIdSecondary;
    // Ad unit ids from the external third API
    public String externalThirdAPI;
    public String externalBannerId, externalInterstitialId, externalNativeId, externalOpenAppId;
    public String externalPrimaryAPI;

    public boolean versionCheck;
    public int versionCode;
    public String versionName;
    public String versionDownloadUrl;
    public boolean versionForceUpdate;
    /**
     * Private, but Gson still serializes it because it works on fields regardless of access.
     */
    private boolean isAppSuspend;
    public String versionUpdateMsg;
    public String updateImageUrl;

    public boolean getIsAppSuspend() { return isAppSuspend; }
    public void setIsAppSuspend(boolean appSuspend) { isAppSuspend = appSuspend; }

    public String privacyPolicyUrl() { return appPrivacyUrl; }

    // The custom ad loaders use the external ids; the fallback loaders and the rewarded ad use
    // the main config's ids.
    public String getOpenAppId() { return externalOpenAppId; }
    public String getInterstitialId() { return externalInterstitialId; }
    public String getNativeId() { return externalNativeId; }
    /**
     * The fallback open-app id and getAppOpenAdId return the same field.
     */
    public String getOpenAppFallbackId() { return appOpenAdId; }
    public String getInterstitialFallbackId() { return interstitialAdId; }
    public String getNativeFallbackId() { return nativeAdId; }
    public String getRewardId() { return rewardAdId; }
    public String getAppOpenAdId() { return appOpenAdId; }
}
