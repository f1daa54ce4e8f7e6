/*
 * Robolectric test of AppComponents' remote configuration fetch against a local server that
 * ServerRule starts once for the class. fetchConfig listens for the local CONFIG_UPDATE broadcast,
 * calls initAll and waits for it. The test then checks the raw JSON stored under PREF_REMOTE and
 * the title parsed from it.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.rendalia.ime.latin.fragment.SkinFragmentTest;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicBoolean;

import server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class AppComponentsTest {
    @ClassRule
    public static final ServerRule server = new ServerRule();

    /**
     * Starts the configuration's fetch with a receiver of CONFIG_UPDATE, and waits, at most 10 s,
     * for its broadcast (the start-up's fetch may have landed before the receiver listened).
     */
    public static void fetchConfig() throws InterruptedException {
        final AtomicBoolean updated = new AtomicBoolean();
        // The receiver is registered before initAll, so a broadcast sent by this fetch cannot
        // arrive before anyone listens.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                updated.set(true);
            }
        }, new IntentFilter(AppComponents.ACTION_CONFIG_UPDATE));
        AppComponents.initAll();
        SkinFragmentTest.waitFor(updated::get);
    }

    @Test
    public void theServersConfigurationIsStoredAnnouncedAndAnswered() throws Exception {
        fetchConfig();

        assertTrue(PrefsHelper.getString(AppComponents.PREF_REMOTE).contains("Night skin"));
        // The first secondary item of the parsed config carries the same title found in the stored
        // JSON.
        assertEquals("Night skin", AppComponents.getInstance().getIaConfig().getSecondaryItems().get(0).getTitle());
    }
}
