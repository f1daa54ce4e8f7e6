package unnamed;

/**
 * The kinds of download the app reports to its server.
 */
public enum ActionType {
    EMOTION, CUSTOM_EMOTION
}
