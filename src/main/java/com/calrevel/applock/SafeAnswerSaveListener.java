/*
 * Validates and saves the security answer typed into the questions form. An answer over 12
 * characters, or an empty one, shows a toast and saves nothing. Otherwise the answer is stored
 * with the selected question index. Outside update mode it also adds five fixed package names to
 * the app database and opens FragmentMainActivity. In both modes the questions screen is then
 * finished.
 */
package com.calrevel.applock;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.calrevel.applock.db.AppDatabase;
import com.calrevel.applock.util.ToastHelper;
import com.calrevel.applock.fragment.FragmentMainActivity;

class SafeAnswerSaveListener implements View.OnClickListener {
    final SafeQuestions.SafeQuestionsForm parent;
    final SafeQuestions questions;

    SafeAnswerSaveListener(SafeQuestions.SafeQuestionsForm parent, SafeQuestions questions) {
        this.parent = parent;
        this.questions = questions;
    }

    @Override
    public void onClick(View v) {
        String answer = parent.answerText.getText().toString();

        // Length is counted as typed, so a 12-character answer passes and spaces count as
        // characters.
        if (answer.length() > 12) {
            ToastHelper.show(parent.questions,
                    R.string.safe_ans_tolong);
        } else if (answer.length() == 0) {
            ToastHelper.show(parent.questions,
                    R.string.safe_ans_empty);
        } else {
            parent.questions.saveAnswer(parent.selectedIndex, answer);
            if (!parent.questions.updateMode) {
                String[] packages = {"com.android.email", "com.android.mms", "com.htc.album", "com.cooliris.media", "com.android.gallery"};
                for (String pkg : packages) {
                    AppDatabase.getInstance(parent.questions).addPackage(pkg);
                }

                Intent intent =
                        new Intent(parent.questions, FragmentMainActivity.class);
                Bundle extras = new Bundle();
                intent.putExtras(extras);
                parent.questions.startActivity(intent);
            }
            parent.questions.finish();
        }
    }
}
