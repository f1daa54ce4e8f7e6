package com.rendalia.ime.latin.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.os.Looper;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.SeleteImgFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

import unnamed.EmotionManager;
import unnamed.ImageItem;

@RunWith(RobolectricTestRunner.class)
public class MyStickerActivityTest {

    @Test
    public void pickingAPictureSavesItAsACustomSticker() throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MyStickerActivity.class)
                .putExtra(MyStickerActivity.EXTRA_PICK, true);
        MyStickerActivity activity = Robolectric.buildActivity(MyStickerActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        SeleteImgFragment picker = (SeleteImgFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.my_sticker_container);

        picker.onImageClick(new ImageItem(picture.getPath()));

        List<File> images = EmotionManager.getInstance().getEmotionImages();
        assertEquals(1, images.size());
        File saved = images.get(0);
        assertEquals(EmotionManager.getInstance().getCustomEmotionImageDir(), saved.getParent());
        assertEquals(40, BitmapFactory.decodeFile(saved.getPath()).getWidth());
        assertTrue(activity.isFinishing());
    }
}
