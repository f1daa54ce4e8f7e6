/*
 * Robolectric tests that call StatusService's onHandleIntent directly, then read back what it left
 * in its preference file, the AlarmManager schedule and the broadcasts the application sent.
 * ACTION_INIT has to run before any check, because it seeds the stored state that a later
 * ACTION_SCHEDULE_CHECK compares against. enableAndSelectOwnIme changes what the input method
 * manager and the secure settings report between those calls, so the next check sees a change.
 */
package com.rendalia.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StatusServiceTest {
    /**
     * The helpers and the assertions all use this one application, so preferences, system services
     * and recorded broadcasts come from the same context.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    private StatusService service() {
        // create() runs the service's onCreate, so it is set up as the system would set it up
        // before tests call onHandleIntent on the test thread.
        return Robolectric.buildService(StatusService.class).create().get();
    }

    private SharedPreferences prefs() {
        return app.getSharedPreferences(StatusService.PREF_FILE, Context.MODE_PRIVATE);
    }

    private void enableAndSelectOwnIme() {
        // An input method in this app's own package, marked as the only enabled one and written as
        // the default, makes the service see its IME as both enabled and selected.
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), "com.rendalia.ime.latin.LatinIME", "SKEY", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setEnabledInputMethodInfoList(Collections.singletonList(info));
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, info.getId());
    }

    @Test
    public void initSeedsStateAndArmsTheRepeatingCheck() {
        service().onHandleIntent(new Intent(StatusService.ACTION_INIT));

        assertTrue(prefs().contains(StatusService.imeEnabledKey));
        // The default of true makes this fail both when the key is missing and when it is stored
        // as true.
        assertFalse(prefs().getBoolean(StatusService.imeActivatedKey, true));
        AlarmManager am = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        assertNotNull(shadowOf(am).peekNextScheduledAlarm());
        // The repeating check runs every 60 * 1000 = 60000 ms.
        assertEquals(60 * 1000, shadowOf(am).peekNextScheduledAlarm().getIntervalMs());
    }

    @Test
    public void checkBroadcastsChangeOnceThenPlainStatus() {
        StatusService service = service();
        service.onHandleIntent(new Intent(StatusService.ACTION_INIT));
        enableAndSelectOwnIme();

        // The first check sees enabled and activated go from the seeded false to true and
        // broadcasts a change; the second finds nothing new and sends only the plain status, so
        // exactly two broadcasts are expected.
        service.onHandleIntent(new Intent(StatusService.ACTION_SCHEDULE_CHECK));
        service.onHandleIntent(new Intent(StatusService.ACTION_SCHEDULE_CHECK));

        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        assertEquals(2, sent.size());
        Intent changed = sent.get(0);
        assertEquals(StatusService.ACTION_IME_STATUS_CHANGED, changed.getAction());
        // Each default is the opposite of the expected value, so a missing extra fails the
        // assertion.
        assertFalse(changed.getBooleanExtra(StatusService.lastImeEnabledKey, true));
        assertTrue(changed.getBooleanExtra(StatusService.imeEnabledKey, false));
        assertFalse(changed.getBooleanExtra(StatusService.lastImeActivatedKey, true));
        assertTrue(changed.getBooleanExtra(StatusService.imeActivatedKey, false));
        assertEquals(app.getPackageName(), changed.getStringExtra(StatusService.currentImePackageNameKey));
        Intent unchanged = sent.get(1);
        assertEquals(StatusService.ACTION_IME_STATUS, unchanged.getAction());
        assertTrue(unchanged.getBooleanExtra(StatusService.imeActivatedKey, false));
    }
}
