package com.calrevel.applock.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.calrevel.applock.R;

/**
 * Asks for a new 4-digit PIN; shown as it is created.
 */
public class LoadingDialog extends Dialog {

    public LoadingDialog(Context context) {
        super(context);
        setContentView(R.layout.loadingdialog);
        show();
    }

    public void setListener(View.OnClickListener listener) {
        findViewById(R.id.dialog_btn).setOnClickListener(listener);
    }
}
