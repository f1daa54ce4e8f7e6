/*
 * Posts a notification asking the user to finish keyboard setup, whose tap launches SetupActivity,
 * then records the show in analytics with the caller's extras. It always uses NOTIFICATION_ID, so
 * a new show replaces an earlier reminder still on screen.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.setup.SetupActivity;

import java.util.Map;

/**
 * The notification that asks the user to finish setting up the keyboard; a tap opens the set-up.
 */
public class SetupReminder {
    static final int NOTIFICATION_ID = 1001;
    private static final SetupReminder instance = new SetupReminder();

    public static SetupReminder getInstance() {
        return instance;
    }

    public void show(Map<String, String> extras) {
        Context context = MainApp.getInstance();
        Intent intent = new Intent(context, SetupActivity.class);
        // NEW_TASK is needed because the activity is launched from outside any activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // FLAG_UPDATE_CURRENT reuses the existing pending intent with request code 0 and refreshes
        // its extras; FLAG_IMMUTABLE stops the receiver from altering the intent.
        PendingIntent pending = PendingIntent.getActivity(context, 0, intent,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        // From API 26 notifications need a channel; earlier releases use the builder without one.
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26
                ? new Notification.Builder(context, AppUtils.NOTIFICATION_CHANNEL)
                : new Notification.Builder(context);
        // Auto-cancel removes the notification once it is tapped.
        Notification notification = builder.setSmallIcon(R.drawable.ic_launcher_keyboard)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.setup_reminder))
                .setContentIntent(pending)
                .setAutoCancel(true)
                .build();
        ((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).notify(NOTIFICATION_ID, notification);
        // Runs after notify, so an exception while posting skips the record.
        Analytics.record("setup_reminder", extras);
    }
}
