/*
 * Checks where the launcher entry leads in two cases: a fresh install, and an install where the
 * keyboard is enabled and set as the default input method. launch follows the chain of activities
 * each screen starts, building each one from its intent and advancing the clock 2 seconds, until a
 * screen starts nothing. The tests then assert which activity that final screen is and what it
 * shows.
 */
package com.rendalia.ime.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.provider.Settings;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    /**
     * Opens what the launcher opens and follows each started activity until one stays; returns it.
     */
    static Activity launch() {
        Context app = RuntimeEnvironment.getApplication();
        // Uses the first activity in this package that resolves for MAIN with the LAUNCHER
        // category; get(0) throws if none resolves.
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName()), 0).get(0);
        Intent intent = new Intent(Intent.ACTION_MAIN).setComponent(
                new ComponentName(app.getPackageName(), launcher.activityInfo.name));
        // Each round advances the main looper 2 seconds, so starts that are delayed within that
        // window are caught. An activity that starts nothing in that time ends the loop and is
        // returned.
        while (true) {
            Activity activity = Robolectric.buildActivity(activityClass(intent), intent).setup().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            Intent next = shadowOf(activity).getNextStartedActivity();
            if (next == null) {
                return activity;
            }
            intent = next;
        }
    }

    @SuppressWarnings("unchecked")
    static Class<? extends Activity> activityClass(Intent intent) {
        try {
            return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    @Test
    public void freshInstallLandsOnStepOneOfTheGuide() {
        Activity activity = launch();

        assertEquals(SetupGuideActivity.class, activity.getClass());
        assertEquals("Enable", ((Button) activity.findViewById(R.id.btn_enable_click)).getText().toString());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.indi_enable).getVisibility());
        assertEquals("Do step 1 first", ((Button) activity.findViewById(R.id.btn_activate_click)).getText().toString());
    }

    @Test
    public void enabledAndSelectedKeyboardReachesTheMainScreen() {
        Context app = RuntimeEnvironment.getApplication();
        // Listing this package's LatinIME as the only enabled input method and storing its id as
        // the default makes the keyboard both enabled and selected.
        InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), "com.rendalia.ime.latin.LatinIME", "SKEY", null);
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(ime));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());

        Activity activity = launch();

        assertEquals(MainActivity.class, activity.getClass());
        // The main screen must open on its first tab.
        assertEquals(0, ((TabLayout) activity.findViewById(R.id.main_tabs)).getSelectedTabPosition());
    }
}
