package com.mivorio.dev331820.app320476;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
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
import com.actionbarsherlock.view.MenuItem;

import java.lang.reflect.InvocationTargetException;

public class Website330045 extends SherlockActivity {
	WebView webView;
	private MenuItem refreshItem;
	int actionBarStyle = -1;
	private int savedIndex = -1;
	private boolean openExternally = false;
	private boolean loading = false;
	private boolean geolocationEnabled = false;


	private boolean zoomEnabled = true;
	private static ActionBarHelper.ResourceLookup iconResolver = new ActionBarHelper.ResourceLookup();

	/** Called when the activity is first created. */
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.website330045);

		// -1 marks the style as not yet resolved, so it is looked up at most once per instance.
		if(actionBarStyle==-1) {
			actionBarStyle = ActionBarHelper.getThemeId(this);
		}
		ActionBar actionBar = getSupportActionBar();
		if(actionBar != null) {
			ActionBarHelper.setupHomeButton(actionBar, false, iconResolver.lookup(this, "button_grid"));
			ActionBarHelper.applyTheme(this, actionBar, actionBarStyle);
		}

		// The sync manager must exist before getInstance is called in onResume, onPause and
		// onPageFinished.
		CookieSyncManager.createInstance(this);
		webView = (WebView) this.findViewById(R.id.webView1);


		webView.setWebChromeClient(new ChromeClient());

		// The same flag gates the prompt in ChromeClient. Both stay off while it is false.
		if(geolocationEnabled) {
			webView.getSettings().setGeolocationEnabled(true);
		}

		webView.setWebViewClient(new PageClient());
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		webView.getSettings().setLightTouchEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setDatabasePath("/data/data/" + getPackageName() + "/databases/");

		webView.getSettings().setDomStorageEnabled(true);


		// setPluginState is available only from API level 8.
		if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.ECLAIR_MR1) {
			webView.getSettings().setPluginState(WebSettings.PluginState.ON);
		}



		// One flag drives zoom controls, zoom support, overview mode and wide viewport together.
		webView.getSettings().setBuiltInZoomControls(zoomEnabled);
		webView.getSettings().setSupportZoom(zoomEnabled);

		webView.getSettings().setLoadWithOverviewMode(zoomEnabled);
		webView.getSettings().setUseWideViewPort(zoomEnabled);


		// A download is offered to any app that views the url with the reported MIME type. When
		// none exists, the url goes to UrlHelper.openExternal.
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.setDataAndType( Uri.parse(url), mimetype );

				try {
					startActivity(intent);
				}
				catch (ActivityNotFoundException ex) {
					UrlHelper.openExternal(webView.getContext(), url);
				}
			}
		});

		String finalUrl = "";
		Intent intent = this.getIntent();
		if(intent!=null) {
			finalUrl = intent.getStringExtra("com.mivorio.dev331820.app320476.NAVIGATION_PAGE");
		}

		if (finalUrl != null && !finalUrl.equals("")) {
			finalUrl  = "file:///android_asset/Website330045"+finalUrl;
			webView.loadUrl(finalUrl);
		} else {
			// Saved WebView state is restored only when no extra was given. With neither, the url
			// from the string resource is loaded.
			if (savedInstanceState != null) {
				webView.restoreState(savedInstanceState);

			} else {
				webView.loadUrl(getString(R.string.Website330045_webview_content));
			}
		}

		LifecycleHelper.onCreate(this, (LinearLayout)findViewById(R.id.contentLayout), AdConfig.AdPosition.NONE, false);

		AnalyticsHelper.init(this);
	}


	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// This writes the WebView history into the bundle that onCreate passes to restoreState.
		webView.saveState(outState);
	}

	protected final void showProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(R.layout.actionbar_indeterminate_progress);
		}
	}

	protected final void hideProgress() {
		if(refreshItem != null) {
			refreshItem.setActionView(null);
		}
	}


	// handle the back button to page back through navigation
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		// Back walks the WebView history first. The default key handling applies only when there
		// is no earlier page.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
			webView.goBack();
			handled = true;
		} else {
			handled = super.onKeyDown(keyCode, event);
		}

		return handled;
	}

	/*
	 * @see android.app.Activity#onStart()
	 */
	@Override
	protected void onStart()
	{
		super.onStart();
		LifecycleHelper.onStart(this);
		ActionBarHelper.updateActionBar(getSupportActionBar(), actionBarStyle);

	}

	/*
	 * @see android.app.Activity#onStop()
	 */
	@Override
	protected void onStop()
	{
		super.onStop();
		LifecycleHelper.onStop(this);
	}

	/*
	 * @see android.app.Activity#onCreateDialog(int)
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Dialog dialog = null;
		switch(id)
		{
			// Dialog id 0 is built by DialogFactory.createDialog. Other ids fall back to the default.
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

	/*
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		// inflate ActionBar menu
		com.actionbarsherlock.view.MenuInflater inflater = getSupportMenuInflater();
		inflater.inflate(R.menu.webview_options_menu, menu);

		ActionBarHelper.addCommonItems(inflater, menu);
		// refreshItem stays null until the menu is built, which is why showProgress and
		// hideProgress check it.
		refreshItem = menu.findItem(R.id.refresh);

		// A page may already be loading when the menu is created, so the spinner is shown here to
		// match.
		if(loading) {
			showProgress();
		}

		// return result from super class
		return super.onCreateOptionsMenu(menu);
	}

	/*
	 * @see android.app.Activity#onOptionsItemSelected(android.view.MenuItem)
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		// result variable
		boolean result;

		// perform operation based on menu item
		switch(item.getItemId())
		{

			case R.id.refresh:
				if(webView != null) {
					webView.reload();
				}
				result = true;
				break;
			default:
				if(ActionBarHelper.handleMenuItem(this, item)) {
					result = true;
				}
				else {
					result = super.onOptionsItemSelected(item);
				}
				break;
		}

		// return result
		return result;
	}

	@Override
	protected void onPause() {
		LifecycleHelper.onPause(this);
		super.onPause();

		// The WebView and cookie syncing are paused after the helper and super calls. onResume
		// restarts them in the reverse order.
		invokeWebViewMethod("onPause");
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
		invokeWebViewMethod("onResume");
		CookieSyncManager.getInstance().startSync();
		LifecycleHelper.onResume(this);
	}

	@Override
	public void onBackPressed() {
		LifecycleHelper.onBackPressed(this);
		super.onBackPressed();
	}

	// calls a no-argument WebView method by name through reflection, ignoring failures
	private void invokeWebViewMethod(String methodName){
		if (webView != null) {
			try {
				WebView.class.getMethod(methodName).invoke(webView);
			} catch (NoSuchMethodException e) {
			} catch (IllegalAccessException e) {
			} catch (InvocationTargetException e) {
			}
		}
	}





	private final class PageClient extends WebViewClient {
		String lastUrl = "";

		@Override
		public final void onPageStarted(WebView view, String url, Bitmap favicon) {
			// loading is set before the spinner is shown so that a menu created mid-load can show
			// it too.
			loading = true;
			showProgress();
		}

		@Override
		public final void onPageFinished(WebView view, String url) {
			loading = false;
			hideProgress();

			// sync any cookies that may have been written into the CookieJar
			CookieSyncManager.getInstance().sync();
		}

		@Override
		public final void onLoadResource(WebView view, String url) {
		}

		@Override
		public final void onReceivedError(WebView view, int errorCode,
										  String description, String failingUrl) {
		}

		@Override
		public final WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			return super.shouldInterceptRequest(view, url);
		}


		/**
		 * Returning true tells the WebView not to load the url itself. Every branch except the
		 * webkit asset path either loads explicitly or hands off, then returns true, so lastUrl
		 * records what this client chose to show.
		 */
		@Override
		public final boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean overrideLoad = false;

			if (url != null && !url.equals("")) {
				Uri uri = Uri.parse(url);
				String scheme = null;
				if (uri != null) {
					scheme = uri.getScheme();
				}

				// This check runs before any scheme check, so when UrlHelper.handle accepts the url, no
				// dialer, viewer or in-view load happens.
				if (UrlHelper.canHandle(url)) {
					if (UrlHelper.handle(Website330045.this, url)) {
						return true;   // link was handled inside the app
					}
				}

				///////////////
				// now handle any attempts to use the dialer
				if (scheme != null && scheme.equals("tel")) {
					// If no dialer can be started, a toast is shown, lastUrl stays unchanged, and
					// the tel url is not loaded.
					try {
						Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url)); // open the dialer without placing the call
						startActivity(intent);
						lastUrl = url;
						return true;

					} catch (Exception e) {
						Toast.makeText(getApplicationContext(), R.string.dialer_not_available, Toast.LENGTH_SHORT).show();
						return true;  // prevent further attempts to process the href
					}

				} else if (scheme != null && (scheme.equals("mailto") || scheme.equals("geo") || scheme.equals("market"))) {
					// When no app takes the intent, the url still loads in this WebView.
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						lastUrl = url;
						return true;
					} catch (Exception e) {
						// possible no handler for native apps
						view.loadUrl(url);
						lastUrl = url;
						return true;
					}



				} else if (scheme != null && scheme.equals("vnd.youtube")) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
						startActivity(intent);
						lastUrl = url;
						return true;
					} catch (Exception e) {
						// possible no handler for native apps
						view.loadUrl(url); // allow URL to load anyway.
						lastUrl = url;
						return true;
					}


				}
				////////////

			}
			// openExternally starts false and is not assigned elsewhere in this class, so urls
			// reaching this point take the else branch.
			if (openExternally) {
				try {
					if (!URLUtil.isAssetUrl(url)){  // not an asset url (anything other than file:///android_asset/), so hand it to UrlHelper
						try {
							UrlHelper.openExternal(view.getContext(), url);
							lastUrl = url;
							overrideLoad=true;
						} catch (android.content.ActivityNotFoundException e){
							view.loadUrl(url);
							lastUrl = url;
							overrideLoad = true;
						}

					} else {
						view.loadUrl(url); // asset urls load in this WebView
						lastUrl = url;
						overrideLoad = true;
					}
				} catch (Exception e){
					view.loadUrl(url); // on any other problem, just load the url here
					lastUrl = url;
					overrideLoad = true;
				}

			} else {

				// Only this exact url returns false and is left to the WebView. Any other url,
				// including one with a query or fragment added, is loaded explicitly below.
				if(url.equals("file:///android_asset/webkit/")) {
					// let the WebView handle this request itself
					overrideLoad = false;
				}
				else if(url.equals("about:blank")) {
					// reload the last url instead of showing a blank page
					view.loadUrl(lastUrl);
					// lastUrl is not updated here, so a repeated about:blank keeps returning to
					// the same page.
					overrideLoad = true;
				}
				else {
					// the default behavior is to load inside the current webview
					view.loadUrl(url);
					lastUrl = url;
					overrideLoad = true;
				}
			}


			return overrideLoad;

		}

	}

	private final class ChromeClient extends WebChromeClient {

		/**
		 * The quota is double the estimate, whatever currentQuota is. For example, an estimate of
		 * 1,048,576 bytes yields a quota of 2,097,152.
		 */
		@Override
		public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {

			// grant twice the estimated database size
			quotaUpdater.updateQuota(estimatedSize * 2);

		}

		@Override
		public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
			// While the flag is false the callback is not invoked. When it is true, access is
			// granted but not retained, so later requests prompt again.
			if (geolocationEnabled) {
				// allow access without retaining the permission
				callback.invoke(origin, true, false);
			}

		}
	}
}
