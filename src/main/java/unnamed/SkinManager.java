package unnamed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.rendalia.ime.MainApp;
import com.rendalia.skin.push.SkinPushService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The keyboard's skins: skin packages and skin push.
 */
public class SkinManager {
    private static final Logger logger = LoggerFactory.getLogger("SkinMgr");
    private static SkinManager instance;

    public static synchronized SkinManager getInstance() {
        if (instance == null) {
            instance = new SkinManager();
        }
        return instance;
    }

    /**
     * Starts the service that shows pushed skins.
     */
    public void initSkinPush() {
        Context context = MainApp.getInstance();
        context.startService(new Intent(context, SkinPushService.class));
    }

    /**
     * Marks the pushed skin (pending or not) for the skins tab, which opens on it.
     */
    public void applyPushSkin(boolean pending, String id) {
        PrefsHelper.putBoolean("push_skin_pending", pending);
        PrefsHelper.putString("push_skin_id", id);
        logger.debug("applyPushSkin " + pending + " " + id);
    }

    /**
     * A skin package's id is the last part of its package name.
     */
    public String getSkinId(String packageName) {
        return packageName.substring(packageName.lastIndexOf('.') + 1);
    }

    public boolean isSkinInstalled(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    private final KeyboardTheme currentTheme = new KeyboardTheme();

    /**
     * The theme of the skin in use.
     */
    public KeyboardTheme getCurrentTheme() {
        return currentTheme;
    }
}
