/*
 * Callback for a drawer tap, which receives the loaded categories and pages, the activity and
 * context, the drawer, action bar and layout, so it can act on the tap directly.
 */
package com.zalverel.tools;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.widget.LinearLayout;

import com.zalverel.object.CategoryPage;

/**
 * Told of a tap on the drawer list, with the raw list position.
 */
public interface OnClickLeftMenu {
    void OnItemClick(CategoryPage cat_pages, Activity activity, Context context, DrawerLayout drawerLayout,
                     ActionBar actionBar, LinearLayout layout, int position);
}
