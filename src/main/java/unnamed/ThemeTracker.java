package unnamed;

/**
 * Counts what users do with skins, for the analytics.
 */
public class ThemeTracker {
    private static int applies;
    private static boolean scrolled;
    private static boolean stickerScrolled;

    public static void trackApply() {
        applies++;
        Analytics.record("skin_apply", applies);
    }

    public static void onStickerApplied() {
        Analytics.record("sticker_apply");
    }

    /** The first scroll of the sticker list in a process. */
    public static void onStickerScrolled() {
        if (!stickerScrolled) {
            stickerScrolled = true;
            Analytics.record("sticker_scroll");
        }
    }

    /** The first scroll of the skin lists in a process. */
    public static void trackScroll() {
        if (!scrolled) {
            scrolled = true;
            Analytics.record("skin_scroll");
        }
    }
}
