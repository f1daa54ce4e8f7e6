package com.rendalia.ime.emotion;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.net.URLConnection;

import unnamed.CustomEmotion;
import unnamed.EmotionManager;

/**
 * Opens sticker files to other apps, read-only, under content://<package>.emotion/<key>, where the
 * key is a custom emotion's id.
 */
public class EmotionContentProvider extends ContentProvider {
    public static final EmotionContentProvider provider = new EmotionContentProvider();

    /**
     * Uri.encode escapes characters such as '/' in the id, so the id stays one path segment.
     * getLastPathSegment in getFile decodes it again, so "a/b" travels as "a%2Fb" and comes back
     * as "a/b".
     */
    public String getContentUri(Context context, String emotionKey) {
        return "content://" + context.getPackageName() + ".emotion/" + Uri.encode(emotionKey);
    }

    /**
     * The file of the custom emotion that the URI names, or null.
     */
    public File getFile(Uri uri) {
        String key = uri.getLastPathSegment();
        // The first emotion whose id equals the segment and that has a local path wins. A URI with
        // no path gives a null key, which no id equals.
        for (CustomEmotion ce : EmotionManager.getInstance().getCustomEmotions()) {
            if (ce.getId() != null && ce.getId().equals(key) && ce.getLocalPath() != null) {
                return new File(ce.getLocalPath());
            }
        }
        return null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        File file = getFile(uri);
        return file != null ? URLConnection.guessContentTypeFromName(file.getName()) : null;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        File file = getFile(uri);
        // The mode argument is never read: a missing emotion or a path that is not a regular file
        // fails, and anything else opens read-only.
        if (file == null || !file.isFile()) {
            throw new FileNotFoundException(uri.toString());
        }
        return ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
