/*
 * Serves as the entry point: with no PIN stored under "pwd" it shows a LoadingDialog whose
 * PwdSetListener handles setup, and otherwise it starts AppLockService and finishes at once.
 */
package com.calrevel.applock;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.calrevel.applock.view.LoadingDialog;

public class FirstSetPwdActivity extends Activity  {

	private LoadingDialog dialog;

	private SharedPreferences prefs;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		try {
			Class.forName("android.os.AsyncTask");
		} catch (Throwable ignore) {
		}

		super.onCreate(savedInstanceState);
		prefs = getSharedPreferences("applockFree",
				MODE_PRIVATE);
		String s = prefs.getString("pwd", "");
		if(s.equals("")) {
			dialog = new LoadingDialog(this);
			dialog.setListener(new PwdSetListener(this));
		} else {
			Intent service = new Intent(FirstSetPwdActivity.this,
					AppLockService.class);
			FirstSetPwdActivity.this.startService(service);
			this.finish();
		}
		
		 
	}

 
	@Override
	protected void onPause() {
		super.onPause();
		// Dismisses the dialog on pause and clears the field, so a later resume shows no dialog.
		if(dialog !=null && dialog.isShowing()){
			dialog.dismiss();
			dialog  = null;
			
		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

}
