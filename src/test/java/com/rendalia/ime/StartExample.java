/*
 * Follows the app's start from the manifest's launcher entry. Each opened activity is idled for
 * two seconds, and if it started another, that one is opened next with the intent it was started
 * with. The last activity's decor view is walked to print its visible texts, then drawn into a
 * bitmap saved as a PNG. NATIVE graphics mode lets draw render real pixels into that bitmap.
 */
package com.rendalia.ime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

import server.ServerRule;

/**
 * Not a test: README's start command runs it. It boots MainApp from the manifest with the app's
 * server stand-in on loopback, opens the launcher's activity as a tap on the icon would, follows
 * the activities it starts, prints the texts on the screen that stays and writes target/start.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartExample {
    @ClassRule
    public static final ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(pkg);
        String launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .queryIntentActivities(intent, 0).get(0).activityInfo.name;
        intent.setComponent(new ComponentName(pkg, launcher));
        Activity activity;
        do {
            System.out.println("open " + intent.getComponent().getShortClassName());
            // The class named in the intent is loaded by reflection, so whatever activity the
            // previous one started is built with that same intent.
            activity = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent)
                    .setup().visible().get();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            // Only the next started activity is taken. The loop stops at the first activity that
            // starts none within its two seconds.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null);

        View root = activity.getWindow().getDecorView();
        printTexts(root);
        // Math.max(1, ...) keeps the bitmap at least 1x1, since createBitmap throws for a zero
        // width or height.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, root.getWidth()), Math.max(1, root.getHeight()), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen " + root.getWidth() + "x" + root.getHeight() + " written to target/start.png");
    }

    static void printTexts(View view) {
        // An invisible or gone view is skipped with its whole subtree, so hidden texts are not
        // printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
