package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The one-time step after the user first enters the app: notes when it happened.
 */
public class FirstEnterHandler {
    private static final Logger logger = LoggerFactory.getLogger("FirstEnter");
    private static final FirstEnterHandler instance = new FirstEnterHandler();

    public static FirstEnterHandler getInstance() {
        return instance;
    }

    public void handle(String packageName) {
        PrefsHelper.putLong("first_enter_time", System.currentTimeMillis());
        logger.info("first enter " + packageName);
    }
}
