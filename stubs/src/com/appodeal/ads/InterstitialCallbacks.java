package com.appodeal.ads;

/**
 * Stand-in for Appodeal's interstitial callbacks (see Appodeal).
 */
public interface InterstitialCallbacks {
    /**
     * Only two of Appodeal's interstitial callbacks; the SDK declares more.
     */
    void onInterstitialShown();

    void onInterstitialClosed();
}
