/*
 * Test helpers that start screens under Robolectric and find what they show. start and controller
 * build a screen fully and idle the main looper, so loads and menu updates have run before a test
 * reads them. page and startPage build the asset URLs that a screen is expected to load, and menu
 * finds the action bar's menu by walking the window's views.
 */
package com.mivorio.dev331820.app320476;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ActionMenuView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Starts the app's screens under Robolectric and reads what they show. */
final class Screens {
    /**
     * This must be the same key that UrlHelper.handle uses.
     */
    static final String PAGE_EXTRA = "com.mivorio.dev331820.app320476.NAVIGATION_PAGE";

    /** One screen of each of the six shapes of code. */
    static final Class<?>[] SHAPES = { Website325324.class, Website330040.class, Website330042.class,
            Website330047.class, Website330050.class, Website330052.class };

    /** The launcher screen, started from the package's launch intent as Android does. */
    static Activity startLauncher() throws ClassNotFoundException {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The launcher's class is read from the launch intent, and the screen starts with that
        // same intent.
        return start(Class.forName(launch.getComponent().getClassName()), launch);
    }

    static Activity start(Class<?> screen, Intent intent) {
        return controller(screen, intent).get();
    }

    static ActivityController<? extends Activity> controller(Class<?> screen, Intent intent) {
        // setup runs create, start, postCreate, resume and makes the screen visible.
        ActivityController<? extends Activity> controller =
                Robolectric.buildActivity(screen.asSubclass(Activity.class), intent).setup();
        // Work that the screen posted to the main thread, such as page loads and menu updates,
        // runs before the test goes on.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    static WebView webView(Activity screen) {
        return screen.findViewById(R.id.webView1);
    }

    /** A page of the screen's asset folder, such as "/index.html". */
    static String page(Class<?> screen, String page) {
        return "file:///android_asset/" + screen.getSimpleName() + page;
    }

    static String startPage(Class<?> screen) {
        return page(screen, "/index.html");
    }

    /** The options menu that the action bar shows. */
    static Menu menu(Activity screen) {
        // The action bar's menu lives in an ActionMenuView somewhere under the decor view; if
        // there is none, find returns null and getMenu throws.
        return find(screen.getWindow().getDecorView(), ActionMenuView.class).getMenu();
    }

    /**
     * Searches depth first and returns the first view of the type in child order, the view itself
     * first, or null when there is none.
     */
    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view))
            return type.cast(view);
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null)
                    return found;
            }
        return null;
    }
}
