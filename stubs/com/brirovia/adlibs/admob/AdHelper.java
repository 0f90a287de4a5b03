package com.brirovia.adlibs.admob;

/**
 * Stand-in for the ad library's interstitial: it shows nothing and reports the ad as shown, then
 * closed.
 */
public class AdHelper {

    public void show(AdLoader.Listener listener) {
        listener.onAdShown();
        listener.onAdClosed();
    }
}
