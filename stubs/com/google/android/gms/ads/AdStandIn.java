// Stand-in for the Google Mobile Ads service: an ad server with nothing to serve, unless a test makes it fill.
package com.google.android.gms.ads;

import android.os.Handler;
import android.os.Looper;

import java.util.function.Supplier;

public final class AdStandIn {
    /** For tests only: true makes every later load fill; false (the default) answers every load with no fill. */
    public static boolean fill = false;

    private AdStandIn() {
    }

    public static void post(Runnable task) {
        new Handler(Looper.getMainLooper()).post(task);
    }

    public static LoadAdError noFill() {
        return new LoadAdError(AdRequest.ERROR_CODE_NO_FILL);
    }

    /** Answers a load on the main thread: the ad when filling, else a no-fill error. */
    public static <T> void answer(AdLoadCallback<T> callback, Supplier<T> ad) {
        boolean filled = fill;
        post(() -> {
            if (filled) {
                callback.onAdLoaded(ad.get());
            } else {
                callback.onAdFailedToLoad(noFill());
            }
        });
    }
}
