/*
 * Keeps a class-wide map from zip entry name to decoded bitmap for the external emoji set. reload
 * decodes the names that EmotionManager lists, reading them from that set's .emj archive, and
 * clear empties the map. Both lock the class, since the map is a plain HashMap. reload adds to the
 * map without clearing it first, so images from an earlier set stay unless clear runs.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;

/**
 * The decoded images of the imported external emoji set, by zip entry name.
 */
public class EmojiCache {
    private static final Map<String, Bitmap> images = new HashMap<String, Bitmap>();

    public static synchronized void clear() {
        images.clear();
    }

    /**
     * Decodes every image of the current external emoji set, if one is imported.
     */
    public static synchronized void reload(Context context) {
        EmotionManager em = EmotionManager.getInstance();
        Set<String> entries = em.externalEntries;
        // No set is imported, so there is nothing to decode and the map is left as it is.
        if (entries == null) {
            return;
        }
        String id = PrefsHelper.getString(EmotionManager.PREF, EmotionManager.EXTERNAL_EMOTION_EMOJI, "");
        ZipFile zip = null;
        try {
            zip = new ZipFile(em.getExternalEmojiPath(id + ".emj"));
            for (String name : entries) {
                ZipEntry entry = zip.getEntry(name);
                // A name missing from the archive, or an image that fails to decode, is skipped,
                // and the loop goes on with the next name.
                InputStream in = entry != null ? zip.getInputStream(entry) : null;
                Bitmap bm = in != null ? BitmapFactory.decodeStream(in) : null;
                IoUtils.close(in);
                if (bm != null) {
                    images.put(name, bm);
                }
            }
        } catch (Exception e) {
            // If the archive cannot be opened or read, the error is logged, and images decoded
            // before the error stay in the map.
            EmotionManager.LOG.warn("EmojiCache.reload: ", e);
        } finally {
            IoUtils.close(zip);
        }
    }
}
