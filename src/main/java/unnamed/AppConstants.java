/*
 * Builds one line describing the installed app, for example "package=<name>, version=2.1(21),
 * sdk=28", with "?" as the version when the package info cannot be read.
 */
package unnamed;

import android.content.pm.PackageInfo;
import android.os.Build;

import com.rendalia.ime.MainApp;

/**
 * The app's build constants.
 */
public class AppConstants {

    public static String describe() {
        MainApp app = MainApp.getInstance();
        String version = "?";
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), 0);
            version = info.versionName + "(" + info.versionCode + ")";
        } catch (Exception e) {
            // the package is always there; keep "?" if not
        }
        return "package=" + app.getPackageName() + ", version=" + version + ", sdk=" + Build.VERSION.SDK_INT;
    }
}
