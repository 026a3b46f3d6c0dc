/*
 * Styles the action bar, wires its home button and adds and handles the menu items that every
 * screen shares. A screen calls setupHomeButton and applyTheme once its bar exists, and
 * addCommonItems when it builds its options menu. Menu clicks then go to handleMenuItem: Home
 * relaunches the start screen, and About opens dialog 0, which DialogFactory builds. The class
 * keeps no state, so the calls can come in any order after the bar exists.
 */
package com.mivorio.dev331820.app320476;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.os.Build;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;

/** The action bar's look, its home button and the menu items every screen shares. */
public final class ActionBarHelper {

    /** Finds the app's resources by name. */
    public static class ResourceLookup {
        /** The id of the app's drawable of that name, 0 when there is none. */
        public int lookup(Context context, String name) {
            return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
        }
    }

    /** The theme the app runs under. */
    public static int getThemeId(Context context) {
        // This is the theme set for the whole application, and 0 when the application sets none.
        return context.getApplicationInfo().theme;
    }

    /**
     * Enabling the home button makes clicks on the icon arrive as android.R.id.home, which
     * handleMenuItem answers.
     */
    public static void setupHomeButton(ActionBar bar, boolean showAsUp, int iconId) {
        bar.setHomeButtonEnabled(true);
        bar.setDisplayHomeAsUpEnabled(showAsUp);
        bar.setIcon(iconId);
    }

    /**
     * Does nothing beyond what updateActionBar does with the same bar and theme id.
     */
    public static void applyTheme(Activity activity, ActionBar bar, int themeId) {
        updateActionBar(bar, themeId);
    }

    /** Gives the bar the background that the theme sets for its action bar. */
    public static void updateActionBar(ActionBar bar, int themeId) {
        // From API 14 ActionBarSherlock shows the platform's action bar, styled by the platform's
        // attributes; below it, its own, styled by its own.
        boolean platformBar = Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
        // The bar's themed context resolves the attributes against the theme the bar really draws
        // with.
        Context context = bar.getThemedContext();
        // Two lookups are needed: the theme names a style for the action bar, and that style names
        // the background.
        TypedArray theme = context.obtainStyledAttributes(themeId,
                new int[] { platformBar ? android.R.attr.actionBarStyle : R.attr.actionBarStyle });
        // This is 0 when the theme sets no action bar style.
        int barStyle = theme.getResourceId(0, 0);
        // The array is recycled before the second lookup because TypedArrays are pooled and must
        // not be kept.
        theme.recycle();
        TypedArray style = context.obtainStyledAttributes(barStyle,
                new int[] { platformBar ? android.R.attr.background : R.attr.background });
        // getDrawable gives null when the style sets no background.
        bar.setBackgroundDrawable(style.getDrawable(0));
        style.recycle();
    }

    /** Adds the items every screen shares: About. */
    public static void addCommonItems(MenuInflater inflater, Menu menu) {
        inflater.inflate(R.menu.common_options_menu, menu);
    }

    /**
     * Home brings the app's start screen to the top, About shows dialog 0; other items give false.
     */
    public static boolean handleMenuItem(Activity activity, MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // This is the launcher screen from the package's launch intent, the same screen
                // that Screens.startLauncher starts.
                Intent start = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
                // With CLEAR_TOP, if the start screen is already in the task, the screens above it
                // are finished and it comes back to the top, not stacked again.
                start.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                activity.startActivity(start);
                return true;
            case R.id.about:
                // showDialog creates dialog 0 once through the activity's onCreateDialog and shows
                // the same dialog again on later calls.
                activity.showDialog(0);
                return true;
            default:
                // Returning false lets the caller pass the item to its own or the default
                // handling.
                return false;
        }
    }
}
