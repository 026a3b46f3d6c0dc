/*
 * Shows web content in a single WebView with an action bar, and decides where each link goes.
 * onCreate configures the WebView and picks the first page: a navigation-page extra appended to a
 * bundled asset path, else saved WebView state, else a URL from a string resource. PageClient
 * routes link clicks: UrlHelper gets first refusal, then dialer, mail, map, market and vnd.youtube
 * links leave through intents, and everything else is loaded by the client itself while lastUrl
 * remembers it. The loading flag and refreshItem are shared by the page callbacks and menu
 * creation, so the progress indicator is right whichever runs first. Lifecycle callbacks forward
 * to LifecycleHelper and pause or resume the WebView and cookie syncing.
 */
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
import java.lang.reflect.Method;

/**
 * The nested clients are inner classes so they can read the flags below, call showProgress and
 * hideProgress, and start activities from this activity.
 */
public class Website330047 extends SherlockActivity {

    private int pageIndex = -1;
    /**
     * With its starting value false, shouldOverrideUrlLoading takes the in-WebView branch for
     * links that no scheme rule claims.
     */
    private boolean openExternally = false;
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so a menu
     * built during a load still shows the spinner.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting and the permission grant in ChromeClient; while
     * false, geolocation prompts are never answered.
     */
    private boolean geolocationEnabled = false;
    /**
     * Drives four zoom and viewport settings together, so they are always on or off as a group.
     */
    private boolean zoomEnabled = true; 
    /**
     * Null until onCreateOptionsMenu runs, which can be after page callbacks have fired;
     * showProgress and hideProgress check it for that reason.
     */
    private MenuItem refreshItem;
    WebView webView;
    
    // Style
    int themeId = -1;
	/**
	 * Static, so one lookup object serves every instance of this activity.
	 */
	private static ActionBarHelper.ResourceLookup resourceResolver = new ActionBarHelper.ResourceLookup();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website330047);
        if ( this.themeId == -1 ) {
	        themeId = ActionBarHelper.getThemeId(this);
        }
        // The support action bar can be absent; then the home button and theme are skipped.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
	        
	        ActionBarHelper.setupHomeButton(actionBar, false, resourceResolver.lookup(this, "button_grid"));
	        ActionBarHelper.applyTheme(this, actionBar, themeId);
        }

        // Must run before any CookieSyncManager.getInstance call in onPageFinished, onPause or
        // onResume, which would otherwise throw IllegalStateException.
        CookieSyncManager.createInstance(this);
        
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        if ( geolocationEnabled ) {
        	webView.getSettings().setGeolocationEnabled(true);
        }
        // Installing PageClient routes every link navigation through shouldOverrideUrlLoading
        // below.
        webView.setWebViewClient(new PageClient());

        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // For package name p the path becomes /data/data/p/databases/.
        webView.getSettings().setDatabasePath("/data/data/" + this.getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // setPluginState is only called on SDK levels above ECLAIR_MR1, that is 8 and up.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) {
          webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        }
        webView.getSettings().setBuiltInZoomControls(zoomEnabled); 
        webView.getSettings().setSupportZoom(zoomEnabled); 
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled); 
        webView.getSettings().setUseWideViewPort(zoomEnabled); 

        // Hands downloads to any app that views this URL and MIME type; if none exists,
        // UrlHelper.openExternal gets the URL instead.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try {
                    startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    UrlHelper.openExternal(webView.getContext(), url);
                }
            }
        });

        // check if we have a page to navigate to
        String page = "";
        // getStringExtra returns null when the extra is absent, hence the null test before use.
        Intent intent = this.getIntent();
        if (intent != null) {
            page = intent.getStringExtra("com.mivorio.dev331820.app320476.NAVIGATION_PAGE");
        }

        if ( page != null && !page.equals("") ) {
            // push navigation request
            String url = "file:///android_asset/Website330047" + page;
            webView.loadUrl(url);
        } else {
            // See if we have resume state
            if ( savedInstanceState != null ) {
                // Restore webview state
                webView.restoreState(savedInstanceState);
            }
            else {
                // This is a fresh start, navigate to the home page
                webView.loadUrl(getString(R.string.Website330047_webview_content));
            }
        }

        // Runs after setContentView so contentLayout exists when LifecycleHelper receives it.
        LinearLayout contentLayout = (LinearLayout) this.findViewById(R.id.contentLayout);
        LifecycleHelper.onCreate(this, contentLayout, AdConfig.AdPosition.NONE, false);

        AnalyticsHelper.init(this);
    }
   
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Pairs with restoreState in onCreate, which only uses it when no navigation extra is
		// present.
		super.onSaveInstanceState(outState);
		// Save webview state
		webView.saveState(outState);
	}
	
    // Shows a progress indicator in place of the refresh item
    protected final void showProgress() {
        if (refreshItem != null) {           
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }
    
    /**
     * Clearing the action view puts the normal refresh item back.
     */
    protected final void hideProgress() {
        if (refreshItem != null) {
            refreshItem.setActionView(null);
        }
    }
    
    private final class ChromeClient extends WebChromeClient{
    	@Override
    	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalQuota, WebStorage.QuotaUpdater quotaUpdater) {
    		// Grants twice the estimate the page asked for, so 5 MB requested becomes a 10 MB
    		// quota.
    		quotaUpdater.updateQuota(estimatedSize * 2);
    	}
    	
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
          if ( geolocationEnabled ) {
            // Allows the origin without retaining the decision, so a later prompt asks again.
            callback.invoke(origin, true, false);
          }
        }

    }

    private final class PageClient extends WebViewClient {

        /**
         * Starts empty and records each URL this client loaded or handed off; used to replace
         * about:blank.
         */
        String lastUrl="";
    	
        @Override
        public void onLoadResource(WebView view, String url) {
       }
        
    	@Override
    	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
    		return super.shouldInterceptRequest(view, url);
    		
    	}
    	
        
        @Override
        public void onPageStarted(WebView view, String destinationUrl, Bitmap favicon) {
            // Set before the progress call so a menu created during the load also sees it.
            loading = true;
            showProgress();
        }
        
        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        }

        /**
         * Returning true means this client dealt with the URL, including by calling view.loadUrl
         * itself; false lets the WebView load it directly.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (url != null && !url.equals("")) {
                Uri uri = Uri.parse(url);
                String scheme = uri != null ? uri.getScheme() : null;

                // Verwerken van url
                // UrlHelper gets the first chance at every non-empty URL. The load stops here only
                // when it both claims the URL and reports it handled.
                if (UrlHelper.canHandle(url) && UrlHelper.handle(Website330047.this, url)) {
                    return true;
                }

                if (scheme != null) {
                    // ACTION_DIAL only opens the dialer with the number filled in. Returning true
                    // even on failure keeps the WebView from trying to load a tel URL.
                    if (scheme.equals("tel")) {
                        // handle phonecall
                        try {
                            Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(callIntent);
                            lastUrl = url;
                        } catch (Exception e) {
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                        }
                        return true;
                    } else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                        } catch (Exception e) {
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                        return true;
                    } else if (scheme.equals("vnd.youtube")) {
                        try {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                        } catch (Exception e) {
                            view.loadUrl(url);
                            lastUrl = url;
                        }
                        return true;
                    }
                }
            }
           
            // Reached for empty URLs and for schemes not claimed above. Non-asset URLs go to an
            // outside app, asset URLs stay in the WebView, and any exception falls back to loading
            // in place.
            if (openExternally) {
            	try {
            		if ( !URLUtil.isAssetUrl(url) ) {
    	            /* url that should be opened externally */
    	            try {
    	                UrlHelper.openExternal(view.getContext(), url);
    	                lastUrl = url;
    	            } catch (ActivityNotFoundException e) {
    	                view.loadUrl(url);
    	                lastUrl = url;
    	            }
            		} else {
            			view.loadUrl(url);
            			lastUrl = url;
            		}
            	} catch ( Exception ex ) {
            		view.loadUrl(url);
            		lastUrl = url;
            	}
            } else { // Keep loading contents in the WebView
                // This exact asset URL is the only case returning false, leaving the WebView to
                // load it unaided.
                if (url.equals("file:///android_asset/webkit/")) {
                    return false;
                } else if (url.equals("about:blank")) {
                    view.loadUrl(lastUrl);
                } else {
                    /* Handle the loading ourselves */
                    view.loadUrl(url);
                    lastUrl = url;
                }
            }
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            loading = false;
            hideProgress();
            // Flushes cookies at the end of each page load rather than waiting for the periodic
            // sync.
            CookieSyncManager.getInstance().sync();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	boolean consume = true;
        // Back walks the WebView history first; only with no history left does the default key
        // handling run, which leads to onBackPressed.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
        } else {
        	consume = super.onKeyDown(keyCode, event);
        }
        return consume;
    }
    
    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);
		// Reapplies the theme on every start, using the themeId resolved in onCreate.
		ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);        
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
                // Dialog id 0 comes from DialogFactory; any other id uses the platform default.
                case 0:
                        return DialogFactory.createDialog(this);
                default:
                        return super.onCreateDialog(id);
        }
    }

    @Override
    protected void onPrepareDialog(int id, Dialog dialog) {
        super.onPrepareDialog(id, dialog);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getSupportMenuInflater();
        // Inflation must come before findItem, or refreshItem stays null and the spinner never
        // shows.
        inflater.inflate(R.menu.webview_options_menu, menu);

    	ActionBarHelper.addCommonItems( inflater, menu  );
        refreshItem = menu.findItem(R.id.refresh);
        
        // Catches up with a load that started before the menu existed.
        if ( loading ) {
            showProgress();
        }
        return  super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean consumed = true;
        switch (item.getItemId()) {
	        case R.id.refresh:
	        	if ( webView != null ) {
	        		webView.reload();
	        	}
	        	break;
	        default:
	            // Items other than refresh go to ActionBarHelper first and reach super only when
	            // it declines them.
	            if (!ActionBarHelper.handleMenuItem(this, item)) {
	                // Fallback to super
	                consumed = super.onOptionsItemSelected(item);
	            }
	            break;
        }
        return consumed;
    }

    @Override
    protected void onPause() {
        // WebView pause and cookie sync stop come after super.onPause; onResume restarts them in
        // mirror order.
        LifecycleHelper.onPause(this);
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        // Destroys the WebView before the activity finishes tearing down so it releases its
        // resources while the window still exists.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        LifecycleHelper.onResume(this);
    }

    @Override
    public void onBackPressed() {
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    // Calls a no-argument WebView method by name, if this platform has it
    private void invokeWebViewMethod(String name) {
        // getMethod only finds public methods; any exception thrown inside the called method is
        // also swallowed.
        if (webView != null) {
            try {
                Method m = WebView.class.getMethod(name);
                m.invoke(webView);
            } catch (NoSuchMethodException e) {
                // Do nothing
            } catch (IllegalAccessException e) {
                // Do nothing
            } catch (InvocationTargetException e) {
                // Do nothing
            }
        }
    }


}
