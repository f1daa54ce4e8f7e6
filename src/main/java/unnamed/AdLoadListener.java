package unnamed;

/**
 * Listener of a load's outcome only: onAdReady when the ad loaded, onFailed(ad, message) when it
 * did not.
 */
public abstract class AdLoadListener<T> implements AdCallback<T> {

    @Override
    public void onAdReady(T ad) {
    }

    protected void onFailed(T ad, String error) {
    }

    @Override
    public void onLoaded(T ad) {
        onAdReady(ad);
    }

    @Override
    public void onFailed(T ad, int errorCode, String errorMsg, Object origin) {
        onFailed(ad, errorMsg);
    }

    @Override
    public void onLeftApplication(T ad) {
    }

    @Override
    public void onClicked(T ad) {
    }

    @Override
    public void onLoadStarted(T ad) {
    }

    @Override
    public void onShown(T ad) {
    }

    @Override
    public void onDismissed(T ad) {
    }

    @Override
    public void onImpression(T ad) {
    }

    @Override
    public void onClosed(T ad) {
    }
}
