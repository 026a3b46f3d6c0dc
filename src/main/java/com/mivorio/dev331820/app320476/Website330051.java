package com.mivorio.dev331820.app320476;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.webkit.CookieSyncManager;
import android.webkit.DownloadListener;
import android.webkit.GeolocationPermissions;
import android.webkit.URLUtil;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebStorage;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Website330051 extends SherlockActivity {
	// Looks up resources by name
	private static ActionBarHelper.ResourceLookup iconProvider = new ActionBarHelper.ResourceLookup();

	// Screen display elements
	WebView webView;
	private MenuItem refreshItem;

    // Set when the theme for an activity is known
    int themeId = -1;

	// Not used
	private int unusedIndex = -1;

	// Screen configuration options
	private boolean externalLinks = false;
	private boolean loading = false;
	private boolean geolocationEnabled = false;
	private boolean zoomEnabled = true;
		
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website330051);

        // -1 marks the theme as unresolved; it is looked up once here and reused by onStart.
        if (themeId == -1) {
            themeId = ActionBarHelper.getThemeId(this);
        }

		// Setup action bar
		ActionBar actionBar = getSupportActionBar();
		if (actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, iconProvider.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, themeId);
		}   		

		// CookieSyncManager.getInstance throws IllegalStateException until createInstance has run.
		// onResume, onPause and onPageFinished all call getInstance, so this must stay ahead of
		// any page load.
		CookieSyncManager.createInstance(this);

		webView = (WebView) findViewById(R.id.webView1); 
		// Chrome client handles database quota and geolocation prompts
		webView.setWebChromeClient(new ChromeClient());
		if (geolocationEnabled) {
			// Enable geolocation for webview
			webView.getSettings().setGeolocationEnabled(true);
		}
		// Give the host application a chance to take over control
		webView.setWebViewClient(new PageViewClient());
		// Enable JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
		webView.getSettings().setDomStorageEnabled(true);
		// setPluginState only exists from API level 8, hence the guard.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}
		
		// One flag drives zoom controls, zoom support, overview mode and wide viewport together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled); 
		webView.getSettings().setSupportZoom(zoomEnabled);      
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
		
		// Add support for downloads initiated by the web view
		webView.setDownloadListener(new DownloadListener() {
			// The download is offered to an app registered for its URL and MIME type; with none,
			// the URL goes to the browser.
			public void onDownloadStart(String url, String userAgent,
										String contentDisposition, String mimetype,
										long contentLength) {
				Intent i = new Intent(Intent.ACTION_VIEW);
				i.setDataAndType(Uri.parse(url), mimetype);
				try {
					// Try to start the default application to handle the download 
					startActivity(i);
				} catch (ActivityNotFoundException e) {
					// If none are available, then open the URL externally
					UrlHelper.openExternal(webView.getContext(), url);
				}
			}
		});
		
		String navigationPageQuery = "";
		Intent intent = getIntent();
		if (intent != null) {
			navigationPageQuery = intent.getStringExtra("com.mivorio.dev331820.app320476.NAVIGATION_PAGE");
		}
		
		String prefix = "file:///android_asset/Website330051";
		if (navigationPageQuery != null && !navigationPageQuery.equals("") && hasNoParentSegments(prefix + navigationPageQuery)) {
			// If a navigation query was passed, then use it as the page to load in the browser.
			String address = prefix+navigationPageQuery;
			
			webView.loadUrl(address);
		} else if (savedInstanceState != null) {
			// Reload saved state if restarting after instance state was destroyed.
	    	webView.restoreState(savedInstanceState);		        
		} else {
			// If the last URL is not set, then use the default URL for the web view
			webView.loadUrl(getString(R.string.Website330051_webview_content));
    	}

        // Update the main content by plugging the main view into the screen style
        LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout), AdConfig.AdPosition.NONE, false);

		AnalyticsHelper.init(this);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The WebView's back/forward list is saved here. onCreate restores it only when no
		// navigation page was passed.
		webView.saveState(outState);
	}

	// Checks that a page address does not step out of its asset folder
	private static boolean hasNoParentSegments(String address) {
		Uri uri = Uri.parse(address);
		// Only addresses that parse to a file URL pass.
		if (uri == null || !"file".equals(uri.getScheme())) {
			return false;
		}
		for (String segment : uri.getPathSegments()) {
			// Path segments come back decoded, so an encoded separator can hide a parent step
			// inside one segment; splitting on both slash and backslash catches it. Example:
			// "/a%2F..%2Fb.html" gives the segment "a/../b.html", whose middle part ".." rejects
			// the address.
			for (String part : segment.split("[/\\\\]")) {
				if (part.equals("..")) {
					return false;
				}
			}
		}
		return true;
	}
	
	// Screen configuration
		
	protected final void showProgress() {
	    // Attach the indeterminate progress action view
	    if (refreshItem != null) {
	        // The spinner layout replaces the refresh icon, and passing null in hideProgress
	        // restores it. Both do nothing before the menu exists.
	        refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
	    }
	}
		
	protected final void hideProgress() {
	    // Finish the indeterminate progress action view
	    if (refreshItem != null) {
	        refreshItem.setActionView(null);
	    }
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            // Back steps through web history first and only leaves the activity when there is
            // none.
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior
        return super.onKeyDown(keyCode, event);
    }
	
    // Activity lifecycles	        
		
	@Override
	protected void onStart() {
		super.onStart();
		LifecycleHelper.onStart(this);

	    ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		LifecycleHelper.onStop(this);
	}
	
	// Dialogs
	
    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog = null;
        switch (id) {
            // Id 0 is the only dialog built here; other ids go to the superclass.
            case 0:
                dialog = DialogFactory.createDialog(this);
                break;
            default:
                dialog = super.onCreateDialog(id);
                break;
        }
        return dialog;
    }	
    
    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
    	super.onPrepareDialog(id, dialog);
    }	
    	
    // Set the content (menu) for the options menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    // Builds the menu and picks up the refresh item. A page can start loading before this
	    // runs, when showProgress has no item to change, so the loading flag replays the spinner
	    // here.
	    MenuInflater inflater = getSupportMenuInflater();
	    inflater.inflate(R.menu.webview_options_menu, menu);
	    ActionBarHelper.addCommonItems(inflater, menu);
	    
	    // Keep track of refresh button so animated progress can be displayed
	    refreshItem = menu.findItem(R.id.refresh);
	    
	    // Ensure progress behaviour re-triggered for new screens
		if (loading)
			showProgress();
		
		return super.onCreateOptionsMenu(menu);
	} 
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    // Identify which option was selected from the options menu
	    boolean result = true;
	    switch (item.getItemId()) {
	        case R.id.refresh:
	        	if (webView != null) {
	        		webView.reload();
	        	}
	        	break;
	        default:
	        	// False is returned only when neither ActionBarHelper nor the superclass handled
	        	// the item.
	        	if (ActionBarHelper.handleMenuItem(this, item) == false) {
	        		if (super.onOptionsItemSelected(item) == false) {
	        			result = false;
	        		}
	        	}
	        	break;
	    }
	    
	    return result;
	}
	
	@Override
	protected void onPause() {
		// The helper pauses before the activity; the WebView and cookie sync stop after it.
		LifecycleHelper.onPause(this);
		super.onPause();
		callWebViewMethod("onPause");
		CookieSyncManager.getInstance().stopSync();
	}	
	
	@Override
	protected void onDestroy() {
		LifecycleHelper.onDestroy(this);
    	webView.destroy();
    	super.onDestroy();
	}	
	
	@Override
	protected void onResume() {
		super.onResume();
		// Resumes in the reverse order of onPause: WebView, cookie sync, then the helper.
		callWebViewMethod("onResume");
	    CookieSyncManager.getInstance().startSync();
		LifecycleHelper.onResume(this);
	}
	
	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}
	
	// WebView events
	
	// Invoke the named no-argument WebView method by reflection, ignoring failures
	private void callWebViewMethod(String methodName)
	{
	  	if (webView != null) {
	  		try {
				// Looking the method up by name means a WebView class without this public
				// no-argument method just skips the call. Exceptions thrown inside the method
				// arrive wrapped in InvocationTargetException and are swallowed too.
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}
		
	private final class PageViewClient extends WebViewClient {
		/**
		 * Last URL loaded through this client, used to replace about:blank.
		 */
		String lastUrl = "";
		
		// Handle URLs (eg mailto, tel, etc.)
        @Override
        public boolean shouldOverrideUrlLoading(WebView view,String url)
        {
        	// Handle mailto: and other non-http URLs
        	if (url != null && !url.equals("")) {
        		Uri uri = Uri.parse(url);
				String scheme = null;
        		if (uri != null) { 
                    scheme = uri.getScheme();
				}

				// Let UrlHelper handle links it recognises
				if (UrlHelper.canHandle(url)) {
					// UrlHelper gets the first chance at any non-empty URL; if it returns false,
					// the scheme checks below still run.
					if (UrlHelper.handle(Website330051.this, url)) {
						return true;
					}
				}
	        	
	        	if (scheme != null) {
		        	// A tel link never loads in the web view: success opens the dialer, failure
		        	// shows a toast, and lastUrl changes only on success.
		        	if (scheme.equals("tel")) {
		        		// Handle phone calls differently from a mailto e.g. switch to dialler
			        	try {
			        		Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			   	        	startActivity(intent);
				        	lastUrl = url;
			   	        	return true;
			        	}
			        	catch (Exception e) {
							Toast toast = Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT);
							toast.show();
							return true;
			        	}		
		        	}
		        	else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
		        		// Allow mailto, geo and market to be intercepted
			        	try {
			        		// If no app takes a mailto, geo or market link, the web view loads it
			        		// itself instead.
			        		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			   	        	startActivity(intent);
				        	lastUrl = url;
			   	        	return true;
			        	}
			        	catch (Exception e) {
			        		view.loadUrl(url);
				        	lastUrl = url;
			   	        	return true;
			        	}        		
		        	} 
		        	else if (scheme.equals("vnd.youtube")) {
						// Allow vnd.youtube to be intercepted
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
							startActivity(intent);
							lastUrl = url;
							return true;
						}
						catch (Exception e) {
							view.loadUrl(url);
							lastUrl = url;
							return true;
						}
					}
		        }	        	
	        } 
			
        	// Allow links to be forced to open externally
        	if (externalLinks) {
            	// With external links forced, every non-asset URL goes to the browser and asset
            	// URLs stay here. Each path returns true, and any failure falls back to loading in
            	// this web view.
            	boolean result = true;
	        	try {
	        		if (URLUtil.isAssetUrl(url) == false) {
		        		try {
				        	UrlHelper.openExternal(view.getContext(), url);
				        	lastUrl = url;
			        		result = true;
		        		} catch (ActivityNotFoundException e) {
			        		view.loadUrl(url);
				        	lastUrl = url;
			        		result = true;
		        		}
	        		} else {
		        		view.loadUrl(url);
			        	lastUrl = url;
		        		result = true;
	        		}
	        	} catch (Exception e) {
	        		view.loadUrl(url);
		        	lastUrl = url;
	        		result = true;
	        	}
        		return result;
        	}
        	
        	// Returning false lets the WebView load this one URL itself without touching lastUrl.
        	// about:blank is swapped for the last remembered URL, which stays unchanged.
        	if (url.equals("file:///android_asset/webkit/")) {
	        	return false;
        	} else if (url.equals("about:blank")) {
		        	// Reload the last URL instead of a blank page
		        	view.loadUrl(lastUrl);
        	} else {
        		// Load in this web view and remember the URL
        		view.loadUrl(url);
	        	lastUrl = url;
        	}
        	
        	// True tells the WebView the load was already handled here.
        	return true;
        }    
        
        // Update progress indicator
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	// Kept so that a menu created mid-load can still show the spinner.
        	loading = true;

        	// Attach the indeterminate progress action view
    		showProgress();
        }
        
        // Update progress indicator
        @Override
        public void onPageFinished(WebView view, String url) {
        	loading = false;
        	
        	// Finish the indeterminate progress action view
    		hideProgress();
    		
    		// Synchronise cookies if any changes
    		CookieSyncManager.getInstance().sync();
        }
        
        // Defer to the default handling
        @Override
	    public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
	    	return super.shouldInterceptRequest(view, url);
	    }
	    
	    // Page loading errors are ignored
	    @Override
	    public void onReceivedError(WebView view, int errorCode,
	    		String description, String failingUrl) {
	    }    
	    
	    // Not used
        @Override
        public void onLoadResource(WebView view, String url) {
        }
        
    }  

    private final class ChromeClient extends WebChromeClient {
		/**
		 * The new quota is twice the estimated size, regardless of the current or total quota.
		 * Example: an estimate of 5 MB grants 10 MB.
		 */
		@Override
    	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,
    	        long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
    	    // Grant twice the estimated database size
    		quotaUpdater.updateQuota(estimatedSize * 2);
    	}
		
		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// When geolocation is off, the callback is never invoked here, so this client leaves
			// the request unanswered.
			if (geolocationEnabled) {
				// Automatically give permission if geolocation is turned on
				callback.invoke(origin, true, false);
			}
		}

    }   
    
}
