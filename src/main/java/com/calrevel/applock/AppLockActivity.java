package com.calrevel.applock;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrevel.applock.lock.LockChecker;
import com.calrevel.applock.view.LoadingDialog;
import com.calrevel.applock.view.PicPwdView;
import com.brirovia.adlibs.admob.AdMob;

public class AppLockActivity extends Activity implements LockChecker.LockCallback,
        PicPwdView.PatternCallback {
    PicPwdView picView;
    EditText passwordInput;

    private IntentFilter filter;
    private Handler handler = new UnlockHandler(this);
    private BroadcastReceiver unlockReceiver = new UnlockReceiver(this);
    private LockChecker lockChecker;
    SharedPreferences prefs;

    private LoadingDialog dialog;
    private AdMob adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // loads the AsyncTask class on the main thread
        try {
            // Initializing the class here ties AsyncTask's internal handler to the main looper on
            // platform versions where the first thread to load it decides that. Any failure is
            // ignored so onCreate continues.
            Class.forName("android.os.AsyncTask");
        } catch (Throwable ignore) {
            // ignored

        }

        super.onCreate(savedInstanceState);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        prefs = getSharedPreferences("applockFree", Context.MODE_PRIVATE);
        // 'closelock' true means the lock is on, so the service starts; false stops it.
        if (prefs.getBoolean("closelock", true))

            startService(new Intent(AppLockActivity.this, AppLockService.class));
        else
            stopService(new Intent(AppLockActivity.this, AppLockService.class));

        lockChecker = new LockChecker(this);
        lockChecker.setCallback(this);
        filter = new IntentFilter();

        filter.addAction("com.calrevel.applock.finish");

        // From API 33 a runtime receiver must declare its export state. NOT_EXPORTED limits
        // "com.calrevel.applock.finish" to broadcasts from this app.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(unlockReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(unlockReceiver, filter);
        }

        setContentView(R.layout.applockpic);
        adView = new AdMob(this);
        adView.set("ca-app-pub-0000000000000000/0000000000");
        adView.buildAd();
        adView.start((LinearLayout) findViewById(R.id.openxad));

    }

    @Override
    protected void onResume() {
        super.onResume();
        // setupLockView inflates the layout and, in place of the last one, builds a new AdMob on
        // every resume, so the resume() call below acts on that new instance.
        setupLockView();
        adView.resume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with lockChecker.start() in setupLockView, which runs again on each resume.
        lockChecker.stop();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
            dialog = null;

        }
        adView.pause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(unlockReceiver);
        adView.destroy();
    }

    private void setupLockView() {
        setContentView(R.layout.applockpic);

        picView = (PicPwdView) findViewById(R.id.pic_view);
        picView.setPatternCallback(this);
        lockChecker.start();
        // When input is not allowed, pattern mode ("changelock" false) blocks touches on the
        // pattern view. Otherwise the digit field, where there is one, is disabled and given
        // NumericInputFilter.
        if (!lockChecker.canInput()) {
            if (!prefs.getBoolean("changelock", true)) {
                picView.setCanTouch(false);
            } else if (passwordInput != null) {
                passwordInput.setEnabled(false);
                setPasswordFilter(false);
            }
        }
        if (passwordInput != null)
            passwordInput.setText("");
        if (picView != null)
            picView.clearPattern();

        adView.destroy();
        adView = new AdMob(this);
        adView.set("ca-app-pub-0000000000000000/0000000000");

        adView.buildAd();
        adView.start((LinearLayout) findViewById(R.id.openxad));

    }

    @Override
    public void onLockStateChanged() {
        // Message 0 goes to UnlockHandler, created with the activity on the main thread, so the
        // refresh runs there whatever thread calls back.
        handler.sendEmptyMessage(0);
    }

    /**
     * false installs NumericInputFilter and true installs PasswordInputFilter. Each call replaces
     * all filters on the field.
     */
    final void setPasswordFilter(boolean isAlpha) {
        if (!isAlpha) {
            passwordInput
                    .setFilters(new InputFilter[] { new NumericInputFilter(
                            this) });
        } else {
            passwordInput
                    .setFilters(new InputFilter[] { new PasswordInputFilter(
                            this) });
        }
    }

    @Override
    public void onPicPwdChecked() {
        picView.clearPattern();
        picView.invalidate();
        // Keep touches off after the redraw for as long as the checker reports a lockout.
        if (!lockChecker.canInput())
            picView.setCanTouch(false);
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
