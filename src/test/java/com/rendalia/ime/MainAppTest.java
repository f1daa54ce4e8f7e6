/*
 * Checks MainApp's start-up under Robolectric. In the main process it keeps one component per
 * class and starts two services only after a delay. In a process whose name carries a suffix,
 * onCreate starts no service. A component whose init throws is dropped, and the next request
 * builds it again. Started services are read from the shadow application's queue in the order they
 * were started.
 */
package com.rendalia.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.rendalia.service.StatusService;
import com.rendalia.skin.push.SkinPushService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.time.Duration;
import java.util.Collections;

import unnamed.AdComponent;
import unnamed.GlideManager;

@RunWith(RobolectricTestRunner.class)
public class MainAppTest {

    @Test
    public void mainProcessCreatesComponentsOnceAndStartsServicesAfterTheDelay() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        assertTrue(app.isMainProcess());
        GlideManager glideManager = GlideManager.getInstance();
        assertNotNull(glideManager);
        assertSame(glideManager, app.getComponent(GlideManager.class));

        ShadowApplication shadowApp = shadowOf(app);
        // 4900 ms is just short of the delay, and 200 ms more passes it, so the services start
        // between 4.9 and 5.1 seconds after start-up.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4900));
        assertNull(shadowApp.getNextStartedService());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(SkinPushService.class.getName(), shadowApp.getNextStartedService().getComponent().getClassName());
        Intent status = shadowApp.getNextStartedService();
        assertEquals(StatusService.class.getName(), status.getComponent().getClassName());
        assertEquals(StatusService.ACTION_INIT, status.getAction());
    }

    @Test
    public void anotherProcessStopsAtTheSplit() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        ShadowApplication shadowApp = shadowOf(app);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        while (shadowApp.getNextStartedService() != null) {
            // drop what the main process's start-up started
        }
        // A process entry under this pid named with the package plus :push makes the app see
        // itself as a secondary process when onCreate runs again.
        ActivityManager.RunningAppProcessInfo info = new ActivityManager.RunningAppProcessInfo(
                app.getPackageName() + ":push", android.os.Process.myPid(), null);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Collections.singletonList(info));

        app.onCreate();

        assertFalse(app.isMainProcess());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Six seconds covers the delay seen in the first test, so an empty queue means no service
        // start was scheduled.
        assertNull(shadowApp.getNextStartedService());
    }

    /**
     * Its first init fails.
     */
    public static class FlakyComponent implements AdComponent {
        /**
         * Static so the count does not depend on which instance the app creates; the test resets
         * it to 0 before use.
         */
        static int inits;

        @Override
        public String getName() {
            return null;
        }

        @Override
        public void init(Context context) {
            if (++inits == 1) {
                throw new IllegalStateException("first init fails");
            }
        }
    }

    @Test
    public void aComponentWhoseInitFailsIsNotKeptAndIsCreatedAgain() {
        MainApp app = (MainApp) RuntimeEnvironment.getApplication();
        FlakyComponent.inits = 0;

        // The first getComponent creates a FlakyComponent whose init throws, and the null result
        // shows the failure is caught. The second call creates and inits a new one, which
        // succeeds. The third returns that same instance without another init, so inits ends at 2.
        assertNull(app.getComponent(FlakyComponent.class));
        FlakyComponent component = app.getComponent(FlakyComponent.class);

        assertNotNull(component);
        assertSame(component, app.getComponent(FlakyComponent.class));
        assertEquals(2, FlakyComponent.inits);
    }
}
