/*
 * Checks EmotionManager's catalogue sync, composed-sticker files and pack downloads against the
 * local test server of ServerRule. Each download test first syncs the catalogue on the shared
 * singleton, because the packs it downloads by id come from that sync. Broadcasts are collected by
 * listen and read only after the main looper has run, either by idling it once or by polling it in
 * waitFor until a condition holds.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.Gson;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class EmotionManagerTest {
    /**
     * A class rule gives one server for all tests here; the sync fetches from it, so icon URLs
     * start with its URL.
     */
    @ClassRule
    public static final ServerRule server = new ServerRule();

    /**
     * Registers a receiver for the given actions and returns the live list it appends to, so
     * callers must run the main looper before they read it.
     */
    static List<Intent> listen(String... actions) {
        final List<Intent> received = new ArrayList<Intent>();
        IntentFilter filter = new IntentFilter();
        for (String action : actions) {
            filter.addAction(action);
        }
        AppUtils.safeRegisterReceiver(RuntimeEnvironment.getApplication(), new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                received.add(intent);
            }
        }, filter);
        return received;
    }

    @Test
    public void syncFillsTheCatalogueAndBroadcastsTheUpdate() {
        List<Intent> received = listen(EmotionManager.ACTION_EMOTION_UPDATE);
        EmotionManager em = EmotionManager.getInstance();
        em.syncEmotionPackages(true);
        // Runs the work queued on the main looper, such as delivery of the update broadcast,
        // before the checks.
        shadowOf(Looper.getMainLooper()).idle();

        List<EmotionPackage> emotions = em.getEmotions();
        // The catalogue gives three packages, two of them emoji packages, and the custom emotion
        // "1" comes with a file on disk.
        assertEquals(3, emotions.size());
        EmotionPackage cat = em.getEmotionById("1001");
        assertEquals("Orange cat", cat.getName());
        assertEquals(12500, cat.getLocalDownloads());
        assertTrue(cat.getDescImgUrl().startsWith(server.getUrl() + "/files/icons/"));
        assertEquals(2, em.getEmojiPackages().size());
        CustomEmotion bundled = em.getCustomEmotions().get(0);
        assertEquals("1", bundled.getId());
        assertTrue(new File(bundled.getLocalPath()).isFile());
        assertEquals(EmotionManager.ACTION_EMOTION_UPDATE, received.get(0).getAction());

        // A second sync must not add the emoji packages again: the count stays 2.
        em.syncEmotionPackages(true);
        assertEquals(2, em.getEmojiPackages().size());
    }

    @Test
    public void aComposedStickerDeletedByItsPathLeavesDiskAndList() throws Exception {
        EmotionManager em = EmotionManager.getInstance();
        // The file is written straight to disk, so refreshComposedFiles is called before
        // getComposedFiles can be expected to list it.
        File composed = new File(em.getComposedDir(), "1.png");
        Files.write(composed.toPath(), new byte[]{1});
        em.refreshComposedFiles();
        assertTrue(em.getComposedFiles().contains(composed));

        // Deleting by path removes both the file and its list entry, with no further refresh.
        em.deleteComposedPath(composed.getPath());
        assertFalse(composed.exists());
        assertFalse(em.getComposedFiles().contains(composed));
    }

    /** Runs the main looper until the condition holds, for at most 10 s. */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        // 200 rounds of 50 ms give the 10 s limit, and each round idles the main looper so posted
        // callbacks and broadcasts run while the awaited work goes on.
        for (int i = 0; i < 200 && !condition.call(); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Fails the test if the limit ran out before the condition held.
        assertTrue(condition.call());
    }

    @Test
    public void packDownloadsWithLiveProgressAndResumesAfterAPause() throws Exception {
        final List<Intent> progress = listen(EmotionManager.ACTION_EMOTION_DOWNLOAD_PROGRESS);
        final List<Intent> success = listen(EmotionManager.ACTION_EMOTION_DOWNLOAD_SUCCESS);
        final EmotionManager em = EmotionManager.getInstance();
        em.syncEmotionPackages(true);
        EmotionPackage frog = em.getEmotionById("1003");

        assertTrue(em.downloadEmotionById("1003"));
        // After startDownload(frog, 0) the status reads 1, and the test waits until
        // DownloadManager no longer runs this pack's key; the next downloadEmotionById must then
        // carry the download through to success.
        em.startDownload(frog, 0);
        assertEquals(1, em.getDownloadStatus("1003").getStatus());
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !DownloadManager.getInstance().isRunning(EmotionManager.getEmotionKey("1003"));
            }
        });

        assertTrue(em.downloadEmotionById("1003"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !success.isEmpty();
            }
        });
        // The pack is unpacked into a folder named by its id under getEmopkgDir, with images named
        // id_n.
        File pack = new File(em.getEmopkgDir(), "1003");
        assertTrue(new File(pack, "1003_2.png").isFile());
        assertEquals("1003", SkinIntentHelper.getSkinId(success.get(0)));
        assertEquals(pack.getPath(), em.getEmotionById("1003").getLocalPath());
        assertEquals(2, em.getEmojiPackage("1003").getImagePaths().size());
        assertNull(em.getDownloadStatus("1003"));
        assertFalse(EmotionManager.isDownloaded("1003"));
        Intent last = progress.get(progress.size() - 1);
        // More than one progress broadcast shows progress was reported during the download, and
        // the last one reports 7321 of 7321 bytes.
        assertTrue(progress.size() > 1);
        assertEquals(7321, SkinIntentHelper.getDownloadedSize(last));
        assertEquals(7321, SkinIntentHelper.getTotalSize(last));
    }

    @Test
    public void aPackWhoseMd5DoesNotMatchFailsAndAddsNothing() throws Exception {
        final List<Intent> failed = listen(EmotionManager.ACTION_EMOTION_DOWNLOAD_FAILED);
        EmotionManager em = EmotionManager.getInstance();
        em.syncEmotionPackages(true);
        EmotionPackage frog = em.getEmotionById("1003");
        // The stored record goes through Gson with its md5 replaced by another value and is set
        // back, so the downloaded file cannot pass the md5 check.
        String record = new Gson().toJson(frog.getDeserialized()).replace(frog.getMd5(), "00000000000000000000000000000000");
        frog.setRecord(new Gson().fromJson(record, EmotionItem.class));

        assertTrue(em.downloadEmotionById("1003"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !failed.isEmpty();
            }
        });
        // A failed check leaves no trace: no local path, no pack folder and no emoji package.
        assertEquals("size or md5 mismatch", SkinIntentHelper.getErrorMessage(failed.get(0)));
        assertNull(em.getEmotionById("1003").getLocalPath());
        assertFalse(new File(em.getEmopkgDir(), "1003").exists());
        assertNull(em.getEmojiPackage("1003"));
        assertFalse(EmotionManager.isDownloaded("1003"));
    }
}
