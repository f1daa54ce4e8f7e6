package unnamed;

/**
 * An ad that wraps an adapter; rendering uses the wrapped one.
 */
public interface AdWrapper extends Ad {

    AdUnit getAdView();
}
