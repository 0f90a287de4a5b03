package com.calrevel.applock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Pauses AppLockService's MonitorThread while the screen is off. With "screenlock" on, turning
 * the screen off also forgets the unlocked app, so it asks again when next opened.
 */
class ScreenReceiver extends BroadcastReceiver {
    final AppLockService service;

    ScreenReceiver(AppLockService service) {
        this.service = service;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            service.monitoring = false;
            if (context.getSharedPreferences("applockFree", Context.MODE_PRIVATE)
                    .getBoolean("screenlock", true)) {
                service.getAppInstance().setUnlocked(false);
            }
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            service.monitoring = true;
            synchronized (service.monitorLock) {
                service.monitorLock.notifyAll();
            }
        }
    }
}
