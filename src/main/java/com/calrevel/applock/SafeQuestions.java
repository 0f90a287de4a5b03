/*
 * Lets the user choose a security question and store its answer. The intent may carry "password",
 * "update" and "islock". The form in SafeQuestionsForm is built in onCreate and hands its buttons
 * to separate listener classes, and saving goes through saveAnswer. A password that came in is
 * stored as "pwd" in the same commit.
 */
package com.calrevel.applock;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calrevel.applock.util.ToastHelper;
import com.brirovia.adlibs.admob.AdMob;

public class SafeQuestions extends Activity {

	boolean updateMode = false;
	private String lockPassword;
	private boolean isLock = false;
	private AdMob adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable localThrowable) {

		}
		super.onCreate(savedInstanceState);
		Bundle extras = getIntent().getExtras();
		// Without extras the getString call throws, the exception is caught, and the fields keep
		// their defaults, so lockPassword stays null.
		try {
			lockPassword = extras.getString("password");
			updateMode = extras.getBoolean("update");
			this.isLock = extras.getBoolean("islock");
		} catch (Exception e) {
			e.printStackTrace();
		}
		new SafeQuestionsForm();

	}

	/**
	 * Binds views by their position among the children of ques_father: child 2 holds the picker
	 * button and question field, child 4 is the answer field and child 5 the next button, so the
	 * layout order must not change.
	 */
	class SafeQuestionsForm {
		// outer activity, reached by the listeners created here
		final SafeQuestions questions = SafeQuestions.this;
		Button spinnerButton;
		EditText answerText;
		Button nextButton;
		EditText questionText;
		int selectedIndex = 0;

		public SafeQuestionsForm() {
			setContentView(R.layout.activity_start_safeques);
			RelativeLayout relLayOut = (RelativeLayout) SafeQuestions.this.findViewById(R.id.ques_father);
			View[] linearArray = new View[relLayOut.getChildCount()];

			for (int i = 0, arrayLength = linearArray.length; i < arrayLength; i++) {
				linearArray[i] = relLayOut.getChildAt(i);
			}

			spinnerButton = (Button) linearArray[2].findViewById(R.id.spinnerBtn);

			questionText = (EditText) linearArray[2].findViewById(R.id.safe_ques_spinners);

			// The saved index selects from R.array.answers and must lie within that array.
			selectedIndex = getSharedPreferences("applockFree", Context.MODE_PRIVATE).getInt("safeques", 0);

			// Without an incoming password the picker is disabled, so only the stored question can
			// be answered.
			if (lockPassword == null) {
				spinnerButton.setEnabled(false);
			}

			final String[] items = getResources().getStringArray(R.array.answers);
			questionText.setText(items[selectedIndex]);

			answerText = (EditText) linearArray[4];
			nextButton = (Button) linearArray[5];

			nextButton.setOnClickListener(new SafeAnswerSaveListener(this, SafeQuestions.this));

			// listener for the question picker button
			spinnerButton.setOnClickListener(new SafeQuestionPickListener(this, SafeQuestions.this, items));

			// adView is created here, so onResume and the other lifecycle methods rely on this
			// form having been built in onCreate.
			adView = new AdMob(SafeQuestions.this);
			adView.set("ca-app-pub-0000000000000000/0000000000");
			adView.buildAd();
			adView.start((LinearLayout) SafeQuestions.this.findViewById(R.id.openxad));
		}
	}

	/**
	 * The question index, the answer and, when a password came in, "pwd" are written in one
	 * commit.
	 */
	public void saveAnswer(int questionIndex, String answer) {

		ToastHelper.show(this, R.string.safe_comp);

		SharedPreferences.Editor editor = getSharedPreferences("applockFree", Context.MODE_PRIVATE).edit();
		// Without a password, any stored "pwd" is left as it is.
		if (lockPassword != null)
			editor.putString("pwd", lockPassword);
		editor.putInt("safeques", questionIndex);
		editor.putString("safeans", answer);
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

}
