package unnamed;

import android.content.Intent;

import com.lidroid.xutils.DbUtils;
import com.lidroid.xutils.db.sqlite.Selector;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Writes and reads the extras of the skin broadcasts: the skin id on every one, the bytes written
 * and the total on PROGRESS, and on FAILED whether the user stopped the download and the error.
 * The sticker broadcasts carry the same extras. Also stores the server's sticker records in their
 * tables.
 */
public final class SkinIntentHelper {
    private static final String EXTRA_ID = "id";
    private static final String EXTRA_DOWNLOADED = "downloaded";
    private static final String EXTRA_TOTAL = "total";
    private static final String EXTRA_CANCELED = "canceled";
    private static final String EXTRA_ERROR = "error";
    private static final String EXTRA_PATH = "path";
    private static final String EXTRA_SEARCH = "search";

    private SkinIntentHelper() {
    }

    /** The intent (a new one for null) carrying the id of {@code target}, a skin or an id. */
    public static Intent build(Intent intent, Object target) {
        if (intent == null) {
            intent = new Intent();
        }
        String id = target instanceof SkinItem ? ((SkinItem) target).getId()
                : target instanceof PackageEntity ? ((PackageEntity<?>) target).getId() : String.valueOf(target);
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

    /** A SUCCESS intent of a sticker pack or custom emotion, with its downloaded file. */
    public static Intent build(Intent intent, Object target, String localPath) {
        return build(intent, target).putExtra(EXTRA_PATH, localPath);
    }

    /** The search that led to the download, when one did. */
    public static String getSearchKeyword(Intent intent) {
        return intent.getStringExtra(EXTRA_SEARCH);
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

    /**
     * The stored row for a record whose file is already on the device (its FileInfo has a local
     * path); null for a record that still has to be stored and fetched.
     */
    public static <T> T convert(PackageRecord record, Class<T> type) throws Exception {
        FileInfo fi = record.getFileInfo();
        if (fi == null || fi.getLocalPath() == null) {
            return null;
        }
        T row = type.getDeclaredConstructor().newInstance();
        PackageEntity<?> entity = (PackageEntity<?>) row;
        entity.setId(String.valueOf(record.getId()));
        entity.setRecord(record);
        entity.setLocalPath(fi.getLocalPath());
        return row;
    }

    /**
     * All rows of the table; null when they cannot be read.
     */
    public static <T> List<T> loadAll(DbUtils db, Class<T> type) {
        try {
            return db.findAll(Selector.from(type));
        } catch (Exception e) {
            BroadcastUtils.logException(e);
            return null;
        }
    }

    /**
     * Stores each server record in the row with its id (a new row when there is none among
     * {@code rows}), keeping the row's download state.
     */
    public static <R, T> void syncRecords(DbUtils db, Collection<R> records, List<T> rows,
                                          Class<R> recordType, Class<T> rowType) throws Exception {
        for (R r : records) {
            PackageRecord record = (PackageRecord) r;
            String id = String.valueOf(record.getId());
            PackageEntity<?> row = null;
            for (T t : rows != null ? rows : Collections.<T>emptyList()) {
                if (id.equals(((PackageEntity<?>) t).getId())) {
                    row = (PackageEntity<?>) t;
                }
            }
            if (row == null) {
                row = (PackageEntity<?>) rowType.getDeclaredConstructor().newInstance();
                row.setId(id);
            }
            row.setRecord(record);
            db.saveOrUpdate(row);
        }
    }

    public static void deleteAll(DbUtils db, Class<?> type) {
        db.deleteAll(type);
    }

    /**
     * The downloaded packs of the list.
     */
    public static List<EmotionPackage> filterEmotions(List<EmotionPackage> emotions) {
        List<EmotionPackage> result = new ArrayList<EmotionPackage>();
        for (EmotionPackage ep : emotions) {
            if (ep.isDownloaded()) {
                result.add(ep);
            }
        }
        return result;
    }
}
