package unnamed;

import android.content.SharedPreferences;

/**
 * A placement's show limits, kept in prefs: the least time between two shows and the most shows,
 * counted in all, or, when asked, since the last interval passed.
 */
public class ShowLimiter {
    private final SharedPreferences prefs;
    private final String timeKey;
    private final long intervalMs;
    private final String countKey;
    private final int maxCount;
    private final boolean resetOnInterval;

    public ShowLimiter(SharedPreferences prefs, String timeKey, long intervalMs, String countKey, int maxCount, boolean resetOnInterval) {
        this.prefs = prefs;
        this.timeKey = timeKey;
        this.intervalMs = intervalMs;
        this.countKey = countKey;
        this.maxCount = maxCount;
        this.resetOnInterval = resetOnInterval;
    }

    public long getLastShowTime() {
        return prefs.getLong(timeKey, 0);
    }

    public int getCount() {
        return prefs.getInt(countKey, 0);
    }

    private int countAt(long now) {
        return resetOnInterval && now - getLastShowTime() >= intervalMs ? 0 : getCount();
    }

    /**
     * True while the placement is within its limits at the given time.
     */
    public boolean canShowAt(long now) {
        return now - getLastShowTime() >= intervalMs && countAt(now) < maxCount;
    }

    public boolean canShow() {
        return canShowAt(System.currentTimeMillis());
    }

    public void recordShow(long now) {
        prefs.edit().putLong(timeKey, now).putInt(countKey, countAt(now) + 1).apply();
    }
}
