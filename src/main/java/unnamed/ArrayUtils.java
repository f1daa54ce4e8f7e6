/*
 * Linear search that returns the first index whose element equals the value, with null matching
 * null, or -1 when there is no match or the array is null.
 */
package unnamed;

/**
 * Array helpers.
 */
public class ArrayUtils {

    public static int indexOf(String[] array, String value) {
        if (array != null) {
            for (int i = 0; i < array.length; i++) {
                if (value == null ? array[i] == null : value.equals(array[i])) {
                    return i;
                }
            }
        }
        return -1;
    }
}
