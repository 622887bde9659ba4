// Stand-in for Google Analytics v4's GoogleAnalytics (not served here): hands out trackers that log
// what the app sends instead of dispatching it.
package com.google.android.gms.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalytics {

    private static GoogleAnalytics instance;
    private final Context context;

    private GoogleAnalytics(Context context) {
        this.context = context;
    }

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleAnalytics(context.getApplicationContext());
        }
        return instance;
    }

    public void setLocalDispatchPeriod(int seconds) {
        Log.d("GoogleAnalytics", "dispatch period " + seconds + " s");
    }

    /**
     * The tracker is named after its configuration resource.
     */
    public Tracker newTracker(int configResId) {
        // Nothing is read from the XML configuration, which the library uses to set up the
        // tracker.
        return new Tracker(context.getResources().getResourceEntryName(configResId));
    }
}
