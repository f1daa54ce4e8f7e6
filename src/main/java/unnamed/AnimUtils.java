package unnamed;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.animation.Interpolator;

/**
 * Animation helpers.
 */
public class AnimUtils {

    public static final Interpolator FAB_INTERPOLATOR = new FastOutSlowInInterpolator();
}
