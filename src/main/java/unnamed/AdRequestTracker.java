package unnamed;

import android.os.Handler;
import android.os.Looper;

import org.slf4j.Logger;

/**
 * Watches one load: once the request is sent it fails the load with code 3 if neither a result nor
 * an error arrives within the placement's load timeout, and it logs how long the load took.
 */
public class AdRequestTracker<T> implements AdCallback<T> {
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private T ad;
    private AdCallback<T> callback;
    private Logger logger;
    private long timeoutMs;
    private long startTime;
    private boolean done;

    /**
     * Takes the ad and the callback its timeout goes to, before the request is sent.
     */
    public void start(T ad, Placement placement, AdCallback<T> callback, Logger logger) {
        this.ad = ad;
        this.callback = callback;
        this.logger = logger;
        this.timeoutMs = placement != null ? placement.loadTimeoutMs : 0;
        this.startTime = System.currentTimeMillis();
    }

    /**
     * The request has been sent: the timeout starts.
     */
    public void startTimeout() {
        if (done || timeoutMs <= 0 || callback == null) {
            return;
        }
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!done) {
                    callback.onFailed(ad, 3, "timeout", null);
                }
            }
        }, timeoutMs);
    }

    private void end(String result) {
        if (!done) {
            done = true;
            if (logger != null) {
                logger.debug(result + " used:" + (System.currentTimeMillis() - startTime) + "ms");
            }
        }
    }

    @Override
    public void onLoaded(T t) {
        end("loaded");
    }

    @Override
    public void onFailed(T t, int errorCode, String errorMsg, Object origin) {
        end("failed");
    }

    @Override
    public void onLeftApplication(T t) {
    }

    @Override
    public void onClicked(T t) {
    }

    @Override
    public void onLoadStarted(T t) {
    }

    @Override
    public void onShown(T t) {
    }

    @Override
    public void onDismissed(T t) {
    }

    @Override
    public void onImpression(T t) {
    }

    @Override
    public void onClosed(T t) {
    }
}
