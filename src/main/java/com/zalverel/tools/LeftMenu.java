/*
 * Builds and drives the app's navigation drawer: it turns the categories, pages and URLs of a
 * CategoryPage into ListView rows and opens the matching screen when a row is picked.
 * displayPagesMenu, run from the constructor, fills one list of string maps in a fixed order: an
 * optional Home row, categories, content pages, URL links, then system pages such as favorites,
 * email, settings and logout. Each map carries a "type" that launchPageOrTabs later reads to
 * decide how to open the row. Row clicks go, with their position, to the supplied OnClickLeftMenu,
 * and launchPageOrTabs maps a position back to its row through mListItems. The drawer also hosts
 * an optional SearchView that starts SearchActivity on submit.
 */
package com.zalverel.tools;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.support.v4.app.ActionBarDrawerToggle;
import android.support.v4.view.GravityCompat;
import android.support.v4.widget.DrawerLayout;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.FavoritesActivity;
import com.zalverel.activity.HomepageActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SearchActivity;
import com.zalverel.activity.SettingsActivity;
import com.zalverel.activity.SplashScreenActivity;
import com.zalverel.activity.WebActivity;
import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.application.BaseApplication;
import com.zalverel.config.Config;
import com.zalverel.object.Category;
import com.zalverel.object.CategoryPage;
import com.zalverel.object.Page;
import com.zalverel.object.URL;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class LeftMenu implements SearchView.OnQueryTextListener
{
    private String PAGE_FACEBOOK = "Facebook";
    private String PAGE_TWITTER = "Twitter";
    public DrawerLayout mDrawerLayout;
    public ActionBarDrawerToggle mDrawerToggle;
    private ListView mDrawerList;
    private View menu_view;
    private CategoryPage cat_pages;
    private Context context;
    private Activity activity;
    private OnClickLeftMenu onClickLeftMenu;
    private String page_title_favorites, menu_email;
    private String email;
    private String logout;
    public LinearLayout layout;
    /**
     * Number of rows placed before the categories: 1 when the Home row is added, 0 otherwise.
     */
    public int catOffset = 0;

    /**
     * Holds the same list that is handed to the drawer adapter, so a click position indexes the
     * map for that row; displayPagesMenu replaces it on each call.
     */
    public ArrayList<HashMap<String,String>> mListItems = new ArrayList<HashMap<String, String>>();

    /**
     * All fields are assigned before displayPagesMenu runs, because it reads activity, context,
     * cat_pages and menu_view straight away.
     */
    public LeftMenu(View menu_view, CategoryPage cat_pages, Context context, Activity activity, OnClickLeftMenu onClickLeftMenu)
    {
        this.menu_view = menu_view;
        this.cat_pages = cat_pages;
        this.context = context;
        this.activity = activity;
        this.onClickLeftMenu = onClickLeftMenu;

        displayPagesMenu();
    }

    /**
     * Rebuilds the whole drawer: resource strings first, then the row list, then the views and the
     * adapter. The order of the display calls fixes the row positions, and clicks report
     * positions, so reordering them changes which row each position means. displayPagesInMenu runs
     * twice over the same pages, once keeping content pages and once keeping system pages, so the
     * system entries land after the URL rows.
     */
    public void displayPagesMenu()
    {
        page_title_favorites = activity.getResources().getString(R.string.page_title_favorites);
        menu_email = activity.getResources().getString(R.string.menu_email);
        email = activity.getResources().getString(R.string.email);
        // A non-empty contact email from settings overrides the email resource used later for the
        // mailto link.
        if (Utils.SettingsUtils.getContactEmail().length() > 0)
            email = Utils.SettingsUtils.getContactEmail();

        logout = "Logout";

        // display search view
        displaySearchView();

        ArrayList<HashMap<String, String>> listItem = new ArrayList<HashMap<String, String>>();

        // display cats above pages in menu
        displayHomepageControlsInMenu(listItem);
        displayCatsInMenu(listItem);
        displayPagesInMenu(listItem, false);

        displayUrlsInMenu(listItem);

        // display and show system pages in menu
        displayPagesInMenu(listItem, true);

        // Views are looked up only after the list is built; the toggle is registered as the drawer
        // listener so the action bar indicator tracks the drawer state.
        mDrawerLayout = (DrawerLayout)menu_view.findViewById(R.id.drawer_layout);
        layout = (LinearLayout)menu_view.findViewById(R.id.left_drawer);
        mDrawerList = (ListView)menu_view.findViewById(R.id.left_drawer_child);
        mDrawerLayout.setDrawerShadow(R.drawable.drawer_shadow, GravityCompat.START);

        mDrawerToggle = new ActionBarDrawerToggle(activity, mDrawerLayout, R.drawable.ic_drawer,R.string.action_open,R.string.action_close)
        {
            public void onDrawerClosed(View view) {
            }

            public void onDrawerOpened(View drawerView) {
            }
        };
        mDrawerLayout.setDrawerListener(mDrawerToggle);
        // SimpleAdapter binds each map's "icon" value, a drawable id stored as a string, to
        // img_page and "title" to title_page; the "id" and "type" keys are used only for click
        // handling.
        SimpleAdapter adapter = new SimpleAdapter(context, listItem, R.layout.item_page, new String[]{"icon", "title"}, new int[]{R.id.img_page,R.id.title_page});

        // Assigned only after the list is complete, so launchPageOrTabs indexes the same list the
        // adapter shows.
        this.mListItems = listItem;

        mDrawerList.setAdapter(adapter);

        mDrawerList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // The position counts every row built above, Home row included, so it matches the
                // index into mListItems.
                onClickLeftMenu.OnItemClick(cat_pages, activity, context, mDrawerLayout, activity.getActionBar(), layout, position);
            }
        });
    }

    /**
     * Each row stores the name of one of these constants under "type", and launchPageOrTabs parses
     * it back with valueOf. MenuHome, MenuArticles and MenuCategories all fall to the default
     * branch there and open HomepageActivity.
     */
    public enum MenuItemTypes {
    	MenuHome, MenuArticles, MenuCategories, MenuPages, MenuSystemPages, MenuUrls
    }

    /**
     * Adds the Home row only when the settings report a static home, and records the matching
     * offset in catOffset.
     */
    private void displayHomepageControlsInMenu(ArrayList<HashMap<String, String>> listItem) {
    	
    	if(Utils.SettingsUtils.hasStaticHome()){

        		HashMap<String, String> itemMap = new HashMap<String, String>();
                itemMap.put("title", context.getString(R.string.action_home));
                itemMap.put("icon", String.valueOf(R.drawable.ic_menu_home));
                itemMap.put("type", MenuItemTypes.MenuHome.toString());
    
                listItem.add(itemMap);
            catOffset=1;
    	}
    	else
    		catOffset=0;
    }
    
    /**
     * Walks every page and classifies it by id. The known system ids get their icon and, for some,
     * a localized title, and are skipped entirely when their feature is off; any other id is a
     * content page. The systemPages flag then selects which class is kept. Example: with
     * systemPages false, a settings page is built but not added, while an ordinary page is added
     * as MenuPages.
     */
    private void displayPagesInMenu(ArrayList<HashMap<String, String>> listItem, boolean systemPages) {

    	for (Page item : cat_pages.list_pages) {
    		
    		boolean isSysPage = false;
    		
            HashMap<String, String> itemMap = new HashMap<String, String>();
            itemMap.put("id", Integer.toString(item.getId()));
            itemMap.put("title", item.getTitle());

            if(item.getId()==2130706432){ // favorites
            	// Favorites are hidden when the show_favorites preference is false; true is passed
            	// as the default, so a missing preference keeps the row.
            	if (!CommonFunctions.getBooleanPreference(Utils.SettingsUtils.getSettingsPreference(activity), "show_favorites", true))
            		continue;
                itemMap.put("icon", String.valueOf(R.drawable.ic_favourite));
                itemMap.put("title", page_title_favorites);
                isSysPage = true;
            } else if(item.getId()==2130706436){ // facebook
                itemMap.put("icon", String.valueOf(R.drawable.ic_facebook));
                isSysPage = true;
            } else if(item.getId()==2130706437){ // twitter
                itemMap.put("icon", String.valueOf(R.drawable.ic_twitter));
                isSysPage = true;
            } else if(item.getId()==2130706433){ // email
            	// The email row appears only when the settings allow a contact email.
            	if (!Utils.SettingsUtils.showContactEmail())
            		continue;
                itemMap.put("icon", String.valueOf(R.drawable.ic_mail));
                itemMap.put("title", menu_email);
                isSysPage = true;
            } else if(item.getId()==2130706434){ // settings
                itemMap.put("icon", String.valueOf(R.drawable.ic_settings));
                itemMap.put("title", activity.getString(R.string.action_settings));
                isSysPage = true;
            } else if(item.getId()==2130706435){ // logout
            	// The logout row appears only when subscriptions are enabled.
            	if (!CommonFunctions.getSubscriptionsEnable())
            		continue;
                    itemMap.put("icon", String.valueOf(R.drawable.ic_logout));
                    itemMap.put("title", activity.getString(R.string.action_logout));
                    isSysPage = true;
            } else {
            	// Each content page is loaded once into an unattached WebView with
            	// LOAD_CACHE_ELSE_NETWORK to warm the cache before the user opens it. gotCache on
            	// the Page stops a second preload, including on the second pass of this method.
            	if(!item.gotCache) {
            		// preload pages in web
					WebView webview_page = new WebView(context);
					final WebSettings settings = webview_page.getSettings();
					settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
				    webview_page.setWebViewClient(new ZalverelWebViewClient());
					webview_page.loadUrl(item.getMl_link());
					item.gotCache = true;
            	}
                itemMap.put("icon", String.valueOf(R.drawable.ic_article));
            }
            if(isSysPage)
            	itemMap.put("type", MenuItemTypes.MenuSystemPages.toString());
            else
            	itemMap.put("type", MenuItemTypes.MenuPages.toString());
            // Keeps the page exactly when isSysPage equals systemPages.
            if ((isSysPage && systemPages) || (!isSysPage && !systemPages))
            	listItem.add(itemMap);
        }
    }

    /**
     * URL rows store the address itself under "id", and launchPageOrTabs hands that value to
     * launchURL unchanged.
     */
    public void displayUrlsInMenu(ArrayList<HashMap<String, String>> listItem)
    {

                           for (URL item : cat_pages.getList_urls()) {

                           HashMap<String, String> itemMap = new HashMap<String, String>();
                           itemMap.put("id", item.url);
                           itemMap.put("title", item.title);
                           itemMap.put("icon", String.valueOf(R.drawable.ic_article));
                           itemMap.put("type", MenuItemTypes.MenuUrls.toString());

                           listItem.add(itemMap);
                           }
    }

    /**
     * Linear search that returns the list index of the first page with this id, or -1 when
     * cat_pages or its page list is null or no page matches. Example: ids [5, 9, 9] searched for 9
     * give 1.
     */
    public int findPageWithId(int id)
    {
        int index = -1;
        if(cat_pages == null)
            return index;
        else if(cat_pages.list_pages == null)
            return index;
        else{
            for(int i = 0; i < cat_pages.list_pages.size(); i++)
            {
                Page page = cat_pages.list_pages.get(i);
                if(page.id == id)
                {
                    index = i;
                    break;
                }
            }
        }

        return index;
    }

    /**
     * Dispatches a drawer click by the row's stored type. URL rows open in WebActivity, and page
     * rows, content or system, are looked up by id and passed to launchPage. Every other type
     * opens HomepageActivity with the raw drawer position as the tab extra, Home row included.
     */
    public void launchPageOrTabs(int position, boolean isCurrentFav, int pageIndex, LeftMenu leftMenu)
    {
        // position has to be a valid index into mListItems, the list the adapter was built from.
        Map<String, String> menuItemInfo = this.mListItems.get(position);
        MenuItemTypes type = MenuItemTypes.valueOf(menuItemInfo.get("type"));
        switch(type) {
            case MenuUrls:
                String url = menuItemInfo.get("id");
                this.launchURL(url);
                break;
            case MenuSystemPages:
            case MenuPages:
                String page_id = menuItemInfo.get("id");
                // Page ids were stored as decimal strings in displayPagesInMenu, and parseInt
                // turns them back into ints.
                int id_int = Integer.parseInt(page_id);
                int index_page = this.findPageWithId(id_int);
                Page page_clicked = this.cat_pages.list_pages.get(index_page);
                launchPage(page_clicked, index_page, true, isCurrentFav, pageIndex, leftMenu);
                break;
            default:
                Intent intentCat = new Intent(this.context, HomepageActivity.class);
                intentCat.putExtra(HomepageActivity.EXTRA_TAB_SELECTED, position);
                intentCat.putExtra(HomepageActivity.EXTRA_IS_FROM_MENU, true);
                this.activity.startActivity(intentCat);
                activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
                break;
        }
    }

    public void launchURL(String url)
     {
                           if (!url.startsWith("http://") && !url.startsWith("https://"))
                           url = "http://" + url;

                           Intent browserIntent = new Intent(context, WebActivity.class);
                           browserIntent.putExtra(WebActivity.EXTRA_URL, url);
                           activity.startActivity(browserIntent);

             }
    

            /**
             * Uses the same prefix rule as launchURL but opens BrowserActivity instead.
             */
            public void launchURLinBrowserActivity(String url) {
                           if (!url.startsWith("http://") && !url.startsWith("https://"))
                           url = "http://" + url;

                           // displayInBrowser
                           Intent browser = new Intent(this.context, BrowserActivity.class);
                           browser.putExtra(BrowserActivity.EXTRA_URL, url);
                           this.activity.startActivity(browser);

                           }

    /**
     * Opens the screen for one page by its id. Favorites start FavoritesActivity unless favorites
     * is already showing, in which case only the passed leftMenu's drawer closes. Facebook and
     * twitter only show a not-available toast, email opens a mailto link, settings opens
     * SettingsActivity, and logout ends the subscription and restarts at the splash screen. Any
     * other positive id opens PageActivity; ids of zero or less that match none of these do
     * nothing.
     */
    public void launchPage(Page page_clicked, int index_page, boolean isFromMenu, boolean isCurrentFav, int pageIndex, LeftMenu leftMenu)
    {
        Log.d("left_menu", "page clicked id: " + page_clicked.getId());
        Log.d("left_menu", "page clicked title: " + page_clicked.getTitle());
        if (page_clicked.getId() == 2130706432) { // favorites
            // if is current page just close menu
            // otherwise launch new one
            if (!isCurrentFav)
            {
                Intent intent = new Intent(this.context, FavoritesActivity.class);
                this.activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
            }
            else
                leftMenu.mDrawerLayout.closeDrawer(leftMenu.layout);

        } else if (page_clicked.getId() == 2130706436) { // facebook

            Toast.makeText(this.context, this.activity.getResources().getString(R.string.msg_not_available), Toast.LENGTH_LONG).show();

        } else if (page_clicked.getId() == 2130706437) { // twitter

            Toast.makeText(this.context, this.activity.getResources().getString(R.string.msg_not_available), Toast.LENGTH_LONG).show();

        } else if (page_clicked.getId() == 2130706433) { // email

	       	Intent emailIntent = new Intent(Intent.ACTION_VIEW);
	    	// The mailto URI carries only the recipient, with empty subject and body parameters.
	    	Uri data = Uri.parse("mailto:" + this.email + "?subject=" + "" + "&body=" + "");
	    	emailIntent.setData(data);
	    	activity.startActivity(emailIntent);

        } else if(page_clicked.getId() == 2130706434){ // settings

   			// Launch SettingsActivity
   			Intent i = new Intent(this.activity.getApplicationContext(), SettingsActivity.class);
   			activity.startActivity(i);
   			activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);

        } else if(page_clicked.getId() == 2130706435){ // logout
        		// The subscription is logged out before the splash screen is started.
        		CommonFunctions.subscriptionLogout();
 
 			// Launch SplashScreen
        	Intent intent_avtivity = new Intent(this.context, SplashScreenActivity.class);
        	// CLEAR_TOP with SINGLE_TOP makes the launch return to an existing splash activity in
        	// the task and drop the activities above it, instead of stacking a new one on the
        	// current screen.
        	intent_avtivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
            this.activity.startActivity(intent_avtivity);
 			activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);

	    }else if (page_clicked.getId() > 0) {
            Intent i = new Intent(this.context, PageActivity.class);
            // The extra holds the page's index in list_pages, not its id.
            i.putExtra(PageActivity.EXTRA_INDEX_PAGE, index_page);
            i.putExtra(PageActivity.EXTRA_IS_FROM_MENU, isFromMenu);
            this.activity.startActivity(i);
            activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
        }

    }
    
    /**
     * Adds one row per category in list order. The all-posts category, recognized by its slug,
     * appears only when the article list menu is enabled. With a static home it takes its title
     * from the "article_list_menu_item_title" preference, falling back to Config.ARTICLES, and
     * uses the archive icon; otherwise it uses the all-posts string resource and the category
     * icon.
     */
    private void displayCatsInMenu(ArrayList<HashMap<String, String>> listItem) {

        for (Category item : this.cat_pages.getList_categories())
        {
            if (item.getSlug().equals(Config.ALL_POSTS)) {
            	// filter list menu
            	if (Utils.SettingsUtils.hasArticleListMenu()) {

                    HashMap<String, String> itemMap = new HashMap<String, String>();

                    String articleListTitle;
                        
                    SharedPreferences settings = this.context.getSharedPreferences("ZalverelPreferences", Context.MODE_PRIVATE);
                    
                    if(Utils.SettingsUtils.hasStaticHome()) {
                    	articleListTitle = settings.getString("article_list_menu_item_title", Config.ARTICLES);
                        itemMap.put("icon", String.valueOf(R.drawable.ic_menu_archive));
                    } else {
                        articleListTitle = context.getString(R.string.cat_title_all_posts);
                        itemMap.put("icon", String.valueOf(R.drawable.ic_category));
                    }
                    itemMap.put("id", Integer.toString(item.getId()));
                    itemMap.put("title", articleListTitle);
                    itemMap.put("type", MenuItemTypes.MenuCategories.toString());

                    listItem.add(itemMap);
                }
            } else {
                HashMap<String, String> itemMap = new HashMap<String, String>();
                itemMap.put("id", Integer.toString(item.getId()));
                itemMap.put("title", item.getName());
                itemMap.put("icon", String.valueOf(R.drawable.ic_category));
                itemMap.put("type", MenuItemTypes.MenuCategories.toString());

                listItem.add(itemMap);
            }

        }
    	
    }
    
    /**
     * Hides the search box when the show_search resource is false. Otherwise it enables the submit
     * button, routes queries to this class, and restyles the SearchView's inner text field and
     * icons, which are found through getIdentifier by their android:id names.
     */
    private void displaySearchView()
    {
        final SearchView searchView = (SearchView) menu_view.findViewById(R.id.txt_search);
        boolean showSearch = BaseApplication.getInstance().getResources().getBoolean(R.bool.show_search);
        if(!showSearch)
            searchView.setVisibility(View.GONE);
        else {
            searchView.setIconifiedByDefault(false);
            searchView.setSubmitButtonEnabled(true);
            searchView.setOnQueryTextListener(this);


            int id = searchView.getContext().getResources().getIdentifier("android:id/search_src_text", null, null);
            TextView textView = (TextView) searchView.findViewById(id);
            textView.setTextColor(this.context.getResources().getColor(R.color.menu_title_page));

            int goButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_go_btn", null, null);
            ImageView goButton = (ImageView) searchView.findViewById(goButtonId);
            goButton.setImageResource(R.drawable.ic_play);

            int searchIconId = searchView.getContext().getResources().getIdentifier("android:id/search_mag_icon", null, null);
            ImageView searchIcon = (ImageView) searchView.findViewById(searchIconId);
            searchIcon.setImageResource(R.drawable.ic_search);

            int closeButtonId = searchView.getContext().getResources().getIdentifier("android:id/search_close_btn", null, null);
            ImageView closeButton = (ImageView) searchView.findViewById(closeButtonId);
            closeButton.setImageResource(R.drawable.ic_cancel);


            searchView.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                public void onFocusChange(View view, boolean hasFocus) {
                    if (view == searchView) {
                        if (hasFocus) {
                            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
                            inputManager.showSoftInput(searchView, InputMethodManager.SHOW_FORCED);
                        } else {
                            InputMethodManager inputManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);

                            inputManager.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
                        }
                    }
                }
            });
            // Starts non-focusable so the box does not take focus when the drawer is built; the
            // focus listener above shows or hides the soft keyboard as focus moves.
            setEditTextFocus(searchView, false);
        }

    }

    /**
     * With isFocused false the view cannot take focus at all, by touch or otherwise; with true it
     * also requests focus at once.
     */
    public void setEditTextFocus(SearchView v, boolean isFocused) {
        v.setFocusable(isFocused);
        v.setFocusableInTouchMode(isFocused);
        if (isFocused) {
            v.requestFocus();
        }
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Returning false leaves text changes to the SearchView's default handling.
        return false;
    }

    /**
     * Without internet a toast is shown and nothing starts, and an empty query is ignored.
     * Otherwise the keyboard is hidden if it is accepting text, and SearchActivity starts with the
     * query. Returning false also lets the SearchView run its own default submit action.
     */
    @Override
    public boolean onQueryTextSubmit(String query) {

        Log.i("SEARCH", "query: " + query);

        if( CommonFunctions.hasInternet(context) ){

            if(!query.equals("")){

                // Hide soft input keyboard
                InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                if (inputManager.isAcceptingText()){
                    inputManager.hideSoftInputFromWindow(activity.getWindow().getCurrentFocus().getWindowToken(), 0);
                }

                Intent intent = new Intent(this.context, SearchActivity.class);
                intent.putExtra(SearchActivity.EXTRA_SEARCH, query);
                activity.startActivity(intent);
                activity.overridePendingTransition(R.anim.right_to_left, android.R.anim.fade_out);
            }
        }else{
            Toast.makeText(this.context, this.context.getResources().getString(R.string.error_internet), Toast.LENGTH_LONG).show();
        }

        return false;
    }
    
    /**
     * Keeps every link followed inside a preload WebView loading in that same view instead of
     * handing it to another app.
     */
    private class ZalverelWebViewClient extends WebViewClient {
	  @Override
	  public boolean shouldOverrideUrlLoading(WebView view, String url) {
	    view.loadUrl(url);
	    return true;
	  }
	}
        
}
