// Stand-in for the ad service: loads native ads.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

public class AdLoader {
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;

    private AdLoader(Builder builder) {
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    /**
     * Ignores the request and fetches nothing, unlike the SDK: it answers with a fixed ad when
     * AdStandIn.fill is set, else with no fill.
     */
    public void loadAd(AdRequest request) {
        boolean filled = AdStandIn.fill;
        AdStandIn.post(() -> {
            if (filled) {
                nativeListener.onNativeAdLoaded(new NativeAd("Test ad", "An ad from the ad service stand-in.", "Open"));
            } else {
                adListener.onAdFailedToLoad(AdStandIn.noFill());
            }
        });
    }

    public static class Builder {
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
