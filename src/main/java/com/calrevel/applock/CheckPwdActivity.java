/*
 * Shows a pattern unlock screen. PicPwdView reports each finished pattern, getPatternString turns
 * its point indices into a string, and LockChecker checks the string and counts failures.
 * LockChecker starts on each resume, stops on each pause and reports state changes through
 * onLockStateChanged, which passes them to UnlockHandler. When the screen is opened for
 * AppLockService, onPause hands the target package and the unlock result to the application
 * object.
 */
package com.calrevel.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.calrevel.applock.lock.LockChecker;
import com.calrevel.applock.view.LoadingDialog;
import com.calrevel.applock.view.PicPwdView;
import com.brirovia.adlibs.admob.AdMob;

import java.util.ArrayList;

public class CheckPwdActivity extends Activity implements LockChecker.LockCallback,
		PicPwdView.PatternCallback {
	EditText passwordInput;
	/** The pwd view. */
	PicPwdView picView;
	/** The prefs. */
	SharedPreferences prefs;
	private LoadingDialog dialog;
	/** The app. */
	private AppLockApplication app;
	/** The unlocked. */
	private boolean unlocked = false;
	private LockChecker lockChecker;
	private String targetName;
	private String targetPackage;
	private AdMob adView;
	 
	/**
	 * Receives message 0 from onLockStateChanged, so the reaction to a lock change runs through
	 * this handler and not inside the callback.
	 */
	private Handler handler = new UnlockHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {

		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		super.onCreate(savedInstanceState);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN
						| WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		app = (AppLockApplication) getApplication();
		this.targetName = this.getIntent().getStringExtra("name");
		this.targetPackage=getIntent().getStringExtra("nowPackage");
		prefs = getSharedPreferences("applockFree", MODE_PRIVATE);
		this.lockChecker = new LockChecker(this);
		lockChecker.setCallback(this);
		setContentView(R.layout.applockpic);
		
		adView = new AdMob(this);
		adView.set("ca-app-pub-0000000000000000/0000000000");
		adView.buildAd();
		adView.start((LinearLayout) this.findViewById(R.id.openxad));
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The layout is inflated again on every resume, so picView is rebuilt and the lock state
		// applied each time the screen comes back.
		initPicView();
		adView.resume();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	    adView.destroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	    adView.pause();
		lockChecker.stop();
		if(dialog!=null && dialog.isShowing()) {
			dialog.dismiss();
			dialog =null;
		}
		// Applies only when targetName equals the service class string; unlocked turns true only
		// in unlockAndFinish, so leaving any other way reports a locked state.
		if (AppLockService.class.toString().equals(targetName)
				&& unlocked) {
			app.setCurrentPackage(this.targetPackage);
			app.setUnlocked(true);
		} else if (AppLockService.class.toString().equals(targetName)
				&& !unlocked) {
			app.setCurrentPackage(this.targetPackage);
			app.setUnlocked(false);
		}
	}

	/**
	 * 初始化手势界面.
	 */
	private void initPicView() {
		setContentView(R.layout.applockpic);
		// 手势密码部分开始
		picView = (PicPwdView) findViewById(R.id.pic_view);
		picView.setPatternCallback(this);
		lockChecker.start();
		// While LockChecker refuses input, the "changelock" preference (default true) picks what
		// is disabled: the pattern view when it is false, otherwise the text field if one exists.
		if(!lockChecker.canInput()) {
		   if(!prefs.getBoolean("changelock",true)) {
				picView.setCanTouch(false);
			} else if (passwordInput != null) {
				passwordInput.setEnabled(false);
				setPasswordFilter(false);
			}
		}
	}

	@Override
	public void onLockStateChanged() {
		handler.sendEmptyMessage(0);
	}

	/**
	 * 切换密码输入方式.
	 */
	final void setPasswordFilter(boolean isAlpha) {
		if (!isAlpha) {
			passwordInput
					.setFilters(new InputFilter[] { new NumericInputFilter(
							CheckPwdActivity.this) });
		} else {
			passwordInput
					.setFilters(new InputFilter[] { new PasswordInputFilter(
							CheckPwdActivity.this) });
		}
	}

	private void unlockAndFinish() {
		unlocked = true;
		finish();
	}

	@Override
	public void onPicPwdChecked() {
		if (lockChecker.checkPicPwd(getPatternString())) {
			unlockAndFinish();

		} else {
			picView.clearPattern();
			picView.invalidate();
			// When addFailure returns true, the pattern view stops taking touches.
			if(lockChecker.addFailure()) {
				picView.setCanTouch(false);
			}
		}
	}

	/**
	 * Returns the pattern string built from the indices of the pic view.
	 * 
	 * @return The pattern string
	 */
	private String getPatternString() {
		StringBuilder pattern = new StringBuilder();
		ArrayList<Integer> indices = picView.getIndex();

		for (int i = 0; i < indices.size(); i++) {
			// Indices are joined with no separator, so points 0, 4 and 8 give "048".
			pattern.append(indices.get(i));
		}
		return pattern.toString();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back sends the user to the home screen and not to the locked app; every key returns
		// true, so no key gets its default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent i = new Intent(Intent.ACTION_MAIN);
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			i.addCategory(Intent.CATEGORY_HOME);
			startActivity(i);
			finish();
		}
		return true;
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
