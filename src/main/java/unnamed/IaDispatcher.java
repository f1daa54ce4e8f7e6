package unnamed;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * UI helpers: the screen density and stored string lists.
 */
public class IaDispatcher {
    static float density = 1f;

    public static void init(Context context) {
        density = context.getResources().getDisplayMetrics().density;
    }

    /**
     * The list stored under key (a JSON array in the app's preferences); empty when none is stored.
     * The returned list can be changed and stored back with putList.
     */
    public static List<String> getList(String key) {
        List<String> list = new ArrayList<>();
        String json = PrefsHelper.getString(key);
        if (json != null) {
            try {
                JSONArray array = new JSONArray(json);
                for (int i = 0; i < array.length(); i++) {
                    list.add(array.getString(i));
                }
            } catch (JSONException e) {
                list.clear();
            }
        }
        return list;
    }

    public static void putList(String key, List<String> list) {
        PrefsHelper.putString(key, new JSONArray(list).toString());
    }
}
