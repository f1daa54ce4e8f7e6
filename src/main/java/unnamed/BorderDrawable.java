/*
 * Draws an anti-aliased oval ring that fits the bounds, its stroke coloured by a vertical gradient
 * rebuilt on each draw: top outer, top inner, tint, end inner and end outer at 0, 0.25, 0.5, 0.75
 * and 1 of the ring's height. Each setter stores its value and calls invalidateSelf().
 */
package unnamed;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A circular ring whose stroke shades from the top colours to the end colours, tinted by the
 * border tint's colour for the current state.
 */
public class BorderDrawable extends Drawable {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int topOuter, topInner, endInner, endOuter;
    private float borderWidth;
    private int tint;

    public BorderDrawable() {
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setGradientColors(int topOuterStrokeColor, int topInnerStrokeColor,
                                  int endOuterStrokeColor, int endInnerStrokeColor) {
        topOuter = topOuterStrokeColor;
        topInner = topInnerStrokeColor;
        endOuter = endOuterStrokeColor;
        endInner = endInnerStrokeColor;
        invalidateSelf();
    }

    public void setBorderWidth(float width) {
        borderWidth = width;
        paint.setStrokeWidth(width);
        invalidateSelf();
    }

    public void setBorderTint(ColorStateList tintList) {
        // The tint is worked out once, here, against the drawable's state at this moment; a null
        // list gives 0, a transparent middle stop.
        tint = tintList == null ? 0 : tintList.getColorForState(getState(), tintList.getDefaultColor());
        invalidateSelf();
    }

    @Override
    public void draw(Canvas canvas) {
        rect.set(getBounds());
        // The stroke is centred on the oval's path, so the bounds are inset by half the width.
        // Example: 100x100 bounds with width 8 give an oval from 4 to 96, and the stroke's outer
        // edge meets the bounds.
        float half = borderWidth / 2f;
        rect.inset(half, half);
        paint.setShader(new LinearGradient(0, rect.top, 0, rect.bottom,
                new int[]{topOuter, topInner, tint, endInner, endOuter},
                new float[]{0f, 0.25f, 0.5f, 0.75f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawOval(rect, paint);
    }

    @Override
    public void setAlpha(int alpha) {
        paint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        paint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        // With a zero width nothing is painted, so the drawable reports itself as transparent.
        return borderWidth > 0 ? PixelFormat.TRANSLUCENT : PixelFormat.TRANSPARENT;
    }
}
