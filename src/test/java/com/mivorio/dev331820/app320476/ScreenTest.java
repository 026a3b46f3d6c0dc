/*
 * Runs every check here once on each of the six screens in Screens.SHAPES, one per shape of code.
 * Each test starts its own screen through Screens and drives it through its web view, menu, keys
 * or controller. The checks cover the opening page, refresh and its spinner, back through the
 * history, recreation, Home and About, the web view's storage and location prompts, and the order
 * of the usage log.
 */
package com.mivorio.dev331820.app320476;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** What every screen does, once for each shape of code. */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class ScreenTest {
    private final Class<?> screen;

    public ScreenTest(Class<?> screen) {
        this.screen = screen;
    }

    @Parameters(name = "{0}")
    public static Collection<Object[]> shapes() {
        // Each parameter set holds one screen class, which the runner passes to the constructor
        // and names the run after.
        List<Object[]> shapes = new ArrayList<>();
        for (Class<?> shape : Screens.SHAPES)
            shapes.add(new Object[] { shape });
        return shapes;
    }

    /**
     * This is a page of the current screen's own asset folder.
     */
    private String ownPage(String page) {
        return Screens.page(screen, page);
    }

    @Test
    public void navigationPageOpensThatPageOfItsFolder() {
        // The extra gives only the path within the folder, and the screen adds its own folder in
        // front.
        Activity activity = Screens.start(screen, new Intent().putExtra(Screens.PAGE_EXTRA, "/second.html"));

        assertEquals(ownPage("/second.html"), shadowOf(Screens.webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void refreshReloadsAndTheSpinnerStandsInItWhileAPageLoads() {
        Activity activity = Screens.start(screen, new Intent());
        WebView webView = Screens.webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();

        // Refresh reloads the current page once.
        assertTrue(Screens.menu(activity).performIdentifierAction(R.id.refresh, 0));
        assertEquals(1, shadowOf(webView).getReloadInvocations());

        // While a page loads, a ProgressBar takes the place of the refresh item, and the item
        // loses it when the page has finished.
        client.onPageStarted(webView, ownPage("/index.html"), null);
        assertTrue(Screens.menu(activity).findItem(R.id.refresh).getActionView() instanceof ProgressBar);
        client.onPageFinished(webView, ownPage("/index.html"));
        assertNull(Screens.menu(activity).findItem(R.id.refresh).getActionView());
    }

    @Test
    public void backWalksTheWebHistoryThenLeaves() {
        Activity activity = Screens.start(screen, new Intent());
        WebView webView = Screens.webView(activity);
        // With two pages in the history, the first back press goes back a page and the second
        // closes the screen.
        shadowOf(webView).pushEntryToHistory(ownPage("/index.html"));
        shadowOf(webView).pushEntryToHistory(ownPage("/second.html"));

        pressBack(activity);
        assertEquals(ownPage("/index.html"), webView.getUrl());
        assertFalse(activity.isFinishing());
        pressBack(activity);
        assertTrue(activity.isFinishing());
    }

    /**
     * The activity gets a key down and then a key up, as from a real back key.
     */
    private static void pressBack(Activity activity) {
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
    }

    @Test
    public void recreatedScreenGetsItsWebHistoryBack() {
        // The controller is kept so that the same screen can be saved and recreated.
        ActivityController<? extends Activity> controller = Screens.controller(screen, new Intent());
        WebView webView = Screens.webView(controller.get());
        shadowOf(webView).pushEntryToHistory(ownPage("/index.html"));
        shadowOf(webView).pushEntryToHistory(ownPage("/second.html"));
        Bundle saved = new Bundle();
        // Recreating requires the screen to be paused, stopped and to have its state saved first.
        controller.pause().stop().saveInstanceState(saved);
        assertNotNull("the window's views and action bar are saved too",
                saved.getBundle("android:viewHierarchyState"));

        // The recreated screen must restore the web view's history, ending on the second page and
        // still able to go back.
        WebView restored = Screens.webView(controller.recreate().get());

        assertEquals(ownPage("/second.html"), restored.getUrl());
        assertTrue(restored.canGoBack());
    }

    @Test
    public void homeGoesToTheStartScreenAndAboutShowsTheAboutDialog() {
        Activity activity = Screens.start(screen, new Intent());

        // The home icon itself may not take clicks, so the test climbs to the first clickable
        // parent, the view that the action bar wires up.
        View home = activity.findViewById(android.R.id.home);
        while (!home.isClickable())
            home = (View) home.getParent();
        home.performClick();
        Intent start = shadowOf(activity).getNextStartedActivity();
        // Home on any screen starts Website325324 with CLEAR_TOP.
        assertEquals(Website325324.class.getName(), start.getComponent().getClassName());
        assertTrue((start.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

        assertTrue(Screens.menu(activity).performIdentifierAction(R.id.about, 0));
        AlertDialog about = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(about.isShowing());
        assertEquals("App 320476", shadowOf(about).getTitle().toString());
        // "1.0" is the package's version name, as the About dialog shows it.
        assertEquals("1.0", shadowOf(about).getMessage().toString());
    }

    @Test
    public void databaseGetsTwiceTheQuotaItAsksForAndGeolocationStaysOff() {
        Activity activity = Screens.start(screen, new Intent());
        WebChromeClient chrome = shadowOf(Screens.webView(activity)).getWebChromeClient();
        // The lambdas cannot assign locals, so they write into one-element arrays.
        long[] quota = { 0 };
        boolean[] asked = { false };

        // The estimated database size is 5_000_000, and the screen grants twice that as the new
        // quota.
        chrome.onExceededDatabaseQuota("file:///x", "db", 0, 5_000_000, 0, newQuota -> quota[0] = newQuota);
        // The test expects the screen never to call the callback, neither granting nor refusing
        // location.
        chrome.onGeolocationPermissionsShowPrompt("file://", (origin, allow, retain) -> asked[0] = true);

        assertEquals(10_000_000, quota[0]);
        assertFalse(asked[0]);
    }

    @Test
    public void viewAndLifecycleEventsReachTheUsageLog() {
        // Clearing the log drops lines left by earlier screens in the same run.
        ShadowLog.clear();
        // setup brings the screen through create, start and resume, and then the test pauses and
        // stops it.
        Screens.controller(screen, new Intent()).pause().stop();

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(AnalyticsHelper.TAG))
            logged.add(item.msg);
        String name = screen.getSimpleName();
        // The view event comes between create and start because AnalyticsHelper.init runs after
        // LifecycleHelper.onCreate.
        assertEquals(Arrays.asList(name + " create", name + " view", name + " start", name + " resume",
                name + " pause", name + " stop"), logged);
    }
}
