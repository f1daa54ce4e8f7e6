package com.rendalia.ime.latin;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.inputmethodservice.Keyboard;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.KeyboardTheme;

/**
 * The keyboard's root view: the panel area, the row of buttons that opens the sticker, notes and
 * skin panels, and the letter keys below it.
 */
public class InputView extends LinearLayout {

    public InputView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        getKeys().setKeyboard(new Keyboard(getContext(), R.xml.qwerty));
    }

    public ViewGroup getPanelArea() {
        return (ViewGroup) findViewById(R.id.panel_area);
    }

    public KeysView getKeys() {
        return (KeysView) findViewById(R.id.keys);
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
        getKeys().setVisibility(GONE);
    }

    /**
     * Drops the panel's view and shows the keys again.
     */
    public void showKeys() {
        ViewGroup area = getPanelArea();
        area.removeAllViews();
        area.setVisibility(GONE);
        findViewById(R.id.panel_row).setVisibility(VISIBLE);
        getKeys().setVisibility(VISIBLE);
    }

    /**
     * Paints the keyboard after the skin's theme, or in its own colours when there is none: the
     * background colour or the photo skin's picture behind the keys, the text colour on the key
     * labels and the panel row's words, the bar colour behind that row, whose icons are themed
     * again.
     */
    public void applyTheme(KeyboardTheme theme) {
        Resources res = getResources();
        int textColor = theme != null ? theme.textColor : res.getColor(R.color.key_text);
        if (theme == null) {
            setBackgroundColor(res.getColor(R.color.keyboard_bg));
        } else if (theme.backgroundImage != null) {
            setBackgroundDrawable(new BitmapDrawable(res, theme.backgroundImage));
        } else {
            setBackgroundColor(theme.color);
        }
        ViewGroup row = (ViewGroup) findViewById(R.id.panel_row);
        row.setBackgroundColor(theme != null ? theme.barBgColor : res.getColor(R.color.keyboard_bar));
        for (int i = 0; i < row.getChildCount(); i++) {
            ViewGroup button = (ViewGroup) row.getChildAt(i);
            ((ImageView) button.getChildAt(0)).setImageDrawable(res.getDrawable(R.drawable.ic_panel));
            ((TextView) button.getChildAt(1)).setTextColor(textColor);
        }
        getKeys().setTextColor(textColor);
    }
}
