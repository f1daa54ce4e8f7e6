package unnamed;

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

    /**
     * A shallow copy; null for null.
     */
    public static <T> List<T> copy(List<T> list) {
        return list != null ? new ArrayList<T>(list) : null;
    }

    public static int size(List<?> list) {
        return list != null ? list.size() : 0;
    }
}
