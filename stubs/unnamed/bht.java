package unnamed;

import android.content.Context;
import android.content.SharedPreferences;

import com.rendalia.ime.MainApp;

/**
 * Stand-in for Firebase Cloud Messaging's topic subscriptions, under the obfuscated names the app
 * calls: {@code a()} the instance, {@code a(topic)} subscribe, {@code b(topic)} unsubscribe. No
 * messaging service: the device's subscribed topics are kept in the prefs file "messaging_topics".
 */
public class bht {
    private final SharedPreferences topics;

    private bht(Context context) {
        topics = context.getSharedPreferences("messaging_topics", Context.MODE_PRIVATE);
    }

    public static bht a() {
        return new bht(MainApp.getInstance());
    }

    public void a(String topic) {
        topics.edit().putBoolean(topic, true).apply();
    }

    public void b(String topic) {
        topics.edit().remove(topic).apply();
    }
}
