/*
 * Loads and shows an InMobi interstitial as a FullscreenAd. load runs the same guarded sequence as
 * the banner adapter: library check (code 6), then SDK initialised, Activity context and numeric
 * ad id (each code 2), returning at the first failure. It then builds the interstitial with a
 * listener that relays dismiss, display, click, load-result and leave-app events to a
 * CompositeAdListener around the caller's listener. Finally it starts the request and the timeout
 * and stores the ad for show.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import com.inmobi.ads.InMobiAdRequestStatus;
import com.inmobi.ads.InMobiInterstitial;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InMobiInterstitialAdapter extends FullscreenAd {
    private static final Logger logger = LoggerFactory.getLogger(InMobiInterstitialAdapter.class.getSimpleName());

    /**
     * Assigned only after ad.load() has been called and the timeout started.
     */
    InMobiInterstitial interstitial;

    public InMobiInterstitialAdapter() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void load(Context context, Map<String, Object> params, final AdCallback<FullscreenAd> listener) {
        displayOptions = AdUtils.parseDisplayOptions(params);
        final AdRequestTracker<FullscreenAd> tracker = new AdRequestTracker<FullscreenAd>();
        AdConfig adConfig = AdUtils.parseAdConfig(params);
        final AdCallback<FullscreenAd> callback = new CompositeAdListener<FullscreenAd>(tracker, adConfig, listener);
        tracker.start(this, AdUtils.getPlacement(params), callback, logger);
        if (!AdUtils.isInMobiAvailable()) {
            logger.debug("onFailed library not exist");
            AdUtils.notifyFailed(TAG, callback, this, 6, "library not exist", "library not exist");
            return;
        }
        String adId = AdUtils.getAdId(params);

        if (!InMobiSdkHelper.isInitialized()) {
            logger.debug("InmobiNotInited");
            AdUtils.notifyFailed(TAG, callback, this, 2, "Inmobi not inited!", null);
            return;
        }
        // Only Activity contexts pass, although the interstitial constructor below is given the
        // Context as it is.
        if (!(context instanceof Activity)) {
            logger.debug("onContextNotActivity");
            AdUtils.notifyFailed(TAG, callback, this, 2, "context not a activity!", null);
            return;
        }
        // Text that is not a long parses to -1 and is rejected here with code 2.
        long inmobiAdId = InMobiSdkHelper.parseAdId(adId);
        if (inmobiAdId < 0) {
            logger.debug("adId error:" + adId);
            AdUtils.notifyFailed(TAG, callback, this, 2, "adId error:" + adId, null);
            return;
        }

        InMobiInterstitial ad = new InMobiInterstitial(context, inmobiAdId, new InMobiInterstitial.InterstitialAdListener2() {
            @Override
            public void onAdDismissed(InMobiInterstitial inMobiInterstitial) {
                logger.debug("onAdDismissed");
                callback.onDismissed(InMobiInterstitialAdapter.this);
            }

            @Override
            public void onAdDisplayFailed(InMobiInterstitial inMobiInterstitial) {
                // No dismiss follows a failed display, so the caller is told it failed.
                logger.debug("onAdDisplayFailed");
                callback.onFailed(InMobiInterstitialAdapter.this, 1, "display failed", null);
            }

            @Override
            public void onAdDisplayed(InMobiInterstitial inMobiInterstitial) {
                logger.debug("onAdDisplayed");
                // Display is reported as an impression; onDisplayed is not used by this adapter.
                callback.onImpression(InMobiInterstitialAdapter.this);
            }

            @Override
            public void onAdInteraction(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                logger.debug("onAdInteraction");
                callback.onClicked(InMobiInterstitialAdapter.this);
            }

            @Override
            public void onAdLoadFailed(InMobiInterstitial inMobiInterstitial, InMobiAdRequestStatus status) {
                logger.debug("onAdLoadFailed:" + status.getStatusCode() + ": " + status.getMessage());
                // Both load and display failures use code 1; a load failure also carries the
                // status object.
                callback.onFailed(InMobiInterstitialAdapter.this, 1, status.getMessage(), status);
            }

            @Override
            public void onAdLoadSucceeded(InMobiInterstitial inMobiInterstitial) {
                logger.debug("onAdLoadSucceeded");
                callback.onLoaded(InMobiInterstitialAdapter.this);
            }

            @Override
            public void onAdReceived(InMobiInterstitial inMobiInterstitial) {
                // Received, will-display and reward events are only logged; onAdLoadSucceeded
                // alone reports the load as done.
                logger.debug("onAdReceived");
            }

            @Override
            public void onAdRewardActionCompleted(InMobiInterstitial inMobiInterstitial, Map<Object, Object> map) {
                logger.debug("onAdRewardActionCompleted");
            }

            @Override
            public void onAdWillDisplay(InMobiInterstitial inMobiInterstitial) {
                logger.debug("onAdWillDisplay");
            }

            @Override
            public void onUserLeftApplication(InMobiInterstitial inMobiInterstitial) {
                logger.debug("onUserLeftApplication");
                callback.onLeftApplication(InMobiInterstitialAdapter.this);
            }
        });
        logger.debug("load");
        ad.load();
        callback.onLoadStarted(this);
        tracker.startTimeout();
        interstitial = ad;
    }

    /**
     * Precondition: a load must have reached its last step, because interstitial is assigned only
     * there.
     */
    @Override
    public void show() {
        logger.debug("show");
        interstitial.show();
    }
}
