/*
 * Builds a web view in code as the whole screen and loads the intent's "url" extra into it, after
 * the base class has registered the activity.
 */
package com.rendalia.ime.latin.activity;

import android.os.Bundle;
import android.webkit.WebView;

import com.rendalia.ui.activity.BaseActivity;

/**
 * Shows the agreement page given in the extra "url".
 */
public class PrivacyActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        setContentView(webView);
        webView.loadUrl(getIntent().getStringExtra("url"));
    }
}
