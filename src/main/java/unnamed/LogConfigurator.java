package unnamed;

import android.content.Context;
import android.util.Log;

/**
 * slf4j goes to slf4j-android, which writes through android.util.Log with the level the system
 * sets per tag; this names the process and the debug setting in the log.
 */
public class LogConfigurator {
    private static final String TAG = "LogConfigurator";
    private static String processName;

    public static void configure(Context context, String process) {
        processName = process;
        Log.i(TAG, "logging for " + context.getPackageName() + " in process " + process);
    }

    public static void configure(boolean debug) {
        Log.i(TAG, processName + " debug log " + (debug ? "on" : "off"));
    }
}
