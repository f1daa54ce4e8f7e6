/*
 * Fans each AdCallback event out to a list of callbacks, in the order they were given to the
 * constructor and then to addListener. Null entries are accepted and skipped on every dispatch, so
 * a null chain can be passed straight in. An exception thrown by one callback propagates and stops
 * the callbacks after it.
 */
package unnamed;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CompositeAdListener<T> implements AdCallback<T> {
    /**
     * Copy-on-write iteration runs over a snapshot, so a listener added during a dispatch gets
     * only later events and causes no ConcurrentModificationException.
     */
    final List<AdCallback<T>> listeners = new CopyOnWriteArrayList<>();

    public CompositeAdListener(AdCallback<T>... adListeners) {
        listeners.addAll(Arrays.asList(adListeners));
    }

    public void addListener(AdCallback<T> listener) {
        listeners.add(listener);
    }

    @Override
    public void onLeftApplication(T t) {
        // The same null-skipping loop is repeated for every event below.
        for (AdCallback<T> listener : listeners) {
            if (listener != null)
                listener.onLeftApplication(t);
        }
    }

    @Override
    public void onFailed(T t, int errorCode, String errorMsg, Object origin) {
        for (AdCallback<T> listener : listeners) {
            if (listener != null)
                listener.onFailed(t, errorCode, errorMsg, origin);
        }
    }

    @Override
    public void onClicked(T t) {
        for (AdCallback<T> listener : listeners) {
            if (listener != null)
                listener.onClicked(t);
        }
    }

    @Override
    public void onLoaded(T t) {
        for (AdCallback<T> listener : listeners) {
            if (listener != null)
                listener.onLoaded(t);
        }
    }

    @Override
    public void onLoadStarted(T t) {
        for (AdCallback<T> listener : listeners) {
            if (listener != null)
                listener.onLoadStarted(t);
        }
    }

    @Override
    public void onShown(T t) {
        for (AdCallback<T> listener : listeners) {
            if (listener != null)
                listener.onShown(t);
        }
    }

    @Override
    public void onDismissed(T t) {
        for (AdCallback<T> listener : listeners) {
            if (listener != null)
                listener.onDismissed(t);
        }
    }

    @Override
    public void onImpression(T t) {
        for (AdCallback<T> listener : listeners) {
            if (listener != null)
                listener.onImpression(t);
        }
    }

    @Override
    public void onClosed(T t) {
        for (AdCallback<T> listener : listeners) {
            if (listener != null)
                listener.onClosed(t);
        }
    }

}
