/*
 * Checks the three ways ShareManager shares the custom emotion "1". A chooser launcher started
 * from an activity and a file launcher started from the application context are each checked for
 * the content URI they send. A video share task that uses a ShareDialog reports through
 * ShareCallback, whose results the test collects into the successes and errors lists. setUp syncs
 * the catalogue against the test server so that emotion "1" exists before any share.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;

import com.facebook.share.widget.ShareDialog;

import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import server.ServerRule;

@RunWith(RobolectricTestRunner.class)
public class ShareManagerTest {
    @ClassRule
    public static final ServerRule server = new ServerRule();
    /**
     * The content URI that every share of emotion "1" is expected to send; the app's content
     * resolver also resolves its type.
     */
    static final Uri STICKER_URI = Uri.parse("content://com.rendalia.ime.latin.emotion/1");

    private Activity activity;
    private final List<Object> successes = new ArrayList<Object>();
    private final List<Object> errors = new ArrayList<Object>();
    /**
     * Records each object passed to onSuccess or onError so the tests can check what was reported
     * and how often.
     */
    private final ShareManager.ShareCallback callback = new ShareManager.ShareCallback() {
        public void onSuccess(Object obj) {
            successes.add(obj);
        }

        public void onError(Object obj) {
            errors.add(obj);
        }
    };

    /** The catalogue sync brings the bundled custom emotion "1" (a GIF). */
    @Before
    public void setUp() {
        EmotionManager.getInstance().syncEmotionPackages(true);
        // Runs the sync's queued main-thread work before the activity is built.
        shadowOf(Looper.getMainLooper()).idle();
        activity = Robolectric.buildActivity(Activity.class).create().get();
    }

    @Test
    public void sharingAStickerSendsItsContentUriThroughTheChooser() {
        ShareManager.getInstance().newShareLauncher().share(activity, "1");

        // The share goes through a chooser wrapping an ACTION_SEND intent; the resolver must also
        // report image/gif for the URI, matching the intent's type.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/gif", send.getType());
        assertEquals(STICKER_URI, send.getParcelableExtra(Intent.EXTRA_STREAM));
        assertEquals("image/gif", activity.getContentResolver().getType(STICKER_URI));
    }

    @Test
    public void sharingTheFileStartsTheChooserInANewTask() {
        ShareManager.getInstance().newShareFileLauncher().shareFile("1");

        // With no activity, the chooser is started from the application, which Android allows only
        // with FLAG_ACTIVITY_NEW_TASK; the mask checks that this bit is set.
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, chooser.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(STICKER_URI, send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void videoShareShowsTheDialogAndReportsSuccess() {
        // Installing a package named com.facebook.katana makes the Facebook app look present; the
        // share then reports success with the key and starts an intent aimed at that package with
        // the sticker URI.
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);

        ShareManager.getInstance().newVideoShareTask().shareWithCallback(activity, "1", callback, new ShareDialog(activity));

        assertEquals("1", successes.get(0));
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals("com.facebook.katana", shown.getPackage());
        assertEquals(STICKER_URI, shown.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void videoShareOfAnEmptyKeyReportsAnError() {
        // An empty key makes onError get null, with no success and no activity started.
        ShareManager.getInstance().newVideoShareTask().shareWithCallback(activity, "", callback, new ShareDialog(activity));

        assertEquals(1, errors.size());
        assertNull(errors.get(0));
        assertEquals(0, successes.size());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
