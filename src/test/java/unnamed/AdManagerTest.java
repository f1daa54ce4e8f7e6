/*
 * Robolectric tests of the AdManager singleton: showing the default ad into a container, recording
 * ad events through the Analytics log tag, and starting the rewarded video screen with its extras.
 * The @Before step makes sure the ad SDK underneath can be initialised again for each new test
 * app. Tests idle the main looper for one simulated second so posted load and render work runs
 * before anything is checked.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.rendalia.ime.latin.fragment.SkinFragmentTest;
import com.rendalia.ime.latin.activity.RewardedVideoActivity;
import com.xapp.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class AdManagerTest {

    /**
     * AdSdkManager is a process-wide singleton that allows one init; each test boots a new app in the
     * same class loader, so when AdManager cannot init the one an earlier test left is dropped.
     */
    @Before
    public void freshAdSdk() throws Exception {
        if (AdManager.getInstance() == null) {
            SkinFragmentTest.dropAdSdkManager();
        }
    }

    @Test
    public void showDefaultAdFillsTheContainerWithARenderedAd() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        FrameLayout container = new FrameLayout(activity);
        // The container starts GONE, so the later VISIBLE check proves that showDefaultAd made it
        // visible.
        container.setVisibility(View.GONE);
        activity.setContentView(container);

        AdManager.getInstance().showDefaultAd(container, activity);
        // idleFor runs every main-looper task due within one simulated second, including delayed
        // load and render steps.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        assertEquals(View.VISIBLE, container.getVisibility());
        TextView title = (TextView) container.findViewById(R.id.ad_title_text);
        assertFalse(title.getText().toString().isEmpty());
    }

    @Test
    public void adEventsAreRecordedThroughAnalytics() {
        // A null activity and a container on the application context are enough here, because only
        // the log output is checked.
        AdManager.getInstance().showDefaultAd(new FrameLayout(RuntimeEnvironment.getApplication()), null);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

        boolean recorded = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // The |= keeps the flag true once any entry starts with AdSdkLoaded and names the
            // native_admob placement.
            recorded |= item.msg.startsWith("AdSdkLoaded") && item.msg.contains("placementId=native_admob");
        }
        assertTrue(recorded);
    }

    @Test
    public void startRewardedAdPlaysTheVideoScreenWithItsExtrasUntilClosed() {
        Application app = RuntimeEnvironment.getApplication();

        AdManager.getInstance().startRewardedAd(app, true, 2, "skin7");

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(RewardedVideoActivity.class.getName(), intent.getComponent().getClassName());
        // The extras echo startRewardedAd's arguments: the boolean flag, the source type 2 and the
        // source id "skin7".
        assertTrue(intent.getBooleanExtra("rewarded_is_downing", false));
        assertEquals(2, intent.getIntExtra("rewarded_src_type", 0));
        assertEquals("skin7", intent.getStringExtra("rewarded_src_id"));
        // Building the activity from the captured intent runs its lifecycle; the test expects it
        // to be finishing with no reward in progress.
        RewardedVideoActivity screen = Robolectric.buildActivity(RewardedVideoActivity.class, intent).setup().get();

        assertFalse(RewardedVideoManager.getInstance().isRewarding());
        assertTrue(screen.isFinishing());
    }
}
