package unnamed;

/**
 * Status codes in the server's answers.
 */
public enum ResponseStatus {
    SUCCESS(0);

    private final int code;

    ResponseStatus(int code) {
        this.code = code;
    }

    public int getCode() {
        return code;
    }
}
