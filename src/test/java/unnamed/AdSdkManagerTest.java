/*
 * Robolectric tests of AdSdkManager that request ads by placement id and check callbacks and
 * rendered views. Each test first clears the manager singleton and InMobiSdkHelper's app id by
 * reflection, then calls init with a default config. The show helper passes a fresh Recorder with
 * the request and idles the main looper, so load and show callbacks have arrived before it
 * returns. texts walks the rendered view tree to compare visible strings. Several tests replace
 * the placements with JSON through updateConfigJson to cover unknown, disabled, rate-limited,
 * auto-cached and empty-id placements, and one checks that an applied config is read back after
 * the singleton is cleared.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.xapp.ad.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AdSdkManagerTest {
    private Application app;
    /**
     * Set by init; tests that reach the manager without init would hit null.
     */
    private AdSdkManager manager;

    /** Records what one request's callback was told. */
    static class Recorder extends AdEventListener {
        /**
         * Keeps every ad handed to onLoaded, so its size counts loads and its elements can be
         * compared by identity across requests.
         */
        final List<Object> loaded = new ArrayList<>();
        int loadStarts;
        int shown;
        int clicks;
        /**
         * Stays -1 while onFailed has not been called, so tests compare against -1 to mean no
         * failure.
         */
        int errorCode = -1;

        @Override
        public void onAdLoad(Object ad) {
            // Counts load starts; an ad taken from the cache should leave this at zero.
            loadStarts++;
        }

        @Override
        public void onLoaded(Object ad) {
            loaded.add(ad);
        }

        @Override
        public void onShown(Object ad) {
            shown++;
        }

        @Override
        public void onClicked(Object ad) {
            clicks++;
        }

        @Override
        public void onFailed(Object ad, int code, String message, Object origin) {
            errorCode = code;
        }
    }

    @Before
    public void setUp() throws Exception {
        // Both statics would otherwise keep a manager and an InMobi app id from an earlier test,
        // carrying its config and started state into this one.
        resetStatic(AdSdkManager.class, "instance");
        resetStatic(InMobiSdkHelper.class, "appId");
        app = RuntimeEnvironment.getApplication();
    }

    private static void resetStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        // The null target works because the field is static; setting null only fits object-typed
        // fields.
        field.set(null, null);
    }

    private void init() {
        manager = AdSdkManager.getInstance(app);
        // The builder runs with no options set, so the tests use its default configuration.
        manager.init(new AdSdkManager.AdSdkConfig.AdSdkConfigBuilder().build());
    }

    private Recorder show(Context context, String placementId, ViewGroup container) {
        Recorder recorder = new Recorder();
        manager.showAd(context, new AdSdkManager.AdRequest.AdRequestBuilder(context, placementId).setContainer(container).build(), recorder);
        // idle runs only tasks already due on the main looper; delayed work such as timers stays
        // queued.
        idle();
        return recorder;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Pre-order depth-first walk; String.valueOf turns null text into "null" and never throws.
     */
    private static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view instanceof TextView) {
            texts.add(String.valueOf(((TextView) view).getText()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }

    @Test
    public void nativePlacementRendersHeadlineAndBody() {
        init();
        FrameLayout container = new FrameLayout(app);
        Recorder recorder = show(app, "native_admob", container);

        assertEquals(1, recorder.loaded.size());
        assertEquals(View.VISIBLE, container.getVisibility());
        List<String> texts = texts(container);
        assertTrue(texts.toString(), texts.contains("Headline of admob-native"));
        assertTrue(texts.toString(), texts.contains("Body of admob-native"));
    }

    @Test
    public void bannerPlacementPutsItsViewInContainer() {
        init();
        FrameLayout container = new FrameLayout(app);
        // With an existing child in place, a final count of one shows that the banner replaced the
        // container's content instead of adding to it.
        container.addView(new View(app));
        show(app, "banner_facebook", container);

        assertEquals(1, container.getChildCount());
        assertEquals("Banner facebook-banner", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void interstitialShows() {
        init();
        Recorder recorder = show(app, "interstitial_facebook", new FrameLayout(app));

        assertEquals(1, recorder.loaded.size());
        assertEquals(1, recorder.shown);
    }

    @Test
    public void bannerWithoutContainerLoadsWithoutCrash() {
        init();
        // With no container the banner still loads once and nothing throws.
        assertEquals(1, show(app, "banner_facebook", null).loaded.size());
    }

    @Test
    public void inMobiInterstitialThatCannotDisplayFails() {
        init();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        Recorder recorder = show(activity, "interstitial_inmobi", null);
        // The first show, done through the manager, reports no failure.
        assertEquals(-1, recorder.errorCode);

        // shown once, it is no longer ready
        ((FullscreenAd) recorder.loaded.get(0)).show();
        assertEquals(1, recorder.errorCode);
    }

    @Test
    public void houseAdRendersTitleAndButtonWordAndOpensClickUrlWhenTapped() {
        init();
        FrameLayout container = new FrameLayout(app);
        Recorder recorder = show(app, "house_native", container);

        assertEquals(1, container.getChildCount());
        assertEquals("More keyboard skins", ((TextView) container.findViewById(R.id.ad_title_text)).getText().toString());
        assertEquals("Install", ((TextView) container.findViewById(R.id.ad_cta_text)).getText().toString());
        // The click goes to the ad's root view, the container's only child.
        container.getChildAt(0).performClick();

        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("market://details?id=com.rendalia.ime.latin", opened.getDataString());
        assertEquals(1, recorder.clicks);
    }

    @Test
    public void unknownOrDisabledPlacementFailsWithCode4() {
        init();
        // Placement "off" exists but is disabled and "nowhere" does not exist; both are expected
        // to fail with code 4.
        manager.updateConfigJson("{\"placements\":{\"off\":{\"enabled\":false,\"ads\":[{\"network\":\"house\",\"format\":\"native\",\"title\":\"t\"}]}}}");

        assertEquals(4, show(app, "nowhere", new FrameLayout(app)).errorCode);
        assertEquals(4, show(app, "off", new FrameLayout(app)).errorCode);
    }

    @Test
    public void showLimitedPlacementFailsWithCode7() {
        init();
        manager.updateConfigJson("{\"placements\":{\"limited\":{\"intervalMs\":3600000,\"ads\":[{\"network\":\"house\",\"format\":\"native\",\"title\":\"t\"}]}}}");
        // Stores a show time of now under last_show_time_ plus the placement id; with intervalMs
        // 3600000 (one hour), showing again at once is expected to fail with 7 before any ad is
        // loaded.
        app.getSharedPreferences("adsdk_status", 0).edit().putLong("last_show_time_limited", System.currentTimeMillis()).commit();

        Recorder recorder = show(app, "limited", new FrameLayout(app));

        assertEquals(7, recorder.errorCode);
        assertTrue(recorder.loaded.isEmpty());
    }

    @Test
    public void cachedAdIsHandedOutWithoutSecondLoad() {
        init();
        AdSdkManager.AdRequest request = new AdSdkManager.AdRequest.AdRequestBuilder(app, "native_facebook").build();
        Recorder first = new Recorder();
        // cacheAd loads and keeps the ad; idling lets the load finish.
        manager.cacheAd(app, request, first);
        idle();
        assertEquals(1, first.loaded.size());
        assertTrue(manager.hasCachedAd("native_facebook"));

        Recorder second = new Recorder();
        // No idle is needed: the second request is answered from the cache on the spot, with the
        // same ad and no load start.
        manager.cacheAd(app, request, second);
        assertEquals(0, second.loadStarts);
        assertEquals(first.loaded, second.loaded);

        FrameLayout container = new FrameLayout(app);
        // show hands out the cached object itself and then no longer reports it as cached.
        Recorder shown = show(app, "native_facebook", container);
        assertEquals(0, shown.loadStarts);
        assertSame(first.loaded.get(0), shown.loaded.get(0));
        assertTrue(texts(container).contains("Body of facebook-native"));
        assertFalse(manager.hasCachedAd("native_facebook"));
    }

    @Test
    public void inMobiFailsWithCode2UntilSdkInitRan() {
        // This activity is created before init, so its creation cannot start InMobi and the first
        // InMobi request fails with code 2.
        Activity before = Robolectric.buildActivity(Activity.class).setup().get();
        init();
        FrameLayout container = new FrameLayout(app);
        assertEquals(2, show(before, "banner_inmobi", container).errorCode);
        // A failed request leaves the container empty.
        assertEquals(0, container.getChildCount());

        // the ad layer starts InMobi when an activity is created
        Activity after = Robolectric.buildActivity(Activity.class).setup().get();
        // The same container is reused; this activity is created after init, so InMobi has started
        // and the banner fills it.
        Recorder recorder = show(after, "banner_inmobi", container);

        assertEquals(-1, recorder.errorCode);
        assertEquals("Banner 1001", ((TextView) container.getChildAt(0)).getText().toString());
    }

    @Test
    public void facebookNativeTakesClicksOnlyOnListedAssets() {
        init();
        FrameLayout container = new FrameLayout(app);
        Recorder recorder = show(app, "native_facebook", container);

        // A tap on the body is not counted but a tap on the title is, so only some of the rendered
        // views pass clicks to the ad.
        container.findViewById(R.id.ad_body_text).performClick();
        assertEquals(0, recorder.clicks);
        container.findViewById(R.id.ad_title_text).performClick();
        assertEquals(1, recorder.clicks);
    }

    @Test
    public void appliedConfigIsKeptForTheNextStart() throws Exception {
        init();
        manager.updateConfigJson("{\"placements\":{\"promo\":{\"ads\":[{\"network\":\"house\",\"format\":\"native\",\"title\":\"Promo\"}]}}}");
        // native_admob, present before the update, now fails with code 4, so the update replaced
        // the placements instead of merging them.
        assertEquals(4, show(app, "native_admob", new FrameLayout(app)).errorCode);

        // Only the singleton is cleared and the stored preferences stay, so the new instance has
        // to load the config applied above.
        resetStatic(AdSdkManager.class, "instance");
        init();
        FrameLayout container = new FrameLayout(app);
        show(app, "promo", container);
        assertEquals("Promo", ((TextView) container.findViewById(R.id.ad_title_text)).getText().toString());
    }

    @Test
    public void autoCachePlacementIsFilledByTheTimer() {
        init();
        manager.updateConfigJson("{\"placements\":{\"auto\":{\"autoCache\":true,\"ads\":[{\"network\":\"admob\",\"format\":\"native\",\"adId\":\"a\"}]}}}");
        assertFalse(manager.hasCachedAd("auto"));

        // Runs the delayed tasks due within 31 simulated seconds; the test relies on the
        // auto-cache timer firing within that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(31));

        assertTrue(manager.hasCachedAd("auto"));
    }

    @Test
    public void emptyAdUnitIdFailsWithTheNetworkError() {
        init();
        manager.updateConfigJson("{\"placements\":{\"empty\":{\"ads\":[{\"network\":\"facebook\",\"format\":\"banner\",\"adId\":\"\"}]}}}");

        Recorder recorder = show(app, "empty", new FrameLayout(app));

        // The failure comes through onFailed with code 1 and nothing reaches onLoaded.
        assertEquals(1, recorder.errorCode);
        assertTrue(recorder.loaded.isEmpty());
    }
}
