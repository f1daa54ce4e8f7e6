/*
 * Reads feature switches from the "first_enter" and "push" sections of AppComponents, where a
 * missing section or key gives false or 0. The shared pushMgr records when each local push event
 * was last triggered.
 */
package unnamed;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Feature switches from the app configuration.
 */
public class ConfigUtil {
    private static final Logger logger = LoggerFactory.getLogger("PushMgr");
    public static final PushMgr pushMgr = new PushMgr();

    public static boolean isFirstEnterEnabled() {
        return AppComponents.getInstance().section("first_enter").optBoolean("enabled");
    }

    /**
     * In seconds.
     */
    public static int getFirstEnterDelay() {
        return AppComponents.getInstance().section("first_enter").optInt("delay");
    }

    public static boolean isPushEnabled() {
        return AppComponents.getInstance().section("push").optBoolean("enabled");
    }

    /**
     * Local push events: each trigger stores its time under "push_event_" + event.
     */
    public static class PushMgr {

        public void trigger(String event) {
            // A later trigger of the same event overwrites the earlier time, so only the latest
            // time is kept.
            PrefsHelper.putLong("push_event_" + event, System.currentTimeMillis());
            logger.debug("trigger " + event);
        }
    }
}
