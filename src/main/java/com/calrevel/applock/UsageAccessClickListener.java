/*
 * Opens the system screen for granting usage access. If no activity handles that action,
 * ActivityNotFoundException is caught and a short toast with the lock error message is shown
 * instead.
 */
package com.calrevel.applock;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Toast;

class UsageAccessClickListener implements View.OnClickListener {
    final LockErrorActivity activity;

    UsageAccessClickListener(LockErrorActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        try {
            Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
            activity.startActivity(intent);
        } catch (ActivityNotFoundException exception) {
            Toast.makeText(activity, activity.getString(R.string.setting_lock_error_message3), Toast.LENGTH_SHORT).show();
        }
    }
}
