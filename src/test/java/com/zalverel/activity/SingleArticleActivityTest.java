/*
 * Tests SingleArticleActivity opened by post id against the stub site: the post body rendered into
 * its web view, or the error view once the site is gone; handling of an image tap and an image
 * long press; the share and favourite menu actions with their analytics events; and an
 * interstitial on every third article opened, for each ad platform.
 */
package com.zalverel.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;

import com.zalverel.AppTestCase;
import com.zalverel.sqlite.ZalverelDB;
import com.zalverel.tools.Utils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

public class SingleArticleActivityTest extends AppTestCase {

    /**
     * The screen is chosen by EXTRA_ID alone; the post is fetched from the site.
     */
    SingleArticleActivity open(int id) {
        return Robolectric.buildActivity(SingleArticleActivity.class,
                new Intent(app, SingleArticleActivity.class).putExtra(SingleArticleActivity.EXTRA_ID, id)).setup().get();
    }

    @Test
    public void showsThePostOrTheErrorView() throws Exception {
        SingleArticleActivity article = open(102);
        // The body is rendered with loadDataWithBaseURL from fetched HTML, so the test polls that
        // call rather than a loaded URL.
        waitFor(() -> shadowOf(article.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(article.webView).getLastLoadDataWithBaseURL().data.contains("Dig at level -58"));
        assertEquals("Diamond finding guide", article.getTitle().toString());

        // With the site stopped, the next fetch fails and the new screen shows its error view
        // instead of content.
        site.stop();
        SingleArticleActivity offline = open(102);
        waitFor(() -> offline.errorView.getVisibility() == View.VISIBLE);
    }

    @Test
    public void imageTapOpensItAndLongPressDownloadsIt() throws Exception {
        SingleArticleActivity article = open(103);
        String image = site.getRootUrl() + "/wp-content/uploads/redstone.png";
        // The hit test result makes the view see the touch as landing on an image with this URL.
        shadowOf(article.webView).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // A down and an up 10 ms apart at the same point form a short tap, not a long press, so
        // the image opens in BrowserActivity.
        article.webView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        article.webView.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 5, 5, 0));
        Intent browser = shadowOf(article).getNextStartedActivity();
        assertEquals(image, browser.getStringExtra(BrowserActivity.EXTRA_URL));

        // The long-click listener is called directly; it queues a DownloadManager request for the
        // image, read back as request 0.
        shadowOf(article.webView).getOnLongClickListener().onLongClick(article.webView);
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(image, shadowOf(shadowOf(downloads).getRequest(0)).getUri().toString());
    }

    @Test
    public void shareAndFavoriteOnOff() throws Exception {
        SingleArticleActivity article = open(101);
        // The menu actions act on the loaded post, so the test waits for it first.
        waitFor(() -> article.post != null);
        // The RoboMenuItem carries only the item id, and the activity dispatches on that id.
        article.onOptionsItemSelected(new RoboMenuItem(SingleArticleActivity.MENU_SHARE));
        Intent chooser = shadowOf(article).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").toString().contains("ec=sharing"));

        // The first tap adds post 101 to favourites and the second removes it; the removal is
        // logged with event action "off".
        article.onOptionsItemSelected(new RoboMenuItem(SingleArticleActivity.MENU_FAVORITE));
        assertEquals("[Minecraft PE 1.21 released]", titles(ZalverelDB.getInstance(app).getFavorites(app)));
        article.onOptionsItemSelected(new RoboMenuItem(SingleArticleActivity.MENU_FAVORITE));
        assertFalse(ZalverelDB.getInstance(app).isFavorite(101));
        assertTrue(ShadowLog.getLogsForTag("GoogleAnalytics").toString().contains("ea=off"));
    }

    /** Every third opened article shows an interstitial of the site's ad platform. */
    @Test
    public void interstitialOnEveryThirdArticle() throws Exception {
        // The interval and unit id are written before anything reads them; the interval 3 gives
        // one interstitial per three opened articles.
        setting("android_interstitial_interval", 3);
        setting("android_interstitial_unit_id", "unit-7");
        loadMenu();
        // The counter is not reset between platforms, so each platform's three opens continue the
        // count and the third always lands on a multiple of 3.
        for (String platform : new String[]{"admob", "mopub", "gdfp"}) {
            setting("advertising_platform", platform);
            // The toast count restarts for each platform, so the check sees only that platform's
            // interstitial.
            ShadowToast.reset();
            for (int opened = 1; opened <= 3; opened++) {
                HomepageActivity home = Robolectric.buildActivity(HomepageActivity.class).setup().get();
                waitFor(() -> !home.posts.isEmpty());
                home.listView.performItemClick(null, 0, 0);
                shadowOf(Looper.getMainLooper()).idle();
                // A toast must appear on the third open only; the message names the platform and
                // the open number when it fails.
                assertEquals(platform + " " + opened, opened == 3, ShadowToast.shownToastCount() > 0);
            }
        }
    }
}
