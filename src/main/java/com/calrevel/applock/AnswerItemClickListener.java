/*
 * Handles a tap in the question-picking dialog. It stores the tapped position as the form's
 * selected index, puts the matching entry of the picker's answers array into the question field,
 * and closes the dialog.
 */
package com.calrevel.applock;

import android.app.AlertDialog;
import android.view.View;
import android.widget.AdapterView;

class AnswerItemClickListener implements AdapterView.OnItemClickListener {
    final SafeQuestionPickListener parent;
    final AlertDialog dialog;

    AnswerItemClickListener(SafeQuestionPickListener parent, AlertDialog dialog) {
        this.parent = parent;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // this.parent here is the field, the picker listener, not the AdapterView argument of the
        // same name.
        this.parent.parent.selectedIndex = position;
        this.parent.parent.questionText.setText(this.parent.answers[position]);
        dialog.cancel();
    }
}
