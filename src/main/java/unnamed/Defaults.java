package unnamed;

/**
 * Default values of server records.
 */
public enum Defaults {
    DEFAULT(0);

    private final int value;

    Defaults(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
