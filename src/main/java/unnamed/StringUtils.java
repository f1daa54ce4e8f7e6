package unnamed;

import android.net.Uri;
import android.os.Bundle;

import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * String helpers.
 */
public class StringUtils {

    public static boolean isEmpty(CharSequence s) {
        return s == null || s.length() == 0;
    }

    public static boolean equals(String a, String b) {
        return a == null ? b == null : a.equals(b);
    }

    /**
     * Whether the file name is of a media kind the sticker converter reads (an image or a video).
     */
    public static boolean isSupportedFormat(String fileName) {
        String name = fileName.toLowerCase(Locale.US);
        return name.endsWith(".png") || name.endsWith(".jpg") || name.endsWith(".jpeg")
                || name.endsWith(".gif") || name.endsWith(".webp") || name.endsWith(".mp4");
    }

    /**
     * "" for null.
     */
    public static String valueOf(Object o) {
        return o == null ? "" : o.toString();
    }

    /**
     * The part before the first separator, or the whole string when there is none.
     */
    public static String substringBefore(String s, String separator) {
        if (s == null) {
            return null;
        }
        int i = s.indexOf(separator);
        return i < 0 ? s : s.substring(0, i);
    }

    /**
     * The part between the first open and the next close after it, or null.
     */
    public static String substringBetween(String s, String open, String close) {
        if (s == null) {
            return null;
        }
        int start = s.indexOf(open);
        if (start < 0) {
            return null;
        }
        int end = s.indexOf(close, start + open.length());
        return end < 0 ? null : s.substring(start + open.length(), end);
    }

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

    /**
     * Null, empty, or the text "null".
     */
    public static boolean isNull(String s) {
        return isEmpty(s) || "null".equals(s);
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
