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
}
