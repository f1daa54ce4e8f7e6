package unnamed;

/**
 * One ad of a placement: the network and format that serve it with their settings, or, for a house
 * ad, its own texts, images and click URL.
 */
public class AdData {
    /** "admob", "facebook", "inmobi" or "house". */
    String network;
    /** "native", "native_ads", "banner", "interstitial" or "url". */
    String format;
    String adId;
    /** AdSubType bits for AdMob natives; 0 asks for app-install ads. */
    int subType;
    /** A size name such as "BANNER_HEIGHT_50" or "WIDTHxHEIGHT". */
    String adSize;
    boolean webViewRequired;
    String testDevice;
    /** Pipe-separated asset types of a Facebook native ad, see AdKeys. */
    String excludedAdTypes;
    int adCount = 1;
    String title;
    String description;
    String iconUrl;
    String imageUrl;
    String clickUrl;
    /** The word on a house ad's button. */
    String callToAction;

    public String getClickUrl() {
        return clickUrl;
    }

    public String getCallToAction() {
        return callToAction;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
