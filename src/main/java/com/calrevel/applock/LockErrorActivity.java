/*
 * Shows a screen with one button, handled by UsageAccessClickListener, and a banner ad. It also
 * builds a second ad loader and stores it on the application for use by other screens.
 */
package com.calrevel.applock;

import android.app.Activity;
import android.os.Bundle;
import android.widget.LinearLayout;

import com.brirovia.adlibs.admob.AdMob;
import com.brirovia.adlibs.admob.AdLoader;

public class LockErrorActivity extends Activity {
	private AppLockApplication app;
	private AdMob adView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_lockerror);
		adView = new AdMob(this);
		adView.set("ca-app-pub-0000000000000000/0000000000");
		adView.buildAd();
		adView.start((LinearLayout) findViewById(R.id.openxad));
		app = (AppLockApplication) getApplication();
		// Stored on the application object, so it lives on after this activity ends.
		app.setAdHelper(new AdLoader(this, "ca-app-pub-0000000000000000/1111111111").build());
		findViewById(R.id.setbutton).setOnClickListener(new UsageAccessClickListener(this));
	}

	@Override
	public void onResume() {
		super.onResume();
		// adView is created in onCreate, so it is set by the time resume, pause and destroy run.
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
