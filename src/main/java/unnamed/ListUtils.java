package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

/**
 * List helpers.
 */
public class ListUtils {

    public interface KeyGetter<T, K> {
        K key(T obj);
    }

    /**
     * The first element whose key equals {@code key}, or null.
     */
    public static <T, K> T find(List<T> list, K key, KeyGetter<T, K> getter) {
        if (list != null) {
            for (T t : list) {
                K k = getter.key(t);
                if (k == null ? key == null : k.equals(key)) {
                    return t;
                }
            }
        }
        return null;
    }

    public static int size(List<?> list) {
        return list != null ? list.size() : 0;
    }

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
