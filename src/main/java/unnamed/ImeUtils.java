package unnamed;

import android.content.Context;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import java.util.List;

/**
 * Checks of this app's input method against the system's state.
 */
public class ImeUtils {

    /**
     * True when one of this package's input methods is in the enabled list.
     */
    public static boolean isImeEnabled(Context context, InputMethodManager imm) {
        return findEnabled(context, imm) != null;
    }

    /**
     * True when the system's current input method (DEFAULT_INPUT_METHOD) is one of this package's.
     */
    public static boolean isImeActivated(Context context, InputMethodManager imm) {
        String current = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD);
        if (current == null) {
            return false;
        }
        InputMethodInfo info = findEnabled(context, imm);
        return info != null && current.equals(info.getId());
    }

    private static InputMethodInfo findEnabled(Context context, InputMethodManager imm) {
        if (imm == null) {
            return null;
        }
        List<InputMethodInfo> list = imm.getEnabledInputMethodList();
        if (list != null) {
            for (InputMethodInfo info : list) {
                if (info != null && context.getPackageName().equals(info.getPackageName())) {
                    return info;
                }
            }
        }
        return null;
    }
}
