package com.calrevel.applock;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.calrevel.applock.util.ToastHelper;

/**
 * OK in the first-run PIN dialog: a 4-digit PIN goes on to the safety question, anything else is
 * refused and the dialog stays.
 */
class PwdSetListener implements View.OnClickListener {
    final FirstSetPwdActivity activity;

    PwdSetListener(FirstSetPwdActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        EditText pwdInput = (EditText) v.getRootView().findViewById(R.id.dialog_pwd);
        String pwd = pwdInput.getText().toString();
        if (pwd.matches("[0-9]{4}")) {
            Intent intent = new Intent(activity, SafeQuestions.class);
            intent.putExtra("password", pwd);
            activity.startActivity(intent);
            activity.finish();
        } else {
            ToastHelper.show(activity, R.string.pwd_length_error);
        }
    }
}
