/*
 * Buzzes the device for 40 milliseconds, using the system vibrator obtained once when the helper
 * is built.
 */
package com.calrevel.applock.util;

import android.content.Context;
import android.os.Vibrator;

public class VibrateHelper {
    private final Vibrator vibrator;

    public VibrateHelper(Context context) {
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    /**
     * A short buzz.
     */
    public void vibrate() {
        vibrator.vibrate(40);
    }
}
