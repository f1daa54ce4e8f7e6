package unnamed;

import android.content.Context;

import java.io.InputStream;
import java.util.Hashtable;
import java.util.Scanner;

/**
 * The ad placements by id with the networks' settings, as JSON in prefs, from the config sync or
 * from the default that ships with the app (assets/adsdk_config.json).
 */
public class RemoteConfig {
    static final String DEFAULT_ASSET = "adsdk_config.json";

    Hashtable<String, Placement> placements;
    boolean networkEnabled = true;
    NetworkParams networkParams;
    String value;

    public Hashtable<String, Placement> getPlacements() {
        return placements;
    }

    public boolean isNetworkEnabled() {
        return networkEnabled;
    }

    public NetworkParams getNetworkParams() {
        return networkParams;
    }

    /**
     * The gray-release rule of composed and external emoji (see {@link GrayChecker}).
     */
    public String getValue() {
        return value;
    }

    public boolean isSameAs(RemoteConfig other) {
        return other != null && JsonUtils.write(this).equals(JsonUtils.write(other));
    }

    /**
     * The config that ships with the app; null if it cannot be read.
     */
    public static RemoteConfig readDefault(Context context) {
        try (InputStream in = context.getAssets().open(DEFAULT_ASSET); Scanner scanner = new Scanner(in, "UTF-8")) {
            return JsonUtils.read(scanner.useDelimiter("\\A").next(), RemoteConfig.class);
        } catch (Exception e) {
            return null;
        }
    }
}
