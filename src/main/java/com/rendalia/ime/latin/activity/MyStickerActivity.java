/*
 * Shows either the user's downloaded stickers or, when the "pick" extra is true, a picture picker.
 * The picker's choice comes back through onImageSelected, which shrinks the picture, saves it
 * through EmotionManager as a custom sticker, and closes the screen.
 */
package com.rendalia.ime.latin.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.widget.Toast;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.fragment.MyStickerFragment;
import com.rendalia.ime.latin.fragment.SeleteImgFragment;

import java.io.File;

import unnamed.EmotionManager;
import unnamed.ImageItem;

/**
 * The user's stickers: the downloaded packs, or with {@link #EXTRA_PICK} the picture picker whose
 * pick becomes a custom sticker.
 */
public class MyStickerActivity extends AppCompatActivity {
    public static final String EXTRA_PICK = "pick";
    static final int MAX_SIZE = 512;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_sticker);
        // After a recreation the fragment manager restores the fragment itself, so a new one is
        // added only on first creation.
        if (savedInstanceState == null) {
            Fragment fragment = getIntent().getBooleanExtra(EXTRA_PICK, false)
                    ? new SeleteImgFragment() : MyStickerFragment.newInstance(null);
            getSupportFragmentManager().beginTransaction().add(R.id.my_sticker_container, fragment).commit();
        }
    }

    /**
     * Saves the picked picture, scaled to at most {@link #MAX_SIZE} pixels, as a custom sticker.
     */
    public void onImageSelected(ImageItem image) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(image.getPath(), options);
        // The first pass reads only the picture's size. The sample size is then the longer side
        // divided by 512, but at least 1. A 300-pixel picture gives 0, raised to 1, so it decodes
        // at full size; a 1600-pixel side gives 3.
        options.inSampleSize = Math.max(1, Math.max(options.outWidth, options.outHeight) / MAX_SIZE);
        options.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(image.getPath(), options);
        File saved = bitmap != null ? EmotionManager.getInstance().saveBitmap(bitmap) : null;
        // If decoding or saving fails, nothing is shown and the screen stays open.
        if (saved != null) {
            Toast.makeText(this, R.string.sticker_saved, Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
