/*
 * An ImageView whose four image and background setters pass their argument through the static
 * theme helpers before handing it to ImageView. Each image set later is recolored with the current
 * KeyboardTheme's color by ImageTinter, which is given Color.WHITE as the source color. With no
 * current theme or a null input, the value passes through unchanged.
 */
package com.rendalia.skin;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import unnamed.ImageTinter;
import unnamed.KeyboardTheme;
import unnamed.SkinDrawables;
import unnamed.SkinManager;

/**
 * SkinImageView
 * 按当前皮肤主题颜色着色的ImageView
 */

public class SkinImageView extends ImageView {

    public SkinImageView(Context context) {
        super(context);
    }

    public SkinImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SkinImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * 为Bitmap添加主题颜色
     */
    public static Bitmap applyThemeToBitmap(Bitmap srcBitmap) {
        // The theme is read on every call, so an image set before a theme change keeps its old
        // tint until it is set again.
        KeyboardTheme theme = SkinManager.getInstance().getCurrentTheme();
        if (theme != null && srcBitmap != null) {
            return ImageTinter.getInstance().tintBitmap(srcBitmap, Color.WHITE, theme.color);
        }
        return srcBitmap;
    }

    /**
     * 为Drawable添加主题颜色
     */
    public static Drawable applyThemeToDrawable(Drawable src) {
        KeyboardTheme theme = SkinManager.getInstance().getCurrentTheme();
        if (theme != null && src != null) {
            // Only BitmapDrawable and AnimationDrawable are recolored; every other Drawable type
            // is returned as given.
            if (src instanceof BitmapDrawable) {
                Bitmap bitmap = ((BitmapDrawable) src).getBitmap();
                src = ImageTinter.getInstance().tintDrawable(bitmap, Color.WHITE, theme.color);
            } else if (src instanceof AnimationDrawable) {
                AnimationDrawable animationDrawable = (AnimationDrawable) src;
                // Rebuilds the animation frame by frame, recursing so that bitmap frames get
                // tinted, and copies each frame's duration, the one-shot flag and the running
                // state, so a running 3-frame loop comes back as a running 3-frame loop.
                AnimationDrawable animSrc = new SkinDrawables.SkinAnimationDrawable();
                for (int i = 0; i < animationDrawable.getNumberOfFrames(); i++) {
                    Drawable drawable = animationDrawable.getFrame(i);
                    int duration = animationDrawable.getDuration(i);
                    animSrc.addFrame(SkinImageView.applyThemeToDrawable(drawable), duration);
                }
                animSrc.setOneShot(animationDrawable.isOneShot());
                if (animationDrawable.isRunning()) {
                    animSrc.start();
                }
                src = animSrc;
            }
        }
        return src;
    }

    @Override
    public void setBackground(Drawable background) {
        super.setBackground(applyThemeToDrawable(background));
    }

    @Override
    public void setBackgroundDrawable(Drawable background) {
        super.setBackgroundDrawable(applyThemeToDrawable(background));
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(applyThemeToBitmap(bm));
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(applyThemeToDrawable(drawable));
    }
}
