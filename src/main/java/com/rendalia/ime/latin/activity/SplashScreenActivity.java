/*
 * Posts one delayed task when created that opens the main screen with argument 0 and then finishes
 * the splash; onDestroy cancels that task if it has not run yet.
 */
package com.rendalia.ime.latin.activity;

import android.os.Bundle;
import android.os.Handler;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

/**
 * Shows the app's name for a moment, then opens the main screen on its first tab.
 */
public class SplashScreenActivity extends BaseActivity {
    static final long SPLASH_MS = 1500;
    private final Handler handler = new Handler();
    private final Runnable openMain = new Runnable() {
        @Override
        public void run() {
            MainActivity.launch(SplashScreenActivity.this, 0);
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        handler.postDelayed(openMain, SPLASH_MS);
    }

    @Override
    protected void onDestroy() {
        // Without this removal, leaving the splash early would still open the main screen once the
        // delay ends.
        handler.removeCallbacks(openMain);
        super.onDestroy();
    }
}
