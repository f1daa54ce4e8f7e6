package unnamed;

import android.content.Context;

import com.rendalia.ime.MainApp;

/**
 * SharedPreferences in a file named by the caller.
 */
public class PrefsUtil {

    public static void putBoolean(String prefsName, String key, boolean value) {
        MainApp.getInstance().getSharedPreferences(prefsName, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }
}
