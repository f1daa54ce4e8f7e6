package unnamed;

import android.content.Context;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports a failed background start-up step with the app's error facts.
 */
public class FallbackReporter {
    private static final Logger logger = LoggerFactory.getLogger("FallbackReporter");

    public static void report(Context context, String errorInfo) {
        logger.error("start-up step failed: " + errorInfo);
        Analytics.record("error_report", errorInfo);
    }
}
