// Stand-in for the ad service: what its full-screen ads (app open, interstitial, rewarded) share.
package com.google.android.gms.ads;

public abstract class FullScreenAd {
    private FullScreenContentCallback callback;

    public void setFullScreenContentCallback(FullScreenContentCallback callback) {
        this.callback = callback;
    }

    /** On the main thread: reports the ad shown, gives the reward if any, then reports it dismissed. */
    protected void present(Runnable reward) {
        // Nothing appears and dismissal follows at once, unlike real ads.
        AdStandIn.post(() -> {
            if (callback != null) {
                callback.onAdShowedFullScreenContent();
            }
            if (reward != null) {
                reward.run();
            }
            if (callback != null) {
                callback.onAdDismissedFullScreenContent();
            }
        });
    }
}
