package com.rendalia.ime.latin.imgcrop;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops the image of the intent's data around its centre to the ratio of the extras aspectX to
 * aspectY, scales it to outputX by outputY when "scale" is set, and shows it. OK writes it as a
 * JPEG to the file Uri of the extra "output" and returns RESULT_OK; cancel or back returns
 * RESULT_CANCELED.
 */
public class CropImageActivity extends BaseActivity implements View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger("CropImage");

    private Bitmap cropped;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop_image);
        findViewById(R.id.btn_crop_ok).setOnClickListener(this);
        findViewById(R.id.btn_crop_cancel).setOnClickListener(this);

        Bitmap source = null;
        try (InputStream in = getContentResolver().openInputStream(getIntent().getData())) {
            source = BitmapFactory.decodeStream(in);
        } catch (IOException | RuntimeException e) {
            logger.warn("cannot read " + getIntent().getData(), e);
        }
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropped = crop(source, getIntent().getExtras());
        ((ImageView) findViewById(R.id.img_crop)).setImageBitmap(cropped);
    }

    private static Bitmap crop(Bitmap source, Bundle extras) {
        int width = source.getWidth();
        int height = source.getHeight();
        float aspectX = extras.getFloat("aspectX");
        float aspectY = extras.getFloat("aspectY");
        if (aspectX > 0 && aspectY > 0) {
            // The largest box of the ratio that fits, in the middle of the image.
            if (width * aspectY > height * aspectX) {
                width = Math.round(height * aspectX / aspectY);
            } else {
                height = Math.round(width * aspectY / aspectX);
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(source, (source.getWidth() - width) / 2,
                (source.getHeight() - height) / 2, Math.max(width, 1), Math.max(height, 1));
        int outputX = extras.getInt("outputX");
        int outputY = extras.getInt("outputY");
        boolean smaller = bitmap.getWidth() < outputX || bitmap.getHeight() < outputY;
        if (extras.getBoolean("scale") && outputX > 0 && outputY > 0
                && (!smaller || extras.getBoolean("scaleUpIfNeeded"))) {
            bitmap = Bitmap.createScaledBitmap(bitmap, outputX, outputY, true);
        }
        return bitmap;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_crop_ok:
                Uri output = getIntent().getParcelableExtra("output");
                // The caller hands a file Uri in the app's own storage.
                try (OutputStream out = new FileOutputStream(output.getPath())) {
                    cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
                    setResult(RESULT_OK, new Intent().setData(output));
                } catch (IOException | RuntimeException e) {
                    logger.warn("cannot write " + output, e);
                    setResult(RESULT_CANCELED);
                }
                finish();
                break;

            case R.id.btn_crop_cancel:
                setResult(RESULT_CANCELED);
                finish();
                break;
        }
    }
}
