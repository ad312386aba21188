/*
 * Loads the address in EXTRA_URL into the inherited MLWebView.
 */
package com.zalverel.activity;

import android.os.Bundle;

/**
 * A link of the drawer, in an MLWebView.
 */
public class WebActivity extends WebContentActivity {
    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The web view was already created and set up by WebContentActivity.onCreate.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
