/*
 * Exercises the "More skins" screen against a local HTTP server that serves a two-package
 * catalogue, a Night package sent in two 50-byte halves, and nothing at the Rose URL. The server
 * starts once per class and feeds its base URL to the app through a system property. Each test
 * calls openMoreSkins first, which creates a fresh latch, opens the activity, waits for the
 * catalogue and registers a receiver. That receiver records each download broadcast and the Night
 * row's progress text at that moment. The latch gates the second half of Night, so a test can
 * watch progress at 50% before letting it finish.
 */
package com.rendalia.ime.latin.activity;

import static com.rendalia.ime.latin.fragment.SkinFragmentTest.rowNamed;
import static com.rendalia.ime.latin.fragment.SkinFragmentTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.SkinFragmentTest;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.AppUtils;
import unnamed.ImeServiceApi;
import unnamed.SkinManager;

/**
 * "More skins" and its download controls, against a server that sends the Night package in two
 * halves, the second one only when the test lets it, and has no file for Rose.
 */
@RunWith(RobolectricTestRunner.class)
public class CommonSkinActivityTest {
    /**
     * Left-justified padding to 100 characters makes the body exactly 100 ASCII bytes, which
     * matches the "length": 100 in the catalogue and lets the handler split it evenly at 50.
     */
    private static final byte[] NIGHT = String.format("%-100s", "{\"color\": \"#263238\"}").getBytes(StandardCharsets.UTF_8);
    private static HttpServer server;
    /**
     * Volatile because the server's handler thread reads it while the test thread replaces it in
     * each openMoreSkins call.
     */
    private static volatile CountDownLatch secondHalf;

    @BeforeClass
    public static void startServer() throws IOException {
        // Port 0 asks the system for a free loopback port, so base must be read back from the
        // bound address.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        final String base = "http://" + server.getAddress().getHostString() + ":" + server.getAddress().getPort();
        // No context serves /rose.skin, so Rose's download request fails while Night's succeeds.
        server.createContext("/index.php/index/skins", ex -> send(ex, ("{\"status\": 0, \"data\": {\"packages\": ["
                + "{\"id\": \"night\", \"name\": \"Night\", \"url\": \"" + base + "/night.skin\", \"length\": 100, \"version\": 1},"
                + "{\"id\": \"rose\", \"name\": \"Rose\", \"url\": \"" + base + "/rose.skin\", \"length\": 100, \"version\": 1}]}}")
                .getBytes(StandardCharsets.UTF_8)));
        server.createContext("/night.skin", ex -> {
            // The header already promises all 100 bytes, so the client sees 50 of 100 (50%) and
            // keeps waiting until the rest arrives or the exchange closes.
            ex.sendResponseHeaders(200, NIGHT.length);
            OutputStream out = ex.getResponseBody();
            out.write(NIGHT, 0, 50);
            // Flushing pushes the first half out now rather than leaving it buffered while the
            // handler blocks.
            out.flush();
            try {
                // The await result is ignored, so the second half is still written after 20
                // seconds if nobody counts down.
                secondHalf.await(20, TimeUnit.SECONDS);
                out.write(NIGHT, 50, 50);
                out.close();
            } catch (InterruptedException | IOException e) {
                // Reached when the write fails after the client stops reading, as after a pause;
                // closing ends the exchange.
                ex.close();
            }
        });
        server.start();
        // Set before any test opens the activity, so the catalogue and downloads go to this
        // server.
        System.setProperty(ImeServiceApi.SERVER_SETTING, base);
    }

    private static void send(HttpExchange ex, byte[] body) throws IOException {
        ex.sendResponseHeaders(200, body.length);
        ex.getResponseBody().write(body);
        ex.close();
    }

    @AfterClass
    public static void stopServer() {
        server.stop(0);
    }

    @Before
    public void freshAdSdk() throws Exception {
        new SkinFragmentTest().freshAdSdk();
    }

    @After
    public void releaseDownload() throws Exception {
        // Frees a handler still blocked on the latch, so a paused or unfinished download does not
        // hold a server thread for 20 seconds; counting down an already released latch does
        // nothing.
        secondHalf.countDown();
        SkinFragmentTest.dropAdSdkManager();
    }

    private RecyclerView list;
    /**
     * Broadcast actions in arrival order; progress gets one Night-row snapshot per broadcast,
     * including broadcasts about Rose.
     */
    private final List<String> heard = new ArrayList<>();
    private final List<String> progress = new ArrayList<>();

    /** Opens "more skins" as the keyboard's skin panel does, and waits for the catalogue. */
    private RecyclerView openMoreSkins() throws InterruptedException {
        // A latch cannot be reset, so each test needs a new one before any Night request can reach
        // the handler.
        secondHalf = new CountDownLatch(1);
        SkinManager.getInstance().setSkinPanelVisible(true);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CommonSkinActivity.class.getName(), intent.getComponent().getClassName());
        CommonSkinActivity activity = Robolectric.buildActivity(CommonSkinActivity.class, intent).setup().get();
        assertEquals("More skins", ((TextView) activity.findViewById(R.id.txt_title)).getText().toString());
        list = activity.findViewById(R.id.skin_common);
        // Rose is the second catalogue entry, so once its row exists both packages are listed.
        waitFor(() -> row("Rose") != null);
        IntentFilter filter = new IntentFilter(SkinManager.ACTION_SKIN_DOWNLOAD_START);
        filter.addAction(SkinManager.ACTION_SKIN_DOWNLOAD_PROGRESS);
        filter.addAction(SkinManager.ACTION_SKIN_DOWNLOAD_FAILED);
        AppUtils.safeRegisterReceiver(activity, new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                heard.add(intent.getAction());
                progress.add(((TextView) row("Night").findViewById(R.id.skin_progress_tv)).getText().toString());
            }
        }, filter);
        return list;
    }

    private View row(String name) {
        // Exact 720x2000 measure and layout make the RecyclerView bind child views for the current
        // adapter data; each lookup repeats it so newly changed rows are laid out before being
        // read.
        list.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 720, 2000);
        return rowNamed(list, name);
    }

    private boolean shows(String name, int id) {
        return row(name).findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void startDownload(String name) {
        assertEquals(View.VISIBLE, row(name).findViewById(R.id.recommend_skin_down_btn).getVisibility());
        row(name).findViewById(R.id.recommend_skin_down_btn).performClick();
        Intent rewarded = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RewardedVideoActivity.class.getName(), rewarded.getComponent().getClassName());
        // The rewarded screen is keyed by the package id, which here is the lower-cased display
        // name ("Night" to "night").
        assertEquals(name.toLowerCase(), rewarded.getStringExtra("rewarded_src_id"));
    }

    @Test
    public void downloadShowsLiveProgressThenUseAppliesTheSkin() throws Exception {
        openMoreSkins();
        startDownload("Night");
        waitFor(() -> progress.contains("50%"));
        // Exactly two snapshots: 0% at the start broadcast, then 50% after the first half arrived.
        assertEquals(Arrays.asList("0%", "50%"), progress);
        assertEquals(View.GONE, row("Night").findViewById(R.id.recommend_skin_down_btn).getVisibility());
        secondHalf.countDown();
        waitFor(() -> shows("Night", R.id.recommend_skin_use_btn));
        assertFalse(shows("Night", R.id.recommend_skin_pause));

        row("Night").findViewById(R.id.recommend_skin_use_btn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, row("Night").findViewById(R.id.recommend_skin_in_use).getVisibility());
        // The applied colour is the one in the downloaded JSON, #263238.
        assertEquals(Color.rgb(0x26, 0x32, 0x38), SkinManager.getInstance().getCurrentTheme().color);
    }

    @Test
    public void pauseStopsTheDownload() throws Exception {
        openMoreSkins();
        startDownload("Night");
        waitFor(() -> progress.contains("50%"));
        row("Night").findViewById(R.id.recommend_skin_pause).performClick();
        // Pausing is reported through the same failure broadcast that a broken download sends.
        waitFor(() -> heard.contains(SkinManager.ACTION_SKIN_DOWNLOAD_FAILED));
        assertEquals(View.VISIBLE, row("Night").findViewById(R.id.recommend_skin_down_btn).getVisibility());
        assertFalse(shows("Night", R.id.recommend_skin_pause));
        assertFalse(SkinManager.isDownloading("night"));
        // Index 0 is Night, the first package in the catalogue.
        assertFalse(SkinManager.getInstance().getSkins().get(0).isUpdatable());
    }

    @Test
    public void aFailedDownloadOffersTheDownloadAgain() throws Exception {
        openMoreSkins();
        startDownload("Rose");
        waitFor(() -> heard.contains(SkinManager.ACTION_SKIN_DOWNLOAD_FAILED));
        assertFalse(SkinManager.isDownloading("rose"));
        assertEquals(View.VISIBLE, row("Rose").findViewById(R.id.recommend_skin_down_btn).getVisibility());
        assertFalse(shows("Rose", R.id.recommend_skin_pause));
        assertFalse(shows("Rose", R.id.recommend_skin_use_btn));
    }
}
