/*
 * Applies the lock type chosen in the settings dialog. Position 0 stores "changelock" true for the
 * digital lock. Any other position stores false for the graphic lock and opens the pattern setup
 * screen when no "picpwd" is saved yet. The dialog is then closed and the panel's lock type label
 * redrawn.
 */
package com.calrevel.applock;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;

class ChangeLockItemListener implements AdapterView.OnItemClickListener {
    final SettingsPanel.SettingsClickListener parent;
    final AlertDialog dialog;
    final boolean currentLockTypeDigital;

    ChangeLockItemListener(SettingsPanel.SettingsClickListener parent, AlertDialog dialog,
                           boolean currentLockTypeDigital) {
        this.parent = parent;
        this.dialog = dialog;
        this.currentLockTypeDigital = currentLockTypeDigital;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        if (position == 0) {
            //digital lock
            SharedPreferences.Editor editor = this.parent.panel.prefs.edit();
            editor.putBoolean("changelock", true);
            editor.commit();
        } else {
            //graphic lock
            SharedPreferences.Editor editor = this.parent.panel.prefs.edit();
            editor.putBoolean("changelock", false);
            editor.commit();
            // This is read after the commit with null as the default, so only an absent pattern
            // opens PicPwdActivity and an existing one is kept.
            String graphicPwd = this.parent.panel.prefs.getString("picpwd", null);
            if (null == graphicPwd) {
                //open graphic_pwd setting if we haven't graphic settings
                Intent intent = new Intent(this.parent.panel.context, PicPwdActivity.class);
                this.parent.panel.context.startActivity(intent);
            }
        }
        dialog.cancel();
        // updateLockTypeText can write "changelock" back to true when no pattern is stored and its
        // fallback default is null.
        this.parent.panel.updateLockTypeText(position == 0);
    }
}
