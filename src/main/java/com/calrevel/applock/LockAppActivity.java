/*
 * Runs the unlock screen in one of two modes chosen by the "changelock" preference: a four-digit
 * keypad checked against the stored "pwd" string, or a picture pattern checked by LockChecker.
 * Each resume rebuilds the mode, the LockChecker and the target package from the launching intent.
 * When "nowPackage" is set, success marks that package as unlocked on the application; otherwise
 * it opens the main screen. Failures go to LockChecker, which may block input, and, with
 * "PREF_KEY_SECURITY" on, lead to a camera capture or to a database record when there is no
 * camera.
 */
package com.calrevel.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calrevel.applock.camera.CameraController;
import com.calrevel.applock.camera.CameraView;
import com.calrevel.applock.config.AppConfig;
import com.calrevel.applock.db.AppDatabase;
import com.calrevel.applock.fragment.FragmentMainActivity;
import com.calrevel.applock.lock.LockChecker;
import com.calrevel.applock.util.ToastHelper;
import com.calrevel.applock.util.VibrateHelper;
import com.calrevel.applock.view.PicPwdView;
import com.brirovia.adlibs.admob.AdMob;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class LockAppActivity extends Activity implements View.OnClickListener, LockChecker.LockCallback, PicPwdView.PatternCallback {
	private AppLockApplication app;
	SharedPreferences prefs;
	private Button backButton;
	private Button clearButton;
	private EditText[] pinFields;
	/**
	 * Digits typed since the last reset; the field written next is pinFields[inputCount % 4].
	 */
	private int inputCount = 0;
	Button[] keyButtons;
	TextView titleText;
	/**
	 * Set only when the intent carried "nowPackage"; `app` is assigned in the same branch, so the
	 * unlock paths use `app` only when this is true.
	 */
	private boolean launchedForPackage;
	private LockChecker lockChecker;
	private String lockedPackage;
	private boolean vibrateEnabled;

	TextView oldPwdText;
	PicPwdView picView;
	private String savedPwd;
	/**
	 * Built up by readEnteredPwd and emptied only by resetPinEntry.
	 */
	private String enteredPwd = "";
	private CameraView cameraView;
	private boolean cameraReady = false;
	/**
	 * Failed attempts in this activity instance only, apart from LockChecker's own count; compared
	 * with "PREF_KEY_SECURITY_COUNT" + 1 to decide on a capture.
	 */
	private int failCount = 0;
	private boolean noCamera = false;
	private AdMob adView;
	/**
	 * Receives message 0 from onLockStateChanged.
	 */
	private final Handler handler = new LockAppHandler(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lock_password);
		prefs = getSharedPreferences("applockFree", MODE_PRIVATE);

		try {
			Class.forName("android.os.AsyncTask");
		} catch (ClassNotFoundException e) {

		}
		noCamera = false;
		// Without a camera, cameraReady stays false and failures are written to the database
		// instead of photographed.
		if (CameraController.getInstance().getCamera() == null) {
			noCamera = true;
		}

		if (!noCamera) {
			if (CameraController.getInstance().isCameraAvailable()) {
				cameraReady = true;
				CameraController.getInstance().prepare();
			}
			failCount = 0;
		}

		// A NullPointerException while building the ad is swallowed, so the lock screen still
		// opens without it.
		try {
			adView = new AdMob(AppConfig.context);
			adView.set("ca-app-pub-0000000000000000/0000000000");
			adView.buildAd();
			adView.start((LinearLayout) findViewById(R.id.openxad));
		} catch (NullPointerException npe) {
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		/**
		 * 起動設定
		 */
		AppLockApplication.lockActivity = this;
		// Defaults to the keypad; PicPwdActivity writes false here once a pattern is saved.
		boolean changeLock = prefs.getBoolean("changelock", true);
		vibrateEnabled = prefs.getBoolean("vibrate", false);
		lockChecker = new LockChecker(this);
		lockChecker.load();
		lockChecker.setCallback(this);
		lockedPackage = getIntent().getStringExtra("nowPackage");
		if (lockedPackage != null) {
			launchedForPackage = true;
			app = (AppLockApplication) getApplication();
			// Kept in a static field so the failure records below can name the package.
			AppLockApplication.pendingPackage = lockedPackage;
		}
		if (!changeLock) {
			/**
			 * 絵パスの場合
			 */
			setContentView(R.layout.activity_lock_applockpic);
			oldPwdText = (TextView) findViewById(R.id.tv_old_pwd);
			boolean pathVisible = prefs.getBoolean("pathvisiable", true);
			picView = (PicPwdView) findViewById(R.id.pic_view);
			picView.setPatternCallback(this);
			picView.setPath(pathVisible);
			picView.setVibrate(vibrateEnabled);
			// When the checker refuses input, the pattern stays untouchable until a later resume
			// allows it again, or LockAppHandler hears that a lockout begun here has ended.
			if (!lockChecker.canInput()) {
				picView.setCanTouch(false);
				oldPwdText.setText(R.string.more_failure);
			}

		} else {
			/**
			 * 数字キーの場合
			 */
			if ((savedPwd = prefs.getString("pwd", "")).equals("")) {
				startActivity(new Intent(this, FirstSetPwdActivity.class));
				finish();
			}
			initViews();
			if (adView != null) {
				adView.resume();
			}
		}
	}

	private void initViews() {
		keyButtons = new Button[10];
		keyButtons[0] = (Button) findViewById(R.id.activity_start_btn00);
		keyButtons[1] = (Button) findViewById(R.id.activity_start_btn01);
		keyButtons[2] = (Button) findViewById(R.id.activity_start_btn02);
		keyButtons[3] = (Button) findViewById(R.id.activity_start_btn03);
		keyButtons[4] = (Button) findViewById(R.id.activity_start_btn04);
		keyButtons[5] = (Button) findViewById(R.id.activity_start_btn05);
		keyButtons[6] = (Button) findViewById(R.id.activity_start_btn06);
		keyButtons[7] = (Button) findViewById(R.id.activity_start_btn07);
		keyButtons[8] = (Button) findViewById(R.id.activity_start_btn08);
		keyButtons[9] = (Button) findViewById(R.id.activity_start_btn09);
		pinFields = new EditText[4];
		pinFields[0] = (EditText) findViewById(R.id.activity_start_edit01);
		pinFields[1] = (EditText) findViewById(R.id.activity_start_edit02);
		pinFields[2] = (EditText) findViewById(R.id.activity_start_edit03);
		pinFields[3] = (EditText) findViewById(R.id.activity_start_edit04);
		setupPinFields();
		for (int i = 0, arrayLength = keyButtons.length; i < arrayLength; i++) {
			keyButtons[i].setOnClickListener(this);
		}
		clearButton = (Button) findViewById(R.id.activity_start_btnclear);
		backButton = (Button) findViewById(R.id.activity_start_btnback);
		titleText = (TextView) findViewById(R.id.activity_start_titleText);
		clearButton.setOnClickListener(new KeypadActionListener());
		backButton.setOnClickListener(new KeypadActionListener());

		// A lockout still held by LockChecker from an earlier attempt disables the digit keys at
		// once.
		if (lockChecker.canInput()) {
			setKeypadEnabled(true);
		} else {
			setKeypadEnabled(false);
		}
	}

	/**
	 * TYPE_NULL keeps the soft keyboard away, so digits arrive only from the keypad; fields after
	 * the first stay disabled until reached.
	 */
	private void setupPinFields() {
		for (int i = 0, arrayLength = pinFields.length; i < arrayLength; i++) {
			pinFields[i].setInputType(InputType.TYPE_NULL);
			if (i > 0) {
				pinFields[i].setEnabled(false);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (vibrateEnabled) {
			new VibrateHelper(this).vibrate();
		}
		switch (v.getId()) {
		case R.id.activity_start_btn00:
			pinFields[inputCount % 4].setText("0");
			break;
		case R.id.activity_start_btn01:
			pinFields[inputCount % 4].setText("1");
			break;
		case R.id.activity_start_btn02:
			pinFields[inputCount % 4].setText("2");
			break;
		case R.id.activity_start_btn03:
			pinFields[inputCount % 4].setText("3");
			break;
		case R.id.activity_start_btn04:
			pinFields[inputCount % 4].setText("4");
			break;
		case R.id.activity_start_btn05:
			pinFields[inputCount % 4].setText("5");
			break;
		case R.id.activity_start_btn06:
			pinFields[inputCount % 4].setText("6");
			break;
		case R.id.activity_start_btn07:
			pinFields[inputCount % 4].setText("7");
			break;
		case R.id.activity_start_btn08:
			pinFields[inputCount % 4].setText("8");
			break;
		case R.id.activity_start_btn09:
			pinFields[inputCount % 4].setText("9");
			break;
		default:
			break;
		}
		// The field is taken before inputCount is incremented, so the digit just typed is the one
		// hidden after 200 ms.
		new Handler().postDelayed(new PasswordMaskTask(pinFields[inputCount % 4]), 200);
		inputCount++;
		// Example: keys 1, 2, 3, 4 fill fields 0 to 3; at the fourth press inputCount becomes 4
		// and enteredPwd becomes "1234".
		if (inputCount == 4) {
			readEnteredPwd();
			// Counted for every full attempt, but read only on the failure path.
			failCount++;
			if (savedPwd.equals(enteredPwd)) {
				/**
				 * パスワードが正しい場合
				 */
				lockChecker.resetFailure();
				lockChecker.save();
				if (!launchedForPackage) {
					// Open the main screen.
					startActivity(new Intent(this, FragmentMainActivity.class));
				} else {
					// Open locked application.
					app.setCurrentPackage(lockedPackage);
					app.setUnlocked(true);
					if (lockedPackage != null) {
						app.setPreviousPackage(lockedPackage);
					}
				}
				finish();
			} else {
				/**
				 * パスワードが誤っている場合
				 */
				resetPinEntry();
				ToastHelper.show(this, R.string.failure);
				// A true result means LockChecker has entered lockout, so the digit keys are
				// disabled and the title shows the failure message.
				if (lockChecker.addFailure()) {
					setKeypadEnabled(false);
				}
				boolean security = prefs.getBoolean("PREF_KEY_SECURITY", true);
				if (security) {
					if (!noCamera) {
						// Example: with a count setting of 0 the first failure is photographed;
						// with 2, the third and later failures are.
						if (failCount >= prefs.getInt("PREF_KEY_SECURITY_COUNT", 0) + 1) {
							if (cameraReady) {
								// cameraReady is set only in onCreate when the camera reported
								// itself available and was prepared.
								CameraController.getInstance().takePicture(this, new LockAppCameraCallbackOne(this));
							}
						}
					} else {
						/**
						 * システムログを暗証エラーに記録する
						 */
						AppDatabase.getInstance(AppLockApplication.lockActivity).addRecord(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis())), AppLockApplication.pendingPackage, "", "", "0000");
					}
				}
			}
		} else {
			if (inputCount == 8) {
				readEnteredPwd();
			}
			if (inputCount <= 7) {
				// Enables and focuses the next empty field so input appears to move along the row.
				pinFields[inputCount % 4].setEnabled(true);
				pinFields[inputCount % 4].requestFocus();
			}
		}
	}

	/**
	 * Appends the four field texts to enteredPwd rather than replacing it.
	 */
	public void readEnteredPwd() {
		for (int i = 0; i < pinFields.length; i++) {
			enteredPwd += pinFields[i].getText();
		}
	}

	private void clearPinFields() {
		for (int i = 0, arrayLength = pinFields.length; i < arrayLength; i++) {
			pinFields[i].setText("");
			if (i > 0) {
				pinFields[i].setEnabled(false);
			}
		}
	}

	/**
	 * Needs enteredPwd to hold eight characters; for example "12341234" passes because both halves
	 * are "1234".
	 */
	private void checkSetupPwd() {
		if (enteredPwd.substring(0, 4).equals(enteredPwd.substring(4))) {
			ToastHelper.show(this, R.string.pwd_pass);
		} else {
			titleText.setText(R.string.activity_start_titleText);
			ToastHelper.show(this, R.string.pwdnotequal);
			resetPinEntry();
		}
	}

	/**
	 * When Clear button pressed, all fields are reset
	 */
	private void resetPinEntry() {
		clearPinFields();
		enteredPwd = "";
		inputCount = 0;
		pinFields[0].requestFocus();
		// Switches the fields back to visible type, undoing PasswordMaskTask, so the next digits
		// show briefly again.
		showPinDigits();
	}

	private void showPinDigits() {
		for (int i = 0, arrayLength = pinFields.length; i < arrayLength; i++) {
			pinFields[i].setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Back goes to the home screen and finishes, so it never reveals the app behind the lock.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(Intent.ACTION_MAIN);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addCategory(Intent.CATEGORY_HOME);
			startActivity(intent);
			finish();
		} else {
			result = super.onKeyDown(keyCode, event);
		}
		return result;
	}

	/**
	 * check picpwd
	 */
	@Override
	public void onPicPwdChecked() {
		// The drawn pattern is turned into a digit string and checked by LockChecker against the
		// stored pattern.
		if (lockChecker.checkPicPwd(getPicIndex())) {
			finishUnlock();
		} else {
			failCount++;
			// On lockout the pattern is cleared and made untouchable, and neither a toast nor a
			// capture follows.
			if (lockChecker.addFailure()) {
				picView.clearPattern();
				picView.invalidate();
				picView.setCanTouch(false);
				oldPwdText.setText(R.string.more_failure);
			} else {
				picView.markError();
				ToastHelper.show(this, R.string.failure);
				boolean security = prefs.getBoolean("PREF_KEY_SECURITY", true);
				if (security) {
					if (!noCamera) {
						// Uses the same threshold as the keypad path, counted from this instance's
						// failCount.
						if (failCount >= prefs.getInt("PREF_KEY_SECURITY_COUNT", 0) + 1) {
							if (cameraReady) {
								CameraController.getInstance().takePicture(this, new LockAppCameraCallbackTwo(this));
							}
						}
					} else {
						/**
						 * システムログを絵パスワードエラーに記録する
						 */
						AppDatabase.getInstance(AppLockApplication.lockActivity).addRecord(new SimpleDateFormat("yyyy/MM/dd HH:mm").format(new Date(System.currentTimeMillis())), AppLockApplication.pendingPackage, "", "", "0000");
					}
				}
			}
		}
	}

	/**
	 * reset
	 */
	@Override
	public void onLockStateChanged() {
		// Views are updated by the handler rather than here.
		handler.sendEmptyMessage(0);
	}

	/**
	 * index to string
	 */
	private String getPicIndex() {
		// Example: selected points 0, 4, 8 give "048".
		StringBuilder sb = new StringBuilder();
		ArrayList<Integer> list = picView.getIndex();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * Same exit as a correct PIN, but without resetFailure; LockChecker state is written in
	 * onPause.
	 */
	private void finishUnlock() {
		if (!launchedForPackage) {
			// Open the main screen.
			startActivity(new Intent(this, FragmentMainActivity.class));
		} else {
			// Open locked application.
			app.setCurrentPackage(lockedPackage);
			app.setUnlocked(true);
			if (lockedPackage != null) {
				app.setPreviousPackage(lockedPackage);
			}
		}
		finish();
	}

	/**
	 * Dispatches keypad actions by view id; initViews registers it on the clear and back buttons.
	 */
	class KeypadActionListener implements View.OnClickListener {
		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.activity_start_btnclear:
				resetPinEntry();
				break;
			case R.id.activity_start_btnok:
				checkSetupPwd();
				break;
			case R.id.activity_start_btnback:
				deleteLastDigit();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Persists LockChecker failure state on every pause, and re-enables surface-change
		// handling that onStart turned off.
		lockChecker.save();
		if (!noCamera && cameraView != null) {
			cameraView.setSurfaceChangedEnable(true);
		}
		if(adView!=null){
			adView.pause();
		}
	}

	/**
	 * Affects only the ten digit keys; clear and back stay usable.
	 */
	public void setKeypadEnabled(boolean enabled) {
		if (!enabled) {
			titleText.setText(R.string.more_failure);
		} else {
			titleText.setText(R.string.input_pwd);
		}
		for (int i = 0, arrayLength = keyButtons.length; i < arrayLength; i++) {
			keyButtons[i].setEnabled(enabled);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the camera only if onCreate prepared it.
		if (!noCamera && cameraReady) {
			if (cameraView != null) {
				cameraView.setSurfaceDestroyEnable(false);
			}
			CameraController.getInstance().release();
		}
		if(adView!=null){
			adView.destroy();
		}
		// Cleared only if the static still points here, so a newer lock screen keeps its
		// reference.
		if (AppLockApplication.lockActivity == this) {
			AppLockApplication.lockActivity = null;
		}
	}

	/**
	 * Example: with inputCount 2, field 2 loses focus, inputCount drops to 1 and field 1 is
	 * emptied; at 0 or 4, field 0 is emptied.
	 */
	private void deleteLastDigit() {
		if (inputCount != 4 && inputCount > 0) {
			pinFields[inputCount % 4].clearFocus();
		}
		if (inputCount > 0 && inputCount < 4) {
			inputCount--;
		}
		EditText current = pinFields[inputCount % 4];
		current.requestFocus();
		current.setText("");

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Binds the preview only after onCreate prepared the camera; a NullPointerException here
		// is swallowed, leaving cameraView null.
		if (!noCamera) {
			try {
				if (cameraReady) {
					cameraView = (CameraView) findViewById(R.id.preview);
					cameraView.setSurfaceChangedEnable(false);
					cameraView.setCamera();
				}
			} catch (NullPointerException e) {
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stops the camera on every stop, whether or not it was prepared.
		CameraController.getInstance().stop();
	}

	/**
	 * Switches one field to password type so the digit typed into it is masked.
	 */
	class PasswordMaskTask implements Runnable {

		private final EditText editText;

		public PasswordMaskTask(EditText t) {
			editText = t;
		}

		@Override
		public void run() {
			editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}
}
