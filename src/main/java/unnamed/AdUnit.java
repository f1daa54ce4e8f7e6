package unnamed;

/**
 * Base of the adapters: the record the ad was created from, a tag naming the adapter in logs and
 * the request's display options.
 */
public abstract class AdUnit {
    protected final String TAG = getClass().getSimpleName();

    protected AdData adInfo;

    protected DisplayOptions displayOptions;

    public AdData getAdData() {
        return adInfo;
    }
}
