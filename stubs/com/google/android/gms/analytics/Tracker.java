package com.google.android.gms.analytics;

/**
 * Stand-in for the analytics tracker, with the calls AppLockApplication makes; it records
 * nothing.
 */
public class Tracker {

    public void enableExceptionReporting(boolean enabled) {
    }

    public void enableAutoActivityTracking(boolean enabled) {
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
    }
}
