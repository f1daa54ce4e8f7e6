/*
 * Formats epoch milliseconds as local date-and-time or time-only text; each call builds its own
 * SimpleDateFormat, which is not thread-safe to share.
 */
package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Times as text for the logs.
 */
public class TimeUtils {

    public static String formatDate(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date(time));
    }

    public static String formatTime(long time) {
        return new SimpleDateFormat("HH:mm:ss", Locale.US).format(new Date(time));
    }
}
