/*
 * Broadcast receiver that finishes the activity it was built with on every broadcast it gets.
 * Which actions reach it depends on the filter it is registered with.
 */
package com.calrevel.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Closes AppLockActivity on "com.calrevel.applock.finish".
 */
class UnlockReceiver extends BroadcastReceiver {
    final AppLockActivity activity;

    UnlockReceiver(AppLockActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        activity.finish();
    }
}
