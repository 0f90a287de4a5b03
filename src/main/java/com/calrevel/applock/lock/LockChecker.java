package com.calrevel.applock.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

/**
 * Counts failed unlocks for all lock screens. The third failure in a row locks input out for 30
 * seconds; the count and the lockout time are kept in "applockFree" under "failure_count" and
 * "lft", the keys PicPwdActivity writes too.
 */
public class LockChecker {
    private static final int MAX_FAILURES = 3;
    private static final long LOCKOUT_MILLIS = 30 * 1000;

    private final SharedPreferences prefs;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private int failureCount;
    private long lockoutTime;
    private LockCallback callback;

    private final Runnable lockoutEnd = new Runnable() {
        @Override
        public void run() {
            resetFailure();
            if (callback != null) {
                callback.onLockStateChanged();
            }
        }
    };

    public LockChecker(Context context) {
        prefs = context.getSharedPreferences("applockFree", Context.MODE_PRIVATE);
        load();
    }

    public void load() {
        failureCount = prefs.getInt("failure_count", 0);
        lockoutTime = prefs.getLong("lft", 0);
    }

    public void save() {
        prefs.edit().putInt("failure_count", failureCount).putLong("lft", lockoutTime).commit();
    }

    /**
     * Counts one failure; returns true when it is the one that locks input out, and then has the
     * callback told when the lockout ends.
     */
    public boolean addFailure() {
        failureCount++;
        if (failureCount >= MAX_FAILURES) {
            lockoutTime = System.currentTimeMillis();
            start();
            return true;
        }
        return false;
    }

    /**
     * False during a lockout; once it has passed the count starts again.
     */
    public boolean canInput() {
        if (failureCount < MAX_FAILURES) {
            return true;
        }
        if (remainingLockout() > 0) {
            return false;
        }
        resetFailure();
        return true;
    }

    private long remainingLockout() {
        return lockoutTime + LOCKOUT_MILLIS - System.currentTimeMillis();
    }

    public void resetFailure() {
        failureCount = 0;
        lockoutTime = 0;
    }

    public void reset() {
        resetFailure();
        save();
    }

    /**
     * A matching pattern starts the count again, as a right PIN does.
     */
    public boolean checkPicPwd(String pattern) {
        if (!pattern.equals(prefs.getString("picpwd", null))) {
            return false;
        }
        resetFailure();
        return true;
    }

    public void setCallback(LockCallback callback) {
        this.callback = callback;
    }

    /**
     * While input is refused, has the callback told on the main thread when the lockout ends; the
     * count starts again before it is told.
     */
    public void start() {
        stop();
        if (!canInput()) {
            handler.postDelayed(lockoutEnd, remainingLockout());
        }
    }

    public void stop() {
        handler.removeCallbacks(lockoutEnd);
    }

    public interface LockCallback {
        void onLockStateChanged();
    }
}
