package com.rendalia.ime.latin;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.inputmethodservice.Keyboard;
import android.inputmethodservice.KeyboardView;
import android.util.AttributeSet;

/**
 * The letter keys: the platform's KeyboardView, its keys drawn in the skin's text colour over the
 * input view's background (the platform view takes its key colours from its style alone).
 */
public class KeysView extends KeyboardView {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private final float gap;

    public KeysView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gap = getResources().getDisplayMetrics().density * 3;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(getResources().getDisplayMetrics().scaledDensity * 16);
        setPreviewEnabled(false);
    }

    public void setTextColor(int color) {
        paint.setColor(color);
        invalidateAllKeys();
    }

    /**
     * Each key is a faint shape of the text colour, stronger while pressed, with its label (a
     * letter in upper case while shifted).
     */
    @Override
    public void onDraw(Canvas canvas) {
        Keyboard keyboard = getKeyboard();
        if (keyboard == null) {
            return;
        }
        canvas.translate(getPaddingLeft(), getPaddingTop());
        int color = paint.getColor();
        for (Keyboard.Key key : keyboard.getKeys()) {
            rect.set(key.x + gap, key.y + gap, key.x + key.width - gap, key.y + key.height - gap);
            paint.setAlpha(key.pressed ? 0x66 : 0x22);
            canvas.drawRoundRect(rect, gap, gap, paint);
            paint.setColor(color);
            String label = key.label.toString();
            if (keyboard.isShifted() && label.length() == 1) {
                label = label.toUpperCase();
            }
            canvas.drawText(label, rect.centerX(), rect.centerY() - (paint.ascent() + paint.descent()) / 2, paint);
        }
    }
}
