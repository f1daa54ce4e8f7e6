/*
 * Tests the photo-skin flow from MainActivity's skins tab. A picture comes from the gallery or the
 * camera, goes to CropImageActivity, then to ImgFontAdjustActivity, and is finally stored as the
 * current keyboard theme. The test drives each hop by hand: it reads the intent MainActivity
 * started, builds the target activity with it, and passes that activity's result code and intent
 * back through receiveResult. Before each test, openSkinsTab lays out the tab's list until the
 * photo entry's crop button exists; the AdSdkManager singleton is reset around each test using
 * SkinFragmentTest's helpers. Native graphics mode makes bitmap encoding, decoding and pixel reads
 * real, so the cropped colours can be checked.
 */
package com.rendalia.ime.latin.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.ImgFontAdjustActivity;
import com.rendalia.ime.latin.activity.MainActivity;
import com.rendalia.ime.latin.imgcrop.CropImageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.ClassRule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import server.ServerRule;
import unnamed.AdManager;
import unnamed.KeyboardTheme;
import unnamed.SkinManager;

/**
 * The photo skin from the skins tab, its catalogue from the app's server stand-in: gallery, crop, adjust, applied.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PhotoSkinTest {
    /**
     * The application context, used for the cache directory and for display metrics when checking
     * the skin's size.
     */
    private final Context app = RuntimeEnvironment.getApplication();
    private MainActivity main;

    @ClassRule
    public static final ServerRule server = new ServerRule();

    @Before
    public void openSkinsTab() throws Exception {
        // No AdManager yet means an AdSdkManager may remain from an earlier test's app, so it is
        // cleared before MainActivity starts its own.
        if (AdManager.getInstance() == null) {
            SkinFragmentTest.dropAdSdkManager();
        }
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The skins tab's list is the first child of the main_content container.
        final RecyclerView grid = (RecyclerView) ((FrameLayout) main.findViewById(R.id.main_content)).getChildAt(0);
        SkinFragmentTest.waitFor(() -> {
            // Rows are bound only after the RecyclerView is measured and laid out. A fixed 720 by
            // 4000 pixel box is applied again on every poll until the crop button appears.
            grid.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
            grid.layout(0, 0, 720, 4000);
            return main.findViewById(R.id.btn_crop) != null;
        });
    }

    @After
    public void dropAdSdk() throws Exception {
        SkinFragmentTest.dropAdSdkManager();
    }

    /** Taps Gallery, picks a 300×100 picture, red with a green middle third; gives the crop screen. */
    private CropImageActivity pickPicture() throws Exception {
        Bitmap picture = Bitmap.createBitmap(300, 100, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        // The 300 by 100 picture falls into three 100-pixel bands: red for x 0 to 99, green for
        // 100 to 199, red for 200 to 299. A crop taken from the middle can therefore be checked by
        // colour alone.
        for (int x = 100; x < 200; x++) {
            for (int y = 0; y < 100; y++) {
                picture.setPixel(x, y, Color.GREEN);
            }
        }
        // PNG is lossless, so the exact red and green values survive the round trip through the
        // file.
        File file = new File(app.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }

        main.findViewById(R.id.btn_crop).performClick();
        // The Gallery button must start a pick activity for result; its intent is kept so the
        // result can be delivered against it.
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // Returning RESULT_OK with the file's URI makes MainActivity start the crop screen for
        // result, and the next line reads that intent.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Intent crop = shadowOf(main).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
    }

    /**
     * Delivers a finished activity's result code and data to MainActivity as the answer to the
     * intent that started it. The started activity must already have set its result, here by a
     * button click, before this is called.
     */
    private void returnFrom(Activity started) {
        shadowOf(main).receiveResult(started.getIntent(), shadowOf(started).getResultCode(),
                shadowOf(started).getResultIntent());
    }

    private static boolean isRed(int color) {
        // The loose thresholds accept a pixel that scaling moved slightly off pure red; pure red
        // (255, 0) passes, while a half mix near 128 fails both colour checks.
        return Color.red(color) > 200 && Color.green(color) < 60;
    }

    private static boolean isGreen(int color) {
        return Color.green(color) > 200 && Color.red(color) < 60;
    }

    @Test
    public void aPickedPictureCroppedAndConfirmedBecomesTheKeyboardSkin() throws Exception {
        CropImageActivity crop = pickPicture();
        crop.findViewById(R.id.btn_crop_ok).performClick();
        returnFrom(crop);

        Intent adjust = shadowOf(main).getNextStartedActivity();
        assertEquals(ImgFontAdjustActivity.class.getName(), adjust.getComponent().getClassName());
        assertEquals(1, adjust.getIntExtra("type", -1));
        ImgFontAdjustActivity screen = Robolectric.buildActivity(ImgFontAdjustActivity.class, adjust).setup().get();
        ((SeekBar) screen.findViewById(R.id.seek_text_color)).setProgress(1);
        screen.findViewById(R.id.btn_adjust_ok).performClick();

        KeyboardTheme theme = SkinManager.getInstance().getCurrentTheme();
        assertEquals(Color.BLACK, theme.textColor);
        // The theme's background image must be the very file path the adjust screen received in
        // its filePath extra.
        assertEquals(adjust.getStringExtra("filePath"), theme.backgroundImage);
        Bitmap skin;
        try (FileInputStream in = new FileInputStream(theme.backgroundImage)) {
            skin = BitmapFactory.decodeStream(in);
        }
        // Screen width by keyboard height, cut from the middle of the picture: red, green, red.
        int width = app.getResources().getDisplayMetrics().widthPixels;
        int height = app.getResources().getDimensionPixelSize(R.dimen.keyboard_height);
        assertEquals(width, skin.getWidth());
        assertEquals(height, skin.getHeight());
        // Samples at x 3 and x width minus 3 land in the outer red bands and the centre lands in
        // the green band; mid-height keeps every sample away from the top and bottom edges.
        assertTrue(isRed(skin.getPixel(3, height / 2)));
        assertTrue(isGreen(skin.getPixel(width / 2, height / 2)));
        assertTrue(isRed(skin.getPixel(width - 3, height / 2)));
    }

    @Test
    public void aCancelledCropOpensTheGalleryAgain() throws Exception {
        CropImageActivity crop = pickPicture();
        // Cancelling the crop must send the user back to the gallery, so MainActivity is expected
        // to start another ACTION_PICK.
        crop.findViewById(R.id.btn_crop_cancel).performClick();
        returnFrom(crop);

        assertEquals(Intent.ACTION_PICK, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void aPhotoTheCropCannotReadOpensTheCameraAgain() throws Exception {
        main.findViewById(R.id.btn_crop_camera).performClick();
        Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera answers RESULT_OK with no data. MainActivity must take the photo from the
        // EXTRA_OUTPUT URI it put in the capture intent and pass that URI as the crop intent's
        // data.
        shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
        Intent cropIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT), cropIntent.getData());

        // Nothing was written at that URI, so the crop screen finishes during setup; its result
        // must make MainActivity open the camera again.
        CropImageActivity crop = Robolectric.buildActivity(CropImageActivity.class, cropIntent).setup().get();
        assertTrue(crop.isFinishing());
        returnFrom(crop);

        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(main).getNextStartedActivityForResult().intent.getAction());
    }
}
