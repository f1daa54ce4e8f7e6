package unnamed;

/**
 * The AdMob native formats a placement asks for, as bits.
 */
public enum AdSubType {
    APP_INSTALL(1), CONTENT(2);

    private final int value;

    AdSubType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
