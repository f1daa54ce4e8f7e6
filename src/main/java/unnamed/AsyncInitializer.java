package unnamed;

import com.rendalia.ime.MainApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Start-up work that the first screen does not wait for; MainApp runs it on a low-priority thread.
 */
public class AsyncInitializer {
    private static final Logger logger = LoggerFactory.getLogger("AsyncInitializer");

    /**
     * Creates the image loader and push token components.
     */
    public static void init() {
        long t = System.currentTimeMillis();
        MainApp.getInstance().getComponent(GlideManager.class);
        MainApp.getInstance().getComponent(FirebaseDataManager.class);
        logger.info("init used:" + (System.currentTimeMillis() - t) + "ms");
    }

    /**
     * Holds no cache of its own; the image cache is cleared by MainApp.
     */
    public static void onLowMemory() {
        logger.info("onLowMemory");
    }
}
