/*
 * Lazily created singleton that holds the DbUtils handle. getDbUtils rebuilds the handle when the
 * application object from MainApp.getInstance() is no longer the one it was made with.
 */
package unnamed;

import com.lidroid.xutils.DbUtils;
import com.rendalia.ime.MainApp;

/**
 * Owns the app's one database.
 */
public class DbManager {
    private static DbManager instance;
    private DbUtils dbUtils;
    private MainApp app;

    public static synchronized DbManager getInstance() {
        if (instance == null) {
            instance = new DbManager();
        }
        return instance;
    }

    public synchronized DbUtils getDbUtils() {
        // The comparison is by identity, so a different application object in the same process
        // gets a new handle.
        if (dbUtils == null || app != MainApp.getInstance()) {
            app = MainApp.getInstance();
            dbUtils = DbUtils.create(app);
        }
        return dbUtils;
    }
}
