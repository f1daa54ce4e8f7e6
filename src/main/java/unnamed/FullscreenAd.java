package unnamed;

/**
 * An interstitial: shown over the app once loaded.
 */
public abstract class FullscreenAd extends AdUnit implements Ad<FullscreenAd> {

    public abstract void show();
}
