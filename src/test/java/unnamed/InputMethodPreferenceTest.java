/*
 * Checks that InputMethodPreference adds one entry to a preference screen only when this app's own
 * IME has more than one subtype, and that the entry's summary names the subtypes' locales. Each
 * screen is built by registering an InputMethodInfo for this package with Robolectric's input
 * method manager, then making a PreferenceManager by reflection and asking it for an empty screen.
 * attach reads the IME and its subtypes through that manager and the shadow below.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.view.inputmethod.InputMethodSubtype;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowInputMethodManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = InputMethodPreferenceTest.SubtypeShadow.class)
public class InputMethodPreferenceTest {
    /** The framework asks the system service for the enabled subtypes; here all of the IME's subtypes are enabled. */
    @Implements(InputMethodManager.class)
    public static class SubtypeShadow extends ShadowInputMethodManager {
        @Implementation
        protected List<InputMethodSubtype> getEnabledInputMethodSubtypeList(InputMethodInfo imi, boolean implicit) {
            List<InputMethodSubtype> list = new ArrayList<>();
            for (int i = 0; i < imi.getSubtypeCount(); i++) {
                list.add(imi.getSubtypeAt(i));
            }
            return list;
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    private static InputMethodSubtype subtype(String locale) {
        return new InputMethodSubtype.InputMethodSubtypeBuilder()
                .setSubtypeLocale(locale).setSubtypeMode("keyboard").build();
    }

    private PreferenceScreen screenWithOwnIme(InputMethodSubtype... subtypes) {
        // The base info names this app's package, so attach finds its own IME; the info registered
        // carries the given subtypes.
        InputMethodInfo base = new InputMethodInfo(app.getPackageName(), "com.rendalia.ime.latin.LatinIME", "SKEY", null);
        InputMethodInfo info = new InputMethodInfo(base, Arrays.asList(subtypes));
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        // The manager is built by reflection from the app context and gives an empty screen for
        // attach to fill.
        PreferenceManager manager = ReflectionHelpers.callConstructor(PreferenceManager.class,
                ReflectionHelpers.ClassParameter.from(Context.class, app));
        return manager.createPreferenceScreen(app);
    }

    @Test
    public void attachAddsPreferenceForOwnImeWithSeveralSubtypes() {
        PreferenceScreen screen = screenWithOwnIme(subtype("en_US"), subtype("fr_FR"));

        assertTrue(new InputMethodPreference().attach(app, screen));
        assertEquals(1, screen.getPreferenceCount());
        // The summary joins the display names of the subtype locales with ", " in subtype order:
        // en_US gives English (United States).
        assertEquals("English (United States), French (France)", screen.getPreference(0).getSummary().toString());
    }

    @Test
    public void attachRefusesWithOneSubtypeOrNone() {
        // attach returns false for a single subtype and for none.
        assertFalse(new InputMethodPreference().attach(app, screenWithOwnIme(subtype("en_US"))));
        assertFalse(new InputMethodPreference().attach(app, screenWithOwnIme()));
    }
}
