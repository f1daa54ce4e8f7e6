package unnamed;

import android.content.Context;
import android.provider.Settings;

/**
 * Decides from the remote config's gray rule whether this device takes part in a gray release.
 * The rule is the share of devices in percent (0 to 100); a device's place is its Android id's
 * hash modulo 100.
 */
public class GrayChecker {
    private final boolean gray;

    public GrayChecker(Context context, String rules) throws Exception {
        int percent = Integer.parseInt(rules.trim());
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        int place = Math.abs(String.valueOf(androidId).hashCode() % 100);
        gray = place < percent;
    }

    public boolean isGray() {
        return gray;
    }
}
