package com.rendalia.ime.latin.setup;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.inputmethod.InputMethodManager;

import com.rendalia.ime.latin.activity.SplashScreenActivity;

import unnamed.ImeUtils;

/**
 * Sends a user whose keyboard is not yet enabled and selected to the set-up guide, and others to
 * the splash screen.
 */
public class SetupActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        boolean ready = ImeUtils.isImeEnabled(this, imm) && ImeUtils.isImeActivated(this, imm);
        startActivity(new Intent(this, ready ? SplashScreenActivity.class : SetupGuideActivity.class));
        finish();
    }
}
