package unnamed;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.rendalia.ime.MainApp;

/**
 * Recolours images: every pixel of one colour becomes another, keeping its alpha.
 */
public class ImageTinter {
    private static final ImageTinter instance = new ImageTinter();

    public static ImageTinter getInstance() {
        return instance;
    }

    /** A copy of {@code src} with {@code fromColor} pixels (alpha aside) in {@code toColor}. */
    public Bitmap tintBitmap(Bitmap src, int fromColor, int toColor) {
        int w = src.getWidth();
        int h = src.getHeight();
        int[] pixels = new int[w * h];
        src.getPixels(pixels, 0, w, 0, 0, w, h);
        int from = fromColor & 0xffffff;
        int to = toColor & 0xffffff;
        for (int i = 0; i < pixels.length; i++) {
            if ((pixels[i] & 0xffffff) == from && Color.alpha(pixels[i]) != 0) {
                pixels[i] = (pixels[i] & 0xff000000) | to;
            }
        }
        return Bitmap.createBitmap(pixels, w, h, Bitmap.Config.ARGB_8888);
    }

    public Drawable tintDrawable(Bitmap src, int fromColor, int toColor) {
        return new BitmapDrawable(MainApp.getInstance().getResources(), tintBitmap(src, fromColor, toColor));
    }
}
