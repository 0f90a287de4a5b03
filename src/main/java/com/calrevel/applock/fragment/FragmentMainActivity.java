package com.calrevel.applock.fragment;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calrevel.applock.BootReceiver;
import com.calrevel.applock.R;
import com.calrevel.applock.SettingsPanel;
import com.calrevel.applock.config.AppConfig;

/**
 * The main screen: the settings list, reached by an unlock without a locked package and at the
 * end of the first run.
 */
public class FragmentMainActivity extends Activity {
    private SettingsPanel settingsPanel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppConfig.currentActivity = this;
        AppConfig.context = getApplicationContext();
        View rootView = getLayoutInflater().inflate(R.layout.setting, null);
        setContentView(rootView);
        settingsPanel = new SettingsPanel(this, R.layout.setting, rootView);
        // With the lock on, the service and its notification start as they do after a boot.
        new BootReceiver().onReceive(this, getIntent());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Rows are read again, so a change made on another screen shows.
        settingsPanel.refresh();
    }
}
