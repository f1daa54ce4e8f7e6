// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAd (AdMob, not
// served).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeContentAd extends NativeAd {
    public NativeContentAd(String adUnitId, AdListener listener) {
        super(adUnitId, listener);
    }

    /** The plain ad carries no logo. */
    public Image getLogo() {
        return null;
    }

    public CharSequence getAdvertiser() {
        return "Advertiser of " + adUnitId;
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
