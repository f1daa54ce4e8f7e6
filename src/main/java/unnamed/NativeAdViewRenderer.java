/*
 * Loads a Google Mobile Ads native ad of the app-install or content format through AdLoader, and
 * renders it into the SDK's matching native ad view. load checks that the library is present and,
 * when required, that a WebView is available. It registers a loaded listener for each requested
 * sub type, sends the request, and starts the tracker's timeout. The loaded callbacks store
 * nativeAd and forward onLoaded. createAdView wraps the binder's holder in a
 * NativeAppInstallAdView or NativeContentAdView, fills the slots through getters that branch on
 * the runtime type of nativeAd, registers the asset views with the SDK view, and reports rendering
 * and tracking.
 */
package unnamed;

import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.MediaView;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAdView;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NativeAdViewRenderer extends BaseNativeAd {
    private static final Logger logger = LoggerFactory.getLogger(NativeAdViewRenderer.class.getSimpleName());

    /**
     * Set only by the loader callbacks in load. While it is null, every getter returns null and
     * createAdView returns null.
     */
    NativeAd nativeAd;

    /**
     * The composite built in load; null before load, and it is what the render and tracking
     * notifications receive.
     */
    AdCallback<BaseNativeAd> listener;

    /**
     * Passed to AdUtils.trackView; load replaces it with AdUtils.isTrackable for the given
     * properties.
     */
    boolean enabled = true;

    @Override
    public View createAdView(Context context, NativeViewBinder binder, ViewGroup parent) {
        // Stays null when nativeAd is neither format, including before any ad has loaded, so the
        // method then returns null.
        NativeAdView adView = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            NativeAppInstallAd appInstallAd = (NativeAppInstallAd) nativeAd;
            NativeAppInstallAdView appInstallAdView = new NativeAppInstallAdView(context);
            adView = appInstallAdView;
            // The holder is created with the SDK view as its parent, and its content view is added
            // to that view further down.
            NativeViewHolder holder = binder.createHolder(adView);
            if (holder == null) {
                return null;
            }

            View iconView = holder.getIconView();
            if (iconView != null) {
                loadImage(getIcon(), iconView);
                // Each asset view handed to the SDK view is registered there; text and images are
                // still filled in by this code.
                appInstallAdView.setIconView(iconView);
            }
            TextView headlineView = (TextView) holder.getHeadlineView();
            if (headlineView != null) {
                headlineView.setText(getHeadline());
                appInstallAdView.setHeadlineView(headlineView);
            }
            TextView bodyView = (TextView) holder.getBodyView();
            if (bodyView != null) {
                bodyView.setText(getBody());
                appInstallAdView.setBodyView(bodyView);
            }
            TextView callToActionView = (TextView) holder.getCallToActionView();
            if (callToActionView != null) {
                callToActionView.setText(getCallToAction());
                appInstallAdView.setCallToActionView(callToActionView);
            }

            // Store, price and star rating are filled in but not registered with the SDK view.
            TextView storeView = (TextView) holder.getStoreView();
            if (storeView != null) {
                storeView.setText(getStore());
            }

            TextView priceView = (TextView) holder.getPriceView();
            if (priceView != null) {
                priceView.setText(getPrice());
            }

            if (holder.getStarRatingView() != null) {
                holder.setStarRating(getStarRating());
            }

            View mediaView = holder.getMediaView();
            View imageView = holder.getCoverImageView();

            // The cover image is hidden first and shown again only when it is used as the
            // fallback. If a media view exists but the ad has no video and there is no ImageView,
            // neither is shown.
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            // Example: a MediaView slot with video content gets the media view and the image stays
            // hidden; without video, the ImageView is loaded and registered instead. The media
            // view's visibility is not changed in that case.
            if (mediaView instanceof MediaView && appInstallAd.getVideoController().hasVideoContent()) {
                appInstallAdView.setMediaView((MediaView) mediaView);
                mediaView.setVisibility(View.VISIBLE);
            } else if (imageView instanceof ImageView) {
                loadImage(getImage(), imageView);
                appInstallAdView.setImageView(imageView);
                imageView.setVisibility(View.VISIBLE);
            }

            // setNativeAd comes after the content is added and every asset view is registered, so
            // the SDK binds the ad to a complete view.
            appInstallAdView.addView(holder.getContentView());
            appInstallAdView.setNativeAd(appInstallAd);

            AdUtils.notifyRendered(TAG, listener, this);
            AdUtils.trackView(logger, TAG, adView, this, listener, enabled);
        } else if (nativeAd instanceof NativeContentAd) {

            NativeContentAd contentAd = (NativeContentAd) nativeAd;
            NativeContentAdView contentAdView = new NativeContentAdView(context);
            adView = contentAdView;
            NativeViewHolder holder = binder.createHolder(adView);
            if (holder == null) {
                return null;
            }
            // In the content format, the icon slot shows the ad's logo and is registered as the
            // logo view.
            View logoView = holder.getIconView();
            if (logoView != null) {
                loadImage(getIcon(), logoView);
                contentAdView.setLogoView(logoView);
            }
            TextView headlineView = (TextView) holder.getHeadlineView();
            if (headlineView != null) {
                headlineView.setText(getHeadline());
                contentAdView.setHeadlineView(headlineView);
            }
            TextView bodyView = (TextView) holder.getBodyView();
            if (bodyView != null) {
                bodyView.setText(getBody());
                contentAdView.setBodyView(bodyView);
            }
            TextView callToActionView = (TextView) holder.getCallToActionView();
            if (callToActionView != null) {
                callToActionView.setText(getCallToAction());
                contentAdView.setCallToActionView(callToActionView);
            }
            TextView storeView = (TextView) holder.getStoreView();
            if (storeView != null) {
                storeView.setText(getStore());
            }

            TextView priceView = (TextView) holder.getPriceView();
            if (priceView != null) {
                priceView.setText(getPrice());
            }

            if (holder.getStarRatingView() != null) {
                holder.setStarRating(getStarRating());
            }

            // Only the content format has an advertiser slot registered; getAdvertiser returns
            // null for app-install ads.
            TextView advertiserView = (TextView) holder.getAdvertiserView();
            if (advertiserView != null) {
                advertiserView.setText(getAdvertiser());
                contentAdView.setAdvertiserView(advertiserView);
            }

            View mediaView = holder.getMediaView();
            View imageView = holder.getCoverImageView();
            if (imageView != null) {
                imageView.setVisibility(View.GONE);
            }
            if (mediaView instanceof MediaView && contentAd.getVideoController().hasVideoContent()) {
                contentAdView.setMediaView((MediaView) mediaView);
                mediaView.setVisibility(View.VISIBLE);
            } else if (imageView instanceof ImageView) {
                loadImage(getImage(), imageView);
                contentAdView.setImageView(imageView);
                imageView.setVisibility(View.VISIBLE);
            }

            contentAdView.addView(holder.getContentView());
            contentAdView.setNativeAd(contentAd);

            AdUtils.notifyRendered(TAG, listener, this);
            AdUtils.trackView(logger, TAG, adView, this, listener, enabled);
        }
        return adView;
    }

    /**
     * Only app-install ads carry a rating; the result is null for content ads and before load.
     */
    public Double getStarRating() {
        Double starRating = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            starRating = ((NativeAppInstallAd) nativeAd).getStarRating();
        } else if (nativeAd instanceof NativeContentAd) {
        }
        return starRating;
    }

    /**
     * Takes the first entry of the ad's image list through AdUtils.getItem; the value is a
     * NativeAd.Image, which loadImage expects.
     */
    public Object getImage() {
        Object url = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            url = AdUtils.getItem(((NativeAppInstallAd) nativeAd).getImages(), 0);
        } else if (nativeAd instanceof NativeContentAd) {
            url = AdUtils.getItem(((NativeContentAd) nativeAd).getImages(), 0);
        }
        return url;
    }

    public String getCallToAction() {
        String text = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            text = StringUtils.asString(((NativeAppInstallAd) nativeAd).getCallToAction());
        } else if (nativeAd instanceof NativeContentAd) {
            text = StringUtils.asString(((NativeContentAd) nativeAd).getCallToAction());
        }
        return text;
    }

    @Override
    public void destroy() {
        // Destroys whichever format is held and does nothing when no ad has loaded; the field
        // keeps its reference afterwards.
        if (nativeAd instanceof NativeAppInstallAd) {
            ((NativeAppInstallAd) nativeAd).destroy();
        }
        if (nativeAd instanceof NativeContentAd) {
            ((NativeContentAd) nativeAd).destroy();
        }
    }

    @Override
    public void load(final Context context, Map<String, Object> properties, final AdCallback<BaseNativeAd> chain) {
        this.adInfo = AdUtils.getAdData(properties);

        AdRequestTracker tracker = new AdRequestTracker<>();
        AdConfig config = AdUtils.parseAdConfig(properties);
        AdCallback<BaseNativeAd> composite = new CompositeAdListener<>(tracker, config, chain);
        // The tracker is given the load timeout here, but the countdown begins only at
        // tracker.startTimeout(), after the request is sent.
        tracker.start(this, AdUtils.getPlacement(properties), composite, logger);

        this.listener = composite;

        this.enabled = AdUtils.isTrackable(properties);

        if (!AdUtils.isAdMobAvailable()) {
            logger.debug("onFailed library not exist");
            // Error code 6 means the ad library is absent; the return keeps the AdLoader from
            // being built.
            AdUtils.notifyFailed(TAG, composite, this, 6, "library not exist", "library not exist");
            return;
        }
        final String adId = AdUtils.getAdId(properties);
        final int adSubType = AdUtils.getSubType(properties);

        // WebView presence is checked only when the properties ask for it; a missing WebView fails
        // with code 5 and no request is sent.
        if (AdUtils.isWebViewRequired(properties)) {
            if (!AdUtils.hasWebView(context)) {
                AdUtils.notifyFailed(TAG, composite, this, 5, "webview not exist!", 0);
                return;
            }
        }

        AdLoader.Builder builder = new AdLoader.Builder(context, adId);

        // Sub type 0 registers only the app-install listener, because the content check below
        // needs its bit set. A mask with both the APP_INSTALL and CONTENT bits registers both
        // listeners, and whichever format the SDK returns is stored.
        if (adSubType == 0 || (AdSubType.APP_INSTALL.getValue() & adSubType) != 0) {
            builder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    logger.debug("onAppInstallAdLoaded");

                    // The ad is stored before onLoaded so that a listener calling createAdView from
                    // onLoaded sees it.
                    nativeAd = appInstallAd;

                    composite.onLoaded(NativeAdViewRenderer.this);
                }
            });
        }
        if ((AdSubType.CONTENT.getValue() & adSubType) != 0) {
            builder.forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd contentAd) {
                    logger.debug("onContentAdLoaded");
                    nativeAd = contentAd;

                    composite.onLoaded(NativeAdViewRenderer.this);
                }
            });
        }
        logger.debug("loadAd adId:" + adId + " subType:" + adSubType);

        // onAdLoaded below only logs, because the format listeners already send onLoaded. The
        // native options ask the SDK for image URLs, which loadImage then displays through
        // ImageLoader.
        builder.withAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                logger.debug("onAdClosed");
                composite.onClosed(NativeAdViewRenderer.this);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                logger.debug("onAdFailedToLoad errorCode:" + errorCode + " errorMsg:" + AdUtils.getErrorMessage(errorCode));
                // Load failures are reported as code 1, with a message from
                // AdUtils.getErrorMessage and the raw SDK code as the origin.
                composite.onFailed(NativeAdViewRenderer.this, 1, AdUtils.getErrorMessage(errorCode), errorCode);
            }

            @Override
            public void onAdLeftApplication() {
                logger.debug("onAdLeftApplication");
                composite.onLeftApplication(NativeAdViewRenderer.this);
            }

            @Override
            public void onAdLoaded() {
                logger.debug("onAdLoaded");
            }

            @Override
            public void onAdOpened() {
                logger.debug("onAdOpened");
                // An opened ad is reported to listeners as a click.
                composite.onClicked(NativeAdViewRenderer.this);
            }
        }).withNativeAdOptions(new NativeAdOptions.Builder()
                .setReturnUrlsForImageAssets(true)
                .build());
        AdLoader loader = builder.build();

        AdRequest.Builder requestBuilder = new AdRequest.Builder();

        String testDeviceId = AdUtils.getTestDevice(properties);
        // A test device is added only when a non-empty id is configured.
        if (!StringUtils.isEmpty(testDeviceId)) {
            requestBuilder.addTestDevice(testDeviceId);
        }

        loader.loadAd(requestBuilder.build());

        // onLoadStarted follows the request, and the timeout starts last, so the countdown covers
        // only the time after the request was sent.
        composite.onLoadStarted(this);

        tracker.startTimeout();
    }

    public void loadImage(Object image, View imageView) {
        // Only NativeAd.Image values with a non-null URI are displayed; anything else leaves the
        // view unchanged.
        if (image instanceof NativeAd.Image) {
            Uri uri = ((NativeAd.Image) image).getUri();
            if (uri != null) {
                String uriStr = uri.toString();
                ImageLoader.getInstance().displayImage(uriStr, DisplayOptions.forView(imageView));
            }
        }
    }

    public Object getIcon() {
        Object image = null;
        // App-install ads supply their icon and content ads their logo; createAdView uses either
        // one for the holder's icon slot.
        if (nativeAd instanceof NativeAppInstallAd) {
            image = ((NativeAppInstallAd) nativeAd).getIcon();
        } else if (nativeAd instanceof NativeContentAd) {
            image = ((NativeContentAd) nativeAd).getLogo();
        }
        return image;
    }

    public String getAdvertiser() {
        String advertise = null;
        if (nativeAd instanceof NativeAppInstallAd) {
        } else if (nativeAd instanceof NativeContentAd) {
            advertise = StringUtils.asString(((NativeContentAd) nativeAd).getAdvertiser());
        }
        return advertise;
    }

    public String getHeadline() {
        String text = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            text = StringUtils.asString(((NativeAppInstallAd) nativeAd).getHeadline());
        } else if (nativeAd instanceof NativeContentAd) {
            text = StringUtils.asString(((NativeContentAd) nativeAd).getHeadline());
        }
        return text;
    }

    public String getBody() {
        String text = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            text = StringUtils.asString(((NativeAppInstallAd) nativeAd).getBody());
        } else if (nativeAd instanceof NativeContentAd) {
            text = StringUtils.asString(((NativeContentAd) nativeAd).getBody());
        }
        return text;
    }

    public String getPrice() {
        String price = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            price = StringUtils.asString(((NativeAppInstallAd) nativeAd).getPrice());
        } else if (nativeAd instanceof NativeContentAd) {
        }
        return price;
    }

    public String getStore() {
        String store = null;
        if (nativeAd instanceof NativeAppInstallAd) {
            store = StringUtils.asString(((NativeAppInstallAd) nativeAd).getStore());
        } else if (nativeAd instanceof NativeContentAd) {
        }
        return store;
    }

}
