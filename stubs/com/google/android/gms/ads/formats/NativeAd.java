// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAd (AdMob, not served):
// the plain ads built by the AdLoader stand-in; a tap on their view is reported as the ad being
// opened and the app being left.
package com.google.android.gms.ads.formats;

import android.net.Uri;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.VideoController;

public abstract class NativeAd {
    final String adUnitId;
    private final AdListener listener;
    boolean destroyed;

    NativeAd(String adUnitId, AdListener listener) {
        this.adUnitId = adUnitId;
        this.listener = listener;
    }

    public VideoController getVideoController() {
        return new VideoController();
    }

    public CharSequence getHeadline() {
        return "Headline of " + adUnitId;
    }

    public CharSequence getBody() {
        return "Body of " + adUnitId;
    }

    public CharSequence getCallToAction() {
        return "Open";
    }

    /** The plain ads carry no images. */
    public java.util.List<Image> getImages() {
        return new java.util.ArrayList<Image>();
    }

    public void destroy() {
        destroyed = true;
    }

    void performClick() {
        if (!destroyed) {
            listener.onAdOpened();
            listener.onAdLeftApplication();
        }
    }

    public abstract static class Image {
        public abstract Uri getUri();
    }
}
