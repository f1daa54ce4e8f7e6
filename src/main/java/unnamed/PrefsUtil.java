/*
 * Reads and writes string and boolean values in a named private SharedPreferences file of the app,
 * saving with apply so writes return before reaching disk.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendalia.ime.MainApp;

/**
 * Values in a named SharedPreferences file of the app.
 */
public class PrefsUtil {

    /**
     * Looks the file up through MainApp on every call, so MainApp.getInstance must already be set.
     */
    private static SharedPreferences prefs(String file) {
        return MainApp.getInstance().getSharedPreferences(file, Context.MODE_PRIVATE);
    }

    public static String getString(String file, String key, String def) {
        return prefs(file).getString(key, def);
    }

    public static void putString(String file, String key, String value) {
        prefs(file).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String file, String key, boolean def) {
        return prefs(file).getBoolean(key, def);
    }

    public static void putBoolean(String file, String key, boolean value) {
        prefs(file).edit().putBoolean(key, value).apply();
    }
}
