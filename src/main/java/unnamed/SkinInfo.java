package unnamed;

import android.content.pm.PackageManager;

import com.rendalia.ime.MainApp;

/**
 * A skin that comes as an APK of its own, as the server lists it.
 */
public class SkinInfo extends SkinItem {
    private SkinPackageInfo deserialized;
    private String md5;
    private long length;
    private int versionCode;

    public SkinPackageInfo getDeserialized() {
        return deserialized;
    }

    public String getMd5() {
        return md5;
    }

    public long getPackageInfoLength() {
        return length;
    }

    /** The skin's APK is installed on the device. */
    public boolean isInstalled() {
        return SkinManager.getInstance().isSkinInstalled(MainApp.getInstance(), deserialized.getPackageName());
    }

    /** The installed APK is the listed version or newer. */
    public boolean isUpToDate() {
        try {
            return MainApp.getInstance().getPackageManager().getPackageInfo(deserialized.getPackageName(), 0).versionCode >= versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
