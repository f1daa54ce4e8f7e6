/*
 * Static getters and putters over the app's default SharedPreferences, plus a few that open a
 * named preference file through MainApp. init must run before any default-file call, since prefs
 * stays null until then and those calls would throw NullPointerException. Writes use apply, so
 * they return at once and reach disk in the background.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.rendalia.ime.MainApp;

/**
 * The app's default SharedPreferences.
 */
public class PrefsHelper {
    /**
     * Set only by init; shared by all default-file methods.
     */
    private static SharedPreferences prefs;

    /**
     * Called from MainApp.onCreate before MainApp.getInstance() is set, so it keeps its own
     * reference.
     */
    public static void init(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static long getLong(String key) {
        // A missing key reads as 0, so a stored 0 and an absent key look alike.
        return prefs.getLong(key, 0L);
    }

    public static void putLong(String key, long value) {
        prefs.edit().putLong(key, value).apply();
    }

    /**
     * Null when the key is missing.
     */
    public static String getString(String key) {
        return prefs.getString(key, null);
    }

    public static void putString(String key, String value) {
        prefs.edit().putString(key, value).apply();
    }

    public static boolean getBoolean(String key) {
        return prefs.getBoolean(key, false);
    }

    public static boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public static void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).apply();
    }

    public static int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public static void putInt(String key, int value) {
        prefs.edit().putInt(key, value).apply();
    }

    public static int getInt(String key) {
        return prefs.getInt(key, 0);
    }

    /**
     * All keys are removed through one editor and saved by a single apply; an empty key list
     * applies no change.
     */
    public static void remove(String... keys) {
        SharedPreferences.Editor editor = prefs.edit();
        for (String key : keys) {
            editor.remove(key);
        }
        editor.apply();
    }

    /**
     * The named preference file's value.
     */
    public static String getString(String file, String key, String def) {
        return file(file).getString(key, def);
    }

    public static void putString(String file, String key, String value) {
        file(file).edit().putString(key, value).apply();
    }

    public static int getInt(String file, String key, int def) {
        return file(file).getInt(key, def);
    }

    public static void putInt(String file, String key, int value) {
        file(file).edit().putInt(key, value).apply();
    }

    /**
     * Unlike init, these named-file helpers depend on MainApp.getInstance already being set, and
     * look the file up on every call.
     */
    private static SharedPreferences file(String name) {
        return MainApp.getInstance().getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
