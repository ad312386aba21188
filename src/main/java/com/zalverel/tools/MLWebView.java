/*
 * A WebView that decides where each clicked link goes and loads the site's article and page HTML
 * into itself. Link clicks reach handleUrlLoad through the WebViewClient, which sends site links
 * to native screens (PageActivity, SingleArticleActivity, CategoryActivity), checks other links'
 * content type in the background, and then opens them in another app, the system browser or
 * BrowserActivity. After each page load the client injects script and CSS, and the touch listeners
 * turn taps and long presses on images into ImageClickListener calls. setup(Activity) must run
 * first, because intents, dialogs and the client all depend on the activity it stores.
 */
package com.zalverel.tools;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.MailTo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.zalverel.activity.BrowserActivity;
import com.zalverel.activity.CategoryActivity;
import com.zalverel.activity.PageActivity;
import com.zalverel.activity.SingleArticleActivity;
import com.zalverel.android.minecraftpecheats.R;
import com.zalverel.object.Page;
import com.zalverel.object.Post;

import java.io.BufferedInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

public class MLWebView extends WebView {

	/**
	 * Created in setup; ProcessUrl also calls its shouldOverrideUrlLoading to route a link it has
	 * resolved, so that link passes through the same checks as a click.
	 */
	ZalverelWebViewClient mClient;

	private String homePageUrl = null;
	private boolean ignoreFirst = false;
	/**
	 * When true, the next onPageFinished sets it back to false and turns bAllowBrowserActivity on
	 * again, so a caller that disabled link handling gets it back after the first finished page.
	 */
	private boolean ignoreFirstUrl;
	/**
	 * Made visible 250 ms after each page finishes loading.
	 */
	private View childView = null;
	/**
	 * Shown instead of content when LoadArticleData or reloadPage gets null HTML back.
	 */
	private View errorView = null;
	private Context context = null;
	private Post articlePost = null;
	private Page currPage = null;
	private String pageURL = null;
	private String pageData = null;
	/**
	 * Set by the tap handler when the tapped image sits inside a link; the next handleUrlLoad call
	 * swallows that link once, so the image viewer opens instead of the link target.
	 */
	private boolean fromImagePager = false;
	/**
	 * When false, handleUrlLoad returns false at once and the WebView loads the link itself.
	 */
	private boolean bAllowBrowserActivity = true;
	
	Activity activity;

	ImageClickListener imageListener = null;
	public boolean isPageLoading = true;
	public int loadingProgress = 0;

	ProgressDialog mProgressDialog;
	/**
	 * The ProcessUrl task behind the progress dialog; cancelling the dialog cancels this task.
	 */
	AsyncTask currentTask;
	public int mTag;

	/**
	 * The injected page script puts this in front of target=_blank links; handleUrlLoad strips it
	 * again and treats the link as external.
	 */
	static public String EXTERNAL_LINK_PREFIX = "external:";

	public MLWebView(Context context) {
		super(context);
	}

	public MLWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MLWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Walks back from the end over trailing digits and parses them, e.g. "...?p=42" stops before
	 * '4' and returns 42. With no trailing digit the substring is empty and parseInt throws
	 * NumberFormatException; the patterns in handleUrlLoad only call this for links that end in
	 * digits.
	 */
	public int getID(String url) {
		int i = url.length();
		while (i > 0 && Character.isDigit(url.charAt(i - 1)))
			i--;
		return Integer.parseInt(url.substring(i));
	}

	/**
	 * The message/rfc822 type narrows the chooser to mail apps; a null cc leaves EXTRA_CC null
	 * rather than an array.
	 */
	public static Intent newEmailIntent(Context context, String address,
			String subject, String body, String cc) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, new String[] { address });
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(Intent.EXTRA_CC, cc == null ? null : new String[] { cc });
		intent.setType("message/rfc822");
		return intent;
	}
	
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN){ // for render webview
		    onScrollChanged(getScrollX(), getScrollY(), getScrollX(), getScrollY());
		}
		return super.onTouchEvent(event);
	}
	
	/**
	 * JavaScript must be on for the scripts injected in onPageFinished. LOAD_CACHE_ELSE_NETWORK
	 * serves any cached copy, even a stale one, which is why loadHomepage clears the cache first.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void setup(Activity parent) {
		activity = parent;
		
		mClient = new ZalverelWebViewClient();
		setWebViewClient(mClient);

		WebSettings webSettings = getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setDomStorageEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setPluginState(WebSettings.PluginState.ON);
		webSettings.setAllowFileAccess(true);
		webSettings.setDefaultTextEncodingName("utf-8");
		webSettings.setUseWideViewPort(false);
		webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		
		// The two file-URL access setters only exist from API 16 on.
		if (Build.VERSION.SDK_INT >= 16) {
			webSettings.setAllowUniversalAccessFromFileURLs(false);
			webSettings.setAllowFileAccessFromFileURLs(false);
        }
	}

	public void setAllowOpenBrowserActivity(boolean value) {
		bAllowBrowserActivity = value;
	}
	
	public void setIgnoreFirstUrl(boolean value) {
		ignoreFirstUrl = value;
	}
	
    /**
     * Returns true when the link is handled here and the WebView must not load it, false to let
     * the WebView load it. The order of checks matters: the disabled flag, the asset base URL, the
     * image-pager swallow, prefix stripping, mailto, site links, the content-type check, apps that
     * can open the link, the system browser, and finally BrowserActivity.
     */
    public boolean handleUrlLoad(String url) {
    	
    	if (!bAllowBrowserActivity)
			return false;
    	    	
		String r = Utils.SettingsUtils.getRootUrl().replace("http://", "").replace("www.", "");
		// The asset base URL is consumed with no action.
		if (!url.equals("file:///android_asset/webkit/"))
		{
			if (fromImagePager){
				fromImagePager = false;
				return true;
			}

			boolean bExternal = false;
			if (url.startsWith(EXTERNAL_LINK_PREFIX)){
				bExternal = true; 
				url = url.substring(EXTERNAL_LINK_PREFIX.length());
			}
			
			boolean detectInternalLink = Utils.SettingsUtils.willDetectInternalLink();
			if (!url.startsWith("mailto:")) {
				// Site links are only sent to native screens when the detection setting is on;
				// otherwise they go on to the content-type check like any other link.
				if (detectInternalLink && url.contains(r)) {
					Intent i = null;
					// The patterns run on the lowercased link, while getID reads the original;
					// this makes no difference, because only the trailing digits are read.
					if(url.toLowerCase().matches("(.*)page_id=[0-9]+$(.*)")) {
						int id = getID(url);
						// Rebuilds the link as the page endpoint plus the id, e.g. id 12 gives
						// getPageUrl() + "12".
						url = Utils.SettingsUtils.getPageUrl() + id;
						
						i = new Intent(activity, PageActivity.class);			
						i.putExtra(PageActivity.EXTRA_ID, id);
						i.putExtra(PageActivity.EXTRA_URL, url);
						activity.startActivity(i);
						activity.overridePendingTransition(R.anim.right_to_left,
								android.R.anim.fade_out);
						return true;
					} 
					else if (url.toLowerCase().matches("(.*)p=[0-9]+$(.*)")) {
						int id = getID(url);
						url = Utils.SettingsUtils.getFullArticleUrl() + "?post_id=" + id + "&fullcontent=true"; 
						i = new Intent(activity, SingleArticleActivity.class);
						i.putExtra(SingleArticleActivity.EXTRA_ID, id);
						i.putExtra(SingleArticleActivity.EXTRA_URL, url);
						activity.startActivity(i);
						activity.overridePendingTransition(R.anim.right_to_left,
								android.R.anim.fade_out);
	
						return true;
					}
					else if(url.toLowerCase().matches("(.*)cat=[0-9]+$(.*)")) {
						int id = getID(url);
						url = Utils.SettingsUtils.getPostsUrl() + "?category_id=" + id + "&fullcontent=true";
						i = new Intent(activity, CategoryActivity.class);
						i.putExtra(CategoryActivity.EXTRA_ID, id);
						i.putExtra(CategoryActivity.EXTRA_URL, url);
						activity.startActivity(i);					
						activity.overridePendingTransition(R.anim.right_to_left,
								android.R.anim.fade_out);
						return true;
					}
					else {
						// Any other site link is a permalink: ProcessUrl asks the site which post
						// or page it is, with the progress dialog showing meanwhile.
						new ProcessUrl().execute(url);
						return true;					
					}
				}
				{
					// The content type is looked up off the main thread by CheckContentType, which
					// sends the link back here as checkContentTypeDownload left it: null means a
					// download prompt was shown and the link is consumed, a different string is a
					// PDF rewritten to the Google Docs viewer.
					if (!url.equals(checkedUrl)) {
						// First pass for this link: the check runs in the background and the click
						// is consumed. Site links never reach here while detection is on, because
						// each site branch above returns.
						new CheckContentType(bExternal).execute(url);
						return true;
					}
					// Second pass, with the link handed back by CheckContentType. The prefix was
					// stripped above before the comparison, so an external link still matches.
					// Clearing checkedUrl means the next click on the same link is checked again.
					checkedUrl = null;
				}

				if (bAllowBrowserActivity == false)
					return false;

				// If some installed app can open the link, the first package in the list gets the
				// intent directly.
				List<String> pns = Utils.ShareUtils.isUrlOpenableWithExternalApp(activity, url);
				if (pns != null) {
					Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					
					view.setPackage(pns.get(0));
					activity.startActivity(view);
					return true;
				}

				// The system browser is used when the internal browser is disabled, or when the
				// resource flag is set and the link is a prefixed off-site link; every other link
				// opens in BrowserActivity.
				if ( Utils.SettingsUtils.isInternalBrowserDisabled() || 
					(activity.getResources().getBoolean(R.bool.use_external_browser) 
						&& !url.contains(r) 
						&& bExternal) ){					
					Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
					activity.startActivity(view);
					return true;
				}
				else{
					openUrlInBrowserActivity(url);
					return true;					
				}					
			} else {
				// The mailto fields are split into an email intent; the method then falls through
				// to return true.
				MailTo mt = MailTo.parse(url);
				Intent i = newEmailIntent(activity, mt.getTo(), mt.getSubject(),
						mt.getBody(), mt.getCc());
				activity.startActivity(i);
			}
		}
		return true;
	}
	
	/**
	 * Uses the same slide transition as the native screens above.
	 */
	private void openUrlInBrowserActivity(String url)
	{
		Intent i = new Intent(activity, BrowserActivity.class);
		i.putExtra(BrowserActivity.EXTRA_URL, url);					
		activity.startActivity(i);
		activity.overridePendingTransition(R.anim.right_to_left,
				android.R.anim.fade_out);		
	}
	
    private class ZalverelWebViewClient extends WebViewClient 
    {
    	
	    @Override
	    public void onLoadResource (WebView view, String url) {
	    }
	    
        /**
         * Runs in this order: one-shot reset of ignoreFirstUrl, delayed reveal of childView,
         * clearing the loading flag, then script and CSS injection through javascript: URLs.
         */
        public void onPageFinished(WebView view, String url) 
        {
	    	if (MLWebView.this.ignoreFirstUrl) {
		    		MLWebView.this.ignoreFirstUrl = !MLWebView.this.ignoreFirstUrl;
		    		MLWebView.this.bAllowBrowserActivity = true;
        	}
					if (childView != null) {
						Handler mHandler = new Handler();
						mHandler.postDelayed(mRunnable, 250L);
					}
					isPageLoading = false;

					// mark links with target _blank as external
					String js = "javascript: ( function() { var elements = document.getElementsByTagName('a'); for(var i = 0; i < elements.length; i++) { \t\tvar elem = elements[i]; \t\tif(elem.target == '_blank' && elem.getAttribute('href') != undefined && elem.getAttribute('href').indexOf('" + MLWebView.EXTERNAL_LINK_PREFIX + "') != 0) { \t\t\telem.href = '" + MLWebView.EXTERNAL_LINK_PREFIX + "' + elem.href; \t\t} } })();" ;
					// Links whose href already starts with the prefix are skipped, so running the
					// script on every finished page never adds the prefix twice.
					view.loadUrl(js);
					
					SharedPreferences settings = Utils.SettingsUtils.getSettingsPreference(activity);
					// Optional script and CSS kept in preferences; the empty-string default means
					// nothing is injected.
					String webview_js = settings.getString("webview_js", "");
					String webview_css = settings.getString("webview_css", "");
					
					if (webview_js.length() > 0) {
						view.loadUrl(webview_js); 
					}
					if (webview_css.length() > 0) {
						injectCSS(view, webview_css);
					}
					
					// Injected on every page, so content marked with the ml_hide class stays
					// hidden.
					injectCSS(view, ".ml_hide { display: none; }");
			}
        
        public void injectCSS(WebView webView, String css) {
            // Adds a style element to the first head element holding the given CSS text.
            webView.loadUrl("javascript:(function() { " +
                    "var head = document.getElementsByTagName('head')[0]; " +
                    "var style = document.createElement('style');" +
                    "style.type = 'text/css'; " +
                    "style.innerHTML = '" + css + "'; " +
                    "head.appendChild(style); })()");
        }

		@Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    isPageLoading = true;
                }
                
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if (activity == null)
        		return false;
        	
        	if (url.equals(view.getUrl()))
        		return true;
        	
            return MLWebView.this.handleUrlLoad(url);
        }
    }

	private Runnable mRunnable = new Runnable() {
		
		@Override
		public void run() {
			if (childView != null)
				childView.setVisibility(VISIBLE);
		}
	};
	
	/**
	 * Runs on the UI thread from reloadPage's onPostExecute. The root URL as base lets relative
	 * links in the HTML resolve against the site.
	 */
	private Runnable mPageReload = new Runnable() {
		
		@Override
		public void run() {
			if (pageData == null)
				errorView.setVisibility(VISIBLE);
			else {
				loadDataWithBaseURL( Utils.SettingsUtils.getRootUrl(),pageData,"text/html","utf-8","");
			}
		}
	};
	
	/**
	 * Tracks each gesture as released, touched, dragging or undefined. A down followed by an up
	 * with no move beyond 10 px counts as a tap, and a tap on an image calls launchImages.
	 * Returning false keeps the WebView's own scrolling and clicks working.
	 */
	public void setImageTouchListener(final ImageClickListener listen)
	{
		imageListener = listen;
		
		setOnTouchListener(new View.OnTouchListener() {

			private int fingerState = FINGER_RELEASED;
			private float newX;
			private float oldX;
			
			private float newY;
			private float oldY;
			
			private final static int FINGER_RELEASED = 0;
			private final static int FINGER_TOUCHED = 1;
			private final static int FINGER_DRAGGING = 2;
			private final static int FINGER_UNDEFINED = 3;	
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {

				case MotionEvent.ACTION_DOWN:
					if (fingerState == FINGER_RELEASED) {
						fingerState = FINGER_TOUCHED;
						oldX = event.getX();
						oldY = event.getY();
					}
	
					break;
	
				case MotionEvent.ACTION_UP:
					// A long press on an image consumes the release
					if (isLongPressAtImage)
					{
						isLongPressAtImage = false;
						return true;
					}
					
						if (fingerState == FINGER_DRAGGING) {
							// Fling --> Finger released, scrolling in progress.
							fingerState = FINGER_RELEASED;
						} 
						else {
							// Anything other than a drag is treated as a click
							fingerState = FINGER_RELEASED;
							HitTestResult result = getHitTestResult();
							if (result != null) {
							    int type = result.getType();
							    if ((type == HitTestResult.IMAGE_TYPE) || (type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
							    	imageListener.launchImages(result.getExtra());
							    	fromImagePager = type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE;
							    }
							}
						}
	
					break;
	
				case MotionEvent.ACTION_MOVE:
					if (fingerState == FINGER_TOUCHED) {
						// It could still be a click, or it's a drag-action already
						newX = event.getX();
						newY = event.getY();
						// Straight-line distance from the down point: a move to (6, 8) from (0, 0)
						// is exactly 10, which is not over 10, so it is still a tap.
						float difference = (float) Math.sqrt((newX - oldX)
								* (newX - oldX) + (newY - oldY) * (newY - oldY));
						if (difference > 10f) {
							// Drag detected!
							fingerState = FINGER_DRAGGING;
						}
					} else {
						if (fingerState != FINGER_DRAGGING) {
							// Move_Action received without previous Action-Down
							// -> touch-state goes undefined
							fingerState = FINGER_UNDEFINED;
						}
					}
	
					break;
	
				default:
					// Another Action (Cancel, Outside, up_secondary, ...)
					// occurred -> go undefined
					fingerState = FINGER_UNDEFINED;
				}
				// Indicate to the Event-Handler, that we are not consuming the actions
				// If we would return "true", no onClick-Handler would be informed!
				return false;
			}
		});

		// A long press on an image calls saveImage and sets isLongPressAtImage, so the ACTION_UP
		// that follows is consumed and doesn't also count as a tap.
		setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				HitTestResult result = ((WebView)v).getHitTestResult();
				
				if (result != null) {
				    int type = result.getType();
				    if ((type == HitTestResult.IMAGE_TYPE) || (type == HitTestResult.SRC_IMAGE_ANCHOR_TYPE)) {
				    	imageListener.saveImage(result.getExtra());
						isLongPressAtImage = true;
				        return true;
				    }
				}
				return false;
			}
		});

	}
	
	private boolean isLongPressAtImage = false;
	
	/**
	 * Clearing the cache, disk files included, keeps LOAD_CACHE_ELSE_NETWORK from serving an old
	 * copy of the home page.
	 */
	public void loadHomepage(Context context, String homepageUrl,String urlAndroid, boolean ignoreFirst) {
		
		homePageUrl = homepageUrl;
		this.ignoreFirst = ignoreFirst;
		clearCache(true);
		loadUrl(homepageUrl);
	}

	public void setChildView(View childView) {
		this.childView = childView;
	}

	public void setLoadingView(View loadingView) {		
	}

	public boolean isPageLoading() {
		return isPageLoading;
	}

	/**
	 * Stores the post and error view that LoadArticleData reads, then fetches in the background.
	 */
	public void reloadArticle(Context context, Post post, View v) {
		errorView = v;
		articlePost = post;
		this.context = context;
		new LoadArticleData().execute();
	}

	public void reloadPage(Context context, Page page, String url, View v) {
		this.context = context;
		errorView = v;
		currPage = page;
		pageURL = url;
		// getPageContent runs off the main thread; mPageReload then shows the result on it.
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				pageData = CommonFunctions.getPageContent(context, currPage, pageURL);
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				mPageReload.run();
			}
		}.execute();
	}
	
	/**
	 * The dialog is built once and reused; ProcessUrl hides rather than dismisses it. Cancelling
	 * it cancels currentTask with interruption.
	 */
	public void setupLoading() {
		if (mProgressDialog == null){
			mProgressDialog = new ProgressDialog(activity);
			mProgressDialog.setMessage(activity.getString(R.string.loading_no_dots));
			mProgressDialog.setIndeterminate(true);
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		}

		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface arg0) {
				if (currentTask != null)
					currentTask.cancel(true);				
			}
		});
		
		mProgressDialog.show();
	}

	String checkContentTypeDownload(String url) {
		
		String c = WordpressRequests.getContentType(url);

		if (c != null) {
			if (c.startsWith("application")) {
				if (c.startsWith("application/pdf")) {
					url = "http://docs.google.com/gview?embedded=true&url="
							+ Uri.encode(url);
				} else {
					final String downloadURL = url;
					// This method runs from CheckContentType and ProcessUrl in the background, so
					// the dialog is posted to the UI thread. The null return does not wait for
					// the user's answer.
					activity.runOnUiThread(new Runnable() {
						public void run() {
							new AlertDialog.Builder(activity)
							.setTitle(R.string.app_name)
							.setMessage(
									activity.getString(R.string.will_download).replace(
											"__X__", Utils.getFileName(downloadURL)))
							.setPositiveButton(android.R.string.yes,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
											
											Utils.ZalverelDownloadManager.getDownloadManager().downloadImage(downloadURL);									
										}
									})
							.setNegativeButton(android.R.string.no,
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,
												int which) {
										}
									}).show();
						}
					});
					
					url = null;
				}
			}
		}
		
		return url;
	}
	
	/**
	 * Shared between CheckContentType and handleUrlLoad; it marks the one link that has already
	 * been checked.
	 */
	private String checkedUrl = null;

	/**
	 * bExternal carries the prefix state across the background step, so the prefix is added back
	 * on re-entry and the external-browser choice is kept.
	 */
	class CheckContentType extends AsyncTask<String, Void, String> {

		boolean bExternal;

		CheckContentType(boolean external) {
			bExternal = external;
		}

		@Override
		protected String doInBackground(String... f_url) {
			return checkContentTypeDownload(f_url[0]);
		}

		@Override
		protected void onPostExecute(String u) {
			// Null means a download prompt was shown, so nothing more happens for this link.
			if (u != null) {
				checkedUrl = u;
				handleUrlLoad(bExternal ? EXTERNAL_LINK_PREFIX + u : u);
			}
		}
	}

	/**
	 * Saves the file under Download on external storage, named by Utils.getFileName. Returns the
	 * link on success and null on any exception, and onPostExecute shows a matching toast.
	 */
	class DownloadFileFromURL extends AsyncTask<String, String, String> {

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		/**
		 * Downloading file in background thread
		 * */
		@Override
		protected String doInBackground(String... f_url) {
			int count;
			try {
				URL url = new URL(f_url[0]);
				URLConnection conection = url.openConnection();
				conection.connect();
				// used for the 0-100% progress
				int lenghtOfFile = conection.getContentLength();

				// download the file
				InputStream input = new BufferedInputStream(url.openStream(),
						8192);

				// Output stream
				OutputStream output = new FileOutputStream(Environment
						.getExternalStorageDirectory().toString()
						+ "/Download/" + Utils.getFileName(f_url[0]));

				byte data[] = new byte[1024];

				long total = 0;

				while ((count = input.read(data)) != -1) {
					total += count;
					// publishing the progress....
					publishProgress("" + (int) ((total * 100) / lenghtOfFile));

					// writing data to file
					output.write(data, 0, count);
				}

				// flushing output
				output.flush();

				// closing streams
				output.close();
				input.close();

			} catch (Exception e) {
				Log.e("Error: ", e.toString());
				return null;
			}

			return f_url[0];
		}

		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (file_url != null) {
				String str = activity.getString(R.string.downloaded)
						.replace("__X__", Utils.getFileName(file_url));
				Toast.makeText(activity, str, Toast.LENGTH_LONG).show();
			} else
				Toast.makeText(activity, R.string.not_downloaded,
						Toast.LENGTH_LONG).show();
		}
	}
	
	/**
	 * Resolves a site permalink. onPreExecute shows the dialog and registers this task as
	 * currentTask, so cancelling the dialog stops it. doInBackground returns null when it has
	 * already acted, the start link to open it as a web page, or a ?page_id= or ?p= link that
	 * handleUrlLoad turns into a native screen.
	 */
	class ProcessUrl extends AsyncTask<String, String, String> {

		String mUrlStart;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			setupLoading();

			currentTask = this;
		}
		
		@Override
		protected String doInBackground(String... f_url) {
			String url = null;
			try {
				url = f_url[0];
				mUrlStart = url;
			
				 url = checkContentTypeDownload(url);
				 // A PDF comes back rewritten and skips the lookup, so the viewer link is routed
				 // as it is.
				 if (url != null && url.equals(f_url[0])) {
					
					 WordpressRequests.permalinkResponse ret = WordpressRequests.getPostFromUrl(getContext(),f_url[0]);
						Intent i;
						if (ret != null) {
							String r = Utils.SettingsUtils.getRootUrl().replace("http://", "").replace("www.", "");			
							if (ret.type.equals("page")) {
								url = r + "/?page_id=" + ret.ID;
							}
							else {
								// A link that resolves to more than one post opens
								// CategoryActivity straight from the JSON result and returns null.
								if (ret.posts != null && ret.posts.size() > 1){
									i = new Intent(activity, CategoryActivity.class);						
									i.putExtra(CategoryActivity.EXTRA_CONTENT, ret.result.toString());
								
									if (ret.result.has("request_parameters")
											&& ret.result.getJSONObject("request_parameters").has("term_name")){
										i.putExtra(CategoryActivity.EXTRA_TITLE, ret.result.getJSONObject("request_parameters").getString("term_name"));
									}
									
									activity.startActivity(i);
									activity.overridePendingTransition(R.anim.right_to_left,
											android.R.anim.fade_out);

									return null;
								}
								else {
									url = r + "/?p=" + ret.ID;
								}
							}	
						}					 
				}
			}
			catch (Exception e) {
				Log.e("Error: ", e.toString());
				// Any failure falls back to the start link, which then opens as a plain web page.
				url = mUrlStart;
			}

			return url;
		}

		protected void onProgressUpdate(String... progress) {
		}

		@Override
		protected void onPostExecute(String file_url) {
			if (mProgressDialog != null) {
				mProgressDialog.hide();

				currentTask = null;
			}
			
			if (file_url != null) {
				
				// An unchanged link opens as a web page. A changed one goes back through the
				// client, where it contains the site root and matches a page_id or p pattern.
				if (file_url.equals(mUrlStart))
				{
					if (bAllowBrowserActivity){
						openUrlInBrowserActivity(file_url);
					}
					else {
						loadUrl(file_url);
					}
				}
				else {
					mClient.shouldOverrideUrlLoading(MLWebView.this, file_url);
				}
			}
		}
	}
	
	/**
	 * Does for a post what reloadPage does for a page: fetch in the background, then load the HTML
	 * with the site root as base, or show errorView if the fetch returned null.
	 */
	private class LoadArticleData extends AsyncTask<Void, Void, Void> {

		String data = null;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Void doInBackground(Void... arg0) {
			data = CommonFunctions.getPostContent(context, articlePost);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			if (data == null)
				errorView.setVisibility(VISIBLE);
			else {
				loadDataWithBaseURL( Utils.SettingsUtils.getRootUrl(),data,"text/html","utf-8","");
			}
		}

	}
}
