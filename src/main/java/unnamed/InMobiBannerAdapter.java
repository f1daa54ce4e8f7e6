/*
 * Loads an InMobi banner sized from params and exposes it as the ad view. load runs its checks in
 * order and returns at the first failure: library present (code 6), then SDK initialised through
 * InMobiSdkHelper, context an Activity, and ad id a non-negative long (each code 2). It then
 * builds the banner, relays its events to a CompositeAdListener around the caller's listener, and
 * stores it. Finally it starts the request and the timeout and hands the banner to
 * AdUtils.trackView.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiBanner;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Banner adapter over InMobiBanner. getAdView returns null until a load gets past every check.
 */
public class InMobiBannerAdapter extends BannerAd {
    private static final Logger logger = LoggerFactory.getLogger(InMobiBannerAdapter.class.getSimpleName());

    InMobiBanner banner;

    public InMobiBannerAdapter() {
    }

    @Override
    public View getAdView() {
        return banner;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void load(android.content.Context context, Map<String, Object> params, final AdCallback<BannerAd> listener) {
        displayOptions = AdUtils.parseDisplayOptions(params);
        final AdRequestTracker<BannerAd> tracker = new AdRequestTracker<BannerAd>();
        AdConfig adConfig = AdUtils.parseAdConfig(params);
        final AdCallback<BannerAd> callback = new CompositeAdListener<BannerAd>(tracker, adConfig, listener);
        tracker.start(this, AdUtils.getPlacement(params), callback, logger);
        if (!AdUtils.isInMobiAvailable()) {
            logger.debug("onFailed library not exist");
            AdUtils.notifyFailed(TAG, callback, this, 6, "library not exist", "library not exist");
            return;
        }
        String adId = AdUtils.getAdId(params);
        // Example: a size string that AdUtils cannot parse gives the 320 by 50 fallback from
        // parseAdSize below.
        Point adSize = parseAdSize(AdUtils.getAdSize(params));

        // Passes only once InMobiSdkHelper.init has recorded an app id; without that, every load
        // fails here.
        if (!InMobiSdkHelper.isInitialized()) {
            logger.debug("InmobiNotInited");
            AdUtils.notifyFailed(TAG, callback, this, 2, "Inmobi not inited!", null);
            return;
        }
        // The banner constructor takes an Activity, so any other context fails with code 2 before
        // construction.
        if (!(context instanceof Activity)) {
            logger.debug("onContextNotActivity");
            AdUtils.notifyFailed(TAG, callback, this, 2, "context not a activity!", null);
            return;
        }
        // parseAdId yields -1 for text that is not a long, such as "abc"; a negative number given
        // directly is rejected as well.
        long inmobiAdId = InMobiSdkHelper.parseAdId(adId);
        if (inmobiAdId < 0) {
            logger.debug("adId error:" + adId);
            AdUtils.notifyFailed(TAG, callback, this, 2, "adId error:" + adId, null);
            return;
        }
        InMobiBanner ad = new InMobiBanner((Activity) context, inmobiAdId);
        ad.setBannerSize(adSize.x, adSize.y);
        ad.setListener(new InMobiBanner.BannerAdListener() {
            @Override
            public void onAdDismissed(InMobiBanner inMobiBanner) {
                logger.debug("onAdDismissed");
                callback.onDismissed(InMobiBannerAdapter.this);
            }

            @Override
            public void onAdDisplayed(InMobiBanner inMobiBanner) {
                logger.debug("onAdDisplayed");
                // Display counts as an impression; banners never send onDisplayed.
                callback.onImpression(InMobiBannerAdapter.this);                
            }

            @Override
            public void onAdInteraction(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                logger.debug("onAdInteraction");
                callback.onClicked(InMobiBannerAdapter.this);
            }

            @Override
            public void onAdLoadFailed(InMobiBanner inMobiBanner, InMobiAdRequestStatus status) {
                logger.debug("onAdLoadFailed:" + status.getStatusCode() + ": " + status.getMessage());
                // Load failures become code 1, carrying the status message and the status object.
                callback.onFailed(InMobiBannerAdapter.this, 1, status.getMessage(), status);
            }

            @Override
            public void onAdLoadSucceeded(InMobiBanner inMobiBanner) {
                logger.debug("onAdLoadSucceeded");
                callback.onLoaded(InMobiBannerAdapter.this);
            }

            @Override
            public void onAdRewardActionCompleted(InMobiBanner inMobiBanner, Map<Object, Object> map) {
                // Reward completion is only logged, with no callback.
                logger.debug("onAdRewardActionCompleted");
            }

            @Override
            public void onUserLeftApplication(InMobiBanner inMobiBanner) {
                logger.debug("onUserLeftApplication");
                callback.onLeftApplication(InMobiBannerAdapter.this);
            }
        });
        // Assigned before load, so getAdView returns the banner while the request is still in
        // flight.
        banner = ad;
        logger.debug("load adId:" + adId + " inmobiAdSize:" + adSize);
        ad.load();
        callback.onLoadStarted(this);
        tracker.startTimeout();
        // View tracking is set up right after the request, using the trackable flag read from
        // params.
        AdUtils.trackView(logger, TAG, ad, this, callback, AdUtils.isTrackable(params));
    }

    /**
     * Falls back to 320 by 50 whenever AdUtils.parseAdSize returns null.
     */
    public static Point parseAdSize(String value) {
        Point size = AdUtils.parseAdSize(value);
        if (size == null) {
            size = new Point(320, 50);
        }
        return size;
    }


}
