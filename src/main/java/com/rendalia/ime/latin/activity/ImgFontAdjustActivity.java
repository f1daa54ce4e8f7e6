/*
 * Applies the photo skin. It shows the cropped picture named by the "filePath" extra under a
 * preview text, and lets a seek bar step through eight text colours. OK passes the path and the
 * chosen colour to SkinManager.applyCustomSkin and closes the screen.
 */
package com.rendalia.ime.latin.activity;

import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import unnamed.SkinManager;

/**
 * The last step of the photo skin: the cropped picture of the extra "filePath" under a keyboard
 * preview whose key text colour the seek bar picks. OK makes the picture, with that text colour,
 * the keyboard's custom skin.
 */
public class ImgFontAdjustActivity extends BaseActivity
        implements SeekBar.OnSeekBarChangeListener, View.OnClickListener {
    private static final Logger logger = LoggerFactory.getLogger("ImgFontAdjust");
    private static final int[] TEXT_COLORS = {Color.WHITE, Color.BLACK, Color.YELLOW, Color.RED,
            Color.GREEN, Color.CYAN, Color.BLUE, Color.MAGENTA};

    private String filePath;
    private TextView keysView;
    /**
     * Starts as white, matching the seek bar's initial position of 0, until the user moves it.
     */
    private int textColor = TEXT_COLORS[0];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_img_font_adjust);
        filePath = getIntent().getStringExtra("filePath");
        // If the picture cannot be read, the failure is logged and the screen still opens without
        // a background, and OK still applies the same path.
        try (InputStream in = new FileInputStream(filePath)) {
            ((ImageView) findViewById(R.id.img_adjust_bg)).setImageBitmap(BitmapFactory.decodeStream(in));
        } catch (IOException e) {
            logger.warn("cannot read " + filePath, e);
        }
        keysView = (TextView) findViewById(R.id.tv_adjust_keys);
        keysView.setTextColor(textColor);
        SeekBar seekBar = (SeekBar) findViewById(R.id.seek_text_color);
        // With eight colours the maximum is 7, so each progress value from 0 to 7 is a valid index
        // into TEXT_COLORS.
        seekBar.setMax(TEXT_COLORS.length - 1);
        seekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.btn_adjust_ok).setOnClickListener(this);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // The colour changes on every step, including changes made from code, so textColor always
        // matches what the preview shows.
        textColor = TEXT_COLORS[progress];
        keysView.setTextColor(textColor);
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onClick(View v) {
        SkinManager.getInstance().applyCustomSkin(filePath, textColor);
        finish();
    }
}
