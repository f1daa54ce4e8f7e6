package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * When skin push shows its first notification and how often it repeats, in ms, and the skins it
 * pushes: "push_skin_pack" their APK packages, "push_skin_name" their names, in step.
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

    public List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        JSONArray array = json.optJSONArray(key);
        for (int i = 0; array != null && i < array.length(); i++) {
            list.add(array.optString(i));
        }
        return list;
    }
}
