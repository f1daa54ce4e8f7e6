package unnamed;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.imageaware.ImageAware;
import com.nostra13.universalimageloader.core.imageaware.ImageViewAware;
import com.nostra13.universalimageloader.core.imageaware.ViewAware;

/**
 * How a request's ads are shown: how many ads one load asks for. Also gives the image loader a
 * target for any view.
 */
public class DisplayOptions {
    private final int adCount;

    public DisplayOptions(int adCount) {
        this.adCount = adCount;
    }

    public int getAdCount() {
        return adCount;
    }

    /**
     * An ImageView gets the image itself; any other view gets it as its background.
     */
    public static ImageAware forView(View view) {
        if (view instanceof ImageView) {
            return new ImageViewAware((ImageView) view);
        }
        return new ViewAware(view) {
            @Override
            protected void setImageDrawableInto(Drawable drawable, View v) {
                v.setBackgroundDrawable(drawable);
            }

            @Override
            protected void setImageBitmapInto(Bitmap bitmap, View v) {
                v.setBackgroundDrawable(new BitmapDrawable(v.getResources(), bitmap));
            }
        };
    }
}
