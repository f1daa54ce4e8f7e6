package unnamed;

/**
 * How a request uses the cache: filled by the timer, preloaded by the app, or shown at once.
 */
public enum AdType {
    AUTO_CACHE(0), PRELOAD(1), SHOW(2);

    private final int value;

    AdType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
