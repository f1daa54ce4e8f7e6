package unnamed;

import org.json.JSONObject;

import java.util.Vector;

/**
 * The answer of a config sync: a code (0 for success), its message, the config file's version and
 * the config. The answer of a sticker catalogue sync: the code, the sticker packs and the custom
 * emotions.
 */
public class SyncResponse {
    private int code = -1;
    private String errorMessage;
    private String fileVersion;
    private RemoteConfig remoteConfig;
    private Vector<EmotionItem> emotions;
    private Vector<PackageRecord> customEmotions;

    public void read(JSONObject json) {
        code = json.optInt("code", -1);
        errorMessage = json.optString("msg", null);
        fileVersion = json.optString("file_ver", null);
        JSONObject config = json.optJSONObject("config");
        remoteConfig = config != null ? JsonUtils.read(config.toString(), RemoteConfig.class) : null;
    }

    public int getCode() {
        return code;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getFileVersion() {
        return fileVersion;
    }

    public RemoteConfig getRemoteConfig() {
        return remoteConfig;
    }

    public Vector<EmotionItem> getEmotions() {
        return emotions;
    }

    public Vector<PackageRecord> getCustomEmotions() {
        return customEmotions;
    }
}
