/*
 * Loads a batch of Facebook native ads through a NativeAdsManager sized by the ad count in the
 * display options. After the library check, load attaches a manager listener and issues the
 * request. When ads arrive, the listener loops a() times, taking a_10() on each pass. It wraps
 * each non-null result in a FacebookNativeAdapter, attaching a listener that relays clicks and
 * impressions to this adapter's callback. It stores the wrappers in adapters and reports the batch
 * loaded.
 */
package unnamed;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookNativeAdsAdapter extends NativeAdsAdapterBase{
    private static final Logger logger = LoggerFactory.getLogger(FacebookNativeAdsAdapter.class.getSimpleName());

    com.facebook.ads.NativeAdsManager nativeAdsManager;
    /**
     * Replaced wholesale on each onAdsLoaded; null until the first batch arrives.
     */
    List<BaseNativeAd> adapters;

    public FacebookNativeAdsAdapter() {
    }

    @Override
    public void destroy() {
    }

    @Override
    public void load(Context context, Map<String, Object> params, final AdCallback<NativeAdsAdapterBase> listener) {
        displayOptions = AdUtils.parseDisplayOptions(params);
        final AdRequestTracker<NativeAdsAdapterBase> tracker = new AdRequestTracker<NativeAdsAdapterBase>();
        AdConfig adConfig = AdUtils.parseAdConfig(params);
        final AdCallback<NativeAdsAdapterBase> callback = new CompositeAdListener<NativeAdsAdapterBase>(tracker, adConfig, listener);
        tracker.start(this, AdUtils.getPlacement(params), callback, logger);
        if (!AdUtils.isFacebookAvailable()) {
            logger.debug("onFailed library not exist");
            AdUtils.notifyFailed(TAG, callback, this, 6, "library not exist", "library not exist");
            return;
        }
        final String adId = AdUtils.getAdId(params);
        // The count given to the manager comes from a fresh parse of the same params as
        // displayOptions above.
        final int adCount = AdUtils.parseDisplayOptions(params).getAdCount();
        final com.facebook.ads.NativeAdsManager adManager = new com.facebook.ads.NativeAdsManager(context, adId, adCount);
        adManager.setListener(new com.facebook.ads.NativeAdsManager.Listener() {

            @Override
            public void onAdError(com.facebook.ads.AdError error) {
                logger.debug("onAdError:" + error.a() + ":" + error.a_10());
                // Unlike the single-ad adapters, no error object is passed on: the fourth argument
                // is null.
                callback.onFailed(FacebookNativeAdsAdapter.this, 1, error.a_10(), null);
            }

            @Override
            public void onAdsLoaded() {
                logger.debug("onAdsLoaded:" + adManager.a());
                List<BaseNativeAd> adapters = new ArrayList<BaseNativeAd>();
                // a_10() is called once per step up to a(); null results are skipped, so adapters
                // can hold fewer entries than a() reports.
                for (int i = 0; i < adManager.a(); i++) {
                    com.facebook.ads.NativeAd ad = adManager.a_10();
                    if (ad != null) {
                        // Per-ad load and error events are ignored. Clicks and impressions on any
                        // ad in the batch are reported against this adapter, not against the
                        // wrapper.
                        ad.setAdListener(new com.facebook.ads.AdListener() {

                                  @Override
                                  public void onAdClicked(com.facebook.ads.Ad ad) {
                                      logger.debug("onAdClicked");
                                      callback.onClicked(FacebookNativeAdsAdapter.this);
                                  }

                                  @Override
                                  public void onAdLoaded(com.facebook.ads.Ad ad) {
                                  }

                                  @Override
                                  public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                                  }

                                  @Override
                                  public void onLoggingImpression(com.facebook.ads.Ad ad) {
                                      logger.debug("onLoggingImpression");
                                      callback.onImpression(FacebookNativeAdsAdapter.this);
                                  }

                              }
                        );
                        adapters.add(new FacebookNativeAdapter(ad));
                    }
                }
                FacebookNativeAdsAdapter.this.adapters = adapters;
                callback.onLoaded(FacebookNativeAdsAdapter.this);
            }
        });

        logger.debug("loadAds");
        adManager.a_11();
        callback.onLoadStarted(this);
        tracker.startTimeout();

        // Assigned after the request is issued; destroy does nothing with it.
        nativeAdsManager = adManager;
    }
}
