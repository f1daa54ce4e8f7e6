package unnamed;

import android.content.Context;
import android.webkit.CookieManager;

import java.util.List;

/**
 * Small helpers of the AdMob adapter.
 */
public class AdUtils {

    public static Object getItem(List<?> list, int index) {
        return list != null && index >= 0 && index < list.size() ? list.get(index) : null;
    }

    /**
     * Whether the device has a working WebView.
     */
    public static boolean hasWebView(Context context) {
        try {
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
