package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The shell's event channel: events are recorded through slf4j once init has run.
 */
public class Analytics2 {
    private static final Logger logger = LoggerFactory.getLogger("Analytics2");
    private static boolean initialized;

    public static void init() {
        initialized = true;
    }

    public static void track(String event) {
        if (initialized) {
            logger.info(event);
        }
    }
}
