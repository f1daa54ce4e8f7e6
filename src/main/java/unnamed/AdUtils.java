/*
 * Builds and reads the shared params map that carries one ad request to its adapter. Callers fill
 * it with the add and put helpers, startLoad adds the network params, placement and ad record just
 * before the adapter's load, and the adapters read the values back with the get and parse helpers.
 * createAdData and createAd pick the record and the adapter for a placement. The notify and
 * trackView helpers log each outcome before passing it to an AdCallback. Keys are plain strings
 * and each reader casts, so a read only works if the matching put stored that type under the same
 * key.
 */
package unnamed;

import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.view.View;
import android.webkit.CookieManager;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Static helpers of the ad layer: the params of an ad request, the steps from a placement to its
 * adapter, and small helpers of the adapters.
 */
public class AdUtils {
    private static final Logger logger = LoggerFactory.getLogger(AdUtils.class.getSimpleName());

    /**
     * Keys of the shared params map. Each reader casts the value under its key to one type, so a
     * key must only ever hold the type its put helper stores, or the reader throws
     * ClassCastException.
     */
    static final String KEY_WIDTH = "width";
    static final String KEY_HEIGHT = "height";
    static final String KEY_REQUEST = "request";
    static final String KEY_REQUEST_ID = "request_id";
    static final String KEY_CACHE_TYPE = "cache_type";
    static final String KEY_AD_CONFIG = "ad_config";
    static final String KEY_MANAGER = "manager";
    static final String KEY_TRACKING = "tracking";
    static final String KEY_PLACEMENT_ID = "placement_id";
    static final String KEY_USER_ID = "user_id";
    static final String KEY_PLACEMENT = "placement";
    static final String KEY_AD_DATA = "ad_data";
    static final String KEY_NETWORK = "network_params";

    /**
     * A random UUID string; putRequestId stores it and getRequestId reads it back.
     */
    public static String generateRequestId() {
        return UUID.randomUUID().toString();
    }

    /**
     * Starts a fresh map holding only the requested size, which getAdSize falls back to when the
     * ad record names none; sizeParams(320, 50) later yields "320x50".
     */
    public static Map<String, Object> sizeParams(int width, int height) {
        Map<String, Object> params = new java.util.HashMap<String, Object>();
        params.put(KEY_WIDTH, width);
        params.put(KEY_HEIGHT, height);
        return params;
    }

    /**
     * Copies every entry of more into params, so a key present in both ends with more's value.
     */
    public static void addParams(Map<String, Object> params, Map<String, Object> more) {
        params.putAll(more);
    }

    public static void addParams(Map<String, Object> params, AdSdkManager.AdRequest request) {
        params.put(KEY_REQUEST, request);
    }

    /**
     * The overload is picked by the argument's static type: an int lands here as the cache type,
     * while a boolean goes to the tracking overload below.
     */
    public static void addParams(Map<String, Object> params, int cacheType) {
        params.put(KEY_CACHE_TYPE, cacheType);
    }

    public static void addParams(Map<String, Object> params, AdConfig adConfig) {
        params.put(KEY_AD_CONFIG, adConfig);
    }

    public static void addParams(Map<String, Object> params, AdManagerApi manager) {
        params.put(KEY_MANAGER, manager);
    }

    public static void addParams(Map<String, Object> params, boolean trackingEnabled) {
        params.put(KEY_TRACKING, trackingEnabled);
    }

    public static void putRequestId(Map<String, Object> params, String requestId) {
        params.put(KEY_REQUEST_ID, requestId);
    }

    public static String getRequestId(Map<String, Object> params) {
        return (String) params.get(KEY_REQUEST_ID);
    }

    public static void putPlacementId(Map<String, Object> params, String placementId) {
        params.put(KEY_PLACEMENT_ID, placementId);
    }

    public static void putUserId(Map<String, Object> params, String userId) {
        params.put(KEY_USER_ID, userId);
    }

    public static AdSdkManager.AdRequest getAdRequest(Map<String, Object> params) {
        return (AdSdkManager.AdRequest) params.get(KEY_REQUEST);
    }

    /**
     * Defaults to PRELOAD's value when no cache type was stored or it is not an Integer, so a
     * request never given one reads as 1.
     */
    public static int getCacheType(Map<String, Object> params) {
        Object type = params.get(KEY_CACHE_TYPE);
        return type instanceof Integer ? (Integer) type : AdType.PRELOAD.getValue();
    }

    /**
     * The time a loaded ad leaves the cache.
     */
    public static long calcExpire(NetworkParams networkParams, AdData adData) {
        // Expiry is the current time plus the network's cache lifetime, and adData takes no part:
        // a 3600000 ms lifetime on a load at time t gives t + 3600000.
        return System.currentTimeMillis() + networkParams.cacheExpireMs;
    }

    /**
     * Fails the request on the handler's thread, after the call that made it has returned.
     */
    public static void notifyError(Handler handler, final AdCallback callback, final Ad ad, final int code, final String msg, final Object origin) {
        // The arguments are final so the posted runnable can read them when it runs later on the
        // handler's looper.
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailed(ad, code, msg, origin);
            }
        });
    }

    /**
     * The placement's first ad; null when it lists none.
     */
    public static AdData createAdData(Placement placement) {
        // Only the first entry is taken; later entries in the list are not tried here.
        return placement.ads != null && !placement.ads.isEmpty() ? placement.ads.get(0) : null;
    }

    /**
     * The adapter for the ad's network and format; null when there is none.
     */
    public static Ad<?> createAd(Placement placement, AdData adData) {
        if (adData == null) {
            return null;
        }
        // The key joins network and format with a slash, so network "facebook" and format "banner"
        // give "facebook/banner". Each match builds a fresh adapter, and any other pair falls to
        // default, including one with a null part, which concatenates as "null".
        switch (adData.network + "/" + adData.format) {
            case "admob/native":
                return new NativeAdViewRenderer();
            case "facebook/banner":
                return new FacebookBannerAd();
            case "facebook/interstitial":
                return new FacebookInterstitialAdapter();
            case "facebook/native":
                return new FacebookNativeAdapter();
            case "facebook/native_ads":
                return new FacebookNativeAdsAdapter();
            case "inmobi/banner":
                return new InMobiBannerAdapter();
            case "inmobi/interstitial":
                return new InMobiInterstitialAdapter();
            case "house/native":
                return new ClickableNativeAd();
            case "house/url":
                return new UrlNativeAd();
            default:
                return null;
        }
    }

    /**
     * Puts the placement and its ad into the params and starts the adapter's load.
     */
    @SuppressWarnings("unchecked")
    public static void startLoad(Context context, Ad<?> ad, NetworkParams networkParams, Placement placement, AdData adData, Map<String, Object> params, CompositeAdListener listener) {
        // These puts must come before load, because the adapter reads them back through getAdData,
        // getPlacement and the other readers; they overwrite any earlier values under the same
        // keys.
        params.put(KEY_NETWORK, networkParams);
        params.put(KEY_PLACEMENT, placement);
        params.put(KEY_AD_DATA, adData);
        ((Ad) ad).load(context, params, listener);
    }

    public static String describe(AdUnit ad) {
        if (ad == null) {
            return "null";
        }
        AdData data = ad.getAdData();
        // The adapter's simple class name, followed by network, format and ad id when it has a
        // record, as in FacebookBannerAd[facebook/banner 123].
        return ad.TAG + (data != null ? "[" + data.network + "/" + data.format + " " + data.adId + "]" : "");
    }

    public static AdData getAdData(Map<String, Object> params) {
        return (AdData) params.get(KEY_AD_DATA);
    }

    public static Placement getPlacement(Map<String, Object> params) {
        return (Placement) params.get(KEY_PLACEMENT);
    }

    public static AdConfig parseAdConfig(Map<String, Object> params) {
        return (AdConfig) params.get(KEY_AD_CONFIG);
    }

    public static DisplayOptions parseDisplayOptions(Map<String, Object> params) {
        AdData data = getAdData(params);
        // Takes the record's ad count when it is positive, else 1, so a missing record, a zero or
        // a negative count all ask for one ad.
        return new DisplayOptions(data != null && data.adCount > 0 ? data.adCount : 1);
    }

    /**
     * Whether the adapter tracks its view's impression itself.
     */
    public static boolean isTrackable(Map<String, Object> params) {
        // Boolean.TRUE.equals makes a missing key or a non-Boolean value read as false.
        return Boolean.TRUE.equals(params.get(KEY_TRACKING));
    }

    /**
     * Each SDK check looks for one of its classes by name, so it reports only whether that library
     * is on the class path, not whether it was set up.
     */
    public static boolean isAdMobAvailable() {
        return hasClass("com.google.android.gms.ads.AdLoader");
    }

    public static boolean isFacebookAvailable() {
        return hasClass("com.facebook.ads.NativeAd");
    }

    public static boolean isInMobiAvailable() {
        return hasClass("com.inmobi.sdk.InMobiSdk");
    }

    private static boolean hasClass(String name) {
        try {
            // Class.forName also runs the class's static initialiser; any Throwable, whether the
            // class is missing or its initialiser fails, counts as absent.
            Class.forName(name);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * These record readers are null-safe: with no ad record they give null, 0 or false.
     */
    public static String getAdId(Map<String, Object> params) {
        AdData data = getAdData(params);
        return data != null ? data.adId : null;
    }

    public static int getSubType(Map<String, Object> params) {
        AdData data = getAdData(params);
        return data != null ? data.subType : 0;
    }

    public static boolean isWebViewRequired(Map<String, Object> params) {
        AdData data = getAdData(params);
        return data != null && data.webViewRequired;
    }

    public static String getTestDevice(Map<String, Object> params) {
        AdData data = getAdData(params);
        return data != null ? data.testDevice : null;
    }

    /**
     * The ad's size name, else the request's size as "WIDTHxHEIGHT", else null.
     */
    public static String getAdSize(Map<String, Object> params) {
        AdData data = getAdData(params);
        if (data != null && !StringUtils.isEmpty(data.adSize)) {
            return data.adSize;
        }
        // Width and height come from sizeParams and both must be present: 300 and 250 give
        // "300x250".
        Object width = params.get(KEY_WIDTH);
        Object height = params.get(KEY_HEIGHT);
        return width != null && height != null ? width + "x" + height : null;
    }

    /**
     * "WIDTHxHEIGHT" (or with "*" or "_") as a point; null when it is not two positive numbers.
     */
    public static Point parseAdSize(String size) {
        if (size == null) {
            return null;
        }
        // Lower-casing lets an upper-case X split too: "320X50" gives two parts and the point
        // (320, 50). "320x50x2" has three parts and "0x50" fails the positive check, so both give
        // null.
        String[] parts = size.toLowerCase(Locale.US).split("[x*_]");
        try {
            if (parts.length == 2) {
                // trim lets sizes written with spaces, such as "320 x 50", still parse.
                int width = Integer.parseInt(parts[0].trim());
                int height = Integer.parseInt(parts[1].trim());
                if (width > 0 && height > 0) {
                    return new Point(width, height);
                }
            }
        } catch (NumberFormatException e) {
            // not a size
        }
        return null;
    }

    public static String getExcludedAdTypes(Map<String, Object> params) {
        AdData data = getAdData(params);
        return data != null ? data.excludedAdTypes : null;
    }

    /**
     * The asset type names trimmed and in lower case, as AdKeys names them.
     */
    public static String[] toTypeArray(String[] types) {
        // The result is a new array of the same length; a null array or a null entry throws
        // NullPointerException.
        String[] result = new String[types.length];
        for (int i = 0; i < types.length; i++) {
            result[i] = types[i].trim().toLowerCase(Locale.US);
        }
        return result;
    }

    /**
     * Shows the source view and gives the target the visibility.
     */
    public static void linkVisibility(View source, int visibility, View target) {
        if (source != null) {
            // The source is made visible whatever the visibility value.
            source.setVisibility(View.VISIBLE);
        }
        // The target is skipped when it is the source view, so the source keeps the VISIBLE it was
        // just given.
        if (target != null && target != source) {
            target.setVisibility(visibility);
        }
    }

    public static <T> void notifyFailed(String tag, AdCallback<T> callback, T ad, int code, String msg, Object origin) {
        // The failure is logged even when there is no callback to tell.
        logger.debug(tag + " failed code:" + code + " msg:" + msg);
        if (callback != null) {
            callback.onFailed(ad, code, msg, origin);
        }
    }

    public static <T> void notifyLoaded(String tag, AdCallback<T> callback, T ad) {
        logger.debug(tag + " loaded");
        if (callback != null) {
            callback.onLoaded(ad);
        }
    }

    /**
     * The ad's view is built and handed out to be shown.
     */
    public static <T> void notifyRendered(String tag, AdCallback<T> callback, T ad) {
        logger.debug(tag + " rendered");
        if (callback != null) {
            // Rendering is reported to the callback as onShown.
            callback.onShown(ad);
        }
    }

    /**
     * When tracking is on, reports an impression the first time the view is on a window.
     */
    public static <T> void trackView(final Logger log, final String tag, View view, final T ad, final AdCallback<T> callback, boolean enabled) {
        // Nothing is registered when tracking is off or the view or callback is missing.
        if (!enabled || view == null || callback == null) {
            return;
        }
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                // Removing the listener on its first attach makes it report at most one
                // impression, even if the view is later detached and attached again.
                v.removeOnAttachStateChangeListener(this);
                log.debug(tag + " impression");
                callback.onImpression(ad);
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    public static Object getItem(List<?> list, int index) {
        // A null list, a negative index or one past the end gives null instead of throwing.
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * Whether the device has a working WebView.
     */
    public static boolean hasWebView(Context context) {
        try {
            // CookieManager.getInstance serves only as a probe: any Throwable it raises reads as
            // no working WebView.
            CookieManager.getInstance();
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The text of an AdMob load error code.
     */
    public static String getErrorMessage(int errorCode) {
        // Codes 0 to 3 have fixed texts; any other gives "error " and the number, so 7 gives
        // "error 7".
        switch (errorCode) {
            case 0:
                return "internal error";
            case 1:
                return "invalid request";
            case 2:
                return "network error";
            case 3:
                return "no fill";
            default:
                return "error " + errorCode;
        }
    }
}
