package unnamed;

import java.util.List;

/**
 * A place in the app that shows ads: whether it is on, how often it may show, how it is cached and
 * the ads that serve it.
 */
public class Placement {
    boolean enabled = true;
    /** The least time between two shows. */
    long intervalMs;
    /** The most shows; negative for no limit. */
    int maxShows = -1;
    boolean autoCache;
    int cacheCount = 1;
    long loadTimeoutMs = 30 * 1000;
    List<AdData> ads;

    public boolean isEnabled() {
        return enabled;
    }

    public long getIntervalMs() {
        return intervalMs;
    }

    public int getMaxShows() {
        return maxShows;
    }

    public boolean isAutoCacheEnabled() {
        return autoCache;
    }

    public int getCacheCount() {
        return cacheCount;
    }
}
