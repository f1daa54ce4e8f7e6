package unnamed;

import android.net.Uri;

import java.io.File;
import java.math.BigInteger;
import java.security.MessageDigest;

/**
 * Path helpers.
 */
public class PathUtils {

    /**
     * The MD5 of the text, as 32 lowercase hex digits.
     */
    public static String digest(String text) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, md5));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * The file path of a file URI, else null.
     */
    public static String fromUri(Uri uri) {
        return uri != null && "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /**
     * The absolute, canonical form of the path.
     */
    public static String normalize(String path) {
        try {
            return new File(path).getCanonicalPath();
        } catch (Exception e) {
            return new File(path).getAbsolutePath();
        }
    }

    /**
     * Drops cached open zip handles. Zips are opened per read here, so none are cached.
     */
    public static void clearCache() {
    }
}
