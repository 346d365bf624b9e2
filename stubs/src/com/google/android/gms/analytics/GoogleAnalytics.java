package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for Google Analytics, which is not served: its trackers log their hits.
 */
public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        // Fresh per call, unlike Google's singleton.
        return new GoogleAnalytics();
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId);
    }
}
