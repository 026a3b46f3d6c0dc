/*
 * Hosts one full-screen WebView inside an action-bar activity and keeps ordinary page navigation
 * inside it. onCreate configures the view and its PageClient and ChromeClient, then picks the
 * first page from an intent extra, saved state or a string resource, in that order. PageClient
 * routes each clicked link: UrlHelper gets the first chance, then dial, view and video schemes go
 * to other apps, and anything else loads back into the same view. The loading flag is shared
 * between PageClient and the menu code, so the refresh item can show progress even when the menu
 * is built after a load has begun. The lifecycle callbacks pause, resume and finally destroy the
 * view.
 */
package com.mivorio.dev331820.app320476;

import android.app.Dialog;
import android.content.Intent;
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

public class Website330040 extends SherlockActivity {

    /**
     * Set in onCreate and used by every callback below; onDestroy destroys it, so nothing may
     * touch it after that.
     */
    WebView webView;
    /**
     * Stays null until onCreateOptionsMenu runs, which is why showProgress and hideProgress check
     * it before use.
     */
    private MenuItem refreshItem;


    /**
     * -1 marks the style as not yet chosen; onCreate replaces it with the activity's theme id only
     * while it still holds -1.
     */
    int actionBarStyle = -1;
    private final static ActionBarHelper.ResourceLookup resourceLookup = new ActionBarHelper.ResourceLookup();

    private int pendingStatus = -1;
    /**
     * When false, ordinary links load inside this WebView; when true, non-asset links are passed
     * to UrlHelper.openExternal instead.
     */
    private boolean openExternally= false;
    /**
     * Set true by onPageStarted and false by onPageFinished, and read by onCreateOptionsMenu to
     * restore the spinner.
     */
    private boolean loading = false;
    /**
     * Gates both the WebView geolocation setting in onCreate and the permission grant in
     * ChromeClient.
     */
    private boolean geolocationEnabled = false;
    /**
     * One switch drives built-in zoom controls, zoom support, overview mode and wide viewport
     * together.
     */
    private boolean zoomEnabled = true;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.website330040); 


        if (actionBarStyle == -1){
            actionBarStyle = ActionBarHelper.getThemeId(this);
        }

        final ActionBar actionBar = getSupportActionBar();
        if (actionBar != null){

            ActionBarHelper.setupHomeButton(actionBar, false, resourceLookup.lookup(this,"button_grid"));
            ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
            
        }

        // Must run before the CookieSyncManager.getInstance calls in onPageFinished, onPause and
        // onResume, which fail if no instance has been created.
        CookieSyncManager.createInstance(this);

        webView = (WebView) findViewById(R.id.webView1);

        webView.setWebChromeClient(new ChromeClient());
        if (geolocationEnabled){
            webView.getSettings().setGeolocationEnabled(true);
        }

        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        
        webView.getSettings().setDatabaseEnabled(true);
        // Web SQL databases are stored under the app's private databases directory, built from the
        // package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

        webView.getSettings().setDomStorageEnabled(true);

        // SDK_INT above ECLAIR_MR1 means API level 8 or later, where setPluginState is available.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1){
        	webView.getSettings().setPluginState(android.webkit.WebSettings.PluginState.ON);
        }

        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // The WebView does not save downloads itself. Each one is offered to another app as a view
        // of the URL with its MIME type. When no activity accepts that, UrlHelper.openExternal
        // gets the bare URL.
        webView.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent,
                    String contentDisposition, String mimetype,
                    long contentLength) {

                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse(url), mimetype);
                try{
                    startActivity(intent);
                }
                catch(android.content.ActivityNotFoundException exp){
                    UrlHelper.openExternal(webView.getContext(), url);
                }
            }
        });

        String navPage = "";

        Intent intent = getIntent();
        if (intent != null){
            navPage = intent.getStringExtra("com.mivorio.dev331820.app320476.NAVIGATION_PAGE");
        }

        // A non-empty navigation extra wins, then the state written by onSaveInstanceState, then
        // the default content string. A null extra is treated like an empty one.
        if (navPage != null && !navPage.equals("")){
            String url = "file:///android_asset/Website330040" + navPage;
            webView.loadUrl(url);
        }
        else if (savedInstanceState != null){
            webView.restoreState(savedInstanceState);
        }
        else{
            webView.loadUrl(this.getString(R.string.Website330040_webview_content));
        }
        
        LifecycleHelper.onCreate(this,(LinearLayout) findViewById(R.id.contentLayout), AdConfig.AdPosition.NONE, false);
        
        AnalyticsHelper.init(this);

    }

    @Override
    protected void onSaveInstanceState(final Bundle out)
    {   
          super.onSaveInstanceState(out);
          // Stores the WebView's history and current page so the restoreState branch in onCreate
          // can rebuild them after the activity is recreated.
          webView.saveState(out);  
    }



    /**
     * Swaps the refresh item's view for an indeterminate progress layout; hideProgress passes null
     * to bring back the normal icon.
     */
    protected final void showProgress(){
        if (refreshItem != null){
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
        }
    }

    protected final void hideProgress(){
        if (refreshItem != null){
            refreshItem.setActionView(null);
        }
    }

    @Override
        public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Check if the key event was the Back button and if there's history
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        // If it wasn't the Back key or there's no web page history, bubble up to the default
        // system behavior (probably exit the activity)
        return super.onKeyDown(keyCode, event);
    }



    /**
     * Keeps navigation inside the activity and records in lastUrl the most recent URL it loaded or
     * handed off.
     */
    private final class PageClient extends WebViewClient {

        /**
         * Starts empty, so an about:blank link before any other navigation loads an empty URL.
         */
        String lastUrl = "";


        @Override
        public void onPageStarted(WebView wv, String url, android.graphics.Bitmap favicon) {

            loading = true;
            showProgress();
        }

        @Override
        public void onPageFinished(WebView view, String url) {

            loading = false;
            hideProgress();
            // Flushes cookies to persistent storage after each completed page.
            CookieSyncManager.getInstance().sync();

        }


        @Override
        public void onLoadResource(WebView wv, String url){

        }

        @Override
        public void onReceivedError(WebView wv, int errorCode, String description, String failingUrl){

        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView wv, String url) {

            return super.shouldInterceptRequest(wv, url);
        }



        /**
         * Returning true tells the WebView the app has dealt with the URL, even when that means
         * calling loadUrl on the same view. Returning false lets the WebView load the URL itself,
         * which happens here only for the webkit asset URL.
         */
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {

            if (url != null && !url.equals("")){
                String scheme = null;
                Uri uri = Uri.parse(url);

                if (uri != null){
                    scheme = uri.getScheme();
                }

                // If handle declines, the URL goes on to the scheme checks below.
                if (UrlHelper.canHandle(url)){
                    if (UrlHelper.handle(Website330040.this, url)){
                        return true;
                    }

                }

                if (scheme != null){
                    // tel links open the dialer with the number filled in; if that fails, a toast
                    // is shown and lastUrl keeps its old value.
                    if (scheme.equals("tel")){
                        try{

                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;

                        }
                        catch (Exception e){
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                            return true;


                        }
                    }
                    else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market")){
                        try{

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;

                        }
                        catch (Exception e){
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                    else if (scheme.equals("vnd.youtube")){
                        try{

                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;

                        }
                        catch (Exception e){
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }

                }

            } 

            // In in-app mode, the webkit asset URL is left to the WebView, about:blank reloads
            // lastUrl rather than showing a blank page, and anything else loads here and becomes
            // the new lastUrl.
            if (!Website330040.this.openExternally){
                if (url.equals("file:///android_asset/webkit/")){
                    return false;
                }
                else if (url.equals("about:blank")){
                    view.loadUrl(lastUrl);
                    return true;
                }
                else{
                    view.loadUrl(url);
                    lastUrl = url;
                    return true;
                }

            }
            else{
            	try{
                    // Asset URLs stay in the view; other URLs go to UrlHelper.openExternal, and if
                    // that throws, the URL is loaded here after all.
                    if (URLUtil.isAssetUrl(url)) {
                        view.loadUrl(url);
                        lastUrl = url;
                        return true;
                    }
                	
                    UrlHelper.openExternal(view.getContext(), url);
                    lastUrl = url;
                    return true;
                } catch (android.content.ActivityNotFoundException e) {
                    view.loadUrl(url);
                    lastUrl = url;
                    return true;
                }
                catch (Exception e){
                    view.loadUrl(url);
                    lastUrl = url;
                    return true;
                }
            }




        }



    }
    
    /**
     * Answers storage-quota and location-permission requests raised by pages.
     */
    private final class ChromeClient extends WebChromeClient {

        
        /**
         * For example, an estimated size of 5,000,000 bytes yields a 10,000,000 byte quota,
         * whatever the current quota is.
         */
        @Override
        public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize,long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater)
        { 
            // Set the quota to twice the estimated size
           quotaUpdater.updateQuota(estimatedSize*2); 
        }
        
        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            
        	// Grants the origin access without retaining the choice, as the third argument is
        	// false; when geolocation is off, the callback is not invoked at all.
        	if (geolocationEnabled){
        		callback.invoke(origin, true, false);
            }
        }
        

        
    }
    

    @Override
    protected void onStart() {

        super.onStart();
        LifecycleHelper.onStart(this);

        // Reapplies the style chosen in onCreate each time the activity becomes visible.
        ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);

    }

    @Override
    protected void onStop() {

        super.onStop();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        Dialog dialog;
        switch (id) {

        // Dialog id 0 comes from DialogFactory; other ids fall back to the default.
        case 0 :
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

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        MenuInflater inflater = getSupportMenuInflater();
        inflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.addCommonItems(inflater, menu);

        // Kept so the progress helpers can reach the item; if a page is already loading, the
        // spinner is shown at once.
        refreshItem = menu.findItem(R.id.refresh);


        if (loading){
            showProgress();
        }   

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        boolean result = true;
        switch (item.getItemId()) {


        // Reloads the current page; result stays true, so the event counts as handled.
        case R.id.refresh:

            if (webView != null){
                webView.reload();
            }

            break;



        default:
            // Other items go to ActionBarHelper first and reach the superclass only if it declines
            // them.
            if (!ActionBarHelper.handleMenuItem(this, item)){	
                result = super.onOptionsItemSelected(item);
            }
            break;
        }

        return result;
    }

    @Override
    protected void onPause()
    {
    	// The helper and superclass pause first, then the WebView pauses and cookie syncing stops;
    	// onResume undoes these steps in the opposite order.
    	LifecycleHelper.onPause(this);
        super.onPause();

        callWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }

    @Override
    protected void onDestroy()
    {
    	LifecycleHelper.onDestroy(this);
        // The WebView is destroyed before the superclass tears down the activity.
        webView.destroy();
        super.onDestroy();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        callWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();

        LifecycleHelper.onResume(this);
    }
    
    @Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
    	super.onBackPressed();
    }

    /**
     * Looks up a public no-argument WebView method by name and invokes it. If the method is
     * missing or inaccessible, or throws, the call is skipped silently.
     */
    private void callWebViewMethod(String name)
    {
        if(webView!=null)
        {
            try
            {
                Method method = WebView.class.getMethod(name);
                method.invoke(webView);
            }
            catch(NoSuchMethodException e)
            {
            }
            catch(IllegalAccessException e)
            {
            }
            catch(InvocationTargetException e)
            {
            }
        }
    }


}
