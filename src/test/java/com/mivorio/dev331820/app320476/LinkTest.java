/*
 * Runs the same link and download checks on one screen of each of the six shapes, through the web
 * view client and download listener that the screen installed. By default Robolectric records
 * every started intent as if some app took it. onlyInstalledAppsAnswer turns that off, so the
 * second half of each test covers the case where no app answers. assertLoadedInPlace checks that
 * the client took over a URL, loaded it into the web view and started nothing.
 */
package com.mivorio.dev331820.app320476;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Links and downloads, through each shape's own web view client and download listener. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LinkTest {
    private final Class<?> screen;
    private Activity activity;
    private WebView webView;
    private WebViewClient client;

    public LinkTest(Class<?> screen) {
        this.screen = screen;
    }

    /**
     * The parameters are ScreenTest's, so both classes cover the same six screens.
     */
    @Parameters(name = "{0}")
    public static Collection<Object[]> shapes() {
        return ScreenTest.shapes();
    }

    /**
     * Each test gets a freshly started screen, and these fields come from that screen.
     */
    @Before
    public void startScreen() {
        activity = Screens.start(screen, new Intent());
        webView = Screens.webView(activity);
        // This is the client the screen set on its web view; the tests call its callbacks
        // directly, as a click on a link would.
        client = shadowOf(webView).getWebViewClient();
    }

    private static void onlyInstalledAppsAnswer() {
        // After this, starting an intent that no registered activity matches throws
        // ActivityNotFoundException.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
    }

    /** Installs another app whose activity takes what the filter matches. */
    private static void installApp(IntentFilter filter) {
        // The other app is registered on Robolectric's package manager as an activity with the
        // given filter, so intents that match the filter resolve.
        ComponentName other = new ComponentName("org.example.other", "org.example.other.Viewer");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(other);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(other, filter);
    }

    private void assertLoadedInPlace(String url) {
        // True means the client handled the URL itself, here by loading it into the web view.
        assertTrue(client.shouldOverrideUrlLoading(webView, url));
        assertEquals(url, shadowOf(webView).getLastLoadedUrl());
        // Starting no activity shows that no other app or screen took the URL.
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void linkToAnotherScreenOpensThatScreenOnThatPage() {
        // This page belongs to another screen of the app, so UrlHelper.handle starts that screen.
        assertTrue(client.shouldOverrideUrlLoading(webView, "file:///android_asset/Website330039/page.html"));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Website330039.class.getName(), started.getComponent().getClassName());
        // The extra carries only the part of the path after the screen's folder.
        assertEquals("/page.html", started.getStringExtra(Screens.PAGE_EXTRA));
    }

    @Test
    public void linkWithinTheScreenOrToNoScreenOfTheAppLoadsInPlace() {
        // A page of the screen's own folder, and a folder with no matching screen, both stay in
        // this web view.
        assertLoadedInPlace(Screens.page(screen, "/page.html"));
        assertLoadedInPlace("file:///android_asset/Website999999/page.html");
    }

    @Test
    public void telOpensTheDialerOrShowsAToastWithoutOne() {
        // A tel: link becomes an ACTION_DIAL intent with the same URI.
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals(Uri.parse("tel:5551234"), dial.getData());

        // With no dialer installed, the screen shows a toast and the web view keeps its start
        // page.
        onlyInstalledAppsAnswer();
        assertTrue(client.shouldOverrideUrlLoading(webView, "tel:5551234"));
        assertEquals(activity.getString(R.string.dialer_not_available), ShadowToast.getTextOfLatestToast());
        assertEquals(Screens.startPage(screen), shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void appLinksGoToAnotherAppOrLoadInTheWebViewWithoutOne() {
        // mailto: and vnd.youtube: links go to another app as ACTION_VIEW intents with the same
        // URI.
        for (String url : new String[] { "mailto:someone@example.com", "vnd.youtube:abc123" }) {
            assertTrue(client.shouldOverrideUrlLoading(webView, url));
            Intent view = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, view.getAction());
            assertEquals(Uri.parse(url), view.getData());
        }

        // When no app answers, the same links load in the web view.
        onlyInstalledAppsAnswer();
        assertLoadedInPlace("mailto:someone@example.com");
        assertLoadedInPlace("vnd.youtube:abc123");
    }

    @Test
    public void webLinksLoadInTheWebViewAndAboutBlankReloadsTheLastOne() {
        assertLoadedInPlace("https://example.com/news.html");
        // This load goes directly to the web view and not through the client.
        webView.loadUrl(Screens.startPage(screen));

        // about:blank reloads news.html, the last URL the client loaded, and not the start page
        // that was loaded directly.
        assertTrue(client.shouldOverrideUrlLoading(webView, "about:blank"));
        assertEquals("https://example.com/news.html", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void downloadGoesToAnAppForItsTypeElseOutsideTheApp() {
        String url = "https://example.com/report.pdf";
        // While any intent is accepted, the download becomes a view intent that carries the
        // server's MIME type.
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 100);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.parse(url), view.getData());
        assertEquals("application/pdf", view.getType());

        // The only app installed views https links and declares no MIME type, so no app takes
        // application/pdf.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        installApp(browser);
        // The typed intent no longer resolves, so the screen starts the URL again without a type
        // and in a new task, and the browser takes it.
        onlyInstalledAppsAnswer();
        shadowOf(webView).getDownloadListener().onDownloadStart(url, "agent", "attachment", "application/pdf", 100);
        Intent outside = shadowOf(activity).getNextStartedActivity();
        assertEquals(Uri.parse(url), outside.getData());
        assertNull(outside.getType());
        assertTrue((outside.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
