package unnamed;

import org.slf4j.Logger;

/**
 * Logs the time each step of a task took since start, when enabled.
 */
public class ActionTracker {
    private final Logger logger;
    private final boolean enabled;
    private long start;

    public ActionTracker(Logger logger, boolean enabled) {
        this.logger = logger;
        this.enabled = enabled;
    }

    public void start() {
        start = System.currentTimeMillis();
    }

    public void log(String step) {
        if (enabled) {
            logger.info(step + " used:" + (System.currentTimeMillis() - start) + "ms");
        }
    }
}
