/*
 * Tests MLWebView's link routing from inside a WebActivity that shows the stub site. Site links by
 * query id or permalink open the matching app screens; unknown site links and outside links go to
 * BrowserActivity; uploads are either shown through a document viewer or offered for download;
 * mailto links become an email intent. It also checks that a view told to ignore its first URL
 * lets that URL load and routes later ones, and that each finished page gets the site's script and
 * style injected.
 */
package com.zalverel.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebViewClient;

import com.zalverel.AppTestCase;
import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.CategoryActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SingleArticleActivity;
import com.zalverel.activity.WebActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

public class MLWebViewTest extends AppTestCase {
    WebActivity web;

    @Before
    public void openSiteLink() {
        // Runs before each test; the WebActivity gives a configured MLWebView whose client the
        // tests drive.
        web = Robolectric.buildActivity(WebActivity.class,
                new Intent(app, WebActivity.class).putExtra(WebActivity.EXTRA_URL, site.getRootUrl())).setup().get();
    }

    Intent follow(String link) throws InterruptedException {
        // Calls the client as the web view would on a link tap; the return value is ignored, and
        // the routed screen is read from the started intent.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, link);
        return nextStarted();
    }

    @Test
    public void siteLinksByIdOpenTheirScreens() throws Exception {
        // page_id=11 becomes a PageActivity whose URL is getPageUrl() followed by "11".
        Intent page = follow(site.getRootUrl() + "/?page_id=11");
        assertEquals(Utils.SettingsUtils.getPageUrl() + "11", page.getStringExtra(PageActivity.EXTRA_URL));
        PageActivity seeds = Robolectric.buildActivity(PageActivity.class, page).setup().get();
        waitFor(() -> shadowOf(seeds.webView).getLastLoadDataWithBaseURL() != null);
        assertTrue(shadowOf(seeds.webView).getLastLoadDataWithBaseURL().data.contains("Our favourite seeds"));

        // p=102 opens SingleArticleActivity for post 102.
        assertEquals(102, follow(site.getRootUrl() + "/?p=102").getIntExtra(SingleArticleActivity.EXTRA_ID, 0));

        // cat=3 opens CategoryActivity, which lists that category's two posts.
        Intent category = follow(site.getRootUrl() + "/?cat=3");
        CategoryActivity guides = Robolectric.buildActivity(CategoryActivity.class, category).setup().get();
        waitFor(() -> !guides.posts.isEmpty());
        assertEquals("[Ten redstone tips, Diamond finding guide]", titles(guides.posts));
    }

    @Test
    public void permalinksOpenTheirScreens() throws Exception {
        // Permalinks are matched against the site's content: /redstone-tips/ gives post 103,
        // /about/ gives page 10, and /category/guides/ gives the Guides archive.
        assertEquals(103, follow(site.getRootUrl() + "/redstone-tips/").getIntExtra(SingleArticleActivity.EXTRA_ID, 0));
        assertEquals(10, follow(site.getRootUrl() + "/about/").getIntExtra(PageActivity.EXTRA_ID, 0));
        Intent archive = follow(site.getRootUrl() + "/category/guides/");
        CategoryActivity guides = Robolectric.buildActivity(CategoryActivity.class, archive).setup().get();
        waitFor(() -> !guides.posts.isEmpty());
        assertEquals("Guides", guides.getTitle().toString());
        assertEquals(2, guides.posts.size());
        // A site URL that matches nothing falls back to BrowserActivity with the URL unchanged.
        String unknown = site.getRootUrl() + "/no-such-post/";
        assertEquals(unknown, follow(unknown).getStringExtra(BrowserActivity.EXTRA_URL));
    }

    @Test
    public void uploadsMailAndOutsideLinks() throws Exception {
        String pdf = site.getRootUrl() + "/wp-content/uploads/levels.pdf";
        // A PDF upload is rewritten to the document viewer URL, with the original URL passed
        // through Uri.encode as the url parameter.
        assertEquals("http://docs.google.com/gview?embedded=true&url=" + Uri.encode(pdf), web.webView.checkContentTypeDownload(pdf));

        // A zip upload is offered for download in a dialog named after the file; the dialog can
        // appear only after main-looper work, so the test polls for it.
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, site.getRootUrl() + "/wp-content/uploads/world.zip");
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
                && "Download world.zip?".equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        // Confirming queues exactly one download request.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(1, shadowOf(downloads).getRequestCount());

        Intent mail = follow("mailto:editor@mcpe.localhost?subject=Hi");
        assertEquals("editor@mcpe.localhost", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        String outside = site.getRootUrl().replace("127.0.0.1", "localhost") + "/about/";
        assertEquals(outside, follow(outside).getStringExtra(BrowserActivity.EXTRA_URL));

        // An outside upload's content type is looked up off the main thread.
        PausedExecutorService background = new PausedExecutorService();
        ShadowPausedAsyncTask.overrideExecutor(background);
        // The earlier dialog stays the latest until the paused background lookup runs and its
        // result is handled on the main looper.
        AlertDialog asked = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(web.webView).getWebViewClient().shouldOverrideUrlLoading(web.webView, outside.replace("about/", "wp-content/uploads/world.zip"));
        assertSame(asked, ShadowAlertDialog.getLatestAlertDialog());
        background.runAll();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Download world.zip?", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNotSame(asked, ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void homeKeepsItsFirstPageThenRoutesLinks() throws Exception {
        // Built standalone on the activity, so the routing flags can be set before any page loads.
        MLWebView home = new MLWebView(web);
        home.setup(web);
        home.setAllowOpenBrowserActivity(false);
        home.setIgnoreFirstUrl(true);
        // While the first URL is ignored, handleUrlLoad returns false and the view loads that URL
        // itself.
        assertFalse(home.handleUrlLoad(site.getRootUrl() + "/?p=101"));
        shadowOf(home).getWebViewClient().onPageFinished(home, site.getRootUrl());
        // After a page has finished, the same URL is intercepted and routed to post 101.
        assertTrue(home.handleUrlLoad(site.getRootUrl() + "/?p=101"));
        assertEquals(101, nextStarted().getIntExtra(SingleArticleActivity.EXTRA_ID, 0));
    }

    @Test
    public void finishedPageGetsTheSiteScriptAndStyle() {
        setting("webview_js", "javascript:window.app=1");
        setting("webview_css", "h1 { color: green; }");
        List<String> loaded = new ArrayList<String>();
        // loadUrl is overridden to record calls instead of loading, so each injected script can be
        // checked in order; the first recorded call is not checked.
        MLWebView view = new MLWebView(web) {
            @Override
            public void loadUrl(String url) {
                loaded.add(url);
            }
        };
        view.setup(web);
        ((WebViewClient) shadowOf(view).getWebViewClient()).onPageFinished(view, site.getRootUrl());
        // Recorded calls 1 to 3 are the site's script, the site's CSS added as a style element,
        // and the built-in .ml_hide rule.
        assertEquals("javascript:window.app=1", loaded.get(1));
        assertTrue(loaded.get(2).contains("style.innerHTML = 'h1 { color: green; }'"));
        assertTrue(loaded.get(3).contains(".ml_hide { display: none; }"));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
