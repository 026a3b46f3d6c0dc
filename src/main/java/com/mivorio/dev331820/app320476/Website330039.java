/*
 * Hosts one web page in a WebView under a themed action bar. onCreate sets up the view, installs
 * PageClient to route navigation and ChromeClient to answer quota and location prompts, then
 * chooses the first page from the NAVIGATION_PAGE extra, saved state or a string resource.
 * PageClient hands links to the dialer, view intents or the web view and toggles pageLoading,
 * which drives the spinner on the refresh menu item. Lifecycle callbacks forward to
 * LifecycleHelper and pause or resume the WebView and cookie syncing, so
 * CookieSyncManager.createInstance in onCreate has to precede all of them.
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
import java.net.URI;
import java.net.URISyntaxException;

public class Website330039 extends SherlockActivity {
    private int pendingValue = -1;
    /**
     * -1 marks a theme id not yet resolved; once set in onCreate, it is reapplied to the action
     * bar in each onStart.
     */
    int styleId = -1;
    /**
     * Static, so every instance of this activity shares the same lookup object.
     */
    private static ActionBarHelper.ResourceLookup resourceHelper = new ActionBarHelper.ResourceLookup();
    /**
     * Null until onCreateOptionsMenu has run, hence the null checks in showProgress and
     * hideProgress.
     */
    private MenuItem refreshItem;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.website330039);
        // A theme id already present on this instance is kept; only the -1 sentinel triggers a
        // lookup.
        if (styleId == -1)
            styleId = ActionBarHelper.getThemeId(this);
        ActionBar bar = getSupportActionBar();
        if (bar != null) {
            ActionBarHelper.setupHomeButton(bar, false, resourceHelper.lookup(this, "button_grid"));
            ActionBarHelper.applyTheme(this, bar, styleId);
        }
        // Needed before any CookieSyncManager.getInstance call in onPageFinished, onPause or
        // onResume.
        CookieSyncManager.createInstance(this);
        webView = (WebView) findViewById(R.id.webView1);
        webView.setWebChromeClient(new ChromeClient());
        // With geolocationEnabled false as declared, this is skipped and ChromeClient answers no
        // location prompt.
        if (geolocationEnabled) {
            webView.getSettings().setGeolocationEnabled(true);
        }
        webView.setWebViewClient(new PageClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setLightTouchEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        // Database files live in the app's own data directory, built from the package name.
        webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");
        webView.getSettings().setDomStorageEnabled(true);
        // API 7 is ECLAIR_MR1, so plugins are turned on only on API 8 and later.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ECLAIR_MR1)
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
        // The zoomEnabled flag, true as declared, drives all four zoom and viewport settings
        // together.
        webView.getSettings().setBuiltInZoomControls(zoomEnabled);
        webView.getSettings().setSupportZoom(zoomEnabled);
        webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
        webView.getSettings().setUseWideViewPort(zoomEnabled);

        // Downloads go to startActivity with the url and mime type rather than loading in the web
        // view, so an app that views that type can open it.
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype,
                                        long contentLength) {
                // hand the download to an app that can view its mime type
                Intent i = new Intent(Intent.ACTION_VIEW);

                Uri uri = Uri.parse(url);
                i.setDataAndType(uri, mimetype);
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // no app for this type: open the url externally instead
                    UrlHelper.openExternal(webView.getContext(), url);
                }
            }
        });

        String page = "";
        Intent intent = getIntent();
        if (intent != null)
            page = intent.getStringExtra("com.mivorio.dev331820.app320476.NAVIGATION_PAGE");
        // No extra, or an empty one, means no page was requested: recreation restores saved state,
        // and a first launch loads the start url from resources.
        if ((page == null) || (page.equals("")))
        {
            if (savedInstanceState != null)
                webView.restoreState(savedInstanceState);
            else
                webView.loadUrl(getString(R.string.Website330039_webview_content));
        }
        else
        {
            String baseUrl = "file:///android_asset/Website330039";
            String pageUrl = baseUrl + page;
            if (isInsideBase(baseUrl, pageUrl))
                webView.loadUrl(pageUrl);
            else
                webView.loadUrl(getString(R.string.Website330039_webview_content));
        }

        //layout the page
        LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout), AdConfig.AdPosition.NONE, false);
        AnalyticsHelper.init(this);
    }

    /**
     * The saved history is read back by restoreState in onCreate, but only when no page extra is
     * present.
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        webView.saveState(outState);
    }

    /**
     * Shows an indeterminate progress view in place of the refresh item once the menu exists.
     */
    protected final void showProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
    }

    /**
     * Clears the action view so the plain refresh icon returns.
     */
    protected final void hideProgress() {
        if (refreshItem != null)
            refreshItem.setActionView(null);
    }

    WebView webView;

    /**
     * openExternally is false as declared, so ordinary urls take the in-view branch of
     * shouldOverrideUrlLoading.
     */
    private boolean openExternally = false;
    /**
     * True between page start and finish; lets a menu created during a load show the spinner
     * immediately.
     */
    private boolean pageLoading = false;
    private boolean geolocationEnabled = false;
    private boolean zoomEnabled = true;
    /**
     * Back with history goes back a page and consumes the key; otherwise the default back handling
     * runs and reaches onBackPressed.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // the back key walks back through the web history first
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack())
        {
            webView.goBack();
            return true;
        }
        else
            return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onStart() {
        super.onStart();
        LifecycleHelper.onStart(this);

        // Re-applies the theme held in styleId each time the activity becomes visible.
        ActionBarHelper.updateActionBar(getSupportActionBar(), styleId);
    }

    @Override
    protected void onStop() {
        super.onStop();
        LifecycleHelper.onStop(this);
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Only id 0 has a dialog here, built by DialogFactory; other ids go to the framework,
        // which yields null for unknown ids.
        switch (id) {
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
        MenuInflater menuInflater = getSupportMenuInflater();
        menuInflater.inflate(R.menu.webview_options_menu, menu);
        ActionBarHelper.addCommonItems(menuInflater, menu);

        // Found after inflation so the spinner has an item to attach to; a load already in
        // progress shows it straight away.
        refreshItem = menu.findItem(R.id.refresh);
        if (pageLoading)
            showProgress();
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        boolean handled = false;
        switch(item.getItemId())
        {
            // Refresh reloads the page and is reported as handled even with a null webView; other
            // items try ActionBarHelper, then the superclass.
            case R.id.refresh:
                if (webView != null) webView.reload();
                handled = true;
                break;
            default:
                handled = ActionBarHelper.handleMenuItem(this, item) || super.onOptionsItemSelected(item);
                break;
        }
        return handled;
    }

    /**
     * Dispatches link clicks by scheme and tracks page loads for the spinner.
     */
    private final class PageClient extends WebViewClient {
        /**
         * Most recent url handed off or loaded; empty at first and read only to replace an
         * about:blank navigation.
         */
        String lastUrl = "";
        @Override
        public final  void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Shared with the activity so a menu created later can restore the spinner.
            pageLoading = true;
            showProgress();
        }

        @Override
        public final  void onPageFinished(WebView view, String url)
        {
            pageLoading = false;
            hideProgress();
            // Cookies are flushed to storage at the end of each page load.
            CookieSyncManager.getInstance().sync();
        }
        @Override
        public final  void onLoadResource(WebView view, String url)
        {
        }
        @Override
        public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
        }
        @Override
        public final WebResourceResponse shouldInterceptRequest(WebView view, String url)
        {
            return super.shouldInterceptRequest(view, url);
        }
        @Override
        public final boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A null or empty url skips the helper and scheme checks and drops to the
            // openExternally branch.
            if ((url != null) && (!url.equals("")))
            {
                Uri uri = Uri.parse(url);
                String scheme = (uri != null) ? uri.getScheme(): null;

                // let another screen of the app take the url when the helper claims it
                if (UrlHelper.canHandle(url) && UrlHelper.handle(Website330039.this, url))
                {
                    return true;
                }
                // Reached only if UrlHelper did not take the url; tel:555 goes to the dialer, geo
                // and market urls to a view intent.
                if (scheme != null)
                {
                    if (scheme.equals("tel"))
                    {
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        }
                        catch (Exception telExc)
                        {
                            // When dialing fails, only a toast appears; lastUrl is not changed and
                            // the tel url is not loaded.
                            Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
                            return true;
                        }
                    }
                    else if (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market"))
                    {
                        // mailto, geo and market try a view intent first; if that throws, the web
                        // view loads the url and lastUrl records it.
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        }
                        catch (Exception moExc)
                        {
                            //let the webview load the url in error
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                    else if (scheme.equals("vnd.youtube"))
                    {
                        // vnd.youtube uses the same fallback: an outside app first, otherwise the
                        // web view.
                        try
                        {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                            lastUrl = url;
                            return true;
                        }
                        catch (Exception ytExc)
                        {
                            //let the webview load the youtube site
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                }
            }

            // open the url externally or inside the web view
            if (openExternally)
            {
                // All paths in this branch return true, so the WebView never loads the url on its
                // own here.
                try
                {
                    // Non-asset urls go to UrlHelper.openExternal, with ActivityNotFoundException
                    // falling back to the web view; asset urls load in place.
                    if (!URLUtil.isAssetUrl(url))
                    {
                        try
                        {
                            UrlHelper.openExternal(view.getContext(), url);
                            lastUrl = url;
                            return true;
                        }
                        catch (ActivityNotFoundException anfExc)
                        {
                            view.loadUrl(url);
                            lastUrl = url;
                            return true;
                        }
                    }
                    else
                    {
                        view.loadUrl(url);
                        lastUrl = url;
                        return true;
                    }
                }
                catch (Exception exc)
                {
                    view.loadUrl(url);
                    lastUrl = url;
                    return true;
                }
            }
            else
            {
                // This one asset url returns false so the WebView handles it; all others are
                // loaded explicitly with true returned.
                if (url.equals("file:///android_asset/webkit/"))
                    // leave this internal url to the web view
                    return false;
                else if (url.equals("about:blank"))
                {
                    // reload the last url instead of a blank page
                    view.loadUrl(lastUrl);
                    // about:blank becomes a reload of lastUrl and leaves lastUrl as it was.
                    return true;
                }
                else
                {
                    view.loadUrl(url);
                    lastUrl = url;
                    return true;
                }
            }
        }

    }

    /**
     * Answers pages' storage quota requests and location prompts.
     */
    private final class ChromeClient extends WebChromeClient
    {
        @Override
        public final void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
            // Grants double the estimate; an estimate of 3 MB becomes a 6 MB quota.
            quotaUpdater.updateQuota(estimatedSize * 2);
        }
        @Override
        public final void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            if (geolocationEnabled) {
                // Allows the origin without retaining the decision, since the last argument is
                // false, so the page asks again later.
                callback.invoke(origin, true, false);
            }
        }
    }

    /**
     * LifecycleHelper runs before super, the WebView pauses after it, and cookie syncing stops
     * until onResume.
     */
    @Override
    protected void onPause() {
        LifecycleHelper.onPause(this);
        super.onPause();
        invokeWebViewMethod("onPause");
        CookieSyncManager.getInstance().stopSync();
    }
    @Override
    protected void onDestroy() {
        LifecycleHelper.onDestroy(this);
        // The WebView is destroyed after LifecycleHelper and before super, so nothing may use it
        // afterwards.
        webView.destroy();
        super.onDestroy();
    }
    @Override
    protected void onResume() {
        // Reverses onPause: the WebView and cookie syncing resume before LifecycleHelper is
        // called.
        super.onResume();
        invokeWebViewMethod("onResume");
        CookieSyncManager.getInstance().startSync();
        LifecycleHelper.onResume(this);
    }

    @Override
    public void onBackPressed() {
        // LifecycleHelper is told of the back press before the superclass finishes the activity.
        LifecycleHelper.onBackPressed(this);
        super.onBackPressed();
    }

    // true when the url is a file url below the given base url without dot segments
    private static boolean isInsideBase(String baseUrl, String url) {
        // Normalization collapses dot segments first, so a ../ leaving the base alters the prefix
        // and fails startsWith.
        try {
            URI uri = new URI(url).normalize();
            String path = uri.getPath();
            if (!"file".equals(uri.getScheme()) || path == null || !uri.toString().startsWith(baseUrl))
                return false;
            for (String segment : path.split("/")) {
                if (segment.equals("..") || segment.equals("."))
                    return false;
            }
            return true;
        } catch (URISyntaxException e) {
            // A url the URI parser rejects is treated as outside the base.
            return false;
        }
    }

    // calls a no-argument WebView method by reflection, ignoring failures
    private void invokeWebViewMethod(String methodName) {
        if (webView != null) {
            try {
                // Resolved at run time, so platforms whose WebView lacks the method skip the call
                // silently.
                WebView.class.getMethod(methodName).invoke(webView);
            } catch (NoSuchMethodException e) {
            } catch (IllegalAccessException e) {
            } catch (InvocationTargetException e) {
            }
        }
    }

}
