package com.zalverel;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The start command (see README): the launcher on the stub site, printing what each screen shows.
 */
public class StartAppTest extends AppTestCase {

    @Test
    public void startReachesHomeWithTheSiteMenu() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        System.out.println("[splash] " + splash.getTitle());
        Intent next = nextStarted();
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());

        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
        waitFor(() -> !home.posts.isEmpty());
        List<String> drawer = new ArrayList<String>();
        for (Map<String, String> item : home.leftMenu.mListItems)
            drawer.add(item.get("title"));
        List<String> posts = new ArrayList<String>();
        home.posts.forEach(p -> posts.add(p.title));
        System.out.println("[home] action bar: " + home.getActionBar().getTitle());
        System.out.println("[home] drawer: " + drawer);
        System.out.println("[home] posts: " + posts);

        assertEquals("[All posts, News, Guides, About, Seeds, Site, Favorites, Contact us, Settings, Facebook, Twitter]",
                drawer.toString());
        assertEquals("[Ten redstone tips, Diamond finding guide, Minecraft PE 1.21 released]", posts.toString());
        // The site's settings are stored under their own keys and types.
        assertEquals(3, Utils.SettingsUtils.getSettingsPreference(app).getInt("android_interstitial_interval", 0));
        assertEquals("(c) 2026 Minecraft PE Cheats", Utils.SettingsUtils.getCopyrightString());
    }

    @Test
    public void freshSettingsCacheIsNotFetchedAgain() throws Exception {
        Utils.CacheUtils.refreshCacheTimer(Utils.CacheUtils.SETTINGS_CACHE_ID);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        nextStarted();
        assertEquals("", Utils.SettingsUtils.getCopyrightString());
    }
}
