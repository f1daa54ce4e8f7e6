package com.rendalia.ime.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.rendalia.ime.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.time.Duration;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class SetupGuideActivityTest {

    @Test
    public void enableOpensTheSystemSettingsAndComesBackOnceEnabled() {
        Context app = RuntimeEnvironment.getApplication();
        SetupGuideActivity guide = Robolectric.buildActivity(SetupGuideActivity.class).setup().get();

        guide.findViewById(R.id.btn_enable_click).performClick();

        assertEquals("android.settings.INPUT_METHOD_SETTINGS", shadowOf(guide).getNextStartedActivity().getAction());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shadowOf(guide).getNextStartedActivity());
        shadowOf((InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE)).setEnabledInputMethodInfoList(
                Collections.singletonList(new InputMethodInfo(app.getPackageName(), "com.rendalia.ime.latin.LatinIME", "SKEY", null)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
        Intent back = shadowOf(guide).getNextStartedActivity();
        assertEquals(SetupGuideActivity.class.getName(), back.getComponent().getClassName());
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    @Test
    public void leavingUnfinishedRemindsOnlyUntilEnableIsTapped() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager notifications = shadowOf(manager);
        Robolectric.buildActivity(SetupGuideActivity.class).setup().pause().stop();
        assertNotNull(notifications.getNotification(1001));

        manager.cancelAll();
        ActivityController<SetupGuideActivity> controller = Robolectric.buildActivity(SetupGuideActivity.class).setup();
        controller.get().findViewById(R.id.btn_enable_click).performClick();
        controller.pause().stop();
        assertEquals(0, notifications.size());
    }
}
