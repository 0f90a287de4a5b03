/*
 * Reacts to a package-replaced broadcast whose data names this app's own package by restarting
 * AppLockService, and shows its notification again when the settings ask for it.
 */
package com.calrevel.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.calrevel.applock.util.NotificationHelper;

public class PackagereplaceReciver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		if (action.equals(Intent.ACTION_PACKAGE_REPLACED)) {
			// アプリが更新された
			String data = intent.getData().toString();
			if (data != null) {
				if (data.contains(context.getPackageName())) {
					/**
					 * サービスが起動していた場合、一旦停止する
					 */
					Intent i = new Intent(context, AppLockService.class);
					// The service is always stopped. It is restarted, with its notification unless
					// "notification" is false, only when "closelock" is true.
					context.stopService(i);
					// Reads the same "applockFree" preference file as the lock screens.
					SharedPreferences prefs = context.getSharedPreferences("applockFree", Context.MODE_PRIVATE);
					boolean closelock = prefs.getBoolean("closelock", true);
					if (closelock) {
						context.startService(i);
						if (prefs.getBoolean("notification", true)) {
							new NotificationHelper(context).showNotification();
						}
					}
				}
			}
		}
	}

}
