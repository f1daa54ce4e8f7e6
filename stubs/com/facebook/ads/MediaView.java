// Stand-in for Facebook Audience Network's com.facebook.ads.MediaView (not served): a plain empty
// frame, since the plain ads carry no media.
package com.facebook.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class MediaView extends FrameLayout {
    public MediaView(Context context) {
        super(context);
    }

    public void setNativeAd(NativeAd ad) {
    }
}
