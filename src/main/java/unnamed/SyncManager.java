package unnamed;

/**
 * Keeps the time of the last successful sticker catalogue sync; a sync is due once a day.
 */
public class SyncManager {
    static final String PREF_KEY_LAST_SYNC = "PREF_KEY_EMOTION_LAST_SYNC";
    static final long INTERVAL = 24L * 60 * 60 * 1000;
    private static final SyncManager instance = new SyncManager();

    public static SyncManager getInstance() {
        return instance;
    }

    public boolean isSyncDue() {
        return System.currentTimeMillis() - PrefsHelper.getLong(PREF_KEY_LAST_SYNC) >= INTERVAL;
    }

    public void markSynced() {
        PrefsHelper.putLong(PREF_KEY_LAST_SYNC, System.currentTimeMillis());
    }
}
