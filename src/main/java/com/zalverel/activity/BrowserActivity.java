/*
 * Shows one address in a bare web view with JavaScript turned on, and keeps every link it follows
 * inside that same view.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * The in-app browser: a web view that follows every link itself.
 */
public class BrowserActivity extends Activity {
    public static final String EXTRA_URL = "url";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.getSettings().setJavaScriptEnabled(true);
        // A plain WebViewClient makes the web view load tapped links itself rather than handing
        // them to another app.
        webView.setWebViewClient(new WebViewClient());
        setContentView(webView);
        // SingleArticleActivity.launchImages puts an image address in this extra.
        webView.loadUrl(getIntent().getStringExtra(EXTRA_URL));
    }
}
