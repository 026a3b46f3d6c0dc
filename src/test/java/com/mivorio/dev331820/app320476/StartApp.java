/*
 * Starts the launcher screen from the package's launch intent, as Android does, and prints its
 * class, title, loaded page and menu titles.
 */
package com.mivorio.dev331820.app320476;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.Menu;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starts the app as Android does, from its launch intent, and prints what its screen shows. */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    /**
     * Nothing is asserted; the test fails only if starting the screen or reading its views throws.
     */
    @Test
    public void start() throws Exception {
        Activity screen = Screens.startLauncher();
        System.out.println("screen: " + screen.getClass().getSimpleName());
        System.out.println("title:  " + screen.getTitle());
        System.out.println("page:   " + shadowOf(Screens.webView(screen)).getLastLoadedUrl());
        Menu menu = Screens.menu(screen);
        // Every item of the menu is printed, in menu order.
        for (int i = 0; i < menu.size(); i++)
            System.out.println("menu:   " + menu.getItem(i).getTitle());
    }
}
