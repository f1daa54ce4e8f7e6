/*
 * Answers false for every package passed in, null included.
 */
package unnamed;

import android.content.pm.PackageInfo;

public class PackageChecker {
    public static boolean isPreinstalled(PackageInfo packageInfo) {
        return false;
    }
}
