/*
 * Loads the app's configuration from two JSON sources and answers typed queries over them. read()
 * builds a new instance from the bundled asset and from the server copy kept in prefs. initAll()
 * does that at once, then starts a thread whose fetch() saves a fresh server copy, reads again and
 * broadcasts. Every lookup goes through get(), which takes a top-level key from the server object
 * when present and otherwise from the asset, so a server section replaces the whole default
 * section rather than merging field by field. Missing or non-object sections become empty objects,
 * so their opt-calls give false, 0, null or empty maps.
 */
package unnamed;

import com.google.gson.JsonObject;
import com.rendalia.ime.MainApp;

import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The app's configuration: the defaults ship in assets/app_config.json; a configuration from the
 * app's server, stored under the preference "app_config", overrides them section by section.
 */
public class AppComponents {
    private static final Logger logger = LoggerFactory.getLogger("AppComponents");
    static final String ASSET = "app_config.json";
    static final String PREF_REMOTE = "app_config";
    static final String ACTION_CONFIG_UPDATE = "com.mob.skeyboard.CONFIG_UPDATE";
    /**
     * Replaced whole by each read(); a caller that kept an older instance goes on seeing the older
     * configuration.
     */
    private static AppComponents instance;

    /**
     * An empty object when the asset cannot be read or parsed, so later calls on it need no null
     * check.
     */
    final JSONObject defaults;
    /**
     * Null when nothing is stored or the stored text does not parse.
     */
    final JSONObject remote;

    AppComponents(JSONObject defaults, JSONObject remote) {
        this.defaults = defaults;
        this.remote = remote;
    }

    /**
     * Reads the defaults and the stored server configuration, and fetches the server's
     * configuration off the main thread.
     */
    public static synchronized void initAll() {
        read();
        new Thread(new Runnable() {
            @Override
            public void run() {
                fetch();
            }
        }, "AppComponents").start();
    }

    /**
     * Stores the configuration the app's server gives, reads it and announces it with the local
     * broadcast CONFIG_UPDATE. A failed fetch keeps what is stored or shipped.
     */
    private static void fetch() {
        try {
            JsonObject response = ImeServiceApi.getService().getConfig();
            // Nothing is stored unless the answer's status equals the SUCCESS code and it carries
            // "data". An answer without "status" makes get return null, and the resulting
            // NullPointerException is caught and logged below.
            if (response.get("status").getAsInt() != ResponseStatus.SUCCESS.getCode() || !response.has("data")) {
                return;
            }
            // Stored before read() because read() takes the server copy from prefs, not from this
            // response.
            PrefsHelper.putString(PREF_REMOTE, response.getAsJsonObject("data").toString());
            read();
            // Sent only after read() has replaced the instance, so receivers that call
            // getInstance() see the new values.
            BroadcastUtils.sendBroadcast(MainApp.getInstance(), null, null, ACTION_CONFIG_UPDATE);
        } catch (IOException | RuntimeException e) {
            logger.warn("fetch", e);
        }
    }

    /**
     * Holds the same class lock as getInstance() and initAll(), so the background fetch and a
     * first lookup cannot both build an instance at the same time.
     */
    private static synchronized void read() {
        JSONObject defaults = new JSONObject();
        try (InputStream in = MainApp.getInstance().getAssets().open(ASSET)) {
            // The buffer is sized by available(); read() may return fewer bytes than asked, so the
            // loop keeps reading until the buffer is full.
            byte[] data = new byte[in.available()];
            int n = 0;
            while (n < data.length) {
                n += in.read(data, n, data.length - n);
            }
            defaults = new JSONObject(new String(data, "UTF-8"));
        } catch (Exception e) {
            logger.warn("defaults", e);
        }
        JSONObject remote = null;
        String stored = PrefsHelper.getString(PREF_REMOTE);
        if (stored != null) {
            try {
                remote = new JSONObject(stored);
            } catch (Exception e) {
                logger.warn("remote", e);
            }
        }
        instance = new AppComponents(defaults, remote);
    }

    public static synchronized AppComponents getInstance() {
        if (instance == null) {
            read();
        }
        return instance;
    }

    /**
     * Example: remote {"guide":{"enable_hint":true}} and asset guide
     * {"enable_hint_duration":3000}; section("guide") returns the remote object alone, so
     * getEnableHintDuration() reads 0.
     */
    Object get(String key) {
        if (remote != null && remote.has(key)) {
            return remote.opt(key);
        }
        return defaults.opt(key);
    }

    JSONObject section(String key) {
        Object value = get(key);
        return value instanceof JSONObject ? (JSONObject) value : new JSONObject();
    }

    /**
     * The remote config section "remote_config", or null when there is none.
     */
    public RemoteConfig getRemoteConfig() {
        Object value = get("remote_config");
        // The found value is turned back into JSON text and parsed by JsonUtils into a
        // RemoteConfig.
        return value != null ? JsonUtils.read(value.toString(), RemoteConfig.class) : null;
    }

    public String getSource() {
        // A missing key gives the text "null" rather than a null reference.
        return String.valueOf(get("source"));
    }

    public Map<String, String> getExtras() {
        return toMap(section("extras"));
    }

    public boolean shouldReportConfig() {
        // Only a JSON boolean true counts; the string "true" gives false.
        return Boolean.TRUE.equals(get("report_config"));
    }

    /**
     * In ms.
     */
    public long getLaunchTime() {
        Object value = get("launch_time");
        // A missing or non-numeric value gives 0.
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    public GuideConfig getGuideConfig() {
        return new GuideConfig(section("guide"));
    }

    /**
     * The configured hint texts by language.
     */
    public Map<String, String> getEnableHint() {
        return toMap(section("guide").optJSONObject("enable_hint_text"));
    }

    public Map<String, String> getSelectHint() {
        return toMap(section("guide").optJSONObject("select_hint_text"));
    }

    /**
     * The push section of the server configuration, or null before one arrives.
     */
    public PushConfig getPushConfig() {
        // Reads the server object directly, not through get(), so the asset's push section never
        // shows here; getDefaultPushConfig gives that one.
        return remote != null && remote.optJSONObject("push") != null ? new PushConfig(remote.optJSONObject("push")) : null;
    }

    public static PushConfig getDefaultPushConfig() {
        // Goes through getInstance(), so it reads the asset first when nothing is loaded yet.
        return new PushConfig(getInstance().defaults.optJSONObject("push"));
    }

    public boolean isSkinPushEnabled() {
        // Uses section(), so a server push section, when present, replaces the asset's here.
        return section("push").optBoolean("skin_push");
    }

    public IaConfig getIaConfig() {
        return new IaConfig(section("ia"));
    }

    public InnerAdConfig getAdConfig() {
        return new InnerAdConfig(section("inner_ads"));
    }

    static Map<String, String> toMap(JSONObject json) {
        Map<String, String> map = new HashMap<>();
        if (json != null) {
            for (Iterator<String> keys = json.keys(); keys.hasNext(); ) {
                String key = keys.next();
                // optString turns non-string values into their text; for example 3 becomes "3" and
                // true becomes "true".
                map.put(key, json.optString(key));
            }
        }
        return map;
    }

    /**
     * The set-up guide's switches; durations in ms.
     */
    public static class GuideConfig {
        private final JSONObject json;

        GuideConfig(JSONObject json) {
            this.json = json;
        }

        public boolean isPrivacyDialogEnabled() {
            return json.optBoolean("privacy_dialog");
        }

        public boolean isEnableHintShown() {
            return json.optBoolean("enable_hint");
        }

        public int getEnableHintDuration() {
            return json.optInt("enable_hint_duration");
        }

        public boolean isSelectHintShown() {
            return json.optBoolean("select_hint");
        }

        public int getSelectHintDuration() {
            return json.optInt("select_hint_duration");
        }
    }

    /**
     * Where the ad rows of the lists go: each group a JSON array of {"position", "slotId"}.
     */
    public static class InnerAdConfig {
        private final JSONObject json;

        InnerAdConfig(JSONObject json) {
            this.json = json;
        }

        public String getTopAds() {
            // Each getter returns null, not "", when its key is absent.
            return json.optString("top", null);
        }

        public String getMidAds() {
            return json.optString("mid", null);
        }

        public String getTopAds2() {
            return json.optString("top2", null);
        }

        public String getMidAds2() {
            return json.optString("mid2", null);
        }

        public String getTopAds3() {
            return json.optString("top3", null);
        }

        public String getMidAds3() {
            return json.optString("mid3", null);
        }
    }
}
