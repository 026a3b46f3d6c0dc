/*
 * Starts real screens under Robolectric and checks the app-wide behaviour. The tests check the
 * launch intent, the title, the home icon and the menu of the start screen, that each of the
 * twelve screens loads its own index page, and that a page extra leading out of the screen's
 * folder is refused.
 */
package com.mivorio.dev331820.app320476;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppTest {

    @Test
    public void launcherOpensOnItsStartPageWithIconTitleAndMenu() throws Exception {
        Activity screen = Screens.startLauncher();

        // The package's launch intent resolves to Website325324, the start screen that Home also
        // returns to.
        assertEquals(Website325324.class, screen.getClass());
        assertEquals(Screens.startPage(Website325324.class), shadowOf(Screens.webView(screen)).getLastLoadedUrl());
        assertEquals("App 320476", screen.getTitle().toString());
        ImageView home = screen.findViewById(android.R.id.home);
        // This is the icon that setupHomeButton puts on the home button.
        assertEquals(R.drawable.button_grid, shadowOf(home.getDrawable()).getCreatedFromResId());
        Menu menu = Screens.menu(screen);
        assertEquals("Refresh", menu.findItem(R.id.refresh).getTitle().toString());
        assertEquals("About", menu.findItem(R.id.about).getTitle().toString());
    }

    @Test
    public void everyScreenOpensItsOwnStartPage() throws Exception {
        for (String number : new String[] { "325324", "330039", "330040", "330041", "330042", "330045",
                "330047", "330049", "330050", "330051", "330052", "330053" }) {
            Class<?> screen = Class.forName("com.mivorio.dev331820.app320476.Website" + number);
            Activity activity = Screens.start(screen, new Intent());
            assertEquals(Screens.startPage(screen), shadowOf(Screens.webView(activity)).getLastLoadedUrl());
        }
    }

    @Test
    public void pageLeavingItsFolderFallsBackToTheStartPage() {
        for (Class<?> screen : new Class<?>[] { Website325324.class, Website330050.class, Website330052.class }) {
            // The extra starts at the screen's folder and climbs into another screen's folder with
            // "..", so the screen must ignore it and load its own start page.
            Activity activity = Screens.start(screen,
                    new Intent().putExtra(Screens.PAGE_EXTRA, "/../Website330040/index.html"));
            assertEquals(Screens.startPage(screen), shadowOf(Screens.webView(activity)).getLastLoadedUrl());
        }
    }
}
