package com.rendalia.ui.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.WindowManager;

import com.rendalia.ime.MainApp;

/**
 * The app's plain activities: each is listed in MainApp while it exists, so the app can finish it.
 */
public class BaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MainApp.getInstance().addActivity(this);
    }

    @Override
    protected void onDestroy() {
        MainApp.getInstance().removeActivity(this);
        super.onDestroy();
    }

    /**
     * Hides the status bar, or shows it again.
     */
    public void setFullScreen(boolean fullScreen) {
        if (fullScreen) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }
}
