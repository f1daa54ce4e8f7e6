/*
 * Holds the facts a sync request carries and writes them into a caller's JSON object under
 * snake_case keys. Callers fill the fields through the setters, then call write. String fields
 * left null are skipped by putOpt. The two int fields are always written, as 0 when never set. The
 * app map, since and times are set only by the three-argument constructor, and write does not read
 * them.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

/**
 * The device and app facts sent with a config sync, and the app's facts with a sticker catalogue
 * sync (with how many packs it asks for, -1 for all).
 */
public class SyncRequest {
    private Map<String, String> app;
    private String since;
    private int times;
    private String clientId;
    private String packageName;
    private String deviceId;
    private String androidId;
    private String locale;
    private String carrier;
    private String deviceModel;
    private String timezone;
    private int sdkVersion;
    private int appVersionCode;
    private String appVersionName;
    private String userId;
    private String signature;

    public SyncRequest() {
    }

    public SyncRequest(Map<String, String> app, String since, int times) {
        this.app = app;
        this.since = since;
        this.times = times;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAndroidId(String androidId) {
        this.androidId = androidId;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public void setCarrier(String carrier) {
        this.carrier = carrier;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setTimezone(String timezone) {
        this.timezone = timezone;
    }

    public void setSdkVersion(int sdkVersion) {
        this.sdkVersion = sdkVersion;
    }

    public void setAppVersionCode(int appVersionCode) {
        this.appVersionCode = appVersionCode;
    }

    public void setAppVersionName(String appVersionName) {
        this.appVersionName = appVersionName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    /**
     * Adds to the given object rather than building a new one, so keys already in json stay unless
     * one of these names replaces them. putOpt with a null value leaves the key out, so an unset
     * clientId produces no client_id key at all instead of a JSON null.
     */
    public void write(JSONObject json) throws JSONException {
        json.putOpt("client_id", clientId);
        json.putOpt("package_name", packageName);
        json.putOpt("device_id", deviceId);
        json.putOpt("android_id", androidId);
        json.putOpt("locale", locale);
        json.putOpt("carrier", carrier);
        json.putOpt("device_model", deviceModel);
        json.putOpt("timezone", timezone);
        // put, not putOpt: an int cannot be null, so a never-set version goes out as 0 rather than
        // being left out.
        json.put("sdk_version", sdkVersion);
        json.put("app_version_code", appVersionCode);
        json.putOpt("app_version_name", appVersionName);
        json.putOpt("user_id", userId);
        json.putOpt("signature", signature);
    }
}
