/*
 * Checks the downloaded-stickers screen from start to finish. The test syncs the emotion package
 * list, downloads pack 1001 and polls until the pack has a local path. It then opens
 * MyStickerActivity and checks that the grid's only cell shows the pack's icon, name and download
 * count. Clicking the cell's delete button must raise a confirmation dialog; confirming it must
 * close the dialog, empty the grid, remove the pack's file and clear its local path. Each wait
 * loop also idles the main looper, so callbacks posted to the main thread run while background
 * work finishes.
 */
package com.rendalia.ime.latin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MyStickerActivity;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

import server.ServerRule;
import unnamed.EmotionManager;

@RunWith(RobolectricTestRunner.class)
public class MyStickerFragmentTest {
    @ClassRule
    public static final ServerRule server = new ServerRule();

    @Test
    public void showsTheDownloadedPacksAndDeletesOneAfterAsking() throws Exception {
        EmotionManager em = EmotionManager.getInstance();
        em.syncEmotionPackages(true);
        em.downloadEmotionById("1001");
        // Polls up to 200 times, 50 ms apart, which is about 10 seconds. If the path never arrives
        // it stays null, and the File constructor below then throws a NullPointerException.
        for (int i = 0; i < 200 && em.getEmotionById("1001").getLocalPath() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Kept so the test can check after deletion that the pack was removed from disk.
        File pack = new File(em.getEmotionById("1001").getLocalPath());

        MyStickerActivity activity = Robolectric.buildActivity(MyStickerActivity.class).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        GridView grid = (GridView) activity.findViewById(R.id.gv_recommended_stickers);
        // Only pack 1001 was downloaded, so the grid must hold exactly one cell.
        assertEquals(1, grid.getAdapter().getCount());
        View cell = grid.getChildAt(0);
        ImageView icon = (ImageView) cell.findViewById(R.id.recommend_sticker_icon);
        // The icon is set asynchronously, so the same 10-second poll waits for a drawable before
        // asserting.
        for (int i = 0; i < 200 && icon.getDrawable() == null; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(icon.getDrawable() != null);
        assertEquals("Orange cat", ((TextView) cell.findViewById(R.id.recommend_sticker_name)).getText().toString());
        assertEquals("12k", ((TextView) cell.findViewById(R.id.recommend_sticker_down_num)).getText().toString());

        cell.findViewById(R.id.btn_delete).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.lbl_confirm_del),
                ((TextView) dialog.findViewById(R.id.tip_message)).getText().toString());
        dialog.findViewById(R.id.tip_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(dialog.isShowing());
        assertEquals(0, grid.getAdapter().getCount());
        assertFalse(pack.exists());
        assertTrue(em.getEmotionById("1001").getLocalPath() == null);
    }
}
