package com.calrevel.applock.core;

/**
 * A locked package, as stored in AppDatabase.
 */
public class AppInfo {
    private final String packageName;

    public AppInfo(String packageName) {
        this.packageName = packageName;
    }

    public String getPackageName() {
        return packageName;
    }
}
