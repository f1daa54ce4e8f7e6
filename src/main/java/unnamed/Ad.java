package unnamed;

import android.content.Context;

import java.util.Map;

/**
 * A loadable ad: the adapters of the ad networks and the house ads.
 */
public interface Ad<T> {

    /**
     * Starts the load with the request's params; the result reaches the callback.
     */
    void load(Context context, Map<String, Object> params, AdCallback<T> callback);

    /**
     * Releases the network's ad.
     */
    void destroy();
}
