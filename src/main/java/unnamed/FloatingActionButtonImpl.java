/*
 * Base class for a floating action button's behaviour. It holds the button view, a delegate that
 * receives shadow padding, and the current elevation, scale and show/hide animation state, while
 * subclasses supply backgrounds, ripple, shadow, padding values and show/hide animation.
 * setElevation and setScale pass changes on to onElevationsChanged, and updatePadding asks
 * getPadding for insets and pushes them to shadowViewDelegate. Window attach and detach add and
 * remove a pre-draw listener when usesShadowPadding is true. isOrWillBeShown and isOrWillBeHidden
 * combine the view's visibility with animState.
 */
package unnamed;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.Nullable;
import android.support.design.R;
import android.support.design.widget.VisibilityAwareImageButton;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Interpolator;

public abstract class FloatingActionButtonImpl {
    /**
     * isOrWillBeShown and isOrWillBeHidden compare animState against these values, so their
     * answers depend on animState matching any running show or hide animation.
     */
    static final int ANIM_STATE_NONE = 0;
    static final int ANIM_STATE_HIDING = 1;
    static final int ANIM_STATE_SHOWING = 2;

    static final Interpolator ANIM_INTERPOLATOR = AnimUtils.FAB_INTERPOLATOR;
    static final long PRESSED_ANIM_DELAY = 100L;
    static final long PRESSED_ANIM_DURATION = 100L;
    static final int SHOW_HIDE_ANIM_DURATION = 200;
    /**
     * State sets used for state matching; EMPTY_STATE lists no required states, so it matches any
     * state set.
     */
    static final int[] PRESSED_ENABLED_STATE = new int[] {
            android.R.attr.state_pressed, android.R.attr.state_enabled };
    static final int[] FOCUSED_ENABLED_STATE = new int[] {
            android.R.attr.state_focused, android.R.attr.state_enabled };
    static final int[] ENABLED_STATE = new int[] { android.R.attr.state_enabled };
    static final int[] EMPTY_STATE = new int[] {};
    int animState = ANIM_STATE_NONE;
    final VisibilityAwareImageButton view;
    final ShadowPaddingDelegate shadowViewDelegate;
    private ViewTreeObserver.OnPreDrawListener preDrawListener;
    Drawable shapeDrawable;
    BorderDrawable shadowDrawable;
    Drawable borderDrawable;
    Drawable contentBackground;
    float elevation;
    float scale;
    /**
     * Scratch rect that every updatePadding call reuses instead of allocating a new one.
     */
    private final Rect tmpRect = new Rect();
    final FabButton.ViewDelegate viewDelegate;

    public interface VisibilityListener {
        void onShown();

        void onHidden();
    }

    FloatingActionButtonImpl(VisibilityAwareImageButton view, ShadowPaddingDelegate shadowViewDelegate,
                             FabButton.ViewDelegate viewDelegate) {
        this.view = view;
        this.shadowViewDelegate = shadowViewDelegate;
        this.viewDelegate = viewDelegate;
    }

    public final Drawable getContentBackground() {
        return contentBackground;
    }

    /**
     * Builds the drawable through createGradientDrawable, so a subclass override of that method
     * supplies the object that is then made a white oval.
     */
    GradientDrawable createShapeDrawable() {
        GradientDrawable d = createGradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        d.setColor(Color.WHITE);
        return d;
    }

    BorderDrawable createShadowDrawable() {
        return new BorderDrawable();
    }

    /**
     * Builds the drawable through createShadowDrawable, so a subclass override of that method
     * decides the concrete type. Four stroke colours are read from the design library's colour
     * resources, then the width and tint are applied.
     */
    BorderDrawable createBorderDrawable(int borderWidth, ColorStateList backgroundTint) {
        Context context = view.getContext();
        BorderDrawable shadowDrawableBase = createShadowDrawable();
        shadowDrawableBase.setGradientColors(
                ContextCompat.getColor(context, R.color.design_fab_stroke_top_outer_color),
                ContextCompat.getColor(context, R.color.design_fab_stroke_top_inner_color),
                ContextCompat.getColor(context, R.color.design_fab_stroke_end_inner_color),
                ContextCompat.getColor(context, R.color.design_fab_stroke_end_outer_color));
        shadowDrawableBase.setBorderWidth(borderWidth);
        shadowDrawableBase.setBorderTint(backgroundTint);
        return shadowDrawableBase;
    }

    public abstract void setBackgroundDrawable(
            ColorStateList backgroundTint,
            PorterDuff.Mode backgroundTintMode,
            int rippleColor,
            int borderWidth);

    public abstract void setBackgroundTintList(ColorStateList tintList);

    public abstract void setBackgroundTintMode(PorterDuff.Mode tintMode);

    public abstract void setRippleColor(int rippleColor);

    abstract void onElevationsChanged(float elevation, float scale);

    void onPaddingUpdated(Rect padding) {
    }

    public abstract void onShapeChanged();


    /**
     * Floats are compared with !=, so passing the current value does nothing; because elevation
     * starts at 0f, setElevation(0f) on a new instance never reaches onElevationsChanged.
     * Otherwise the subclass gets both current values, for example setElevation(6f) with scale 1f
     * calls onElevationsChanged(6f, 1f).
     */
    public final void setElevation(float elevation) {
        if (this.elevation != elevation) {
            this.elevation = elevation;
            onElevationsChanged(
                    elevation,
                    this.scale);
        }
    }

    /**
     * Uses the same change check as setElevation; scale also starts at 0f.
     */
    public final void setScale(float scale) {
        if (this.scale != scale) {
            this.scale = scale;
            onElevationsChanged(
                    this.elevation,
                    scale);
        }
    }

    public abstract void show(@Nullable VisibilityListener listener, boolean fromUser);

    public abstract void hide(@Nullable VisibilityListener listener, boolean fromUser);

    void onPreDraw() {
    }

    public abstract float getMinSize();

    abstract void getPadding(Rect padding);

    public abstract void setRippleColor(int[] state);

    public abstract void onShadowStateChanged();


    boolean usesShadowPadding() {
        return false;
    }

    GradientDrawable createGradientDrawable() {
        return new GradientDrawable();
    }

    /**
     * A view that is not visible counts as shown only while a show animation runs, and a visible
     * view counts as shown unless a hide animation runs. For example, a VISIBLE view with
     * animState ANIM_STATE_HIDING returns false.
     */
    boolean isOrWillBeShown() {
        if (view.getVisibility() != View.VISIBLE) {
            return animState == ANIM_STATE_SHOWING;
        } else if (animState != ANIM_STATE_HIDING) {
            return true;
        }
        return false;
    }

    /**
     * Mirrors isOrWillBeShown: a visible view counts as hidden only while hiding, and a view that
     * is not visible counts as hidden unless a show animation is under way.
     */
    boolean isOrWillBeHidden() {
        if (view.getVisibility() == View.VISIBLE) {
            return animState == ANIM_STATE_HIDING;
        } else if (animState != ANIM_STATE_SHOWING) {
            return true;
        }
        return false;
    }


    /**
     * getPadding fills the shared rect and onPaddingUpdated may read or change it, so the delegate
     * receives the values as they stand after that hook.
     */
    public final void updatePadding() {
        Rect rect = tmpRect;
        getPadding(rect);
        onPaddingUpdated(rect);
        shadowViewDelegate.setShadowPadding(rect.left, rect.top, rect.right, rect.bottom);
    }

    public void onAttachedToWindow() {
        if (usesShadowPadding()) {
            // The listener is built once and reused until detach; it calls onPreDraw before each
            // frame.
            addPreDrawListenerInternal();
            view.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        }
    }

    /**
     * Clearing the field makes the next attach build a fresh listener.
     */
    public void onDetachedFromWindow() {
        if (preDrawListener != null) {
            view.getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
            preDrawListener = null;
        }
    }

    private void addPreDrawListenerInternal() {
        if (preDrawListener == null) {
            preDrawListener = new ViewTreeObserver.OnPreDrawListener() {
                @Override
                public boolean onPreDraw() {
                    FloatingActionButtonImpl.this.onPreDraw();
                    // Returning true lets the pending frame draw; returning false would cancel it.
                    return true;
                }
            };
        }
    }
}
