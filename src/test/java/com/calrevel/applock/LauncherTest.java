/*
 * Checks the launcher activity's two outcomes. With a PIN stored under "pwd", it stays open on the
 * keypad titled for PIN entry. With none, it finishes and starts FirstSetPwdActivity.
 */
package com.calrevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LauncherTest extends AppTestBase {

    @Test
    public void withStoredPinShowsKeypad() {
        // commit() writes synchronously, so the PIN is stored before launch() creates the
        // activity.
        prefs().edit().putString("pwd", "1234").commit();
        ActivityController<?> controller = launch();
        LockAppActivity activity = (LockAppActivity) controller.get();
        assertEquals(false, activity.isFinishing());
        assertEquals(app().getString(R.string.input_pwd),
                ((TextView) activity.findViewById(R.id.activity_start_titleText)).getText().toString());
        assertTrue(activity.findViewById(R.id.activity_start_btn05).isEnabled());
    }

    @Test
    public void withoutPinHandsOverToFirstRun() {
        // Preferences are empty here, so no "pwd" exists.
        LockAppActivity activity = (LockAppActivity) launch().get();
        assertTrue(activity.isFinishing());
        // The first queued start is taken, which is the first-run screen.
        Intent next = shadowOf(app()).getNextStartedActivity();
        assertEquals(FirstSetPwdActivity.class.getName(), next.getComponent().getClassName());
    }
}
