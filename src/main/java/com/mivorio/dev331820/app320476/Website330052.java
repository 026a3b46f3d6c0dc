/*
 * Shows one WebView page, chosen in this order: a bundled asset page named by an intent extra,
 * otherwise the saved WebView state, otherwise a default URL from a string resource. onCreate sets
 * up the WebView's JavaScript, storage, zoom and a download handler, and installs two inner
 * clients. ChromeEventClient answers storage-quota requests and, when enabled, geolocation
 * prompts. LinkViewClient tracks page loads to show a spinner on the refresh menu item, and
 * decides which links stay in the WebView and which go to other apps. The loading flag and
 * refreshItem are shared by the menu and page callbacks, so the spinner appears whichever runs
 * first.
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

public class Website330052 extends SherlockActivity {
    WebView webView;

    /**
     * A value of -1 means the theme is not resolved yet; onCreate fills it from ActionBarHelper
     * only while it is still -1, and onStart reuses it.
     */
    int themeId = -1;
    private int pendingId = -1;
    
    /**
     * When true, shouldOverrideUrlLoading sends non-asset links to another app through
     * UrlHelper.openExternal instead of loading them here.
     */
    private boolean openExternally = false;
    
    /**
     * Set by onPageStarted and cleared by onPageFinished; onCreateOptionsMenu reads it so that a
     * load begun before the menu existed still shows the spinner.
     */
    private boolean loading = false;
    /**
     * Null until onCreateOptionsMenu runs; showProgress and hideProgress do nothing while it is
     * null.
     */
    private MenuItem refreshItem;
    
    /**
     * Gates both the WebView geolocation setting in onCreate and the permission grant in
     * ChromeEventClient.
     */
    private boolean geolocationEnabled = false;
    
    /**
     * This one flag drives four settings: built-in zoom controls, zoom support, overview mode and
     * wide viewport.
     */
    private boolean zoomEnabled = true;

    private static ActionBarHelper.ResourceLookup iconProvider = new ActionBarHelper.ResourceLookup();
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website330052);
        
        if (themeId == -1) themeId = ActionBarHelper.getThemeId(this);
        
        ActionBar actionBar = getSupportActionBar();
        
        if (actionBar != null) {
        	ActionBarHelper.setupHomeButton(actionBar, false, iconProvider.lookup(this, "button_grid"));
        	ActionBarHelper.applyTheme(this, actionBar, themeId);
        }
        
        // The cookie sync manager must exist before getInstance is called in onResume, onPause and
        // onPageFinished.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeEventClient());
        if (geolocationEnabled) webView.getSettings().setGeolocationEnabled(true);
        webView.setWebViewClient(new LinkViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // The database path is built from the package name under the app's private data directory.
        webView.getSettings().setDatabasePath("/data/data/"+getPackageName()+"/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // Plugins are switched on only on platform releases newer than ECLAIR_MR1.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1) webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);
		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);
        // A download is handed to any app that can view the URL with its MIME type; if there is
        // none, UrlHelper.openExternal gets the bare URL instead.
        webView.setDownloadListener(new DownloadListener() {
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setDataAndType(Uri.parse(url), mimetype);
                try {
                	startActivity(i);
                }
                catch (ActivityNotFoundException e) {
                	UrlHelper.openExternal(webView.getContext(), url);
                }
            }
        });
        
        String page = "";
		Intent intent = getIntent();
		
		if (intent!= null) {
        	page = intent.getStringExtra("com.mivorio.dev331820.app320476.NAVIGATION_PAGE");
        }
		
		// A value with a ".." segment, such as "/../x.html", fails isInsideAssetFolder and falls
		// through to restored state or the default content.
		if (page != null && !page.equals("") && isInsideAssetFolder("file:///android_asset/Website330052"+page)) {
			String targetUrl = "file:///android_asset/Website330052"+page;
			webView.loadUrl(targetUrl);
		}
		else if (savedInstanceState != null)
		{
			webView.restoreState(savedInstanceState);
		}
		else
		{
	        webView.loadUrl(getString(R.string.Website330052_webview_content));
		}
	     		
		LifecycleHelper.onCreate(this, (LinearLayout) findViewById(R.id.contentLayout), AdConfig.AdPosition.NONE, false);
		AnalyticsHelper.init(this);
    }

    /**
     * Returns false when the parsed URL has no path or any segment, split on forward or back
     * slashes, equals "..". Example: path "/android_asset/Website330052/a/../b" yields segments
     * "", "android_asset", "Website330052", "a", "..", "b", so the result is false.
     */
    private static boolean isInsideAssetFolder(String url) {
        String path = Uri.parse(url).getPath();
        if (path == null) return false;
        for (String segment : path.split("[/\\\\]")) {
            if (segment.equals("..")) return false;
        }
        return true;
    }

	 @Override 
	    protected void onSaveInstanceState(Bundle outState) { 
	        super.onSaveInstanceState(outState);
	        // Stores the WebView history in the same bundle that onCreate later passes to
	        // restoreState.
	        webView.saveState(outState); 
	    }	
    

    /**
     * Swaps the refresh item's icon for an indeterminate progress layout; called from
     * onPageStarted and onCreateOptionsMenu.
     */
    protected final void showProgress()
    {
    	if (this.refreshItem != null)
    	{
    		this.refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    	}
    }
    
    /**
     * A null action view brings back the plain refresh item.
     */
    protected final void hideProgress()
    {
    	if (this.refreshItem != null)
    	{
    		this.refreshItem.setActionView(null);
    	}
    }
    
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;

		// Back walks the WebView history first; only when there is no earlier page does the key
		// reach the activity and its onBackPressed.
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			result = true;
		} else
			result = super.onKeyDown(keyCode, event);
		return result;
	}
    
    @Override
    protected void onStart() {
    	super.onStart();
    	
    	LifecycleHelper.onStart(this);

    	// Reapplied each time the activity becomes visible, using the theme resolved in onCreate.
    	ActionBarHelper.updateActionBar(getSupportActionBar(), themeId);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	
    	LifecycleHelper.onStop(this);
    }
    
    @Override
    protected Dialog onCreateDialog(int dialogId) {
        // Dialog id 0 is built by DialogFactory; any other id goes to the default implementation.
        switch (dialogId) {
        case 0:
                return DialogFactory.createDialog(this);
        default: return super.onCreateDialog(dialogId);
        }
    }

    @Override
    protected void onPrepareDialog(int dialogId, Dialog dialog) {
    	super.onPrepareDialog(dialogId, dialog);
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		
	    {
			MenuInflater inflater = getSupportMenuInflater();
		    inflater.inflate(R.menu.webview_options_menu, menu);
		    
		    ActionBarHelper.addCommonItems(inflater, menu);
	    	
		    // Cached so the page callbacks can swap its action view later.
		    this.refreshItem = menu.findItem(R.id.refresh);
	    }
	    
	    if (this.loading) this.showProgress();
	    
	    return super.onCreateOptionsMenu(menu);
	}
	
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        final int id = item.getItemId();
        
        switch (id) {
		// Refresh reloads the current page and consumes the item even when webView is null.
		case R.id.refresh:
				if (webView != null)
				{
			        webView.reload();
				}
				result = true;
	        	break;
        default:
        	// Other items go to ActionBarHelper first; only those it does not handle reach the
        	// superclass.
        	if (!ActionBarHelper.handleMenuItem(this, item))
        		result = super.onOptionsItemSelected(item);
        	else
        		result = true;
			break;
		}
        
        return result;
    }	

    @Override
    protected void onPause() {
    	LifecycleHelper.onPause(this);
    	
        super.onPause();
        // Called by name through reflection, so if WebView has no public no-argument onPause the
        // call is simply skipped.
        invokeWebViewMethod("onPause");
        
        // Periodic cookie syncing stops while paused; onResume starts it again.
        CookieSyncManager.getInstance().stopSync();
    }
      
    @Override
    protected void onDestroy() {
    	LifecycleHelper.onDestroy(this);

        // The WebView is destroyed before the superclass runs, and must not be used after this
        // point.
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
    
    /**
     * Looks up a public no-argument WebView method by name and invokes it on webView. A missing
     * method, an access failure or an exception thrown inside the method are all swallowed, so the
     * caller never sees an error. Does nothing when webView is null.
     */
    private void invokeWebViewMethod(String name)
    {
		if (this.webView != null)
		{
	    	try {
				WebView.class
				     .getMethod(name)
				     .invoke( webView );
			} catch (NoSuchMethodException e) {
				//oh well target doesn't export this method.					
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
			
		}    	
    }
    
    private final class ChromeEventClient extends WebChromeClient {
    	@Override
    	public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
    		// Grants twice the estimated size, ignoring the current and total quotas; for example,
    		// an estimate of 5 MB yields a 10 MB quota.
    		quotaUpdater.updateQuota(estimatedSize * 2);
    	}

    	@Override
    	public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
    		// Grants this origin access without remembering the choice; when geolocation is off,
    		// the callback is never invoked.
    		if (geolocationEnabled) callback.invoke(origin, true, false);
    	}
    }

    
    private final class LinkViewClient extends WebViewClient {
        /**
         * The last URL routed by shouldOverrideUrlLoading, starting empty; an about:blank link
         * reloads it.
         */
        String lastUrl = "";

        @Override   
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// Runs for every page start, so the spinner tracks WebView loads whether or not the
			// menu has been built yet.
			loading = true;
			showProgress();
        }


        @Override
        public void onPageFinished(WebView view, String url) {
        	loading = false;
			hideProgress();
			
			// Flushes cookies to storage after each page finishes.
			CookieSyncManager.getInstance().sync();
        }

        @Override
        public void onLoadResource(WebView view, String url) {
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                String description, String failingUrl) {
        }
        
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view,
                String url) {
                return super.shouldInterceptRequest(view, url);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
        	if (url != null && !url.equals("")) {
	        	
	        	Uri uri = Uri.parse(url);
	        	String scheme = null;
	        	
	        	if (uri != null) scheme = uri.getScheme();
	        	
	            // UrlHelper gets the first chance at any non-empty URL; if it reports the URL
	            // handled, nothing else runs, otherwise the scheme checks follow.
	            if (UrlHelper.canHandle(url)) {
	            	boolean result = UrlHelper.handle(Website330052.this, url);
	            	if (result) return true;
	            }
	        	
	        	if (scheme != null) {
	        		// tel: opens the dialer with the number filled in; on failure a toast is shown
	        		// and the link is still consumed, leaving lastUrl unchanged.
	        		if (scheme.equals("tel")) {
	        			try {
			            	Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
			            	startActivity(intent);
			            	lastUrl = url;
			            	return true;
			            	
	        			}
	        			catch (Exception ex) {
	        				Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
	        				return true;
	        			}
	        		} else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")) {
	        			try {
			            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			            	startActivity(intent);
			            	lastUrl = url;
			            	return true;
	        			}
	        			catch (Exception ex) {
        					view.loadUrl(url);
        	        		lastUrl = url;
        	        		return true;
	        			}
	        		} else if (scheme.equals("vnd.youtube")) {
	        			try {
			            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			            	startActivity(intent);
			            	lastUrl = url;
			            	return true;
	        			}
	        			catch (Exception ex) {
        					view.loadUrl(url);
        	        		lastUrl = url;
        	        		return true;
	        			}
	        		}
	        	}
        	}
        	
        	boolean result = false;
        	
        	// In external mode, asset URLs stay in the WebView and all others go to
        	// UrlHelper.openExternal; any failure falls back to loading in the WebView, so this
        	// branch always returns true.
        	if (openExternally) {
        		try {
        			if (!URLUtil.isAssetUrl(url)) {
        				try {
		        			UrlHelper.openExternal(view.getContext(), url);
		    	            lastUrl = url;
		    	            result = true;
        				}
        				catch (ActivityNotFoundException ex) {
        			    	view.loadUrl(url);
        			    	lastUrl = url;
        			    	result = true;
        				}
        			}
        			else
        			{
        		    	view.loadUrl(url);
        		    	lastUrl = url;
        		    	result = true;        				
        			}
        		}
        		catch (Exception ex) {
		        	view.loadUrl(url);
		        	lastUrl = url;
		        	result = true;
        		}
        	}
        	else
        	{
	            // In the default mode each URL is loaded and recorded explicitly. An about:blank
	            // link reloads lastUrl instead, so after viewing page X it brings X back. The
	            // asset webkit root returns false so the WebView loads it itself.
	            if (!url.equals("file:///android_asset/webkit/")) {
	            	if (!url.equals("about:blank")) {
			        	view.loadUrl(url);
			            lastUrl = url;
	            	}
	            	else {
			        	// lastUrl is not updated here, so repeated about:blank links keep
			        	// reloading the same page.
			        	view.loadUrl(lastUrl);
	            	}
		            
		            result = true;
	            }
	            else
	            {
	            	result = false;
	            }
        	}
            
            // True means the navigation was handled above; false lets the WebView carry on with
            // its own load.
            return result;
        }
    }
}
