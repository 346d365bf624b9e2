package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

/**
 * Stand-in for a Google Analytics tracker (see GoogleAnalytics): it logs each hit with the screen
 * name set.
 */
public class Tracker {
    private final String trackingId;
    private String screenName;

    Tracker(String trackingId) {
        this.trackingId = trackingId;
    }

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    /**
     * Only logs; Google's tracker sends the hit to Analytics.
     */
    public void send(Map<String, String> hit) {
        Log.d("GoogleAnalytics", trackingId + " " + screenName + " " + hit);
    }
}
