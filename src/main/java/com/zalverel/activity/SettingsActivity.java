package com.zalverel.activity;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.tools.Utils;

/**
 * The settings screen: the site's copyright line.
 */
public class SettingsActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.action_settings);
        TextView copyright = new TextView(this);
        // The text comes from the stored site settings, which SplashScreenActivity refreshes.
        copyright.setText(Utils.SettingsUtils.getCopyrightString());
        setContentView(copyright);
    }
}
