/*
 * Drives Utils through a resumed settings activity: a shake leads a dialog flow onto a demo site
 * and a second shake leaves it, finished downloads raise a toast on the front screen, and sharing
 * a post attaches its image from the site or, once the site is stopped, from the image cache.
 * Clicks and broadcasts queue their work on the main looper, so every step idles it before
 * asserting.
 */
package com.zalverel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.zalverel.AppTestCase;
import com.zalverel.activity.SettingsActivity;
import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.sqlite.ZalverelDB;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

public class UtilsTest extends AppTestCase {

    /**
     * Each call builds and resumes a new activity, which is how the demo test reopens the screen.
     */
    SettingsActivity screen() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /**
     * One reading of 30 on the x axis is expected to count as a shake, and callers open the screen
     * before shaking.
     */
    void shake(SensorManager sensors, Sensor accelerometer) {
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(accelerometer).setValues(new float[]{30, 0, 0}).build());
    }

    void answer(String url) {
        // The newest dialog's view must be an EditText, or the cast fails.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(dialog).getView()).setText(url);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    String latestMessage() {
        return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
    }

    @Test
    public void shakeTurnsDemoModeOnThenOff() throws Exception {
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        // Without this the shadow sensor manager offers no accelerometer to listen to.
        shadowOf(sensors).addSensor(accelerometer);
        // A favorite and a live settings cache give the later checks something that the switch to
        // the demo site must clear.
        ZalverelDB.getInstance(app).addFavorite(WordpressRequests.getPost(app, 101));
        setting("appetizer_url", "");
        Utils.CacheUtils.refreshCacheTimer(Utils.CacheUtils.SETTINGS_CACHE_ID);
        SettingsActivity screen = screen();

        shake(sensors, accelerometer);
        assertEquals(app.getString(R.string.demo_mode_inst), latestMessage());
        answer("");
        assertEquals(app.getString(R.string.demo_mode_wrong_url), latestMessage());
        // Confirming an error reopens the URL prompt, and the next answer types into that prompt.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        answer(site.getRootUrl() + "/about");
        assertEquals(app.getString(R.string.demo_mode_no_plugin), latestMessage());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // With the scheme dropped, a bare host and port must still be accepted.
        answer(site.getRootUrl().replace("http://", ""));
        assertEquals(app.getString(R.string.demo_mode_enabled), ShadowToast.getTextOfLatestToast());

        // The switch completes after a delay, so two seconds of main-looper time run before its
        // effects are checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(ZalverelDB.getInstance(app).getFavorites(app).isEmpty());
        assertFalse(Utils.CacheUtils.isCacheAliveCall(Utils.CacheUtils.SETTINGS_CACHE_ID, -1));
        assertNotNull(shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm());
        assertTrue(screen.isFinishing());
        assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
        // The relaunched app reads the demo site.
        assertEquals(site.getRootUrl(), Utils.SettingsUtils.getRootUrl());

        // Statics outlive the recorded process kill in this JVM, so the flag is reset before the
        // screen reopens.
        Utils.restartedRegistered = false;
        screen();
        shake(sensors, accelerometer);
        // Leaving demo mode stores an empty root URL rather than removing the key.
        assertEquals("", Utils.SettingsUtils.getSettingsPreference(app).getString("root_url", null));
        assertEquals(app.getString(R.string.demo_mode_disabled), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void finishedDownloadsAreToldOnTheScreenInFront() {
        screen();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        String[] expected = {app.getString(R.string.downloaded_simple), app.getString(R.string.not_downloaded)};
        int[] statuses = {DownloadManager.STATUS_SUCCESSFUL, DownloadManager.STATUS_FAILED};
        // The loop index is also the download id: the shadow download manager numbers requests
        // from 0, so request 0 succeeds and request 1 fails.
        for (int id = 0; id < 2; id++) {
            Utils.ZalverelDownloadManager.getDownloadManager().downloadImage(site.getRootUrl() + "/wp-content/uploads/world.zip");
            assertTrue(shadowOf(shadowOf(downloads).getRequest(id)).getDestination().toString().endsWith("Download/world.zip"));
            shadowOf(shadowOf(downloads).getRequest(id)).setStatus(statuses[id]);
            // EXTRA_DOWNLOAD_ID is a long extra, and getLongExtra would not find an int stored
            // under it.
            app.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, (long) id));
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(expected[id], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void sharingAPostSharesItsImageFromTheCacheOrTheSite() throws Exception {
        SettingsActivity screen = screen();
        Utils.ShareUtils.sharePost(screen, WordpressRequests.getPost(app, 102));
        Intent share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The stream Uri's path is read as a file path, so the share must point at a saved copy on
        // disk.
        File image = new File(((Uri) share.getParcelableExtra(Intent.EXTRA_STREAM)).getPath());
        assertEquals("diamond.png", image.getName());
        assertEquals(117, image.length());

        Utils.ShareUtils.sharePost(screen, WordpressRequests.getPost(app, 105));
        share = shadowOf(screen).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Holiday build contest:\n" + site.getRootUrl() + "/holiday-build/", share.getStringExtra(Intent.EXTRA_TEXT));

        String cached = site.getRootUrl() + "/wp-content/uploads/redstone.png";
        // The image is loaded with disk caching and the site is then stopped, so saveToGallery can
        // only succeed from the cache.
        ImageLoader.getInstance().loadImageSync(cached, new DisplayImageOptions.Builder().cacheOnDisk(true).build());
        site.stop();
        assertEquals("redstone.png", Utils.saveToGallery(screen, cached));
    }
}
