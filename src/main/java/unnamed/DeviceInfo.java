/*
 * Static lookups of device and network facts from platform services, system properties and prefs.
 * The device id is a random UUID made on first use and then read back from the "adsdk"
 * preferences. The connectivity and carrier lookups give false or null when the system service is
 * missing.
 */
package unnamed;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

/**
 * Facts about the device, for the config sync and the network check.
 */
public class DeviceInfo {

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // False when there is no connectivity service, no active network, or the network is not
        // connected.
        NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
        return info != null && info.isConnected();
    }

    public static String getUserAgent(Context context) {
        // The system's "http.agent" property, which may be null.
        return System.getProperty("http.agent");
    }

    /**
     * An id made once for this install and kept in prefs.
     */
    public static String getDeviceId(Context context) {
        android.content.SharedPreferences prefs = context.getSharedPreferences("adsdk", 0);
        String id = prefs.getString("device_id", null);
        if (id == null) {
            // A random id, not tied to the hardware, that is kept until the app's data is cleared.
            id = UUID.randomUUID().toString();
            prefs.edit().putString("device_id", id).apply();
        }
        return id;
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getLocale(Context context) {
        return Locale.getDefault().toString();
    }

    public static String getCarrier(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        // Null without a telephony service; the operator name can also be empty, for example with
        // no SIM.
        return tm != null ? tm.getNetworkOperatorName() : null;
    }

    public static String getDeviceModel(Context context) {
        return Build.MODEL;
    }

    public static String getTimezone(Context context) {
        return TimeZone.getDefault().getID();
    }
}
