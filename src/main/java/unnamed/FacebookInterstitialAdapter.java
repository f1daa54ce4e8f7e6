/*
 * Wraps a Facebook interstitial as a FullscreenAd. load builds a tracker and a CompositeAdListener
 * around the caller's listener, then checks that the Facebook library is present. If it is, load
 * creates the interstitial and attaches a listener that relays the SDK events to that composite
 * callback. It then reports that loading started and arms the tracker's timeout. The ad is stored
 * in interstitialAd only at the end of load, so show and destroy act on nothing until a load gets
 * past the library check.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookInterstitialAdapter extends FullscreenAd {
    private static final Logger logger = LoggerFactory.getLogger(FacebookInterstitialAdapter.class.getSimpleName());

    /**
     * Null until load gets past the library check; it is assigned after the listener is attached
     * and the request call returns.
     */
    com.facebook.ads.InterstitialAd interstitialAd;

    public FacebookInterstitialAdapter() {
    }

    @Override
    public void destroy() {
        if (interstitialAd != null) {
            interstitialAd.b();
        }
    }

    @Override
    public void load(Context context, Map<String, Object> params, final AdCallback<FullscreenAd> listener) {
        displayOptions = AdUtils.parseDisplayOptions(params);
        final AdRequestTracker<FullscreenAd> tracker = new AdRequestTracker<FullscreenAd>();
        AdConfig adConfig = AdUtils.parseAdConfig(params);
        // Every event below goes through this composite rather than straight to listener; the
        // composite is also given the tracker and the parsed config.
        final AdCallback<FullscreenAd> callback = new CompositeAdListener<FullscreenAd>(tracker, adConfig, listener);
        tracker.start(this, AdUtils.getPlacement(params), callback, logger);
        // When the library is missing, the failure is reported with code 6 and no ad is created,
        // so interstitialAd keeps whatever value it had.
        if (!AdUtils.isFacebookAvailable()) {
            logger.debug("onFailed library not exist");
            AdUtils.notifyFailed(TAG, callback, this, 6, "library not exist", "library not exist");
            return;
        }
        String adId = AdUtils.getAdId(params);

        com.facebook.ads.InterstitialAd ad;
        if (!(context instanceof Activity)) {
        }
        ad = new com.facebook.ads.InterstitialAd(context, adId);
        ad.setAdListener(new com.facebook.ads.InterstitialAdListener() {
                  @Override
                  public void a(com.facebook.ads.Ad ad) {
                      logger.debug("onInterstitialDisplayed");
                      callback.onDisplayed(FacebookInterstitialAdapter.this);
                  }

                  @Override
                  public void b(com.facebook.ads.Ad ad) {
                      logger.debug("onInterstitialDismissed");
                      callback.onDismissed(FacebookInterstitialAdapter.this);

                  }

                  @Override
                  public void onAdClicked(com.facebook.ads.Ad ad) {
                      logger.debug("onAdClicked");
                      callback.onClicked(FacebookInterstitialAdapter.this);
                  }

                  @Override
                  public void onAdLoaded(com.facebook.ads.Ad ad) {
                      logger.debug("onAdLoaded");
                      callback.onLoaded(FacebookInterstitialAdapter.this);
                  }

                  @Override
                  public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                      logger.debug("onError:" + error.a() + ":" + error.a_10());
                      // SDK errors map to code 1, with the a_10() text as the message and the
                      // error object passed along.
                      callback.onFailed(FacebookInterstitialAdapter.this, 1, error.a_10(), error);
                  }

                  @Override
                  public void onLoggingImpression(com.facebook.ads.Ad ad) {
                      logger.debug("onLoggingImpression");
                      callback.onImpression(FacebookInterstitialAdapter.this);
                  }

              }
        );
        logger.debug("loadAd adId:" + adId);
        ad.a();

        // Load start is reported and the timeout armed only after ad.a() returns, so a failed
        // library check never arms the timeout.
        callback.onLoadStarted(this);
        tracker.startTimeout();
        interstitialAd = ad;
    }

    @Override
    public void show() {
        logger.debug("show loaded:" + (interstitialAd != null ? interstitialAd.a_10() : false));
        // Guarded so that show does nothing before a load, or while interstitialAd.a_10() is
        // false.
        if (interstitialAd != null && interstitialAd.a_10()) {
            interstitialAd.b_3();
        }
    }
}
