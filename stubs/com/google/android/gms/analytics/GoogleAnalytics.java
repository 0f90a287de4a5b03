package com.google.android.gms.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics service, with the calls AppLockApplication makes; it records
 * nothing.
 */
public class GoogleAnalytics {

    public static GoogleAnalytics getInstance(Context context) {
        return new GoogleAnalytics();
    }

    public void setLocalDispatchPeriod(int dispatchPeriod) {
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker();
    }
}
