// Stand-in for Google Mobile Ads' com.google.android.gms.ads.reward.RewardItem (AdMob, not
// served).
package com.google.android.gms.ads.reward;

public interface RewardItem {
}
