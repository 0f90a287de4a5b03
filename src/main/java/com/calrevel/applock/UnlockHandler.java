/*
 * Main-thread handler for a lock screen that holds a pattern view. A message with what 0
 * re-enables touches on the view found by id in the given activity; other messages are ignored.
 */
package com.calrevel.applock;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;

import com.calrevel.applock.view.PicPwdView;

class UnlockHandler extends Handler {
    final Activity activity;

    UnlockHandler(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        // Message 0 ends a lockout: the pattern view takes touches again.
        if (msg.what == 0) {
            ((PicPwdView) activity.findViewById(R.id.pic_view)).setCanTouch(true);
        }
    }
}
