package unnamed;

import android.net.Uri;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * String helpers of the ad layer.
 */
public class StringUtils2 {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /**
     * The base URL with each JSON field added as a query parameter.
     */
    public static String buildUrl(String base, JSONObject params) {
        Uri.Builder builder = Uri.parse(base).buildUpon();
        for (Iterator<String> it = params.keys(); it.hasNext(); ) {
            String key = it.next();
            builder.appendQueryParameter(key, params.optString(key));
        }
        return builder.build().toString();
    }

    public static String asString(CharSequence s) {
        return s != null ? s.toString() : null;
    }
}
