/*
 * Decides which links the app's screens open themselves and starts other apps for URLs. A page URL
 * under the asset folder of a "Website" screen is matched by a pattern, turned into the class name
 * of that screen, and started with the rest of the path as the NAVIGATION_PAGE extra. openExternal
 * hands any other URL to whichever app can view it.
 */
package com.mivorio.dev331820.app320476;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Links between the app's screens, and URLs that another app shows. */
public final class UrlHelper {
    // a page of a screen's asset folder: the screen's name, then the rest of the path
    private static final Pattern SCREEN_PAGE = Pattern.compile("file:///android_asset/(Website\\d+)(/.*)");

    /** True for a page of one of the app's screens. */
    public static boolean canHandle(String url) {
        return SCREEN_PAGE.matcher(url).matches();
    }

    /**
     * Opens a page of another screen in that screen and gives true; a page of this screen, or of
     * a screen the app does not have, gives false.
     */
    public static boolean handle(Activity activity, String url) {
        Matcher page = SCREEN_PAGE.matcher(url);
        if (!page.matches())
            return false;
        // The folder name is taken as the screen's class name inside the app's package.
        String screen = activity.getPackageName() + "." + page.group(1);
        Intent intent = new Intent().setClassName(activity, screen);
        // Returning false for this screen's own pages and for folders with no such activity, such
        // as Website999999, leaves the caller to load the page in place.
        if (screen.equals(activity.getClass().getName()) || intent.resolveActivityInfo(activity.getPackageManager(), 0) == null)
            return false;
        // The key is the same as Screens.PAGE_EXTRA; the screen that starts then opens this path
        // within its own folder.
        intent.putExtra("com.mivorio.dev331820.app320476.NAVIGATION_PAGE", page.group(2));
        activity.startActivity(intent);
        return true;
    }

    /** Lets another app show the URL; ActivityNotFoundException reaches the caller. */
    public static void openExternal(Context context, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        // NEW_TASK lets a context that is not an activity start the viewer.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
