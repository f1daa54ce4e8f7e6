/*
 * Reads the keyboard height from the keyboard_height dimension resource on each call, converted to
 * whole pixels, through one shared instance.
 */
package unnamed;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;

/**
 * The keyboard's size.
 */
public class KeyboardMetrics {
    private static final KeyboardMetrics instance = new KeyboardMetrics();

    public static KeyboardMetrics getInstance() {
        return instance;
    }

    /** In pixels. */
    public int getKeyboardHeight() {
        return MainApp.getInstance().getResources().getDimensionPixelSize(R.dimen.keyboard_height);
    }
}
