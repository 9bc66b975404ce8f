// Stand-in for the ad service: events of a full-screen ad being shown (callers override what they need).
package com.google.android.gms.ads;

/**
 * The real callback also reports clicks and impressions.
 */
public abstract class FullScreenContentCallback {
    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError error) {
    }
}
