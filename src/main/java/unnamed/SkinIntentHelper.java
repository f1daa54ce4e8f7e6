package unnamed;

import android.content.Intent;

/**
 * Writes and reads the extras of the skin broadcasts: the skin id on every one, the bytes written
 * and the total on PROGRESS, and on FAILED whether the user stopped the download and the error.
 */
public final class SkinIntentHelper {
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_DOWNLOADED = "downloaded";
    private static final String EXTRA_TOTAL = "total";
    private static final String EXTRA_CANCELED = "canceled";
    private static final String EXTRA_ERROR = "error";

    private SkinIntentHelper() {
    }

    /** The intent (a new one for null) carrying the id of {@code target}, a skin or an id. */
    public static Intent build(Intent intent, Object target) {
        if (intent == null) {
            intent = new Intent();
        }
        String id = target instanceof SkinItem ? ((SkinItem) target).getId() : String.valueOf(target);
        return intent.putExtra(EXTRA_ID, id);
    }

    /** A PROGRESS intent: {@code bytes} written of the length in {@code tag} (a Long, or none). */
    public static Intent build(Intent intent, Object target, long bytes, Object tag) {
        long total = tag instanceof Long ? (Long) tag : 0;
        return build(intent, target).putExtra(EXTRA_DOWNLOADED, bytes).putExtra(EXTRA_TOTAL, total);
    }

    /** A FAILED intent. */
    public static Intent build(Intent intent, Object target, boolean canceled, String error) {
        return build(intent, target).putExtra(EXTRA_CANCELED, canceled).putExtra(EXTRA_ERROR, error);
    }

    public static String getSkinId(Intent intent) {
        return intent.getStringExtra(EXTRA_ID);
    }

    public static long getTotalSize(Intent intent) {
        return intent.getLongExtra(EXTRA_TOTAL, 0);
    }

    public static long getDownloadedSize(Intent intent) {
        return intent.getLongExtra(EXTRA_DOWNLOADED, 0);
    }

    public static boolean isCanceled(Intent intent) {
        return intent.getBooleanExtra(EXTRA_CANCELED, false);
    }

    public static String getErrorMessage(Intent intent) {
        return intent.getStringExtra(EXTRA_ERROR);
    }
}
