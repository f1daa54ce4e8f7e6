package unnamed;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

/**
 * Stand-in for Glide 3's GlideDrawable (obfuscated name kept): the drawable that a load without
 * {@code a_16()} (asBitmap) delivers.
 */
public class mm extends BitmapDrawable {

    mm(Resources resources, Bitmap bitmap) {
        super(resources, bitmap);
    }
}
