package unnamed;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.rendalia.ime.MainApp;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The keyboard's set-up state at start.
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
     * Logs whether the keyboard is enabled and selected when the app starts.
     */
    public void checkImeIconState() {
        Context context = MainApp.getInstance();
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        logger.info("ime enabled:" + ImeUtils.isImeEnabled(context, imm) + " selected:" + ImeUtils.isImeActivated(context, imm));
    }
}
