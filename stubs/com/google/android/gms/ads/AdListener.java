// Stand-in for the ad service: events of a native ad load (callers override what they need).
package com.google.android.gms.ads;

/**
 * The real AdListener has more events than this one.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(LoadAdError error) {
    }
}
