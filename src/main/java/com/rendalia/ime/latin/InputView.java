package com.rendalia.ime.latin;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The keyboard's root view, which holds its panels: the panel area and the row of buttons that
 * opens the sticker, notes and skin panels.
 */
public class InputView extends FrameLayout {

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ViewGroup getPanelArea() {
        return (ViewGroup) findViewById(R.id.panel_area);
    }

    /**
     * Shows the panel's view in place of the keys.
     */
    public void showPanel(View panel) {
        ViewGroup area = getPanelArea();
        area.removeAllViews();
        area.addView(panel);
        area.setVisibility(VISIBLE);
        findViewById(R.id.panel_row).setVisibility(GONE);
    }

    /**
     * Drops the panel's view and shows the keys again.
     */
    public void showKeys() {
        ViewGroup area = getPanelArea();
        area.removeAllViews();
        area.setVisibility(GONE);
        findViewById(R.id.panel_row).setVisibility(VISIBLE);
    }
}
