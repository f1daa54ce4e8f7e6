package com.rendalia.ime.latin.setup;

import android.os.Bundle;
import android.view.View;

import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

/**
 * The privacy notice shown over the system settings while the user enables the keyboard.
 */
public class PrivacyDialogActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy_dialog);
        findViewById(R.id.btn_privacy_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
