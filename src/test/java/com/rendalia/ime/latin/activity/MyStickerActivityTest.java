/*
 * Checks that MyStickerActivity in pick mode lists pictures from the media store in its grid and
 * turns a chosen one into a custom sticker. addPicture registers a PNG row and writes a real
 * 300x200 file at the path the store assigns. The test adds one intact picture and one whose file
 * is then deleted. It waits for the grid to fill, then checks that a missing file yields no bitmap
 * and saves nothing. Choosing the intact picture stores a full-size copy in the custom emotion
 * directory and closes the activity.
 */
package com.rendalia.ime.latin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ImageView;

import com.rendalia.ime.latin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import unnamed.EmotionManager;
import unnamed.ImageItem;

/**
 * Native graphics make PNG encoding and decoding real, so the widths read back below are those of
 * actual images.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MyStickerActivityTest {

    /** Lists a 300x200 picture in the media store as a gallery app would; returns its file. */
    private static File addPicture(String name) throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, name);
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        File file;
        // The DATA column gives the file path the store chose for the new row, which is where the
        // image bytes must be written.
        try (Cursor c = resolver.query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null)) {
            c.moveToFirst();
            file = new File(c.getString(0));
        }
        // The store's directory may not exist yet, and FileOutputStream does not create parents.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect on the pixels.
            Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    @Test
    public void pickingAPictureFromTheGridSavesItAsACustomSticker() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File picture = addPicture("photo.png");
        File gone = addPicture("gone.png");
        // The row stays in the store after its file is deleted, so the grid still lists an entry
        // whose image cannot be read.
        gone.delete();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyStickerActivity.class)
                .putExtra(MyStickerActivity.EXTRA_PICK, true);
        MyStickerActivity activity = Robolectric.buildActivity(MyStickerActivity.class, intent).setup().visible().get();
        GridView grid = (GridView) activity.findViewById(R.id.id_gridView);
        // Polls at most 200 times 20 ms, about 4 seconds, idling the main looper so results posted
        // from background work reach the grid.
        for (int i = 0; i < 200 && grid.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(2, grid.getChildCount());
        // Grid order is not fixed, so the intact picture's position is found by matching its path.
        int first = picture.getPath().equals(((ImageItem) grid.getItemAtPosition(0)).getPath()) ? 0 : 1;
        ImageView thumbnail = (ImageView) grid.getChildAt(first);
        ImageView missing = (ImageView) grid.getChildAt(1 - first);
        assertNull(((BitmapDrawable) missing.getDrawable()).getBitmap());
        // The thumbnail is 150 wide from a 300-wide source, a reduction by a factor of 2.
        assertEquals(150, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth());

        missing.performClick();
        // A click on the unreadable entry adds no sticker and leaves the activity open.
        assertTrue(EmotionManager.getInstance().getEmotionImages().isEmpty());
        assertFalse(activity.isFinishing());

        thumbnail.performClick();
        List<File> images = EmotionManager.getInstance().getEmotionImages();
        assertEquals(1, images.size());
        File saved = images.get(0);
        assertEquals(EmotionManager.getInstance().getCustomEmotionImageDir(), saved.getParent());
        // Width 300 shows the saved sticker is the full image, not the 150-wide thumbnail.
        assertEquals(300, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(activity.isFinishing());
    }
}
