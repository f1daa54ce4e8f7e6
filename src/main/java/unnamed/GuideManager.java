package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.rendalia.ime.MainApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Follows the keyboard's set-up state: whether it is enabled and selected.
 */
public class GuideManager {
    private static final Logger logger = LoggerFactory.getLogger("GuideMgr");
    private static GuideManager instance;

    public static synchronized GuideManager getInstance() {
        if (instance == null) {
            instance = new GuideManager();
        }
        return instance;
    }

    /**
     * Stores the current state under "ime_enabled" and "ime_selected".
     */
    public void checkImeIconState() {
        Context context = MainApp.getInstance();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean enabled = ImeUtils.isImeEnabled(context, imm);
        boolean selected = ImeUtils.isImeActivated(context, imm);
        PrefsHelper.putBoolean("ime_enabled", enabled);
        PrefsHelper.putBoolean("ime_selected", selected);
        logger.info("ime enabled:" + enabled + " selected:" + selected);
    }
}
