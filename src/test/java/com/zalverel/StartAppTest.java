/*
 * Follows the launcher path end to end. The splash screen fetches the site's menu and settings and
 * then starts HomepageActivity, whose drawer, posts and action bar are checked against the stub
 * site's content. Other tests check that a settings cache marked fresh stops the settings fetch,
 * and that the bar's colour, logo and white title come from what the splash screen stored. Each
 * screen is printed to standard output as it is reached.
 */
package com.zalverel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.text.Html;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.widget.ImageView;

import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.SingleArticleActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * The start command (see README): the launcher on the stub site, printing what each screen shows.
 */
public class StartAppTest extends AppTestCase {

    @Test
    public void startReachesHomeWithTheSiteMenu() throws Exception {
        // The package's launch intent resolves to the manifest's launcher activity, so the splash
        // screen starts exactly as a launcher would start it.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class, launch).setup().get();
        System.out.println("[splash] " + splash.getTitle());
        // Blocks until the splash screen, after its background loading, starts the next screen.
        Intent next = nextStarted();
        assertEquals(HomepageActivity.class.getName(), next.getComponent().getClassName());

        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, next).setup().get();
        // Posts arrive from a background fetch, so the test polls before reading the list.
        waitFor(() -> !home.posts.isEmpty());
        List<String> drawer = new ArrayList<String>();
        for (Map<String, String> item : home.leftMenu.mListItems)
            drawer.add(item.get("title"));
        List<String> posts = new ArrayList<String>();
        home.posts.forEach(p -> posts.add(p.title));
        System.out.println("[home] action bar: " + home.getActionBar().getTitle());
        System.out.println("[home] drawer: " + drawer);
        System.out.println("[home] posts: " + posts);

        // The expected order fixes the drawer layout: "All posts", then categories, pages and the
        // site link, then the fixed items and the social links.
        assertEquals("[All posts, News, Guides, About, Seeds, Site, Favorites, Contact us, Settings, Facebook, Twitter]",
                drawer.toString());
        assertEquals("[Ten redstone tips, Diamond finding guide, Minecraft PE 1.21 released]", posts.toString());
        // The site's settings are stored under their own keys and types.
        assertEquals(3, Utils.SettingsUtils.getSettingsPreference(app).getInt("android_interstitial_interval", 0));
        assertEquals("(c) 2026 Minecraft PE Cheats", Utils.SettingsUtils.getCopyrightString());
    }

    @Test
    public void freshSettingsCacheIsNotFetchedAgain() throws Exception {
        // Marks the settings cache as just refreshed, so the splash screen treats its settings as
        // fresh and does not fetch them.
        Utils.CacheUtils.refreshCacheTimer(Utils.CacheUtils.SETTINGS_CACHE_ID);
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        nextStarted();
        assertEquals("", Utils.SettingsUtils.getCopyrightString());
    }

    /**
     * The bar title is a Spanned whose first ForegroundColorSpan must be white; if the title has
     * no span, the [0] index throws and the test fails. Html.toHtml with flag 0 prints the markup
     * that the span produces.
     */
    static void assertTitleInWhite(String title, Activity activity) {
        Spanned shown = (Spanned) activity.getActionBar().getTitle();
        System.out.println("[" + activity.getClass().getSimpleName() + "] action bar title: " + Html.toHtml(shown, 0).trim());
        assertEquals(title, shown.toString());
        assertEquals(Color.WHITE, shown.getSpans(0, shown.length(), ForegroundColorSpan.class)[0].getForegroundColor());
    }

    /** The site's bar colours and logo, and the screen's title, as the splash screen stored them. */
    @Test
    public void actionBarTakesTheSiteColoursLogoAndTitle() throws Exception {
        Robolectric.buildActivity(SplashScreenActivity.class).setup();
        HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class, nextStarted()).setup().get();
        // Reads the private mBackground field of the framework's action_bar_container view, found
        // by identifier in the android package, because the bar exposes no getter for its
        // background.
        ColorDrawable background = ReflectionHelpers.getField(home.getWindow().getDecorView()
                .findViewById(home.getResources().getIdentifier("action_bar_container", "id", "android")), "mBackground");
        assertEquals(Color.parseColor("#2E7D32"), background.getColor());
        assertTitleInWhite("All posts", home);
        ImageView icon = home.getWindow().getDecorView().findViewById(android.R.id.home);
        // isShown is true only when the icon and all its ancestors are visible.
        assertTrue(icon.isShown());
        System.out.println("[home] action bar: background " + Integer.toHexString(background.getColor())
                + ", shown icon " + icon.getDrawable().getIntrinsicWidth() + "x" + icon.getDrawable().getIntrinsicHeight() + " px");
        // The icon must be the logo bitmap the splash screen stored, which is 32 px wide.
        assertEquals(32, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());

        SingleArticleActivity article = Robolectric.buildActivity(SingleArticleActivity.class,
                new Intent(app, SingleArticleActivity.class).putExtra(SingleArticleActivity.EXTRA_ID, 102)).setup().get();
        // The post loads in the background and the title is set from it, so the test waits for the
        // post first.
        waitFor(() -> article.post != null);
        assertTitleInWhite("Diamond finding guide", article);
    }
}
