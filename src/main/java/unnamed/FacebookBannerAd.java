/*
 * Loads a Facebook Audience Network banner and exposes it as a BannerAd view. load builds a
 * composite callback from a tracker, the parsed config and the caller's chain, and starts the
 * tracker. It then either fails at once when the library is missing, or creates an AdView of the
 * requested size. The AdView's events are forwarded to the composite, the request is sent, and the
 * load timeout starts. toAdSize and toSizeString convert between size strings and AdSize values
 * for requests and logging.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.view.View;

import com.facebook.ads.AdView;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookBannerAd extends BannerAd {
    private static final Logger logger = LoggerFactory.getLogger(FacebookBannerAd.class.getSimpleName());

    /**
     * Assigned only at the end of a load that found the library; until then getAdView returns null
     * and destroy does nothing.
     */
    AdView adView;

    /**
     * Size names match case-insensitively. Other strings go through AdUtils.parseAdSize to get a
     * custom width and height. A null or unparseable string falls back to BANNER_HEIGHT_50.
     */
    public static com.facebook.ads.AdSize toAdSize(String s) {
        // Example: "banner_height_90" matches BANNER_HEIGHT_90 regardless of case, while a string
        // that AdUtils.parseAdSize turns into a Point of 300 by 250 yields new AdSize(300, 250).
        com.facebook.ads.AdSize adSize = null;
        if (s == null) {
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        } else if (s.equalsIgnoreCase("BANNER_320_50")) {
            adSize = com.facebook.ads.AdSize.BANNER_320_50;
        } else if (s.equalsIgnoreCase("INTERSTITIAL")) {
            adSize = com.facebook.ads.AdSize.INTERSTITIAL;
        } else if (s.equalsIgnoreCase("BANNER_HEIGHT_50")) {
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
        } else if (s.equalsIgnoreCase("BANNER_HEIGHT_90")) {
            adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_90;
        } else if (s.equalsIgnoreCase("RECTANGLE_HEIGHT_250")) {
            adSize = com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250;
        } else {
            Point screenSize = AdUtils.parseAdSize(s);
            if (screenSize == null) {
                adSize = com.facebook.ads.AdSize.BANNER_HEIGHT_50;
            } else {
                adSize = new com.facebook.ads.AdSize(screenSize.x, screenSize.y);
            }
        }
        return adSize;
    }

    /**
     * Used only for the debug log. It returns the constant's name when the size equals a known
     * constant, "NULL" for null, and otherwise width and height joined by an underscore; an AdSize
     * of 320 by 100 that matches no constant gives "320_100".
     */
    public static String toSizeString(com.facebook.ads.AdSize adSize) {
        String adSizeName = null;
        if (adSize == null) {
            adSizeName = "NULL";
        } else {
            if (com.facebook.ads.AdSize.BANNER_320_50.equals(adSize)) {
                adSizeName = "BANNER_320_50";
            } else if (com.facebook.ads.AdSize.INTERSTITIAL.equals(adSize)) {
                adSizeName = "INTERSTITIAL";
            } else if (com.facebook.ads.AdSize.BANNER_HEIGHT_50.equals(adSize)) {
                adSizeName = "BANNER_HEIGHT_50";
            } else if (com.facebook.ads.AdSize.BANNER_HEIGHT_90.equals(adSize)) {
                adSizeName = "BANNER_HEIGHT_90";
            } else if (com.facebook.ads.AdSize.RECTANGLE_HEIGHT_250.equals(adSize)) {
                adSizeName = "RECTANGLE_HEIGHT_250";
            } else {
                adSizeName = adSize.getWidth() + "_" + adSize.getHeight();
            }
        }
        return adSizeName;
    }

    @Override
    public View getAdView() {
        return adView;
    }

    @Override
    public void destroy() {
        if (adView != null) {
            adView.destroy();
        }
    }

    @Override
    public void load(final Context context, Map<String, Object> properties, final AdCallback<BannerAd> chain) {
        this.adInfo = AdUtils.getAdData(properties);

        AdRequestTracker tracker = new AdRequestTracker<>();
        AdConfig config = AdUtils.parseAdConfig(properties);
        final AdCallback<BannerAd> composite = new CompositeAdListener<>(tracker, config, chain);
        // The tracker is told the placement and the composite here, but its timeout is started
        // only after the request is sent.
        tracker.start(this, AdUtils.getPlacement(properties), composite, logger);

        if (!AdUtils.isFacebookAvailable()) {
            logger.debug("onFailed library not exist");
            // Error code 6 means the ad library is absent; no AdView is created, so adView stays
            // as it was.
            AdUtils.notifyFailed(TAG, composite, this, 6, "library not exist", "library not exist");
        } else {
            String adId = AdUtils.getAdId(properties);
            String bannerSize = AdUtils.getAdSize(properties);
            com.facebook.ads.AdSize adSize = toAdSize(bannerSize);
            final AdView newAdView = new AdView(context, adId, adSize);
            // The listener is attached before loadAd, so no SDK callback can arrive unobserved.
            newAdView.setAdListener(new com.facebook.ads.AdListener() {
                @Override
                public void onAdClicked(com.facebook.ads.Ad ad) {
                    logger.debug("onAdClicked");
                    composite.onClicked(FacebookBannerAd.this);
                }

                @Override
                public void onAdLoaded(com.facebook.ads.Ad ad) {
                    logger.debug("onAdLoaded");
                    composite.onLoaded(FacebookBannerAd.this);
                }

                @Override
                public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError adError) {
                    logger.debug("onError:" + adError.getErrorCode() + ":" + adError.getErrorMessage());
                    // Every SDK error is reported as code 1 with the SDK's message, and the
                    // AdError itself is passed as the origin.
                    composite.onFailed(FacebookBannerAd.this, 1, adError.getErrorMessage(), adError);
                }

                @Override
                public void onLoggingImpression(com.facebook.ads.Ad ad) {
                    logger.debug("onLoggingImpression");
                    composite.onImpression(FacebookBannerAd.this);
                }
            });

            logger.debug("loadAd adId:" + adId + " adSize:" + toSizeString(adSize));

            newAdView.loadAd();

            // onLoadStarted follows loadAd, so a load result delivered synchronously by the SDK
            // would reach listeners before the start event.
            composite.onLoadStarted(this);
            tracker.startTimeout();

            // Tracking is registered on the new view before it is stored; the trackable flag is
            // read fresh from the properties.
            AdUtils.trackView(logger, TAG, newAdView, this, composite, AdUtils.isTrackable(properties));
            this.adView = newAdView;
        }
    }
}
