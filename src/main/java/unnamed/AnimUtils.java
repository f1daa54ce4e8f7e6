package unnamed;

import android.support.v4.view.animation.FastOutSlowInInterpolator;
import android.view.View;
import android.view.animation.Interpolator;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

/**
 * Animation helpers.
 */
public class AnimUtils {

    public static final Interpolator FAB_INTERPOLATOR = new FastOutSlowInInterpolator();

    /**
     * An animator, not yet started, that scales the view through the values on both axes.
     */
    public static ValueAnimator scale(int durationMs, float[] values, final View view) {
        ValueAnimator animator = ValueAnimator.ofFloat(values);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                float value = (Float) animation.getAnimatedValue();
                ViewHelper.setScaleX(view, value);
                ViewHelper.setScaleY(view, value);
            }
        });
        return animator;
    }

    /**
     * An animator, not yet started, from the view's current scale to the given one.
     */
    public static Animator scaleTo(int durationMs, float scale, View view) {
        return scale(durationMs, new float[]{ViewHelper.getScaleX(view), scale}, view);
    }

    public static void cancel(Animator animator) {
        if (animator != null) {
            animator.cancel();
        }
    }
}
