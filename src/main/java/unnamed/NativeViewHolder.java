/*
 * Holds the inflated layout of one native ad and the asset views found in it, all fixed at
 * construction and read back through getters. Callers fill or register these views, and any getter
 * may return null, so each result must be checked before use.
 */
package unnamed;

import android.view.View;
import android.view.ViewGroup;

/**
 * A native ad's inflated layout and its asset views; a view the layout lacks is null. The binders
 * carry no ids for store, price, rating and advertiser views, so those are always null.
 */
public class NativeViewHolder {
    private final View contentView;
    private final View iconView;
    private final View headlineView;
    private final View bodyView;
    private final View callToActionView;
    private final View coverImageView;
    private final View mediaView;
    /**
     * Kept as a plain View so the constructor accepts whatever the layout holds; only
     * getAdChoicesContainer narrows it to a container.
     */
    private final View adChoicesContainer;
    private final View mediaContainer;

    /**
     * Arguments are stored as given with no null check, so a layout without an icon simply yields
     * a null icon view.
     */
    public NativeViewHolder(View contentView, View iconView, View headlineView, View bodyView, View callToActionView,
                            View coverImageView, View mediaView, View adChoicesContainer, View mediaContainer) {
        this.contentView = contentView;
        this.iconView = iconView;
        this.headlineView = headlineView;
        this.bodyView = bodyView;
        this.callToActionView = callToActionView;
        this.coverImageView = coverImageView;
        this.mediaView = mediaView;
        this.adChoicesContainer = adChoicesContainer;
        this.mediaContainer = mediaContainer;
    }

    public View getContentView() {
        return contentView;
    }

    public View getIconView() {
        return iconView;
    }

    public View getHeadlineView() {
        return headlineView;
    }

    public View getBodyView() {
        return bodyView;
    }

    public View getCallToActionView() {
        return callToActionView;
    }

    public View getCoverImageView() {
        return coverImageView;
    }

    public View getMediaView() {
        return mediaView;
    }

    /**
     * Returns null instead of failing a cast when the stored view is missing or is a leaf view: an
     * ImageView passed as the ad-choices view yields null.
     */
    public ViewGroup getAdChoicesContainer() {
        return adChoicesContainer instanceof ViewGroup ? (ViewGroup) adChoicesContainer : null;
    }

    public View getMediaContainer() {
        return mediaContainer;
    }

    /**
     * Fixed at null whatever the constructor received, so code that places store, price, rating or
     * advertiser text must handle their absence.
     */
    public View getStoreView() {
        return null;
    }

    public View getPriceView() {
        return null;
    }

    public View getStarRatingView() {
        return null;
    }

    public View getAdvertiserView() {
        return null;
    }

    /**
     * Nothing to fill: there is no rating view.
     */
    public void setStarRating(Double rating) {
    }
}
