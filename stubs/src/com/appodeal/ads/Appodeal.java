package com.appodeal.ads;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the Appodeal ad SDK, which is not served: it takes the app's calls and never has an
 * ad to show.
 */
public class Appodeal {
    public static final int INTERSTITIAL = 3;

    public static void initialize(Activity activity, String appKey, int adTypes) {
        Log.d("Appodeal", "initialize " + adTypes);
    }

    /**
     * Drops the callbacks; Appodeal's SDK calls them around interstitials.
     */
    public static void setInterstitialCallbacks(InterstitialCallbacks callbacks) {
    }

    /** Returns whether an ad was shown: this stand-in has none. */
    public static boolean show(Activity activity, int adTypes) {
        Log.d("Appodeal", "show " + adTypes + ": no ad");
        return false;
    }
}
