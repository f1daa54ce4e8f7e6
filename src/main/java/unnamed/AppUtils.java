/*
 * Static helpers for the current process, the notification channel, broadcast receivers and
 * bundled assets. The receiver helpers catch every exception and only log it, so callers get no
 * signal when (un)registration fails. ensureDir fills a folder from an asset tree of the same
 * name, and only when the folder is missing or empty. copyAssets does this by recursing through
 * the tree.
 */
package unnamed;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Process and receiver helpers. The receiver helpers log and swallow a failed (un)registration.
 */
public class AppUtils {
    private static final Logger logger = LoggerFactory.getLogger("AppUtils");
    public static final String NOTIFICATION_CHANNEL = "skey";

    /**
     * The name of the process this runs in, or null when the system does not list it.
     */
    public static String getProcessName(Context context) {
        int pid = android.os.Process.myPid();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (am != null && am.getRunningAppProcesses() != null) {
            // Matched by pid because the app may run in several processes. The result is also null
            // when the service or its list is unavailable.
            for (ActivityManager.RunningAppProcessInfo info : am.getRunningAppProcesses()) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    /**
     * The channel of the app's notifications, created once on Android 8 and later.
     */
    public static void createNotificationChannel(Context context) {
        // NotificationChannel exists only from API 26; older versions have no channels and skip
        // this.
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL,
                    context.getString(R.string.notification_channel), NotificationManager.IMPORTANCE_DEFAULT));
        }
    }

    public static String getPackageName(Context context) {
        return context.getPackageName();
    }

    /**
     * The application id, the package name the app is installed under.
     */
    public static String getAppId() {
        return MainApp.getInstance().getPackageName();
    }

    /**
     * The distribution channel, from the app configuration's extras.
     */
    public static String getChannel(Context context) {
        // Null when the configuration's extras have no "channel" key.
        return AppComponents.getInstance().getExtras().get("channel");
    }

    public static void safeRegisterReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                // Own-package and system broadcasts only.
                context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
            } else {
                context.registerReceiver(receiver, filter);
            }
        } catch (Exception e) {
            logger.warn("registerReceiver", e);
        }
    }

    public static void unregisterReceiver(Context context, BroadcastReceiver receiver) {
        try {
            context.unregisterReceiver(receiver);
        } catch (Exception e) {
            logger.warn("unregisterReceiver", e);
        }
    }

    /**
     * In-app broadcasts through LocalBroadcastManager.
     */
    public static void safeRegisterLocalReceiver(Context context, BroadcastReceiver receiver, IntentFilter filter) {
        try {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter);
        } catch (Exception e) {
            logger.warn("registerLocalReceiver", e);
        }
    }

    /**
     * Fills the folder from the app's bundled assets of the same name the first time.
     */
    public static void ensureDir(Context context, String name, String dirPath) throws IOException {
        File dir = new File(dirPath);
        String[] files = dir.list();
        // list() returns null when the path does not exist or is not a folder. A folder that
        // already holds any file is left as it is, even if it holds only part of the assets.
        if (files == null || files.length == 0) {
            copyAssets(context.getAssets(), name, dir);
        }
    }

    private static void copyAssets(AssetManager assets, String path, File dest) throws IOException {
        // An asset file has no children, so an empty list is treated as a file and opened below.
        String[] children = assets.list(path);
        if (children == null || children.length == 0) {
            // The parent folder is made first so that FileOutputStream can create the file.
            dest.getParentFile().mkdirs();
            InputStream in = assets.open(path);
            FileOutputStream out = new FileOutputStream(dest);
            try {
                IoUtils.copy(in, out);
            } finally {
                // Both streams are closed even when the copy throws; a partly written file stays
                // on disk.
                IoUtils.close(in);
                IoUtils.close(out);
            }
            return;
        }
        dest.mkdirs();
        for (String child : children) {
            // Example: for name "themes" the asset "themes/a/b.png" is copied to dirPath/a/b.png,
            // because the asset root maps to the folder itself.
            copyAssets(assets, path + "/" + child, new File(dest, child));
        }
    }

    public static void unregisterLocalReceiver(Context context, BroadcastReceiver receiver) {
        try {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
        } catch (Exception e) {
            logger.warn("unregisterLocalReceiver", e);
        }
    }
}
