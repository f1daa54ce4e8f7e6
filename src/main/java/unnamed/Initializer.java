package unnamed;

import com.rendalia.ime.MainApp;

/**
 * Synchronous start-up of the main process.
 */
public class Initializer {

    /**
     * Creates the notification channel that the app's notifications are posted on.
     */
    public static void init() {
        AppUtils.createNotificationChannel(MainApp.getInstance());
    }
}
