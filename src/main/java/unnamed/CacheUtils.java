/*
 * Gives the path of the app's cache folder and copies a file. copyFile returns false on any
 * failure and deletes the destination, and it closes both streams in all cases.
 */
package unnamed;

import com.rendalia.ime.MainApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * The app's cache folder, for files handed to other apps.
 */
public class CacheUtils {

    public static String getDir() {
        return MainApp.getInstance().getCacheDir().getAbsolutePath();
    }

    public static boolean copyFile(String src, String dst) {
        FileInputStream in = null;
        FileOutputStream out = null;
        try {
            in = new FileInputStream(src);
            out = new FileOutputStream(dst);
            IoUtils.copy(in, out);
            return true;
        } catch (Exception e) {
            // Removes a partly written or empty destination so that a failed copy leaves no file
            // behind.
            FileUtils.delete(new File(dst));
            return false;
        } finally {
            IoUtils.close(in);
            IoUtils.close(out);
        }
    }
}
