/*
 * Recovers a forgotten PIN through a security question. The stored question index and answer are
 * read from preferences, and a matching answer resets LockChecker and opens ChangePwd or
 * PicPwdActivity. Any extras in the starting intent select the pattern path.
 */
package com.calrevel.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calrevel.applock.lock.LockChecker;

public class ForgetPwd extends Activity implements View.OnClickListener {

	/** The ans. */
	private String savedAnswer = "";
	private boolean fromPicPwd = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_start_safeques);
		loadSecurityQuestion();
		if (this.getIntent().getExtras() != null) {
			this.fromPicPwd = true;
		}
	}

	private void loadSecurityQuestion() {
		SharedPreferences prefs = this
				.getSharedPreferences("applockFree",
						MODE_PRIVATE);
		savedAnswer = prefs.getString("safeans", "");
		// The index picks an entry of the answers array to display; 0 is used when no question was
		// saved.
		int savedQuestion = prefs.getInt("safeques", 0);

		String[] optionVals = this.getResources().getStringArray(
				R.array.answers);

		EditText questionText = (EditText) findViewById(R.id.safe_ques_spinners);
		questionText.setText(optionVals[savedQuestion]);

		findViewById(R.id.activity_start_safe_ok)
				.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		String answer = ((EditText) findViewById(R.id.activity_start_safe_ansinput))
				.getText().toString();
		// Exact, case-sensitive comparison of the typed answer with the stored one.
		if (!savedAnswer.equals(answer)) {
			Toast.makeText(this, R.string.wrong_ans, Toast.LENGTH_SHORT).show();
		} else {
			LockChecker checker = new LockChecker(this);
			checker.reset();
			Bundle extras = new Bundle();
			
			// 手势密码检查

			if (!fromPicPwd) {
				// Started without extras, so ChangePwd asks for a new PIN at once and skips the
				// old-PIN check.
				startActivity(new Intent(ForgetPwd.this, ChangePwd.class));
			} else {
				Intent i = new Intent(this, PicPwdActivity.class);
				i.putExtras(extras);
				startActivity(i);
			}
			this.finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back opens LockAppActivity and finishes, and the event still goes on to the default
			// handling.
			startActivity(new Intent(ForgetPwd.this, LockAppActivity.class));
			this.finish();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

}
