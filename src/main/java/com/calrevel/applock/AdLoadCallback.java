/*
 * Reacts to the settings screen's ad being closed. It takes the application from the current
 * activity and installs a freshly built ad loader, so the next show call from row 9 uses a new
 * loader. Shown and failed events take no action.
 */
package com.calrevel.applock;

import com.calrevel.applock.config.AppConfig;
import com.brirovia.adlibs.admob.AdLoader;

class AdLoadCallback implements AdLoader.Listener {
    final SettingsPanel.SettingsClickListener parent;

    AdLoadCallback(SettingsPanel.SettingsClickListener parent) {
        this.parent = parent;
    }

    @Override
    public void onAdShown() {

    }

    @Override
    public void onAdClosed() {
        this.parent.panel.app = (AppLockApplication) AppConfig.currentActivity.getApplication();
        this.parent.panel.app.setAdHelper(new AdLoader(this.parent.panel.context, "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX").build());
    }

    @Override
    public void onAdFailed() {

    }
}
