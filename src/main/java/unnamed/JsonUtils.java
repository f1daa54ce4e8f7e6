/*
 * Converts objects to and from JSON with one shared Gson, directly or through a SharedPreferences
 * entry. Empty or malformed text reads as null rather than throwing.
 */
package unnamed;

import android.content.SharedPreferences;

import com.google.gson.Gson;

/**
 * JSON reading and writing of the ad config.
 */
public class JsonUtils {
    private static final Gson gson = new Gson();

    /**
     * A null type gives false instead of throwing.
     */
    public static boolean equals(int value, AdType type) {
        return type != null && value == type.getValue();
    }

    /**
     * Null when the text is empty or not such JSON.
     */
    public static <T> T read(String json, Class<T> type) {
        if (StringUtils.isEmpty(json)) {
            return null;
        }
        try {
            return gson.fromJson(json, type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public static <T> T read(SharedPreferences prefs, String key, Class<T> type) {
        return read(prefs.getString(key, null), type);
    }

    public static String write(Object value) {
        return gson.toJson(value);
    }

    public static void write(SharedPreferences prefs, String key, Object value) {
        // apply changes the in-memory preferences at once and writes to disk in the background.
        prefs.edit().putString(key, write(value)).apply();
    }
}
