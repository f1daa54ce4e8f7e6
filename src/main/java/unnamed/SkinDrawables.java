package unnamed;

import android.graphics.drawable.AnimationDrawable;

/**
 * Drawables built for the current skin.
 */
public class SkinDrawables {

    /** An animation whose frames have been recoloured for the skin. */
    public static class SkinAnimationDrawable extends AnimationDrawable {
    }
}
