/*
 * Sets or changes the picture pattern. When a pattern already exists and the intent has no extras,
 * the old pattern must first be drawn correctly; only then does the button appear. A new pattern
 * is drawn twice, first with Next and then with Finish, must use more than three points, and is
 * saved as "picpwd" with "changelock" set to false, which moves LockAppActivity to pattern mode.
 * Wrong old patterns are counted in "failure_count", which is written back in onPause.
 */
package com.calrevel.applock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.calrevel.applock.config.AppConfig;
import com.calrevel.applock.view.PicPwdView;
import com.brirovia.adlibs.admob.AdMob;

import java.util.ArrayList;

public class PicPwdActivity extends Activity implements View.OnClickListener, PicPwdView.PatternCallback {

	private PicPwdView picView;
	/**
	 * Loaded from "failure_count", so wrong attempts add up across launches of this screen.
	 */
	private int failCount = 0;
	private String firstPwd;
	/**
	 * -1 means no lockout to record; otherwise the time of the third failure, written to "lft" in
	 * onPause.
	 */
	private long lockedUntil = -1;
	private SharedPreferences prefs;
	private AdMob adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable localThrowable) {
		}
		super.onCreate(savedInstanceState);
		setContentView(R.layout.picpwd);
		adView = new AdMob(this);
		adView.set("ca-app-pub-0000000000000000/0000000000");
		adView.buildAd();
		adView.start((LinearLayout) findViewById(R.id.openxad));
		prefs = getSharedPreferences("applockFree", Context.MODE_PRIVATE);
		failCount = prefs.getInt("failure_count", 0);
		findViewById(R.id.btn_pic).setOnClickListener(this);
		picView = ((PicPwdView) findViewById(R.id.pic_view));
		picView.setPatternCallback(this);
		picView.setHeight(3);
		// Any extras skip checking the old pattern and go straight to entering a new one.
		if ((!prefs.getBoolean("isfirstpic", AppConfig.defaultFirstPic)) && (getIntent().getExtras() == null)) {
			((TextView) findViewById(R.id.tv_pic)).setText(R.string.old_pwd);
			findViewById(R.id.btn_pic).setVisibility(View.GONE);
		} else {
			((TextView) findViewById(R.id.tv_pic)).setText(R.string.new_pwd);
			((Button) findViewById(R.id.btn_pic)).setText(R.string.next);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() != R.id.btn_pic || v.getVisibility() == View.GONE) {
			return;
		}		
		Button b = (Button) v;
		// The button label carries the step: Next records the first pattern, Finish confirms it.
		if (b.getText().toString().equals(getResources().getString(R.string.next))) {
			// More than three means at least four points.
			if (picView.getIndex().size() > 3) {
				firstPwd = getPicIndex();
				((TextView) findViewById(R.id.tv_pic)).setText(R.string.new_pwd_again);
				((Button) findViewById(R.id.btn_pic)).setText(R.string.finish);
			} else {
				Toast.makeText(this, getResources().getString(R.string.pic_count_error), Toast.LENGTH_SHORT).show();
			}
			// The pattern is cleared either way; after a short pattern the label stays Next, so
			// the user redraws.
			picView.clearPattern();
			picView.invalidate();
		} else if (b.getText().toString().equals(getResources().getString(R.string.finish))) {
			// Requires the exact same order, for example "0124" both times.
			if (firstPwd.equals(getPicIndex())) {
				SharedPreferences.Editor editor = prefs.edit();
				editor.putString("picpwd", firstPwd);
				// Switches the lock screen to pattern mode on its next resume.
				editor.putBoolean("changelock", false);
				if (prefs.getBoolean("isfirstpic", AppConfig.defaultFirstPic)) {
					editor.putBoolean("isfirstpic", false);
				}
				editor.commit();
				Toast.makeText(this, getResources().getString(R.string.successfully_modified), 3000).show();
				finish();
			} else {
				Toast.makeText(this, getResources().getString(R.string.pwdnotequal), Toast.LENGTH_SHORT).show();
				((TextView) findViewById(R.id.tv_pic)).setText(R.string.new_pwd);
				((Button) findViewById(R.id.btn_pic)).setText(R.string.next);
				picView.clearPattern();
				picView.invalidate();
			}
		}
	}

	private String getPicIndex() {
		final StringBuilder sb = new StringBuilder();
		ArrayList<Integer> list = picView.getIndex();
		for (int i = 0; i < list.size(); i++) {
			sb.append(list.get(i));
		}
		return sb.toString();
	}

	/**
	 * Saves the failure state and then finishes, so leaving this screen always ends it and the
	 * flow starts over next time.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		adView.pause();
		SharedPreferences.Editor editor = prefs.edit();
		editor.putInt("failure_count", failCount);
		if (lockedUntil != -1) {
			editor.putLong("lft", lockedUntil);
		}
		editor.commit();
		finish();
	}

	@Override
	public void onPicPwdChecked() {
		// Acts only while verifying the old pattern, which is while the button is hidden; after a
		// match, or in new-pattern mode, drawing only feeds the button steps.
		if (findViewById(R.id.btn_pic).getVisibility() == View.GONE) {
			// When no pattern is stored, the one in AppConfig is expected.
			if (prefs.getString("picpwd", AppConfig.defaultPicPwd).equals(getPicIndex())) {
				failCount = 0;
				((TextView) findViewById(R.id.tv_pic)).setText(R.string.new_pwd);
				findViewById(R.id.btn_pic).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_pic)).setText(R.string.next);
			} else {
				failCount++;
				// Example: with "failure_count" at 2 from an earlier visit, the next miss makes 3
				// and closes the screen.
				if (failCount >= 3) {
					lockedUntil = System.currentTimeMillis();
					Toast.makeText(this, getResources().getString(R.string.more_failure), Toast.LENGTH_LONG).show();
					finish();
				} else {
					Toast.makeText(this, getResources().getString(R.string.failure), Toast.LENGTH_SHORT).show();
				}
			}
			// Cleared after every attempt, right or wrong.
			picView.clearPattern();
			picView.invalidate();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		adView.resume();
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
