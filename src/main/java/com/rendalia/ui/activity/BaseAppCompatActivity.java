package com.rendalia.ui.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.rendalia.ime.MainApp;

/**
 * The app's activities with an action bar: each is listed in MainApp while it exists, as
 * BaseActivity's are.
 */
public class BaseAppCompatActivity extends AppCompatActivity {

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
}
