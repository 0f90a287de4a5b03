/*
 * Opens a list dialog for choosing a security question. The list shows the answers string array
 * with the form's current selection marked. Taps go to AnswerItemClickListener, which takes the
 * label from this listener's answers field.
 */
package com.calrevel.applock;

import android.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calrevel.applock.adapter.QuestionListAdapter;

class SafeQuestionPickListener implements View.OnClickListener {
    final SafeQuestions.SafeQuestionsForm parent;
    final SafeQuestions questions;
    final String[] answers;

    SafeQuestionPickListener(SafeQuestions.SafeQuestionsForm parent, SafeQuestions questions, String[] answers) {
        this.parent = parent;
        this.questions = questions;
        this.answers = answers;
    }

    @Override
    public void onClick(View v) {
        String[] options = parent.questions.getResources()
                .getStringArray(R.array.answers);
        final QuestionListAdapter optionAdapter =
                new QuestionListAdapter(options, parent.selectedIndex, parent.questions);

        LinearLayout dialogLayout = (LinearLayout) LayoutInflater.from(
                parent.questions).inflate(R.layout.dialogui, null);
        ListView dialogListView = (ListView) dialogLayout
                .findViewById(R.id.dialog_listView);
        dialogListView.setAdapter(optionAdapter);

        AlertDialog dialog = new AlertDialog.Builder(parent.questions)
                .create();
        // Content is set after show() because an AlertDialog installs its own layout when first
        // shown, which would replace a view set earlier.
        dialog.show();

        Window window = dialog.getWindow();
        window.setContentView(dialogLayout);
        // The height of 400 is in raw pixels and is not scaled by screen density.
        window.setLayout(LayoutParams.WRAP_CONTENT, 400);

        dialogListView
                .setOnItemClickListener(new AnswerItemClickListener(this, dialog));
    }
}
