package com.rendalia.ime.latin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.imgcrop.CropImageActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSkinTest {
    private final Context app = RuntimeEnvironment.getApplication();

    /** A 300×100 picture, red with a green band in its middle third. */
    private Uri writePicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        new Canvas(picture).drawColor(Color.RED);
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, Color.GREEN);
            }
        }
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    private static Bitmap read(File file) throws Exception {
        try (FileInputStream in = new FileInputStream(file)) {
            return BitmapFactory.decodeStream(in);
        }
    }

    private static boolean isRed(int color) {
        return Color.red(color) > 200 && Color.green(color) < 60;
    }

    private static boolean isGreen(int color) {
        return Color.green(color) > 200 && Color.red(color) < 60;
    }

    @Test
    public void cropKeepsTheMiddleAtTheAskedRatioAndSize() throws Exception {
        File output = new File(app.getDir("skins", Context.MODE_PRIVATE), "1.jpg");
        Bundle extras = new Bundle();
        extras.putFloat("aspectX", 2f);
        extras.putFloat("aspectY", 1);
        extras.putInt("outputX", 40);
        extras.putInt("outputY", 20);
        extras.putBoolean("scale", true);
        extras.putBoolean("scaleUpIfNeeded", true);
        extras.putParcelable("output", Uri.fromFile(output));
        Intent intent = new Intent(app, CropImageActivity.class).setData(writePicture()).putExtras(extras);
        Activity crop = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();

        crop.findViewById(R.id.btn_crop_ok).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(crop).getResultCode());
        Bitmap cropped = read(output);
        assertEquals(40, cropped.getWidth());
        assertEquals(20, cropped.getHeight());
        // 200×100 of the middle: a quarter red, half green, a quarter red.
        assertTrue(isRed(cropped.getPixel(2, 10)));
        assertTrue(isGreen(cropped.getPixel(20, 10)));
        assertTrue(isRed(cropped.getPixel(37, 10)));
    }
}
