package com.rendalia.ime.latin;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The keyboard's root view, which holds its panels.
 */
public class InputView extends FrameLayout {

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
