/*
 * Tests the stickers tab of MainActivity, opened directly with EXTRA_TAB 1 after syncing the
 * emotion package list. The list is the tab fragment's RecyclerView, and row finds a pack's row
 * through IaDispatcher by pack id. send delivers a broadcast with BroadcastUtils and then idles
 * the main looper, so the fragment has updated its rows before the assertions run. The tests
 * follow pack 1001 through download start, progress, failure and success. They also check that a
 * paused download keeps its progress when the list is rebuilt, and that the head row opens the
 * sticker maker.
 */
package com.rendalia.ime.latin.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;
import com.rendalia.ime.latin.activity.StickerMakeActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import server.ServerRule;
import unnamed.AdManager;
import unnamed.BaseListAdapter;
import unnamed.BroadcastUtils;
import unnamed.EmotionManager;
import unnamed.EmotionPackage;
import unnamed.IaDispatcher;
import unnamed.SkinIntentHelper;

@RunWith(RobolectricTestRunner.class)
public class StickerFragmentTest {
    @ClassRule
    public static final ServerRule server = new ServerRule();
    /**
     * Set by openStickersTab before every test, together with list.
     */
    MainActivity activity;
    RecyclerView list;

    @After
    public void dropAdSdk() throws Exception {
        SkinFragmentTest.dropAdSdkManager();
    }

    @Before
    public void openStickersTab() throws Exception {
        if (AdManager.getInstance() == null) {
            SkinFragmentTest.dropAdSdkManager();
        }
        EmotionManager.getInstance().syncEmotionPackages(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.EXTRA_TAB, 1);
        activity = Robolectric.buildActivity(MainActivity.class, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        // The fragment's root view is itself the RecyclerView.
        list = (RecyclerView) activity.getSupportFragmentManager().findFragmentById(R.id.main_content).getView();
    }

    /**
     * Returns the item view bound to the pack with the given id; the activity is made visible in
     * setup so the rows are laid out and can be found.
     */
    View row(String id) {
        return IaDispatcher.findViewHolder(list, (BaseListAdapter) list.getAdapter(), id).itemView;
    }

    void send(Intent intent, String action) {
        BroadcastUtils.sendBroadcast(activity, null, intent, action);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsThePacksWithPreviewsAndAPromoAndFollowsADownload() {
        // head, two packs, a filler, the promo banner, the bottom ad
        assertEquals(6, list.getAdapter().getItemCount());
        // The icon is expected as a file URI for 1001/icon.png under the emotion package
        // directory, stored as a tag on the icon view.
        String icon = Uri.fromFile(new File(EmotionManager.getInstance().getEmopkgDir(), "1001/icon.png")).toString();
        assertEquals(icon, row("1001").findViewById(R.id.recommend_sticker_icon).getTag(R.id.glide_url_id));
        View promo = list.findViewHolderForAdapterPosition(4).itemView;
        assertEquals("Sticker news", ((TextView) promo.findViewById(R.id.article_title)).getText().toString());

        EmotionPackage cat = EmotionManager.getInstance().getEmotionById("1001");
        send(SkinIntentHelper.build(null, cat), EmotionManager.ACTION_EMOTION_DOWNLOAD_START);
        // With 3660 and 7321, the row must show "49%": 3660/7321 is 49.99 percent, so the shown
        // value is truncated rather than rounded up to 50.
        send(SkinIntentHelper.build(null, cat, 3660, (Object) 7321L), EmotionManager.ACTION_EMOTION_DOWNLOAD_PROGRESS);
        assertEquals(View.VISIBLE, row("1001").findViewById(R.id.layout_sticker_progress_pause).getVisibility());
        assertEquals("49%", ((TextView) row("1001").findViewById(R.id.sticker_tv_progress)).getText().toString());

        // A failed download must bring the download button back and show the error text carried in
        // the intent as a toast.
        send(SkinIntentHelper.build(null, cat, false, "server answered 500"), EmotionManager.ACTION_EMOTION_DOWNLOAD_FAILED);
        assertEquals(View.VISIBLE, row("1001").findViewById(R.id.layout_sticker_download).getVisibility());
        assertEquals("server answered 500", ShadowToast.getTextOfLatestToast());

        send(SkinIntentHelper.build(null, cat, "/any/1001.zip"), EmotionManager.ACTION_EMOTION_DOWNLOAD_SUCCESS);
        assertEquals(View.VISIBLE, row("1001").findViewById(R.id.layout_sticker_in_use).getVisibility());
        assertEquals(View.GONE, row("1001").findViewById(R.id.layout_sticker_download).getVisibility());
    }

    @Test
    public void aPausedPackKeepsItsProgressWhenTheListIsBuiltAgain() {
        // Starting pack 1001 at 40 percent and then broadcasting ACTION_EMOTION_UPDATE rebuilds
        // the list. The row must still show the paused layout at 40%, while pack 1002 shows as in
        // use.
        EmotionManager.getInstance().startDownload(EmotionManager.getInstance().getEmotionById("1001"), 40);
        send(new Intent(), EmotionManager.ACTION_EMOTION_UPDATE);
        assertEquals(View.VISIBLE, row("1001").findViewById(R.id.layout_sticker_progress_pause).getVisibility());
        assertEquals(View.GONE, row("1001").findViewById(R.id.layout_sticker_in_use).getVisibility());
        assertEquals("40%", ((TextView) row("1001").findViewById(R.id.sticker_tv_progress)).getText().toString());
        assertEquals(View.VISIBLE, row("1002").findViewById(R.id.layout_sticker_in_use).getVisibility());
    }

    @Test
    public void theHeadOpensTheStickerMaker() {
        // Adapter position 0 is the head row.
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(StickerMakeActivity.class.getName(), started.getComponent().getClassName());
    }
}
