// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardedVideoAd (AdMob, not
// served).
package com.google.android.gms.ads.reward;

public interface RewardedVideoAd {
    boolean isLoaded();
}
