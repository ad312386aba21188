/*
 * Base for screens that show site content. onCreate stacks an MLWebView with a hidden error text
 * in a frame, and subclasses load content into webView after calling super.onCreate, revealing
 * errorView when loading fails.
 */
package com.zalverel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.tools.MLWebView;

/**
 * A screen that shows site content in an MLWebView, with an error view for when it can't be had.
 */
public class WebContentActivity extends Activity {
    public MLWebView webView;
    public TextView errorView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout frame = new FrameLayout(this);
        webView = new MLWebView(this);
        webView.setup(this);
        // Hidden at first; subclasses or MLWebView calls that are given errorView make it visible.
        errorView = new TextView(this);
        errorView.setText(R.string.error_internet);
        errorView.setVisibility(View.GONE);
        frame.addView(webView);
        // Added after the web view, so the frame draws it on top.
        frame.addView(errorView);
        setContentView(frame);
    }
}
