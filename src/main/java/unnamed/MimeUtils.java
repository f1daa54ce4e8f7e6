package unnamed;

import java.util.Locale;

/**
 * Media types by file extension.
 */
public class MimeUtils {

    /**
     * Whether the path's extension is of the given type; MPEG-4 files count as "video/mpeg".
     */
    public static boolean matches(String path, String mimeType) {
        String p = path != null ? path.toLowerCase(Locale.US) : "";
        if ("image/gif".equals(mimeType)) {
            return p.endsWith(".gif");
        }
        if ("video/mpeg".equals(mimeType)) {
            return p.endsWith(".mp4") || p.endsWith(".mpeg") || p.endsWith(".mpg");
        }
        return false;
    }
}
