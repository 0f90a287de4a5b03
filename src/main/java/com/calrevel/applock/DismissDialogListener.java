/*
 * Closes the given dialog when its button is clicked; the settings panel uses it for the OK button
 * of its saved-answer dialog.
 */
package com.calrevel.applock;

import android.app.AlertDialog;
import android.view.View;

class DismissDialogListener implements View.OnClickListener {
    final SettingsPanel settings;
    final AlertDialog dialog;

    DismissDialogListener(SettingsPanel settings, AlertDialog dialog) {
        this.settings = settings;
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.cancel();
    }
}
