package unnamed;

/**
 * Listener of an ad's life cycle, called with the ad or adapter it concerns.
 */
public interface AdCallback<T> {

    void onLeftApplication(T t);

    void onFailed(T t, int errorCode, String errorMsg, Object origin);

    void onClicked(T t);

    void onLoaded(T t);

    void onLoadStarted(T t);

    void onShown(T t);

    void onDismissed(T t);

    void onImpression(T t);

    void onClosed(T t);

    /**
     * An ad ready for use, fresh or from the cache; a plain listener takes it as loaded.
     */
    default void onAdReady(T t) {
        onLoaded(t);
    }

    /**
     * An interstitial came on screen; a plain listener takes it as shown.
     */
    default void onDisplayed(T t) {
        onShown(t);
    }
}
