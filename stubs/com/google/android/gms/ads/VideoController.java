// Stand-in for Google Mobile Ads' com.google.android.gms.ads.VideoController (AdMob, not served).
package com.google.android.gms.ads;

public class VideoController {
    /** The plain ads carry no video. */
    public boolean hasVideoContent() {
        return false;
    }
}
