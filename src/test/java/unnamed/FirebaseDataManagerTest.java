package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.google.firebase.iid.FirebaseInstanceId;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class FirebaseDataManagerTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private final SharedPreferences stored = app.getSharedPreferences("firebase_manager", Context.MODE_PRIVATE);
    private final SharedPreferences topics = app.getSharedPreferences("messaging_topics", Context.MODE_PRIVATE);

    private final Set<Thread> earlierThreads = Thread.getAllStackTraces().keySet();

    /**
     * Waits, at most 10 s, until no FirebaseDataManager job runs: no thread is in its code or in a
     * start-up (AsyncInitializer, this app's or one an earlier test left) that may start one, and
     * every executor thread started since this test began, such as a job's own, waits for work.
     * Other threads, which may wait for ever, are not waited for; nor is an earlier test's job
     * parked in QueuedWork.waitToFinish while no thread runs its pending writes: the reset between
     * tests dropped the write it waits for, so it never ends.
     */
    private void awaitJobs() throws InterruptedException {
        for (int i = 0; i < 500 && jobsRunning(); i++) {
            Thread.sleep(20);
        }
        assertFalse(jobsRunning());
    }

    private boolean jobsRunning() {
        Map<Thread, StackTraceElement[]> threads = Thread.getAllStackTraces();
        boolean writing = threads.values().stream().anyMatch(s -> Arrays.toString(s).contains("processPendingWork"));
        for (Map.Entry<Thread, StackTraceElement[]> thread : threads.entrySet()) {
            String stack = Arrays.toString(thread.getValue());
            boolean stuck = !writing && earlierThreads.contains(thread.getKey())
                    && stack.contains("CountDownLatch.await") && stack.contains("waitToFinish");
            if (thread.getKey() != Thread.currentThread() && !stuck && (stack.contains("FirebaseDataManager")
                    || stack.contains("AsyncInitializer") || !earlierThreads.contains(thread.getKey())
                    && thread.getKey().getName().startsWith("pool-") && !stack.contains("getTask"))) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void startStoresTheTokenAndSubscribesTheAttributeTopics() throws Exception {
        FirebaseDataManager.getInstance();
        awaitJobs();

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
        FirebaseDataManager.getInstance();
        awaitJobs();
        stored.edit().putString("firebase_device_token", "earlier")
                .putString("active_date", "active_date_20200101").commit();
        topics.edit().putBoolean("active_date_20200101", true).commit();

        new FirebaseDataManager().init(app);
        awaitJobs();

        assertEquals("earlier", stored.getString("firebase_device_token", null));
        assertFalse(topics.contains("active_date_20200101"));
        assertTrue(topics.contains(stored.getString("active_date", null)));
    }

    @Test
    public void theUpdateDateChangesOnlyWithTheVersion() throws Exception {
        FirebaseDataManager.getInstance();
        awaitJobs();
        stored.edit().putString("update_date", "update_date_20200101").commit();
        topics.edit().putBoolean("update_date_20200101", true).commit();

        new FirebaseDataManager().init(app);
        awaitJobs();
        assertEquals("update_date_20200101", stored.getString("update_date", null));
        assertTrue(topics.contains("update_date_20200101"));

        stored.edit().putString("ver_code", "ver_code_1").commit();
        new FirebaseDataManager().init(app);
        awaitJobs();
        assertEquals(stored.getString("active_date", "").replace("active", "update"), stored.getString("update_date", null));
    }
}
