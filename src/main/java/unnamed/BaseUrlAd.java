package unnamed;

/**
 * An ad whose content is a URL only.
 */
public abstract class BaseUrlAd extends AdUnit implements Ad<BaseUrlAd> {
}
