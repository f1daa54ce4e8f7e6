// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeContentAdView (AdMob,
// not served).
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;

/**
 * Adds the logo and advertiser views as tap targets.
 */
public class NativeContentAdView extends NativeAdView {
    public NativeContentAdView(Context context) {
        super(context);
    }

    public void setLogoView(View view) {
        addAsset(view);
    }

    public void setAdvertiserView(View view) {
        addAsset(view);
    }
}
