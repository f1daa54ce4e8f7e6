package unnamed;

import android.content.SharedPreferences;

/**
 * Lets a sync run at most once per interval, remembering the last one in prefs.
 */
public class SyncThrottle {
    private final SharedPreferences prefs;
    private final String key;
    private final long minIntervalMs;

    public SyncThrottle(SharedPreferences prefs, String key, long minIntervalMs) {
        this.prefs = prefs;
        this.key = key;
        this.minIntervalMs = minIntervalMs;
    }

    public boolean canSync() {
        return System.currentTimeMillis() - prefs.getLong(key, 0) >= minIntervalMs;
    }

    public void markSynced() {
        prefs.edit().putLong(key, System.currentTimeMillis()).apply();
    }
}
