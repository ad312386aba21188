/*
 * Base for the Robolectric tests. Before each test it starts a PluginServer stub site and writes
 * its root into the appetizer_url setting; after each test it stops the site and resets static
 * singletons by reflection. Subclasses write typed preferences with setting, fetch categories and
 * pages with loadMenu, and use waitFor and nextStarted to poll for results of background work
 * while pumping the main looper.
 */
package com.zalverel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalverel.application.BaseApplication;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Post;
import com.zalverel.sqlite.ZalverelDB;
import com.zalverel.tools.AdsController;
import com.zalverel.tools.EventsTracker;
import com.zalverel.tools.Utils;
import com.zalverel.tools.WordpressRequests;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import wpplugin.PluginServer;

/**
 * Runs the app under Robolectric against the stub site, which the appetizer_url setting points at.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected PluginServer site;
    protected BaseApplication app;

    @Before
    public void startSite() throws Exception {
        site = new PluginServer();
        app = BaseApplication.getInstance();
        // commit finishes the write before any screen or request reads the setting, so every later
        // fetch resolves against the stub's root.
        Utils.SettingsUtils.getSettingsPreference(app).edit().putString("appetizer_url", site.getRootUrl()).commit();
    }

    /** Each test is a new process for the app: its static state starts anew. */
    @After
    public void stopSite() throws Exception {
        site.stop();
        ImageLoader.getInstance().destroy();
        // Each row holds a class, a static field name and the value to write back (null, 0 or
        // false). Because the fields are static, set takes a null receiver.
        for (Object[] field : new Object[][]{{ZalverelDB.class, "instance", null}, {AdsController.class, "insterstialCounter", 0},
                {AdsController.class, "interstitalAdInstance", null}, {EventsTracker.class, "sharedTracker", null},
                {Utils.class, "restartedRegistered", false}, {Utils.ZalverelDownloadManager.class, "g_instance", null},
                {Utils.ShakeSensorListener.class, "gShakeListener", null}}) {
            Field f = ((Class<?>) field[0]).getDeclaredField((String) field[1]);
            f.setAccessible(true);
            f.set(null, field[2]);
        }
    }

    /** What the splash screen loads for the drawer. */
    protected CategoryPage loadMenu() {
        // The result is stored on the application as well as returned, so screens built afterwards
        // find the menu already loaded.
        return app.categoryPage = WordpressRequests.getAllCategoriesPages(app, new CategoryPage());
    }

    protected void setting(String key, Object value) {
        android.content.SharedPreferences.Editor editor = Utils.SettingsUtils.getSettingsPreference(app).edit();
        // The branch follows the runtime type. A value that is neither Boolean nor Integer is cast
        // to String, so a Long would throw ClassCastException, while null reaches putString, which
        // SharedPreferences treats as removing the key.
        if (value instanceof Boolean)
            editor.putBoolean(key, (Boolean) value);
        else if (value instanceof Integer)
            editor.putInt(key, (Integer) value);
        else
            editor.putString(key, (String) value);
        editor.commit();
    }

    public static String titles(List<Post> posts) {
        List<String> titles = new ArrayList<String>();
        for (Post post : posts)
            titles.add(post.title);
        // List.toString gives "[a, b]", the form the tests' expected strings use.
        return titles.toString();
    }

    /** Runs the main looper until the condition holds; background work runs on its own threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // Checks the condition every 10 ms for at most 10000 ms. Between checks, idle runs the
        // tasks posted to the main looper, so results handed back from background threads become
        // visible.
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent from the queue, so the lambda keeps it in an
        // array slot; a lambda cannot assign a local variable, and a second call would return the
        // next intent or null.
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
