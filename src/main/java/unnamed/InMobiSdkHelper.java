/*
 * Keeps process-wide InMobi SDK state. init starts the SDK once for each new non-empty app id and
 * records that id. isInitialized reports whether any init has completed. parseAdId turns an id
 * string into a long, yielding -1 when parsing fails.
 */
package unnamed;

import android.content.Context;

import com.inmobi.sdk.InMobiSdk;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InMobiSdkHelper {
    private static final Logger logger = LoggerFactory.getLogger(InMobiSdkHelper.class.getSimpleName());

    private static String appId = null;

    public static long parseAdId(String adId) {
        long id = -1;
        try {
            id = Long.parseLong(adId);
        } catch (Exception x) {
        }
        return id;
    }

    public static void init(Context context, String appId) {
        try {
            // Empty ids and a repeat of the recorded id return early.
            if ((StringUtils.isEmpty(appId) || appId.equals(InMobiSdkHelper.appId))) {
                return;
            }
            InMobiSdk.init(context, appId);
            InMobiSdk.setLogLevel(InMobiSdk.LogLevel.DEBUG);
            // Recorded only after both SDK calls return, so an exception leaves the earlier state.
            InMobiSdkHelper.appId = appId;
            logger.debug("init finish:" + appId);
        } catch (Exception x) {
            logger.warn("init", x);
        }
    }

    public static boolean isInitialized() {
        return appId != null;
    }
}
