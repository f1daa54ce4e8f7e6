package unnamed;

/**
 * Counts what users do with skins, for the analytics.
 */
public class ThemeTracker {
    private static int applies;
    private static boolean scrolled;

    public static void trackApply() {
        applies++;
        Analytics.record("skin_apply", applies);
    }

    /** The first scroll of the skin lists in a process. */
    public static void trackScroll() {
        if (!scrolled) {
            scrolled = true;
            Analytics.record("skin_scroll");
        }
    }
}
