/*
 * Constructing an instance copies the stored subscription username and password into
 * BaseApplication fields, with null for a missing key. The two key constants are shared with
 * CommonFunctions.subscriptionLogout, which removes them.
 */
package com.zalverel.tools;

import android.content.Context;
import android.content.SharedPreferences;

import com.zalverel.application.BaseApplication;

/**
 * Loads the stored subscription credentials into BaseApplication.
 */
public class MySharedPreferences {
    public static final String USERNAME = "subscription_username";
    public static final String PASSWORD = "subscription_password";

    /**
     * The object keeps no state; its only effect is on BaseApplication, so a later construction
     * picks up whatever is stored at that moment.
     */
    public MySharedPreferences(Context context) {
        SharedPreferences settings = Utils.SettingsUtils.getSettingsPreference(context);
        BaseApplication.getInstance().subscriptionUsername = settings.getString(USERNAME, null);
        BaseApplication.getInstance().subscriptionPassword = settings.getString(PASSWORD, null);
    }
}
