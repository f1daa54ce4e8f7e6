package unnamed;

/**
 * The set-up variant settings, read from the app configuration.
 */
public class ImeSetup {
    private static final ImeSetup instance = new ImeSetup();
    private static boolean newLayout;

    public static ImeSetup getInstance() {
        return instance;
    }

    public static void init() {
        newLayout = Boolean.TRUE.equals(AppComponents.getInstance().get("new_layout"));
    }

    /**
     * Which notification layout skin push uses.
     */
    public boolean useNewLayout() {
        return newLayout;
    }
}
