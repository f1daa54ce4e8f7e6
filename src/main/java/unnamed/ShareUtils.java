package unnamed;

import android.content.Context;

/**
 * Whether a sticker can be shared as a video: the Facebook app must be there to take it.
 */
public class ShareUtils {
    private static Context context;

    public static void setContext(Context context) {
        ShareUtils.context = context;
    }

    public static boolean isSupported() {
        try {
            return context != null && context.getPackageManager().getPackageInfo("com.facebook.katana", 0) != null;
        } catch (Exception e) {
            return false;
        }
    }
}
