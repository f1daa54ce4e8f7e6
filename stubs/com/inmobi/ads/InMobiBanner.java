// Stand-in for InMobi's com.inmobi.ads.InMobiBanner (not served): a plain text view that loads on
// the main thread with a text naming its placement id, or fails with the SDK's status when that id
// is not set or the SDK is not initialised; a tap is reported as an interaction.
package com.inmobi.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import java.util.HashMap;
import java.util.Map;

public class InMobiBanner extends TextView {
    private final long placementId;
    private BannerAdListener listener;

    public InMobiBanner(Activity activity, long placementId) {
        super(activity);
        this.placementId = placementId;
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdInteraction(InMobiBanner.this, new HashMap<Object, Object>());
                }
            }
        });
    }

    public void setBannerSize(int widthDp, int heightDp) {
        setMinimumWidth(widthDp);
        setMinimumHeight(heightDp);
    }

    public void setListener(BannerAdListener listener) {
        this.listener = listener;
    }

    public void load() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                InMobiAdRequestStatus failure = InMobiAdRequestStatus.check(placementId);
                if (failure != null) {
                    listener.onAdLoadFailed(InMobiBanner.this, failure);
                } else {
                    setText("Banner " + placementId);
                    listener.onAdLoadSucceeded(InMobiBanner.this);
                }
            }
        });
    }

    public interface BannerAdListener {
        void onAdDismissed(InMobiBanner banner);

        void onAdDisplayed(InMobiBanner banner);

        void onAdInteraction(InMobiBanner banner, Map<Object, Object> params);

        void onAdLoadFailed(InMobiBanner banner, InMobiAdRequestStatus status);

        void onAdLoadSucceeded(InMobiBanner banner);

        void onAdRewardActionCompleted(InMobiBanner banner, Map<Object, Object> rewards);

        void onUserLeftApplication(InMobiBanner banner);
    }
}
