/*
 * Forwards to SetupActivity as soon as it is created and finishes itself, leaving nothing of its
 * own on the back stack.
 */
package com.rendalia.ime.latin.setup;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class ShellActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivity(new Intent(this, SetupActivity.class));
        finish();
    }
}
