package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Looper;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class FirebaseDataManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences stored = app.getSharedPreferences("firebase_manager", Context.MODE_PRIVATE);
    private final SharedPreferences topics = app.getSharedPreferences("messaging_topics", Context.MODE_PRIVATE);

    /**
     * Lets the app's start-up run its background init, then waits, at most 10 s, until the last
     * topic is subscribed and the given one is not.
     */
    private void startAndWait(String dropped) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        String abi = "abi_" + Build.SUPPORTED_ABIS[0];
        for (int i = 0; i < 500 && !(topics.contains(abi) && !topics.contains(dropped)); i++) {
            Thread.sleep(20);
        }
        assertTrue(topics.contains(abi));
    }

    @Test
    public void startStoresTheTokenAndSubscribesTheAttributeTopics() throws Exception {
        startAndWait("");

        assertEquals(FirebaseInstanceId.getInstance().b(), stored.getString("firebase_device_token", null));
        assertTrue(stored.getBoolean("update_token_to_nx", false));
        for (String topic : new String[]{"global", "ver_code_2", "os_ver_" + Build.VERSION.SDK_INT,
                "inst_channel_skey", "current_channel_skey", "lang_" + Locale.getDefault().getLanguage(),
                "has_gp_0", "has_fb_0", "has_root_0"}) {
            assertTrue(topic, topics.contains(topic));
        }
    }

    @Test
    public void aStoredTokenStaysAndTheLastRunsTopicsAreDropped() throws Exception {
        stored.edit().putString("firebase_device_token", "earlier")
                .putString("active_date", "active_date_20200101").commit();
        topics.edit().putBoolean("active_date_20200101", true).commit();

        // Run directly too: a start-up thread left over from an earlier test may already have made
        // this app's component before the stored values above were written.
        new FirebaseDataManager().init(app);
        startAndWait("active_date_20200101");

        assertEquals("earlier", stored.getString("firebase_device_token", null));
        assertFalse(topics.contains("active_date_20200101"));
        assertTrue(topics.contains(stored.getString("active_date", null)));
    }
}
