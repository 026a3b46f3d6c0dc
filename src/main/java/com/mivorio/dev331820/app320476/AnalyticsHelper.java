/*
 * Writes one info line to the log for each screen event, in the form "Website330040 resume".
 */
package com.mivorio.dev331820.app320476;

import android.app.Activity;
import android.util.Log;

/** Records what the screens do in the app's usage log. */
public final class AnalyticsHelper {
    /**
     * ScreenTest reads the log back under this tag.
     */
    static final String TAG = "Usage";

    /** Records a view of the screen. */
    public static void init(Activity activity) {
        record(activity, "view");
    }

    static void record(Activity activity, String event) {
        Log.i(TAG, activity.getClass().getSimpleName() + " " + event);
    }
}
