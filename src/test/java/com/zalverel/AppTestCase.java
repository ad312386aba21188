package com.zalverel;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.zalverel.application.BaseApplication;
import com.zalverel.tools.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
        Utils.SettingsUtils.getSettingsPreference(app).edit().putString("appetizer_url", site.getRootUrl()).commit();
    }

    @After
    public void stopSite() {
        site.stop();
    }

    /** Runs the main looper until the condition holds; background work runs on its own threads. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 10000; !condition.getAsBoolean(); Thread.sleep(10)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected Intent nextStarted() throws InterruptedException {
        Intent[] next = new Intent[1];
        waitFor(() -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        return next[0];
    }
}
