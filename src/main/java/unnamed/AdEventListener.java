package unnamed;

/**
 * Listener of one request with every event optional, under the app's names: onAdLoad when the load
 * starts, onLeaveApp when the user leaves the app. A fresh load and an ad handed out ready from the
 * cache reach both onLoaded and onAdReady, whichever of the two a listener overrides.
 */
public abstract class AdEventListener implements AdCallback {
    private boolean forwarding;

    public void onAdLoad(Object ad) {
    }

    public void onLeaveApp(Object ad) {
    }

    @Override
    public void onLoaded(Object ad) {
        forward(ad, true);
    }

    @Override
    public void onAdReady(Object ad) {
        forward(ad, false);
    }

    private void forward(Object ad, boolean toReady) {
        if (forwarding) {
            return;
        }
        forwarding = true;
        try {
            if (toReady) {
                onAdReady(ad);
            } else {
                onLoaded(ad);
            }
        } finally {
            forwarding = false;
        }
    }

    @Override
    public void onLoadStarted(Object ad) {
        onAdLoad(ad);
    }

    @Override
    public void onLeftApplication(Object ad) {
        onLeaveApp(ad);
    }

    @Override
    public void onFailed(Object ad, int errorCode, String errorMsg, Object origin) {
    }

    @Override
    public void onClicked(Object ad) {
    }

    @Override
    public void onShown(Object ad) {
    }

    @Override
    public void onDismissed(Object ad) {
    }

    @Override
    public void onImpression(Object ad) {
    }

    @Override
    public void onClosed(Object ad) {
    }
}
