/*
 * Loads a URL-only ad from the AdData in the load properties. load builds a composite callback
 * from a tracker, the parsed config and the caller's chain, reports the start, and then reports
 * either failure or success synchronously. getUrl returns the AdData's click URL, or null before
 * load or when no AdData was found.
 */
package unnamed;

import android.content.Context;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class UrlNativeAd extends BaseUrlAd {
    private static final Logger logger = LoggerFactory.getLogger(UrlNativeAd.class.getSimpleName());

    private AdData adData;

    private AdCallback<BaseUrlAd> listener;

    private Context context;

    public String getUrl() {
        String url = null;
        if (adData != null) {
            url = adData.getClickUrl();
        }
        return url;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void load(Context context, Map<String, Object> properties, final AdCallback<BaseUrlAd> chain) {
        this.context = context;
        this.adInfo = AdUtils.getAdData(properties);

        AdRequestTracker tracker = new AdRequestTracker<>();
        AdConfig config = AdUtils.parseAdConfig(properties);
        AdCallback<BaseUrlAd> composite = new CompositeAdListener<>(tracker, config, chain);

        this.listener = composite;

        this.adData = AdUtils.getAdData(properties);

        logger.debug("loadAd");

        composite.onLoadStarted(this);

        // Success needs a non-empty click URL, not just AdData, so AdData without a URL also fails
        // with code 2.
        if (StringUtils.isEmpty(getUrl())) {
            logger.debug("onFailed");
            AdUtils.notifyFailed(TAG, composite, this, 2, "url is empty", null);
        } else {
            logger.debug("onLoaded");
            AdUtils.notifyLoaded(TAG, composite, this);
        }
    }
}
