/*
 * Shows a page in the inherited MLWebView. The page is either one of the shared loaded pages,
 * picked by EXTRA_INDEX_PAGE, or given only by EXTRA_URL; both go to reloadPage together with the
 * error view.
 */
package com.zalverel.activity;

import android.os.Bundle;

import com.zalverel.application.BaseApplication;
import com.zalverel.object.Page;

/**
 * A page: EXTRA_INDEX_PAGE into the loaded pages, or EXTRA_ID with EXTRA_URL.
 */
public class PageActivity extends WebContentActivity {
    public static final String EXTRA_INDEX_PAGE = "index_page";
    public static final String EXTRA_ID = "id";
    public static final String EXTRA_URL = "url";
    public static final String EXTRA_IS_FROM_MENU = "is_from_menu";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Page page = null;
        // -1 means no index was passed: page stays null and the title is left unchanged.
        int index = getIntent().getIntExtra(EXTRA_INDEX_PAGE, -1);
        if (index >= 0) {
            // Indexes list_pages directly, where the site's pages sit before the system pages that
            // CategoryPage adds. An out-of-range index throws.
            page = BaseApplication.getInstance().categoryPage.list_pages.get(index);
            setTitle(page.getTitle());
        }
        // The error view is passed in so reloadPage can show it when the page cannot be loaded.
        webView.reloadPage(this, page, getIntent().getStringExtra(EXTRA_URL), errorView);
    }
}
