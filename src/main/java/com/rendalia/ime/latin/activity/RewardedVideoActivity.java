package com.rendalia.ime.latin.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import unnamed.RewardedVideoManager;

/**
 * Plays the rewarded video for the item in its extras (rewarded_src_type, rewarded_src_id) through
 * RewardedVideoManager, which finishes this screen when the video is closed.
 */
public class RewardedVideoActivity extends BaseActivity {
    private static final Logger logger = LoggerFactory.getLogger("RewardedVideoActivity");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setText(R.string.rewarded_loading);
        setContentView(text);
        logger.debug("item " + getIntent().getIntExtra("rewarded_src_type", 0) + ":" + getIntent().getStringExtra("rewarded_src_id")
                + " downloading:" + getIntent().getBooleanExtra("rewarded_is_downing", false));
        RewardedVideoManager.getInstance().show();
    }
}
