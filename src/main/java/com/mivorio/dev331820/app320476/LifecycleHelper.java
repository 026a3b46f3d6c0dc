/*
 * Forwards each screen lifecycle callback to AnalyticsHelper as one named event, so the usage log
 * shows the order a screen went through. ScreenTest expects create, view, start, resume, pause and
 * stop in that order, so a screen must call onCreate here before AnalyticsHelper.init.
 */
package com.mivorio.dev331820.app320476;

import android.app.Activity;
import android.widget.LinearLayout;

/** Records each screen's lifecycle events through AnalyticsHelper. */
public final class LifecycleHelper {

    /** AdPosition.NONE, the only position there is, adds nothing to the content layout. */
    public static void onCreate(Activity activity, LinearLayout contentLayout, AdConfig.AdPosition adPosition, boolean startScreen) {
        // Only the event is recorded; the layout, ad position and start-screen flag change nothing
        // here.
        AnalyticsHelper.record(activity, "create");
    }

    public static void onStart(Activity activity) {
        AnalyticsHelper.record(activity, "start");
    }

    public static void onStop(Activity activity) {
        AnalyticsHelper.record(activity, "stop");
    }

    public static void onPause(Activity activity) {
        AnalyticsHelper.record(activity, "pause");
    }

    public static void onResume(Activity activity) {
        AnalyticsHelper.record(activity, "resume");
    }

    public static void onDestroy(Activity activity) {
        AnalyticsHelper.record(activity, "destroy");
    }

    public static void onBackPressed(Activity activity) {
        AnalyticsHelper.record(activity, "back");
    }
}
