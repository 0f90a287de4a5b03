/*
 * On message code 0 it makes the lock screen accept input again. With the graphic lock stored, the
 * pattern view becomes touchable and the title shows the input prompt. The keypad is enabled
 * whenever its buttons exist, and other codes are ignored.
 */
package com.calrevel.applock;

import android.os.Handler;
import android.os.Message;

class StartActivityHandler extends Handler {
    final LockAppActivity activity;

    StartActivityHandler(LockAppActivity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                if (!activity.prefs.getBoolean("changelock", true)) {
                    activity.picView.setCanTouch(true);
                    activity.titleText.setText(R.string.input_pwd);
                }
                if (activity.keyButtons != null) {
                    activity.setKeypadEnabled(true);
                }
                break;
            default:
                break;
        }
    }


}
