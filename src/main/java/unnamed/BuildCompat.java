/*
 * Exposes the Lollipop version code and an SDK level that treats preview builds as one level
 * higher.
 */
package unnamed;

import android.os.Build;

public final class BuildCompat {
    public  static final int VERSION_CODES_LXX = Build.VERSION_CODES.LOLLIPOP;
    private static final boolean IS_RELEASE_BUILD = Build.VERSION.CODENAME.equals("REL");
    /**
     * A preview build, whose codename is not REL, with SDK_INT 27 gives 27 + 1 = 28.
     */
    public  static final int EFFECTIVE_SDK_INT = IS_RELEASE_BUILD ? Build.VERSION.SDK_INT : Build.VERSION.SDK_INT + 1;
}
