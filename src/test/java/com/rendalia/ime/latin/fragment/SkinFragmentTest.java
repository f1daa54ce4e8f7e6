/*
 * Tests the skins tab of MainActivity and the skin push service. ServerRule is given a
 * configuration with one primary and one secondary promo plus two inner ad placements, and the
 * list test checks where these rows land among the skins. openSkinsTab builds MainActivity and
 * lays out the tab's list until the Forest row is bound. The static helpers dropAdSdkManager,
 * waitFor and rowNamed are shared with the other test classes in this package. The push tests
 * advance the main looper's clock rather than waiting in real time.
 */
package com.rendalia.ime.latin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;
import com.rendalia.skin.SkinImageView;
import com.rendalia.skin.push.SkinPushService;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import server.ServerRule;
import unnamed.AdManager;
import unnamed.AdSdkManager;
import unnamed.AppComponents;
import unnamed.AppComponentsTest;
import unnamed.InnerAdManager;
import unnamed.PrefsHelper;
import unnamed.SkinManager;

/**
 * The skins tab against the app's server stand-in: the list, Use, and a skin push.
 */
@RunWith(RobolectricTestRunner.class)
public class SkinFragmentTest {
    /**
     * Under "ia", the primary entry "Sticker packs" is expected as list row 2 and the secondary
     * "Night skin" as row 6. "inner_ads" gives each placement a position and a slot id.
     */
    @ClassRule
    public static final ServerRule server = new ServerRule("{\"ia\": {\"enabled\": true,"
            + " \"primary\": [{\"id\": 1, \"value\": \"promo\", \"title\": \"Sticker packs\", \"link\": \"https://www.example.com/stickers\"}],"
            + " \"secondary\": [{\"id\": 5, \"value\": \"night\", \"title\": \"Night skin\", \"link\": \"https://www.example.com/skins/night\"}]},"
            + " \"inner_ads\": {\"top2\": [{\"position\": 2, \"slotId\": \"native_facebook\"}],"
            + " \"mid2\": [{\"position\": 3, \"slotId\": \"house_native\"}]}}");

    /**
     * AdSdkManager allows one init per process, and each test boots a new app in the same class
     * loader: each test drops one an earlier app left, and the one its app made.
     */
    @Before
    public void freshAdSdk() throws Exception {
        if (AdManager.getInstance() == null) {
            dropAdSdkManager();
        }
    }

    @After
    public void dropAdSdk() throws Exception {
        dropAdSdkManager();
    }

    /**
     * Sets AdSdkManager's private static field "instance" to null through reflection, so the next
     * app start can initialise the SDK again. If that field is renamed, getDeclaredField throws
     * NoSuchFieldException and every caller's setup fails.
     */
    public static void dropAdSdkManager() throws Exception {
        Field instance = AdSdkManager.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
    }

    /**
     * Runs up to 500 rounds, each advancing the main looper's clock by 20 ms and sleeping 20 ms of
     * real time, about 10 seconds of each. Advancing the clock runs delayed main-thread tasks, and
     * sleeping lets background threads make progress. The condition is checked once more at the
     * end, and the assertion fails if it is still false.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Searches only the children currently attached to the RecyclerView, so a row outside the
     * laid-out area returns null. Children without a skin-name view are skipped, and the first
     * matching row wins.
     */
    public static View rowNamed(RecyclerView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.recommend_skin_name);
            if (title != null && name.contentEquals(title.getText())) {
                return list.getChildAt(i);
            }
        }
        return null;
    }

    /**
     * Kept as a controller so a test can drive lifecycle steps such as pause and resume on the
     * same activity.
     */
    private ActivityController<MainActivity> main;

    private RecyclerView openSkinsTab() throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = main.get();
        final RecyclerView grid = (RecyclerView) ((FrameLayout) activity.findViewById(R.id.main_content)).getChildAt(0);
        // Measures and lays out again on each poll, because rows appear only once the catalogue
        // arrives and the adapter changes.
        waitFor(() -> {
            grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 720, 4000);
            return rowNamed(grid, "Forest") != null;
        });
        return grid;
    }

    @Test
    public void listsTheCatalogueWithPreviewsNewTagsPromoCardAndAdRows() throws Exception {
        AppComponentsTest.fetchConfig();
        final RecyclerView grid = openSkinsTab();

        // The first row holds the photo-skin crop button that PhotoSkinTest uses.
        assertNotNull(grid.getChildAt(0).findViewById(R.id.btn_crop));
        View ocean = rowNamed(grid, "Ocean");
        assertEquals(View.VISIBLE, ocean.findViewById(R.id.recommend_skin_new).getVisibility());
        assertEquals(View.VISIBLE, ocean.findViewById(R.id.recommend_skin_use_btn).getVisibility());
        TextView promo = grid.getChildAt(2).findViewById(R.id.article_title);
        assertEquals("Sticker packs", promo.getText().toString());
        final ImageView preview = ocean.findViewById(R.id.skin_icon);
        // The preview loads asynchronously. The test waits until the drawable is a BitmapDrawable
        // 16 pixels wide before comparing its top-left pixel with the expected blue.
        waitFor(() -> preview.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) preview.getDrawable()).getBitmap().getWidth() == 16);
        assertEquals(Color.rgb(0x1e, 0x88, 0xe5), ((BitmapDrawable) preview.getDrawable()).getBitmap().getPixel(0, 0));

        // Once the native ad has loaded, the activity is paused and resumed, and the ad rows are
        // expected only after that lifecycle pass.
        waitFor(() -> InnerAdManager.getInstance().isLoaded("native_facebook"));
        main.pause().resume();
        waitFor(() -> {
            grid.layout(0, 0, 720, 4000);
            // Counts rows whose ad title has text and needs three of them: the top and middle
            // placements plus the bottom ad. It also needs an ad title view at child index 7.
            int adRows = 0;
            for (int i = 0; i < grid.getChildCount(); i++) {
                TextView ad = grid.getChildAt(i).findViewById(com.xapp.R.id.ad_title_text);
                adRows += ad != null && ad.getText().length() > 0 ? 1 : 0;
            }
            return adRows == 3 && grid.getChildAt(7).findViewById(com.xapp.R.id.ad_title_text) != null;
        });
        // make, Ocean, promo, top ad, middle ad, Forest, card, bottom ad: each once
        TextView middle = grid.getChildAt(4).findViewById(com.xapp.R.id.ad_title_text);
        // The middle ad row at index 4 must show this title, and the secondary promo card must sit
        // at index 6.
        assertEquals("More keyboard skins", middle.getText().toString());
        TextView card = grid.getChildAt(6).findViewById(R.id.article_title);
        assertEquals("Night skin", card.getText().toString());
    }

    @Test
    public void eachPromoRowShowsItsOwnItem() throws Exception {
        // the start-up's configuration fetch ends first; then a configuration with two promos is stored
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            // Waits for the start-up thread named "AppComponents" so its fetch cannot overwrite
            // the configuration written next; if no such thread exists, the loop does nothing.
            if ("AppComponents".equals(t.getName())) {
                t.join();
            }
        }
        PrefsHelper.putString("app_config", "{\"ia\": {\"enabled\": true, \"primary\": ["
                + "{\"id\": 1, \"value\": \"promo\", \"title\": \"Sticker packs\"},"
                + " {\"id\": 2, \"value\": \"news\", \"title\": \"Skin news\"}]}}");
        // Clearing AppComponents' static instance makes the next MainActivity build it again, so
        // it reads the two-promo configuration just stored.
        Field config = AppComponents.class.getDeclaredField("instance");
        config.setAccessible(true);
        config.set(null, null);
        RecyclerView grid = openSkinsTab();
        List<String> promos = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            TextView title = grid.getChildAt(i).findViewById(R.id.article_title);
            if (title != null) {
                promos.add(title.getText().toString());
            }
        }
        // Both primary promos must appear in configuration order, each with its own title rather
        // than the first one repeated.
        assertEquals(Arrays.asList("Sticker packs", "Skin news"), promos);
    }

    @Test
    public void useAppliesTheSkinAndSkinImagesTakeItsColour() throws Exception {
        RecyclerView grid = openSkinsTab();
        rowNamed(grid, "Forest").findViewById(R.id.recommend_skin_use_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Laid out again after the click so the rows are rebound with the new in-use state.
        grid.layout(0, 0, 720, 4000);

        View forest = rowNamed(grid, "Forest");
        assertEquals(View.VISIBLE, forest.findViewById(R.id.recommend_skin_in_use).getVisibility());
        assertEquals(View.GONE, forest.findViewById(R.id.recommend_skin_use_btn).getVisibility());
        assertEquals(View.VISIBLE, rowNamed(grid, "Ocean").findViewById(R.id.recommend_skin_use_btn).getVisibility());
        // Forest's theme colour, 0x43a047, must become the current theme colour.
        int green = Color.rgb(0x43, 0xa0, 0x47);
        assertEquals(green, SkinManager.getInstance().getCurrentTheme().color);

        // A 4 by 4 white bitmap set on a SkinImageView must come back with pixel (1, 1) equal to
        // the current theme colour, so the view recolours its images with the skin's colour.
        Bitmap white = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        white.eraseColor(Color.WHITE);
        SkinImageView image = new SkinImageView(RuntimeEnvironment.getApplication());
        image.setImageBitmap(white);
        assertEquals(green, ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(1, 1));
    }

    @Test
    public void aPushForAnUninstalledSkinShowsAndItsTapAppliesIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Waits until the catalogue contains "forest", then advances the clock 6 seconds, after
        // which the app must have started SkinPushService.
        waitFor(() -> SkinManager.getInstance().findSkin("forest") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(SkinPushService.class.getName(), started.getComponent().getClassName());

        // Robolectric records started services without running them, so the service is built with
        // the recorded intent and started by hand. Advancing by the default push configuration's
        // first delay lets the scheduled notification post.
        Robolectric.buildService(SkinPushService.class, started).create().startCommand(0, 1);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppComponents.getDefaultPushConfig().getFirstDelay()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        Notification notification = shadowOf(nm).getAllNotifications().get(0);
        // Applying the notification's RemoteViews into a FrameLayout inflates them, so their text
        // can be read.
        View content = notification.contentView.apply(app, new FrameLayout(app));
        assertEquals("Try the Forest skin", ((TextView) content.findViewById(com.mob.skeyboard.R.id.gs)).getText().toString());

        // Sending the content intent must make forest the current skin and open MainActivity on
        // tab 0.
        notification.contentIntent.send();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("forest", SkinManager.getInstance().getCurrentSkinId());
        Intent main = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        assertEquals(0, main.getIntExtra(MainActivity.EXTRA_TAB, -1));
    }

    @Test
    public void aDestroyedPushServicePostsNoMore() throws Exception {
        waitFor(() -> SkinManager.getInstance().findSkin("forest") != null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        // Destroying the service right after startCommand must drop the pending post, so advancing
        // past the first delay leaves no notification.
        Robolectric.buildService(SkinPushService.class).create().startCommand(0, 1).destroy();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(AppComponents.getDefaultPushConfig().getFirstDelay()));
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }
}
