/*
 * Builds the About dialog: the app's name as its title and the package's version name as its
 * message.
 */
package com.mivorio.dev331820.app320476;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.pm.PackageManager;

/** Builds the About dialog, dialog 0 of every screen. */
public final class DialogFactory {

    /** The app's name and its version name, with an OK button. */
    public static Dialog createDialog(Activity activity) {
        String version;
        try {
            version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be found, the dialog still opens, with an empty message.
            version = "";
        }
        return new AlertDialog.Builder(activity)
                .setTitle(R.string.app_name)
                .setMessage(version)
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }
}
