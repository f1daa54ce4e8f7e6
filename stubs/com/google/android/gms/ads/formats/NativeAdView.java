// Stand-in for Google Mobile Ads' com.google.android.gms.ads.formats.NativeAdView (AdMob, not
// served): a frame whose registered asset views report taps to the ad set on it.
package com.google.android.gms.ads.formats;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A tap on a registered view only calls the ad's listener, while the SDK also opens the ad's
 * destination.
 */
public class NativeAdView extends FrameLayout {
    private final List<View> assetViews = new ArrayList<View>();

    public NativeAdView(Context context) {
        super(context);
    }

    void addAsset(View view) {
        assetViews.add(view);
    }

    public void setHeadlineView(View view) {
        addAsset(view);
    }

    public void setBodyView(View view) {
        addAsset(view);
    }

    public void setCallToActionView(View view) {
        addAsset(view);
    }

    public void setImageView(View view) {
        addAsset(view);
    }

    public void setMediaView(MediaView view) {
        addAsset(view);
    }

    public void setNativeAd(final NativeAd ad) {
        for (View view : assetViews) {
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ad.performClick();
                }
            });
        }
    }
}
