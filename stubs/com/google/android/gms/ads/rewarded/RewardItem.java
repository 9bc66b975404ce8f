// Stand-in for the ad service: the reward a rewarded ad gives.
package com.google.android.gms.ads.rewarded;

/**
 * The real one also has getAmount.
 */
public interface RewardItem {
    String getType();
}
