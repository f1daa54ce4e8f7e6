/*
 * Lazily creates one shared holder whose fetchId asks AppUtils for the app id on every call and
 * keeps the latest result.
 */
package unnamed;

public class AppIdHolder {
    private static AppIdHolder instance = null;
    private String cachedId = null;
    private String lastId = null;

    private AppIdHolder() {

    }

    public static AppIdHolder getInstance() {
        if (null == instance) {
            instance = new AppIdHolder();
        }
        return instance;
    }

    public String fetchId() {
        lastId = AppUtils.getAppId();
        return lastId;
    }
}
