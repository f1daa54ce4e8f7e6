package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import org.json.JSONObject;

import java.util.List;

/**
 * The in-app promotions of the configuration's "ia" section: whether they show, and the items of
 * each group as a JSON array ("primary" the banner rows, "secondary" the card rows, "tertiary",
 * "quaternary").
 */
public class IaConfig {
    private final JSONObject json;

    IaConfig(JSONObject json) {
        this.json = json;
    }

    public boolean isEnabled() {
        return json.optBoolean("enabled");
    }

    public List<IaItem> getPrimaryItems() {
        return items("primary");
    }

    public List<IaItem> getSecondaryItems() {
        return items("secondary");
    }

    public List<IaItem> getTertiaryItems() {
        return items("tertiary");
    }

    public List<IaItem> getQuaternaryItems() {
        return items("quaternary");
    }

    private List<IaItem> items(String group) {
        String array = json.optString(group, "[]");
        return new Gson().fromJson(array, new TypeToken<List<IaItem>>() {
        }.getType());
    }
}
