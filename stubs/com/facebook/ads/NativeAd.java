// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAd (not served), under the
// names the app calls: a_17() loads, b_6() destroys, a_15() title, d_2() body, b_4() call to
// action, a_11() icon, b_3() cover image, a_12() star rating. A load answers on the main thread
// with texts naming the placement id, or fails with the SDK's error when that id is empty. A
// registered view reports taps as clicks.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;

import java.util.List;

public class NativeAd implements Ad {
    private final String placementId;
    private AdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public NativeAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public void a_17() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(NativeAd.this, AdError.emptyPlacement());
                } else {
                    loaded = true;
                    listener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    /** Marks an ad that a NativeAdsManager loaded. */
    void setLoaded() {
        loaded = true;
    }

    public void b_6() {
        destroyed = true;
    }

    public String a_15() {
        return loaded ? "Title of " + placementId : null;
    }

    public String d_2() {
        return loaded ? "Body of " + placementId : null;
    }

    public String b_4() {
        return loaded ? "Open" : null;
    }

    /** The plain ad carries no icon. */
    public Image a_11() {
        return null;
    }

    /** The plain ad carries no cover image. */
    public Image b_3() {
        return null;
    }

    /** The plain ad carries no rating. */
    public Rating a_12() {
        return null;
    }

    public void registerViewForInteraction(View view) {
        registerClick(view);
    }

    public void registerViewForInteraction(View view, List<View> clickables) {
        for (View v : clickables) {
            registerClick(v);
        }
    }

    private void registerClick(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClicked(NativeAd.this);
                }
            }
        });
    }

    public static class Image {
        private final String url;

        public Image(String url) {
            this.url = url;
        }

        public String a_10() {
            return url;
        }
    }

    public static class Rating {
        private final double value;

        public Rating(double value) {
            this.value = value;
        }

        public double a() {
            return value;
        }
    }
}
