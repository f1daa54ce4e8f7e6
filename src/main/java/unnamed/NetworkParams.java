package unnamed;

/**
 * Settings shared by the ad networks: the InMobi account id and how long a loaded ad stays cached.
 */
public class NetworkParams {
    String appId;
    long cacheExpireMs = 60 * 60 * 1000;

    public NetworkParams() {
    }

    public NetworkParams(NetworkParams other) {
        if (other != null) {
            appId = other.appId;
            cacheExpireMs = other.cacheExpireMs;
        }
    }

    public String getAppId() {
        return appId;
    }
}
