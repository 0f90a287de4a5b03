package com.calrevel.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calrevel.applock.util.NotificationHelper;

public class BootReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences prefs = context.getSharedPreferences("applockFree", Context.MODE_PRIVATE);
		// Starts the service after boot only when "closelock" is true (the lock is on), which is
		// also its default.
		if (prefs.getBoolean("closelock", true)) {
			Intent serviceIntent = new Intent(context, AppLockService.class);
			serviceIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startService(serviceIntent);
			// The notification appears only together with the service start, and not when
			// "notification" is false.
			if (prefs.getBoolean("notification", true)) {
				new NotificationHelper(context).showNotification();
			}
		}
	}
}
