/*
 * Walks the password set-up screens and checks their toasts, titles and the values they write to
 * the "applockFree" preferences. The screens covered are the first-run PIN dialog and safety
 * question, the PIN change flow, recovery through the safety answer, and setting a picture
 * pattern. Each next screen is started from the intent the previous one queued, so extras such as
 * "password" travel as they do in the app. Dialogs are reached through
 * ShadowDialog.getLatestDialog(), which returns the one shown most recently.
 */
package com.calrevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.calrevel.applock.db.AppDatabase;
import com.calrevel.applock.fragment.FragmentMainActivity;
import com.calrevel.applock.view.PicPwdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordSetupTest extends AppTestBase {

    @Test
    public void firstRunSetsPinAndSafetyQuestion() {
        // With no PIN stored, the launcher finishes and queues the first-run screen.
        assertTrue(launch().get().isFinishing());
        Intent first = shadowOf(app()).getNextStartedActivity();
        assertEquals(FirstSetPwdActivity.class.getName(), first.getComponent().getClassName());
        Activity setPwd = start(first).get();
        // FirstSetPwdActivity shows its PIN dialog as soon as it is set up.
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText pin = (EditText) dialog.findViewById(R.id.dialog_pwd);
        View ok = dialog.findViewById(R.id.dialog_btn);

        // Three digits are refused with the length toast: the dialog stays open and nothing is
        // started. Four digits are accepted.
        pin.setText("123");
        ok.performClick();
        assertToast(R.string.pwd_length_error);
        assertTrue(dialog.isShowing());
        assertFalse(setPwd.isFinishing());
        assertNull(nextStarted());

        pin.setText("4321");
        ok.performClick();
        assertTrue(setPwd.isFinishing());
        Intent safe = shadowOf(app()).getNextStartedActivity();
        assertEquals(SafeQuestions.class.getName(), safe.getComponent().getClassName());
        // The new PIN travels to SafeQuestions as the "password" extra and is not yet saved.
        assertEquals("4321", safe.getStringExtra("password"));

        Activity questions = start(safe).get();
        questions.findViewById(R.id.spinnerBtn).performClick();
        Dialog list = ShadowDialog.getLatestDialog();
        ListView options = (ListView) list.findViewById(R.id.dialog_listView);
        // Position 2 picks the third question. A null view is enough to reach the item listener,
        // which closes the list and shows the matching entry of R.array.answers.
        options.performItemClick(null, 2, 2);
        assertFalse(list.isShowing());
        assertEquals(app().getResources().getStringArray(R.array.answers)[2],
                text(questions, R.id.safe_ques_spinners));
        ((EditText) questions.findViewById(R.id.activity_start_safe_ansinput)).setText("pizza");
        questions.findViewById(R.id.activity_start_safe_ok).performClick();

        // Pressing OK saves the PIN, the question index and the answer together.
        assertEquals("4321", prefs().getString("pwd", null));
        assertEquals(2, prefs().getInt("safeques", -1));
        assertEquals("pizza", prefs().getString("safeans", null));
        // First-run setup also locks this fixed set of packages in the database.
        for (String pkg : new String[] {"com.android.email", "com.android.mms", "com.htc.album",
                "com.cooliris.media", "com.android.gallery"}) {
            assertTrue(pkg, AppDatabase.getInstance(app()).isLocked(pkg));
        }
        assertEquals(FragmentMainActivity.class.getName(), nextStarted());
        assertTrue(questions.isFinishing());
    }

    @Test
    public void safeAnswerMustBeOneToTwelveChars() {
        // The "password" extra is supplied directly, as the first-run screen would pass it.
        Activity questions = start(new Intent(app(), SafeQuestions.class)
                .putExtra("password", "1234")).get();
        EditText answer = (EditText) questions.findViewById(R.id.activity_start_safe_ansinput);
        View ok = questions.findViewById(R.id.activity_start_safe_ok);
        // An empty answer is refused, and so is a 13-character one. Neither is saved, and the
        // screen stays open.
        ok.performClick();
        assertToast(R.string.safe_ans_empty);
        answer.setText("abcdefghijklm");
        ok.performClick();
        assertToast(R.string.safe_ans_tolong);
        assertFalse(questions.isFinishing());
        assertFalse(prefs().contains("safeans"));
    }

    @Test
    public void changePinFromSettingsChecksOldPin() {
        prefs().edit().putString("pwd", "1234").commit();
        // An empty Bundle as extras opens the change flow that starts by asking for the old PIN.
        Activity change = start(new Intent(app(), ChangePwd.class).putExtras(new Bundle())).get();
        assertEquals(app().getString(R.string.old_pwd), text(change, R.id.activity_start_titleText));
        // A wrong old PIN gives the failure toast and keeps the old-PIN step.
        typeDigits(change, "9999");
        assertToast(R.string.failure);
        assertEquals(app().getString(R.string.old_pwd), text(change, R.id.activity_start_titleText));

        // The right old PIN leads to the new-PIN step, which is entered twice and saved on OK;
        // nothing else is started afterwards.
        typeDigits(change, "1234");
        assertEquals(app().getString(R.string.new_pwd), text(change, R.id.activity_start_titleText));
        typeDigits(change, "5678");
        assertEquals(app().getString(R.string.new_pwd_again),
                text(change, R.id.activity_start_titleText));
        typeDigits(change, "5678");
        change.findViewById(R.id.activity_start_btnok).performClick();
        assertEquals("5678", prefs().getString("pwd", null));
        assertTrue(change.isFinishing());
        assertNull(nextStarted());
    }

    @Test
    public void forgottenPinRightAnswerLiftsLockout() {
        // "safeques" 1 shows entry 1 of R.array.answers as the question. A lockout is recorded so
        // the test can see a right answer lift it.
        prefs().edit().putInt("safeques", 1).putString("safeans", "Paris")
                .putInt("failure_count", 3).putLong("lft", System.currentTimeMillis()).commit();
        Activity forget = start(new Intent(app(), ForgetPwd.class)).get();
        assertEquals(app().getResources().getStringArray(R.array.answers)[1],
                text(forget, R.id.safe_ques_spinners));
        EditText answer = (EditText) forget.findViewById(R.id.activity_start_safe_ansinput);
        View ok = forget.findViewById(R.id.activity_start_safe_ok);

        // The answer check is case-sensitive: "paris" is refused and the lockout values stay.
        answer.setText("paris");
        ok.performClick();
        assertToast(R.string.wrong_ans);
        assertFalse(forget.isFinishing());
        assertEquals(3, prefs().getInt("failure_count", 0));

        // "Paris" resets "failure_count" and "lft" to 0 and opens ChangePwd.
        answer.setText("Paris");
        ok.performClick();
        assertEquals(0, prefs().getInt("failure_count", -1));
        assertEquals(0, prefs().getLong("lft", -1));
        assertEquals(ChangePwd.class.getName(), nextStarted());
        assertTrue(forget.isFinishing());
    }

    @Test
    public void picturePasswordSetByDrawingTwice() {
        // With no stored pattern, the screen starts on the new-pattern step.
        Activity pic = start(new Intent(app(), PicPwdActivity.class)).get();
        PicPwdView view = (PicPwdView) pic.findViewById(R.id.pic_view);
        Button button = (Button) pic.findViewById(R.id.btn_pic);
        assertEquals(app().getString(R.string.new_pwd), text(pic, R.id.tv_pic));
        // The same four cells drawn twice, each confirmed with the button, are saved as "0125".
        // The flags "changelock" and "isfirstpic" are both set false.
        drawPattern(view, 0, 1, 2, 5);
        button.performClick();
        assertEquals(app().getString(R.string.new_pwd_again), text(pic, R.id.tv_pic));
        drawPattern(view, 0, 1, 2, 5);
        button.performClick();
        assertEquals("0125", prefs().getString("picpwd", null));
        assertFalse(prefs().getBoolean("changelock", true));
        assertFalse(prefs().getBoolean("isfirstpic", true));
        assertTrue(pic.isFinishing());
    }

    @Test
    public void picturePasswordShortOrDifferingDrawingRefused() {
        Activity pic = start(new Intent(app(), PicPwdActivity.class)).get();
        PicPwdView view = (PicPwdView) pic.findViewById(R.id.pic_view);
        Button button = (Button) pic.findViewById(R.id.btn_pic);
        // A three-cell drawing is refused with the count toast and the button stays on "next".
        drawPattern(view, 0, 1, 2);
        button.performClick();
        assertToast(R.string.pic_count_error);
        assertEquals(app().getString(R.string.next), button.getText().toString());

        drawPattern(view, 0, 1, 2, 5);
        button.performClick();
        // A second drawing that differs in its last cell is refused. The screen returns to the
        // first step and no pattern is stored.
        drawPattern(view, 0, 1, 2, 4);
        button.performClick();
        assertToast(R.string.pwdnotequal);
        assertEquals(app().getString(R.string.new_pwd), text(pic, R.id.tv_pic));
        assertEquals(app().getString(R.string.next), button.getText().toString());
        assertFalse(prefs().contains("picpwd"));
        assertFalse(pic.isFinishing());
    }

    @Test
    public void storedPatternMustBeDrawnFirst() {
        // With a stored pattern and "isfirstpic" false, the screen asks for the old pattern and
        // hides the button, so each drawing is checked on release.
        prefs().edit().putString("picpwd", "0125").putBoolean("isfirstpic", false).commit();
        ActivityController<? extends Activity> controller =
                start(new Intent(app(), PicPwdActivity.class));
        Activity pic = controller.get();
        PicPwdView view = (PicPwdView) pic.findViewById(R.id.pic_view);
        assertEquals(app().getString(R.string.old_pwd), text(pic, R.id.tv_pic));
        assertEquals(View.GONE, pic.findViewById(R.id.btn_pic).getVisibility());
        for (int i = 0; i < 2; i++) {
            drawPattern(view, 3, 4, 5, 8);
            assertToast(R.string.failure);
            assertFalse(pic.isFinishing());
        }
        // The third wrong drawing shows the lockout toast and finishes the screen.
        drawPattern(view, 3, 4, 5, 8);
        assertToast(R.string.more_failure);
        assertTrue(pic.isFinishing());
        controller.pause();
        // After pause, the lockout start is saved as a positive "lft".
        assertTrue(prefs().getLong("lft", 0) > 0);

        // The right old pattern opens the new-pattern step.
        prefs().edit().putInt("failure_count", 0).commit();
        pic = start(new Intent(app(), PicPwdActivity.class)).get();
        // The right old pattern then shows the button and the new-pattern title.
        drawPattern((PicPwdView) pic.findViewById(R.id.pic_view), 0, 1, 2, 5);
        Button button = (Button) pic.findViewById(R.id.btn_pic);
        assertEquals(View.VISIBLE, button.getVisibility());
        assertEquals(app().getString(R.string.next), button.getText().toString());
        assertEquals(app().getString(R.string.new_pwd), text(pic, R.id.tv_pic));
    }

    private static void assertToast(int resId) {
        // Compares the latest toast's text with the string resource.
        assertEquals(app().getString(resId), ShadowToast.getTextOfLatestToast());
    }
}
