package unnamed;

/**
 * An ad that loads several native ads at once.
 */
public abstract class NativeAdsAdapterBase extends AdUnit implements Ad<NativeAdsAdapterBase> {
}
