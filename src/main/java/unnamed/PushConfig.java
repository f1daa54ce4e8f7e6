package unnamed;

import org.json.JSONObject;

/**
 * When skin push shows its first notification and how often it repeats, in ms.
 */
public class PushConfig {
    private final JSONObject json;

    PushConfig(JSONObject json) {
        this.json = json;
    }

    public long getFirstDelay() {
        return json.optLong("first_delay");
    }

    public long getRepeatInterval() {
        return json.optLong("repeat_interval");
    }
}
