package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    /** A copy that the caller may change; empty for null. */
    public static <T> List<T> copy(List<T> list) {
        return list == null ? new ArrayList<T>() : new ArrayList<>(list);
    }

    public static <T> List<T> ensureNotNull(List<T> list) {
        return list == null ? new ArrayList<T>() : list;
    }

    /** The ad positions of a JSON array such as {@code [{"position": 2, "slotId": "..."}]}; null for none. */
    public static List<AdPosition> parse(String json) {
        return json == null ? null : new Gson().<List<AdPosition>>fromJson(json, new TypeToken<List<AdPosition>>() {
        }.getType());
    }
}
