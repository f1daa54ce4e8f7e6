/*
 * Tests SetupGuideActivity, the two-step screen for enabling and then selecting the keyboard,
 * along with its hints, pushes, broadcasts and analytics. Helpers set up state before the screen
 * is built: enable lists this package's input method as enabled, configure stores a configuration
 * and reinitialises AppComponents, and guide builds the activity through setup. Time moves only
 * when idle advances the main looper's clock, so delayed hints, the privacy dialog and the
 * first-enter record fire at exact offsets. next reads the activity the guide started most
 * recently, and received collects the actions of matching local broadcasts.
 */
package com.rendalia.ime.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.PrivacyActivity;
import com.rendalia.ime.latin.activity.SplashScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import unnamed.AppComponents;
import unnamed.PrefsHelper;

@RunWith(RobolectricTestRunner.class)
public class SetupGuideActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Its id is the value DEFAULT_INPUT_METHOD must hold for the keyboard to count as selected.
     */
    private final InputMethodInfo ime = new InputMethodInfo(app.getPackageName(), "com.rendalia.ime.latin.LatinIME", "SKEY", null);

    private static void idle(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    private void enable() {
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(ime));
    }

    private static void configure(String json) {
        PrefsHelper.putString("app_config", json);
        // initAll runs after putString so that AppComponents reads the JSON just stored.
        AppComponents.initAll();
    }

    private static ActivityController<SetupGuideActivity> guide() {
        return Robolectric.buildActivity(SetupGuideActivity.class).setup();
    }

    private static Intent next(ActivityController<SetupGuideActivity> guide) {
        return shadowOf(guide.get()).getNextStartedActivity();
    }

    private static String text(ActivityController<SetupGuideActivity> guide, int id) {
        return ((TextView) guide.get().findViewById(id)).getText().toString();
    }

    /**
     * The receiver must be registered before the action that broadcasts; the returned list fills
     * as broadcasts arrive.
     */
    private List<String> received(String action) {
        final List<String> actions = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                actions.add(intent.getAction());
            }
        }, new IntentFilter(action));
        return actions;
    }

    @Test
    public void enableOpensSettingsComesBackOnceEnabledAndGoesOnToStepTwo() {
        configure("{\"guide\":{\"privacy_dialog\":true,\"enable_hint\":true,\"enable_hint_duration\":3000,"
                + "\"enable_hint_text\":{\"default\":\"Turn on SKEY\"},\"select_hint\":true,\"select_hint_duration\":3000}}");
        ActivityController<SetupGuideActivity> guide = guide();
        guide.get().findViewById(R.id.btn_enable_click).performClick();

        // Tapping Enable must open the input method settings and show the configured enable hint
        // as a toast at once.
        assertEquals("android.settings.INPUT_METHOD_SETTINGS", next(guide).getAction());
        assertEquals("Turn on SKEY", ShadowToast.getTextOfLatestToast());
        // After 500 ms the guide must open PrivacyDialogActivity with FLAG_ACTIVITY_NEW_TASK set.
        idle(500);
        Intent privacy = next(guide);
        assertEquals(PrivacyDialogActivity.class.getName(), privacy.getComponent().getClassName());
        assertTrue((privacy.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);

        // Within 200 ms of the input method being enabled, the guide must restart itself with
        // CLEAR_TOP. The window focus event then refreshes both steps, turning step one off and
        // step two on.
        enable();
        idle(200);
        Intent back = next(guide);
        assertEquals(SetupGuideActivity.class.getName(), back.getComponent().getClassName());
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        guide.windowFocusChanged(true);

        assertEquals("Enabled", text(guide, R.id.btn_enable_click));
        assertEquals("Switch", text(guide, R.id.btn_activate_click));
        assertEquals(app.getResources().getColor(R.color.setup_title_disable), ((TextView) guide.get().findViewById(R.id.tv_enable)).getCurrentTextColor());
        assertEquals(View.GONE, guide.get().findViewById(R.id.indi_enable).getVisibility());
        assertEquals(View.VISIBLE, guide.get().findViewById(R.id.indi_active).getVisibility());
        // 400 ms later the select hint must appear as a toast.
        idle(400);
        assertEquals("Choose SKEY Keyboard in the list", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void selectShowsItsHintThenBothStepsGoToTheSplashScreen() {
        enable();
        PrefsHelper.putLong("note_time", System.currentTimeMillis());
        ActivityController<SetupGuideActivity> guide = guide();
        guide.get().findViewById(R.id.btn_activate_click).performClick();
        assertEquals("Choose SKEY Keyboard in the list", ShadowToast.getTextOfLatestToast());

        // Setting this keyboard as the default and regaining window focus must open the splash
        // screen and finish the guide.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, ime.getId());
        guide.windowFocusChanged(true);

        assertEquals(SplashScreenActivity.class.getName(), next(guide).getComponent().getClassName());
        assertTrue(guide.get().isFinishing());
    }

    @Test
    public void memoryBoostBroadcastsTheAdConfigChange() {
        // Registered before the guide is built, so no broadcast is missed.
        List<String> actions = received("com.mob.skeyboard.ACTION_AD_CONFIG_CHANGED");
        ActivityController<SetupGuideActivity> guide = guide();
        assertEquals("  Enable auto clean", text(guide, R.id.cb_memory_boost));
        guide.get().findViewById(R.id.cb_memory_boost).performClick();
        // idle(0) runs the tasks already due on the main looper before the count is checked.
        idle(0);
        assertEquals(1, actions.size());
    }

    @Test
    public void agreementTextOpensTheAgreementPage() {
        ActivityController<SetupGuideActivity> guide = guide();
        assertEquals("By using this keyboard you agree to the User Agreement", text(guide, R.id.txt_user_agreement));
        guide.get().findViewById(R.id.txt_user_agreement).performClick();
        Intent page = next(guide);
        assertEquals(PrivacyActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(app.getString(R.string.user_agreement_url), page.getStringExtra("url"));
    }

    @Test
    public void leavingUnfinishedTriggersPushAndRemindsOnlyIfEnableWasNeverTapped() {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Leaving without finishing must store a push trigger time and post one notification. Once
        // Enable has been tapped, leaving must post none.
        guide().pause().stop();
        assertTrue(PrefsHelper.getLong("push_event_fkstart") > 0);
        assertEquals(1, shadowOf(notifications).size());

        notifications.cancelAll();
        ActivityController<SetupGuideActivity> guide = guide();
        guide.get().findViewById(R.id.btn_enable_click).performClick();
        guide.pause().stop();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void firstEnterRunsOnceAfterItsDelay() {
        guide();
        // At 14.9 seconds first_enter_time is still 0, and by 15.1 seconds it is set and
        // first_enter_app is false, so the delay lies between those two times.
        idle(14900);
        assertEquals(0, PrefsHelper.getLong("first_enter_time"));
        idle(200);
        assertTrue(PrefsHelper.getLong("first_enter_time") > 0);
        assertFalse(PrefsHelper.getBoolean("first_enter_app", true));

        // With first_enter_time reset but first_enter_app already false, 20 seconds pass with no
        // new write, so the first-enter record is made only once.
        PrefsHelper.putLong("first_enter_time", 0);
        guide();
        idle(20000);
        assertEquals(0, PrefsHelper.getLong("first_enter_time"));
    }

    @Test
    public void configBroadcastReportsTheSetupConfigOnce() {
        // The test counts Analytics log lines starting with "setup_config "; two identical
        // CONFIG_UPDATE broadcasts must produce exactly one.
        configure("{\"report_config\":false}");
        guide();
        Intent update = new Intent("com.mob.skeyboard.CONFIG_UPDATE");
        LocalBroadcastManager.getInstance(app).sendBroadcast(update);
        LocalBroadcastManager.getInstance(app).sendBroadcast(update);
        idle(0);
        int reports = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            reports += item.msg.startsWith("setup_config ") ? 1 : 0;
        }
        assertEquals(1, reports);
    }
}
