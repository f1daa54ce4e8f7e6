/*
 * Queries the external media store for the file path (DATA column) of each image, most recently
 * modified first, and wraps each path in an ImageItem. Returns an empty list when the query gives
 * no cursor.
 */
package unnamed;

import android.app.Activity;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's pictures from the media store, newest first.
 */
public class ImageScanner {

    public static List<ImageItem> scanImages(Activity activity) {
        List<ImageItem> images = new ArrayList<ImageItem>();
        Cursor c = activity.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null,
                MediaStore.Images.Media.DATE_MODIFIED + " DESC");
        if (c != null) {
            try {
                while (c.moveToNext()) {
                    images.add(new ImageItem(c.getString(0)));
                }
            } finally {
                // Closing in finally releases the cursor even when reading a row throws.
                c.close();
            }
        }
        return images;
    }
}
