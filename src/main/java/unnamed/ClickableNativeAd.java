/*
 * Serves a native ad built from an AdData taken out of the load properties. load saves the
 * context, wraps a request tracker, the parsed config and the caller's chain in one composite
 * callback, and reports either failure or success. createAdView asks the binder for a view holder,
 * fills whichever slots the holder exposes, reports rendering and view tracking through AdUtils,
 * and attaches a click handler. adData, listener and context are set only in load, so load must
 * run before createAdView or a click.
 */
package unnamed;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ClickableNativeAd extends BaseNativeAd {
    private static final Logger logger = LoggerFactory.getLogger(ClickableNativeAd.class.getSimpleName());

    /**
     * Null until load finds AdData in the properties; while it is null, createAdView returns null
     * and each getter that reads it returns null.
     */
    private AdData adData;

    private AdCallback<BaseNativeAd> listener;

    /**
     * Saved by load for the click handler; a click before load fails inside the handler's try
     * block and is only logged.
     */
    private Context context;

    /**
     * Passed as the last argument to AdUtils.trackView; load overwrites it with
     * AdUtils.isTrackable, so it stays true only before load.
     */
    private boolean enabled = true;

    @Override
    public View createAdView(Context context, NativeViewBinder binder, ViewGroup parent) {
        // Each early return leaves the caller with no view and skips the render notification, the
        // tracking and the click listener.
        if (adData == null) return null;

        NativeViewHolder holder = binder.createHolder(parent);
        if (holder == null) return null;

        View view = holder.getContentView();
        if (view == null)
            return null;

        View iconView = holder.getIconView();
        if (iconView != null) {
            loadImage(getIcon(), iconView);
        }
        TextView headlineView = (TextView) holder.getHeadlineView();
        if (headlineView != null) {
            headlineView.setText(getHeadline());
        }
        TextView bodyView = (TextView) holder.getBodyView();
        if (bodyView != null) {
            bodyView.setText(getBody());
        }
        TextView callToActionView = (TextView) holder.getCallToActionView();
        if (callToActionView != null) {
            // Reads adData directly instead of through a getter, which is safe only because the
            // null check at the top returned already.
            callToActionView.setText(adData.getCallToAction());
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
            // getStarRating is fixed at 0 here, so any star rating slot always shows zero.
            holder.setStarRating(getStarRating());
        }

        View imageView = holder.getCoverImageView();
        // Only a real ImageView gets the image and is made visible; any other kind of cover view
        // is left unchanged.
        if (imageView instanceof ImageView) {
            loadImage(getImage(), imageView);
            imageView.setVisibility(View.VISIBLE);
        }

        AdUtils.notifyRendered(TAG, listener, this);
        AdUtils.trackView(logger, TAG, view, this, listener, enabled);
        attachClickListener(view);
        return view;
    }

    public Double getStarRating() {
        return 0d;
    }

    /**
     * Only non-empty String values are displayed, which matches the URL strings that getIcon and
     * getImage return; null or other types are ignored silently.
     */
    public void loadImage(Object image, View imageView) {
        if (image instanceof String) {
            String uriStr = (String) image;
            if (!StringUtils.isEmpty(uriStr)) {
                ImageLoader.getInstance().displayImage(uriStr, DisplayOptions.forView(imageView));
            }
        }
    }

    public Object getIcon() {
        Object image = null;
        if (adData != null) {
            image = adData.getIconUrl();
        }
        return image;
    }

    public Object getImage() {
        Object image = null;
        if (adData != null) {
            image = adData.getImageUrl();
        }
        return image;
    }

    public String getAdvertiser() {
        return null;
    }

    public String getClickUrl() {
        String text = null;
        if (adData != null) {
            text = adData.getClickUrl();
        }
        return text;
    }

    public String getHeadline() {
        String text = null;
        if (adData != null) {
            text = adData.getTitle();
        }
        return text;
    }

    public String getBody() {
        String text = null;
        if (adData != null) {
            text = adData.getDescription();
        }
        return text;
    }

    public String getPrice() {
        return null;
    }

    public String getStore() {
        return null;
    }

    @Override
    public void destroy() {
    }

    @Override
    public void load(Context context, Map<String, Object> properties, final AdCallback<BaseNativeAd> chain) {
        this.context = context;
        this.adInfo = AdUtils.getAdData(properties);

        AdRequestTracker tracker = new AdRequestTracker<>();
        AdConfig config = AdUtils.parseAdConfig(properties);
        AdCallback<BaseNativeAd> composite = new CompositeAdListener<>(tracker, config, chain);

        this.listener = composite;

        this.enabled = AdUtils.isTrackable(properties);

        this.adData = AdUtils.getAdData(properties);

        logger.debug("loadAd");

        // Start is reported before the outcome, and both happen synchronously inside load, so
        // listeners always see onLoadStarted first.
        composite.onLoadStarted(this);

        if (this.adData == null) {
            logger.debug("onFailed");
            // Error code 2 marks missing ad data; the origin argument is null because there is no
            // underlying error object.
            AdUtils.notifyFailed(TAG, composite, this, 2, "ad is empty", null);
        } else {
            logger.debug("onLoaded");
            AdUtils.notifyLoaded(TAG, composite, this);
        }
    }

    public void attachClickListener(View view) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The two try blocks are separate so that a failed activity start (empty handler,
                // bad URI, null context) still lets onClicked reach the listeners.
                try {
                    String action = getClickUrl();
                    if (!StringUtils.isEmpty(action)) {
                        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(action));
                        // FLAG_ACTIVITY_NEW_TASK is required when the saved context is not an
                        // Activity; without it startActivity throws.
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        context.startActivity(intent);
                    }
                } catch (Exception e) {
                    logger.warn("onClick", e);
                }
                try {
                    if (listener != null) {
                        listener.onClicked(ClickableNativeAd.this);
                    }
                } catch (Exception e) {
                    logger.warn("onClick", e);
                }
            }
        });
    }
}
