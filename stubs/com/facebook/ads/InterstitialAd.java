// Stand-in for Facebook Audience Network's com.facebook.ads.InterstitialAd (not served), under
// the names the app calls: a() loads, a_10() tells whether it is loaded, b_3() shows, b()
// destroys. A load answers on the main thread, or fails with the SDK's error when the placement
// id is empty; showing reports the display and the impression to the listener.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    private final String placementId;
    private InterstitialAdListener listener;
    private boolean loaded;
    private boolean destroyed;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    public void a() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onError(InterstitialAd.this, AdError.emptyPlacement());
                } else {
                    loaded = true;
                    listener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public boolean a_10() {
        return loaded && !destroyed;
    }

    public boolean b_3() {
        if (!a_10()) {
            return false;
        }
        loaded = false;
        if (listener != null) {
            listener.a(this);
            listener.onLoggingImpression(this);
        }
        return true;
    }

    public void b() {
        destroyed = true;
    }
}
