package unnamed;

import android.os.Bundle;

/**
 * String helpers.
 */
public class StringUtils {

    /**
     * Lists a bundle's entries as "{key=value, ...}", or "null" for a null bundle.
     */
    public static String bundleToString(Bundle bundle) {
        if (bundle == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            if (sb.length() > 1) {
                sb.append(", ");
            }
            sb.append(key).append('=').append(bundle.get(key));
        }
        return sb.append('}').toString();
    }
}
