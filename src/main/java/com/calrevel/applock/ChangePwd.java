/*
 * Runs a four-digit PIN change screen in which an on-screen keypad fills four boxes one digit at a
 * time, inputIndex counts the presses and password gathers the entered digits. When started with
 * any extras, it first checks four digits against the stored "pwd" preference and, on a match,
 * switches to choosing a new PIN. A new PIN is typed twice. After eight digits OK is enabled,
 * confirmPassword compares the two halves and savePassword stores the first four. resetInput
 * returns the counter, boxes, password and OK button to the start; it runs after clear, a failed
 * old-PIN check or a mismatch.
 */
package com.calrevel.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevel.applock.util.ToastHelper;
import com.brirovia.adlibs.admob.AdMob;

public class ChangePwd extends Activity implements View.OnClickListener {
	/** The keypad. */
	private Button[] numberButtons;
	/** 四个密码输入框 */
	private EditText[] pwdInputs;
	/**
	 * Number of keypad presses so far; inputIndex % 4 picks the box for the next digit, so presses
	 * 0–3 fill the first entry and 4–7 the repeat.
	 */
	private int inputIndex = 0;
	// 为 true 时确认密码后不启动 LockAppActivity
	private boolean skipStartScreen;
	/**
	 * Digits collected so far: four after the first entry and eight after the repeat, such as
	 * "12341234".
	 */
	private String password = "";
	/** 是否是验证旧密码 */
	private boolean verifyingOld = false;
	private AdMob adView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		 
		try {
			// Loads the AsyncTask class on this thread before any other setup; any failure is
			// ignored.
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start);

		// Any extras, whatever they contain, turn on old-PIN checking and stop LockAppActivity
		// from being started after saving.
		if (getIntent().getExtras() != null) {
			this.verifyingOld = true;
			this.skipStartScreen = true;
		}
		initViews();
		adView = new AdMob(this);
		adView.set("ca-app-pub-0000000000000000/0000000000");
		adView.buildAd();
		adView.start((LinearLayout) this.findViewById(R.id.openxad));

	}

	/**
	 * Inits the views.
	 */
	private void initViews() {
		numberButtons = new Button[10];
		numberButtons[0] = (Button) findViewById(R.id.activity_start_btn00);
		numberButtons[1] = (Button) findViewById(R.id.activity_start_btn01);
		numberButtons[2] = (Button) findViewById(R.id.activity_start_btn02);
		numberButtons[3] = (Button) findViewById(R.id.activity_start_btn03);
		numberButtons[4] = (Button) findViewById(R.id.activity_start_btn04);
		numberButtons[5] = (Button) findViewById(R.id.activity_start_btn05);
		numberButtons[6] = (Button) findViewById(R.id.activity_start_btn06);
		numberButtons[7] = (Button) findViewById(R.id.activity_start_btn07);
		numberButtons[8] = (Button) findViewById(R.id.activity_start_btn08);
		numberButtons[9] = (Button) findViewById(R.id.activity_start_btn09);

		pwdInputs = new EditText[4];
		pwdInputs[0] = (EditText) findViewById(R.id.activity_start_edit01);
		pwdInputs[1] = (EditText) findViewById(R.id.activity_start_edit02);
		pwdInputs[2] = (EditText) findViewById(R.id.activity_start_edit03);
		pwdInputs[3] = (EditText) findViewById(R.id.activity_start_edit04);
		// 禁止输入密码框
		disableExtraInputs();
		// 设置监听器

		for (int i = 0, len = numberButtons.length; i < len; i++) {
			numberButtons[i].setOnClickListener(this);
		}
		// 其他设置
		findViewById(R.id.activity_start_btnclear)
				.setOnClickListener(new NavButtonListener());
		findViewById(R.id.activity_start_btnback)
				.setOnClickListener(new NavButtonListener());
		findViewById(R.id.activity_start_btnok)
				.setOnClickListener(new NavButtonListener());
		findViewById(R.id.activity_start_forget)
				.setOnClickListener(new NavButtonListener());
		((TextView) findViewById(R.id.activity_start_titleText))
				.setText(R.string.new_pwd);
		// OK stays disabled until eight digits are entered, so confirmPassword always gets an
		// eight-character password.
		findViewById(R.id.activity_start_btnok).setEnabled(false);
		if (verifyingOld) {
			((TextView) findViewById(R.id.activity_start_titleText))
					.setText(R.string.old_pwd);
		}
	}

	private void disableExtraInputs() {
		for (int i = 0, len = pwdInputs.length; i < len; i++) {
			// TYPE_NULL keeps the system keyboard from editing the boxes, so digits arrive only
			// through the keypad; boxes after the first start disabled and are enabled one at a
			// time in onClick.
			pwdInputs[i].setInputType(InputType.TYPE_NULL);
			if (i > 0) {
				pwdInputs[i].setEnabled(false);
			}
		}
	}

	class NavButtonListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.activity_start_btnclear:
				resetInput();
				break;
			case R.id.activity_start_btnback:
				finish();
				break;
			case R.id.activity_start_btnok:
				confirmPassword();
				break;
			case R.id.activity_start_forget:
				// ForgetPwd starts this screen again without extras after a correct answer, so the
				// old-PIN check is skipped there.
				startActivity(new Intent(ChangePwd.this, ForgetPwd.class));
				finish();
				break;
			default:
				break;
			}
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_start_btn01:
			pwdInputs[(inputIndex % 4)].setText("1");
			break;
		case R.id.activity_start_btn02:
			pwdInputs[(inputIndex % 4)].setText("2");
			break;
		case R.id.activity_start_btn03:
			pwdInputs[(inputIndex % 4)].setText("3");
			break;
		case R.id.activity_start_btn04:
			pwdInputs[(inputIndex % 4)].setText("4");
			break;
		case R.id.activity_start_btn05:
			pwdInputs[(inputIndex % 4)].setText("5");
			break;
		case R.id.activity_start_btn06:
			pwdInputs[(inputIndex % 4)].setText("6");
			break;
		case R.id.activity_start_btn07:
			pwdInputs[(inputIndex % 4)].setText("7");
			break;
		case R.id.activity_start_btn08:
			pwdInputs[(inputIndex % 4)].setText("8");
			break;
		case R.id.activity_start_btn09:
			pwdInputs[(inputIndex % 4)].setText("9");
			break;
		case R.id.activity_start_btn00:
			pwdInputs[(inputIndex % 4)].setText("0");
			break;
		}
		// Hides the box just written after one second; the index is read before the increment
		// below, so the task targets the box that got the digit.
		new Handler().postDelayed(new MaskInputTask(
				pwdInputs[(inputIndex % 4)]), 1000);

		inputIndex++;
		if (inputIndex == 4) {
			// Old-PIN branch: the four digits are compared with the stored value, the boxes and
			// password are cleared on match or mismatch, and the method returns before the
			// eight-digit logic.
			if (verifyingOld) {
				SharedPreferences pref = getSharedPreferences("applockFree",
						MODE_PRIVATE);
				String pwd = pref.getString("pwd", "");
				collectPassword();
				if (password.equals(pwd)) {
					verifyingOld = false;
					((TextView) findViewById(R.id.activity_start_titleText))
							.setText(R.string.new_pwd);
				
				} else {
					Toast.makeText(ChangePwd.this, R.string.failure,
							Toast.LENGTH_SHORT).show();
				}
				resetInput();
				password = "";
				return;
			} else {
				// The first entry of the new PIN is done; its digits stay in password while the
				// boxes are emptied for the repeat.
				collectPassword();
				clearInputs();
				maskInputs();
				((TextView) findViewById(R.id.activity_start_titleText))
						.setText(R.string.new_pwd_again);
			}
		}

		if (inputIndex == 8) {
			findViewById(R.id.activity_start_btnok).setEnabled(true);
			// Appends the repeat, so password now holds both entries back to back.
			collectPassword();
		}
		// Enables and focuses the box for the next digit; from index 8 on, no box is enabled.
		if (inputIndex <= 7) {
			pwdInputs[(inputIndex % 4)].setEnabled(true);
			pwdInputs[(inputIndex % 4)].requestFocus();
		}
	}

	/**
	 * 把四个输入框的内容追加到密码
	 */
	public void collectPassword() {
		// Appends instead of replacing, so password must be emptied before a new entry starts, as
		// resetInput and the old-PIN branch do.
		for (int i = 0; i < pwdInputs.length; i++) {
			password += pwdInputs[i].getText();
		}
	}

	private void clearInputs() {
		for (int i = 0, len = pwdInputs.length; i < len; i++) {
			pwdInputs[i].setText("");
			if (i > 0) {
				pwdInputs[i].setEnabled(false);
			}
		}
	}

	private void confirmPassword() {
		// Compares the first entry with the repeat: for "12341234" both halves are "1234" and the
		// PIN is accepted, while "12341235" fails and everything is reset for a new try.
		if (password.substring(0, 4).equals(password.substring(4))) {
			ToastHelper.show(this, R.string.pwd_pass);
			if (!this.skipStartScreen) {
				Intent intent = new Intent(this, LockAppActivity.class);
				startActivity(intent);
			}

			this.savePassword();
			finish();
		} else {
			ToastHelper.show(this, R.string.pwdnotequal);
			resetInput();
		}
	}

	private void resetInput() {
		clearInputs();
		password = "";
		inputIndex = 0;
		// 切换到第一个输入框
		pwdInputs[0].requestFocus();
		maskInputs();
		findViewById(R.id.activity_start_btnok).setEnabled(false);
	}

	private void maskInputs() {
		for (int i = 0, len = pwdInputs.length; i < len; i++) {
			// Sets the visible-password variation on all four boxes; MaskInputTask later applies
			// the hidden variation one box at a time.
			pwdInputs[i]
					.setInputType(InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
		}
	}

	/**
	 * Delayed task posted from onClick that switches one box to a hidden password input type.
	 */
	class MaskInputTask implements Runnable {
		private EditText input;

		public MaskInputTask(EditText input) {
			super();
			this.input = input;
		}

		@Override
		public void run() {
			input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
	}

	

	/**
	 * 保存密码
	 */
	public void savePassword() {
		SharedPreferences pref = this.getSharedPreferences("applockFree",
				MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		// Writes only the first four characters, the confirmed PIN; commit stores them
		// synchronously before the activity finishes.
		editor.putString("pwd", this.password.substring(0, 4));
		editor.commit();
	}
	@Override
	public void onResume() {
		super.onResume();
	    adView.resume();
	}

	@Override
	public void onPause() {
		super.onPause();
	    adView.pause();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	    adView.destroy();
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
