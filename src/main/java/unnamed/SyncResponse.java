package unnamed;

import org.json.JSONObject;

/**
 * The answer of a config sync: a code (0 for success), its message, the config file's version and
 * the config.
 */
public class SyncResponse {
    private int code = -1;
    private String errorMessage;
    private String fileVersion;
    private RemoteConfig remoteConfig;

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
}
