package unnamed;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.Toast;

import org.slf4j.LoggerFactory;

/**
 * In-app broadcasts, hints and logged errors.
 */
public class BroadcastUtils {

    /**
     * Sends the intent (a new one when null) with the action to this package's receivers and to the
     * local ones, and then message 0 to the handler when one is given.
     */
    public static void sendBroadcast(Context context, Handler handler, Intent intent, String action) {
        if (intent == null) {
            intent = new Intent();
        }
        intent.setAction(action);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
        context.sendBroadcast(new Intent(intent).setPackage(context.getPackageName()));
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * Shows the text as a toast for durationMs.
     */
    public static void showHint(Context context, String text, int durationMs) {
        final Toast toast = Toast.makeText(context.getApplicationContext(), text, Toast.LENGTH_LONG);
        toast.show();
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                toast.cancel();
            }
        }, durationMs);
    }

    public static void showHintRes(Context context, int resId, int durationMs) {
        showHint(context, context.getString(resId), durationMs);
    }

    public static void logException(Exception e) {
        LoggerFactory.getLogger("BroadcastUtils").warn("caught", e);
    }
}
