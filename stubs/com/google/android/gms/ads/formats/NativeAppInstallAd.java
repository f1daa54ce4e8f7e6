// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAppInstallAd (AdMob,
// not served).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.AdListener;

public class NativeAppInstallAd extends NativeAd {
    public NativeAppInstallAd(String adUnitId, AdListener listener) {
        super(adUnitId, listener);
    }

    /** The plain ad carries no rating. */
    public Double getStarRating() {
        return null;
    }

    /** The plain ad carries no icon. */
    public Image getIcon() {
        return null;
    }

    public CharSequence getPrice() {
        return "Free";
    }

    public CharSequence getStore() {
        return "Store";
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
