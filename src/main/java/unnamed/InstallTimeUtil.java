package unnamed;

import android.content.pm.PackageManager;

import com.rendalia.ime.MainApp;

/**
 * When the app was first installed.
 */
public class InstallTimeUtil {

    /** Milliseconds since the epoch; 0 when the package manager does not know. */
    public static long getFirstInstallTime() {
        MainApp app = MainApp.getInstance();
        try {
            return app.getPackageManager().getPackageInfo(app.getPackageName(), 0).firstInstallTime;
        } catch (PackageManager.NameNotFoundException e) {
            return 0;
        }
    }
}
