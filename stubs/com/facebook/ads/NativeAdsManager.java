// Stand-in for Facebook Audience Network's com.facebook.ads.NativeAdsManager (not served), under
// the names the app calls: a_11() loads, a() gives the number of ads, a_10() hands out the next
// one. A load answers on the main thread with the requested number of plain native ads, or fails
// with the SDK's error when the placement id is empty.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

public class NativeAdsManager {
    private final Context context;
    private final String placementId;
    private final int count;
    private Listener listener;
    private final List<NativeAd> ads = new ArrayList<NativeAd>();
    private int next;

    public NativeAdsManager(Context context, String placementId, int count) {
        this.context = context;
        this.placementId = placementId;
        this.count = count;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void a_11() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                if (TextUtils.isEmpty(placementId)) {
                    listener.onAdError(AdError.emptyPlacement());
                    return;
                }
                ads.clear();
                next = 0;
                for (int i = 0; i < count; i++) {
                    NativeAd ad = new NativeAd(context, placementId);
                    ad.setLoaded();
                    ads.add(ad);
                }
                listener.onAdsLoaded();
            }
        });
    }

    public int a() {
        return ads.size();
    }

    public NativeAd a_10() {
        if (ads.isEmpty()) {
            return null;
        }
        NativeAd ad = ads.get(next % ads.size());
        next++;
        return ad;
    }

    public interface Listener {
        void onAdError(AdError error);

        void onAdsLoaded();
    }
}
