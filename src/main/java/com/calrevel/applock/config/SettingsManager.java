package com.calrevel.applock.config;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Settings read by AppLockService's threads. The lock switch is loaded once and kept current by
 * the settings screen; the other values are read from "applockFree" on each call.
 */
public class SettingsManager {
    private static SettingsManager instance;

    private final SharedPreferences prefs;
    private volatile boolean lockEnabled;

    private SettingsManager(Context context) {
        prefs = context.getSharedPreferences("applockFree", Context.MODE_PRIVATE);
        lockEnabled = prefs.getBoolean("closelock", true);
    }

    public static synchronized SettingsManager getInstance(Context context) {
        if (instance == null) {
            instance = new SettingsManager(context.getApplicationContext());
        }
        return instance;
    }

    public boolean isLockEnabled() {
        return lockEnabled;
    }

    public void onLockSwitched(boolean enabled) {
        lockEnabled = enabled;
    }

    /**
     * The service reads these switches from the preferences, where the settings screen has saved
     * them.
     */
    public void onScreenLockSwitched(boolean enabled) {
    }

    public void onNotificationSwitched(boolean enabled) {
    }

    public void onVibrateSwitched(boolean enabled) {
    }

    /**
     * Whether the system's app-details and app-list screens are locked.
     */
    public boolean isSettingsLockEnabled() {
        return prefs.getBoolean("settingslock", false);
    }

    /**
     * Whether a locked app left and reopened within getRelockDelay() stays open.
     */
    public boolean isRelockDelayEnabled() {
        return prefs.getBoolean("relockdelay", false);
    }

    /**
     * In milliseconds.
     */
    public long getRelockDelay() {
        return prefs.getLong("relockdelaytime", 0);
    }
}
