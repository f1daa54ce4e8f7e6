/*
 * Adapts a Facebook native ad to BaseNativeAd in two ways: load creates and requests a NativeAd
 * itself, while the protected constructor wraps one already fetched, as FacebookNativeAdsAdapter
 * does. createAdView asks the binder for a view holder and fills each slot the holder exposes with
 * the ad's icon, texts, rating, AdChoices and media. It collects the slots whose type is allowed
 * into a click list. It then reports rendering and view tracking through callback, and registers
 * either the whole container or just those clickables with the ad. excludedAdTypes, trackable and
 * callback are set only by load, so a wrapped ad keeps their defaults: null, true and null.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.ads.AdChoicesView;
import com.facebook.ads.MediaView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FacebookNativeAdapter extends BaseNativeAd {

    private static final Logger logger = LoggerFactory.getLogger(FacebookNativeAdapter.class.getSimpleName());
    /**
     * Passed to AdUtils.trackView in createAdView; load overwrites it from params.
     */
    boolean trackable = true;
    com.facebook.ads.NativeAd nativeAd;
    /**
     * The composite listener built by load; createAdView hands it to notifyRendered and trackView,
     * so it is null there for an ad built through the protected constructor.
     */
    AdCallback<BaseNativeAd> callback;
    /**
     * A type listed here is one that isAdTypeAllowed accepts, so listed types are the ones whose
     * views become clickable; null allows every type and makes the whole container clickable.
     */
    private String[] excludedAdTypes = null;

    public FacebookNativeAdapter() {
    }

    /**
     * Used for ads handed out by a NativeAdsManager; whoever created the ad has already set its
     * listener.
     */
    protected FacebookNativeAdapter(com.facebook.ads.NativeAd ad) {
        nativeAd = ad;
    }


    @Override
    public View createAdView(Context context, final NativeViewBinder adViewBinder, ViewGroup parent) {
        // Returns null when no ad is held, when the binder yields no holder, or when the holder
        // has no content view.
        if (nativeAd != null) {
            final com.facebook.ads.NativeAd ad = nativeAd;
            NativeViewHolder viewHolder = adViewBinder.createHolder(parent);
            if (viewHolder == null) {
                return null;
            }
            View container = viewHolder.getContentView();
            if (container == null) {
                return null;
            }

            List<View> clickables = new ArrayList<View>();
            android.view.View iconView = viewHolder.getIconView();
            if (iconView != null) {
                loadImage(getIcon(), iconView);
                if (isAdTypeAllowed(excludedAdTypes, AdKeys.ICON)) clickables.add(iconView);
            }

            // The headline, call-to-action, body, price and store slots are cast to TextView, so a
            // binder must supply TextViews for any of these it exposes.
            TextView title = (TextView) viewHolder.getHeadlineView();
            if (title != null) {
                title.setText(getTitle());
                if (isAdTypeAllowed(excludedAdTypes, AdKeys.TITLE)) clickables.add(title);
            }

            TextView cta = (TextView) viewHolder.getCallToActionView();
            if (cta != null) {
                cta.setText(getCallToAction());
                if (isAdTypeAllowed(excludedAdTypes, AdKeys.CALL_TO_ACTION)) clickables.add(cta);
            }

            TextView body = (TextView) viewHolder.getBodyView();
            if (body != null) {
                body.setText(getBody());
                if (isAdTypeAllowed(excludedAdTypes, AdKeys.BODY)) clickables.add(body);
            }

            TextView price = (TextView) viewHolder.getPriceView();
            if (price != null) {
                price.setText(getPrice());
                if (isAdTypeAllowed(excludedAdTypes, AdKeys.PRICE)) clickables.add(price);
            }

            TextView store = (TextView) viewHolder.getStoreView();
            if (store != null) {
                store.setText(getStore());
                if (isAdTypeAllowed(excludedAdTypes, AdKeys.STORE)) clickables.add(store);
            }

            View starRatingView = viewHolder.getStarRatingView();
            if (starRatingView != null) {
                viewHolder.setStarRating(getStarRating());
                if (isAdTypeAllowed(excludedAdTypes, AdKeys.STAR_RATING)) clickables.add(starRatingView);
            }

            ViewGroup adChoicesContainer = viewHolder.getAdChoicesContainer();
            if (adChoicesContainer != null) {
                // A new AdChoicesView for this ad is added on every createAdView call; the
                // container itself, not the new view, is what goes on the click list.
                android.view.View choicesView = new AdChoicesView(context, ad, true);
                adChoicesContainer.addView(choicesView);
                if (isAdTypeAllowed(excludedAdTypes, AdKeys.AD_CHOICES)) clickables.add(adChoicesContainer);
            }

            View coverImg = viewHolder.getCoverImageView();
            View coverVideo = viewHolder.getMediaView();
            View mediaContainer = viewHolder.getMediaContainer();
            // With no media view in the holder, a MediaView is created inside the media container,
            // or failing that inside the cover image's parent; createMediaView yields null if that
            // container is missing or is not a ViewGroup.
            if (coverVideo == null) {
                if (mediaContainer == null) {
                    mediaContainer = coverImg != null ? (View) coverImg.getParent() : null;
                }
                coverVideo = createMediaView(mediaContainer);
            }
            if (coverImg != null) {
                // The cover image is hidden before the choice below; which of image and media ends
                // up visible is left to AdUtils.linkVisibility.
                coverImg.setVisibility(View.GONE);
            }

            // A MediaView wins: it gets the ad and the MEDIA type. Only without one is the cover
            // image loaded and given the COVER_IMAGE type.
            if (coverVideo instanceof MediaView) {
                ((MediaView) coverVideo).setNativeAd(ad);
                AdUtils.linkVisibility(coverVideo, View.GONE, coverImg);
                if (isAdTypeAllowed(excludedAdTypes, AdKeys.MEDIA)) clickables.add(coverVideo);
            } else if (coverImg instanceof ImageView) {
                loadImage(getCoverImage(), coverImg);
                AdUtils.linkVisibility(coverImg, View.GONE, coverVideo);
                if (isAdTypeAllowed(excludedAdTypes, AdKeys.COVER_IMAGE)) clickables.add(coverImg);
            }

            AdUtils.notifyRendered(TAG, callback, this);
            AdUtils.trackView(logger, TAG, container, this, callback, trackable);
            // no type list, or "all" listed: the whole container takes the clicks
            boolean clickAllEnabled = excludedAdTypes == null || ArrayUtils.indexOf(excludedAdTypes, AdKeys.TYPE_ALL) >= 0;
            if (clickAllEnabled) {
                registerView(container);
            } else {
                // Only reached when excludedAdTypes is non-null and lacks TYPE_ALL, so the
                // filtered click list decides what responds.
                registerViewWithClickables(container, clickables);
            }
            return container;
        }
        return null;
    }

    /**
     * Adds a full-size MediaView to the given container and returns it. Any exception while
     * building or adding it is logged and turned into null, which sends createAdView down the
     * cover-image branch.
     */
    private static MediaView createMediaView(View container) {
        MediaView mediaView = null;
        if (container != null && container instanceof ViewGroup) {
            try {
                mediaView = new MediaView(container.getContext());
                mediaView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                ((ViewGroup) container).addView(mediaView);
            } catch (Exception x) {
                logger.warn("createMediaView: ", x);
                mediaView = null;
            }
        }
        return mediaView;
    }

    /**
     * True when the list is null, names curr, names TYPE_ALL, or names GROUP with curr in
     * GROUP_TYPES. Example: with only GROUP listed, TITLE passes just when GROUP_TYPES contains
     * it.
     */
    private static boolean isAdTypeAllowed(String[] ads, String curr) {
        return ads == null ||
                ArrayUtils.indexOf(ads, curr) >= 0 ||
                (ArrayUtils.indexOf(ads, AdKeys.GROUP) >= 0 && AdKeys.GROUP_TYPES.contains(curr)) ||
                ArrayUtils.indexOf(ads, AdKeys.TYPE_ALL) >= 0;
    }

    /**
     * Null when there is no ad or a_12() is null; otherwise the a() value of a_12(), boxed as a
     * Double.
     */
    public Double getStarRating() {
        return nativeAd != null && nativeAd.a_12() != null ?
                Double.valueOf(nativeAd.a_12().a()) :
                null;
    }

    public Object getCoverImage() {
        return nativeAd != null ? nativeAd.b_3() : null;
    }

    public String getBody() {
        return nativeAd != null ? nativeAd.d_2() : null;
    }

    @Override
    public void destroy() {
        final com.facebook.ads.NativeAd ad = nativeAd;
        // Nothing to release before load or the constructor supplies an ad.
        if (ad == null) {
            return;
        }
        ad.b_6();
    }

    @Override
    public void load(android.content.Context context, Map<String, Object> params, final AdCallback<BaseNativeAd> listener) {
        displayOptions = AdUtils.parseDisplayOptions(params);
        final AdRequestTracker<BaseNativeAd> tracker = new AdRequestTracker<BaseNativeAd>();
        AdConfig adConfig = AdUtils.parseAdConfig(params);
        final AdCallback<BaseNativeAd> callback = new CompositeAdListener<BaseNativeAd>(tracker, adConfig, listener);
        tracker.start(this, AdUtils.getPlacement(params), callback, logger);
        // callback and trackable are kept in fields because createAdView runs later and needs
        // them.
        this.callback = callback;
        trackable = AdUtils.isTrackable(params);
        final String excluded = AdUtils.getExcludedAdTypes(params);
        // The param is split on the pipe character and passed to AdUtils.toTypeArray. Example:
        // "title|body" splits into two entries before conversion. A null or empty param gives
        // null, which createAdView treats as allow-all.
        excludedAdTypes = excluded != null && !excluded.isEmpty() ?
                AdUtils.toTypeArray(excluded.split("\\|")) :
                null;
        // The fields above are already updated when this check fails, while nativeAd keeps its
        // earlier value.
        if (!AdUtils.isFacebookAvailable()) {
            logger.debug("onFailed library not exist");
            AdUtils.notifyFailed(TAG, callback, this, 6, "library not exist", "library not exist");
            return;
        }
        String adId = AdUtils.getAdId(params);

        com.facebook.ads.NativeAd ad = new com.facebook.ads.NativeAd(context, adId);
        ad.setAdListener(new com.facebook.ads.AdListener() {
                          @Override
                          public void onAdClicked(com.facebook.ads.Ad ad) {
                              logger.debug("onAdClicked");
                              callback.onClicked(FacebookNativeAdapter.this);
                          }

                          @Override
                          public void onAdLoaded(com.facebook.ads.Ad ad) {
                              logger.debug("onAdLoaded");
                              callback.onLoaded(FacebookNativeAdapter.this);
                          }

                          @Override
                          public void onError(com.facebook.ads.Ad ad, com.facebook.ads.AdError error) {
                              logger.debug("onError:" + error.a() + ":" + error.a_10());
                              // Failures map to code 1, with the a_10() text as the message and
                              // the error object passed along.
                              callback.onFailed(FacebookNativeAdapter.this, 1, error.a_10(), error);
                          }

                          @Override
                          public void onLoggingImpression(com.facebook.ads.Ad ad) {
                              logger.debug("onLoggingImpression");
                              callback.onImpression(FacebookNativeAdapter.this);
                          }

                      }
        );
        logger.debug("loadAd adId:" + adId);
        ad.a_17();
        callback.onLoadStarted(this);
        tracker.startTimeout();
        // Stored last, after the request and the timeout start; createAdView returns null until
        // then.
        nativeAd = ad;
    }

    public void registerView(View view) {
        if (nativeAd != null) {
            nativeAd.registerViewForInteraction(view);
        }
    }

    /**
     * Registers only the given views when the list is non-empty, and the whole view otherwise;
     * does nothing without an ad.
     */
    public void registerViewWithClickables(View view, List<View> clickables) {
        if (nativeAd != null) {
            if (clickables != null && clickables.size() > 0) {
                nativeAd.registerViewForInteraction(view, clickables);
            } else {
                nativeAd.registerViewForInteraction(view);
            }
        }
    }

    /**
     * Only NativeAd.Image values are shown; anything else, null included, is ignored. Both
     * branches pass the a_10() string and DisplayOptions.forView(imageView) to the shared
     * ImageLoader, so they behave the same.
     */
    public void loadImage(Object url, View imageView) {
        if (!(url instanceof com.facebook.ads.NativeAd.Image)) {
            return;
        }
        if (imageView instanceof ImageView) {
            String str = ((com.facebook.ads.NativeAd.Image) url).a_10();
            ImageLoader.getInstance().displayImage(str, DisplayOptions.forView(imageView));
        } else {
            String str = ((com.facebook.ads.NativeAd.Image) url).a_10();
            ImageLoader.getInstance().displayImage(str, DisplayOptions.forView(imageView));

        }
    }

    public Object getIcon() {
        return nativeAd != null ? nativeAd.a_11() : null;
    }

    /**
     * Store and price always read null here, so their text views are set to null text whenever the
     * holder has them.
     */
    public String getStore() {
        return null;
    }

    public String getPrice() {
        return null;
    }

    public String getTitle() {
        return nativeAd != null ? nativeAd.a_15() : null;
    }

    public String getCallToAction() {
        return nativeAd != null ? nativeAd.b_4() : null;
    }
}
