package unnamed;

/**
 * The tracking listener that a request hands to its adapter: each event is tracked under a name.
 */
public abstract class AdConfig<T> implements AdCallback<T> {
    static final int INTERVAL_DAYS = 3;

    /**
     * The days after which a clicked "new stickers" dot may show again.
     */
    public static int getIntervalDays() {
        return INTERVAL_DAYS;
    }

    /**
     * Rewarded video is on when the AdMob library is there.
     */
    public static boolean isEnabled() {
        return AdUtils.isAdMobAvailable();
    }

    protected abstract void track(String event, T ad, Object... keyValues);

    @Override
    public void onLoadStarted(T t) {
        track("AdSdkLoadStart", t);
    }

    @Override
    public void onLoaded(T t) {
        track("AdSdkLoaded", t);
    }

    @Override
    public void onFailed(T t, int errorCode, String errorMsg, Object origin) {
        track("AdSdkFailed", t, "code", errorCode, "msg", errorMsg);
    }

    @Override
    public void onClicked(T t) {
        track("AdSdkClicked", t);
    }

    @Override
    public void onShown(T t) {
        track("AdSdkShown", t);
    }

    @Override
    public void onImpression(T t) {
        track("AdSdkImpression", t);
    }

    @Override
    public void onDismissed(T t) {
        track("AdSdkDismissed", t);
    }

    @Override
    public void onClosed(T t) {
        track("AdSdkClosed", t);
    }

    @Override
    public void onLeftApplication(T t) {
        track("AdSdkLeftApp", t);
    }
}
