/*
 * Robolectric tests that drive the settings screen of FragmentMainActivity by clicking its rows,
 * picked by their position under setting_father, and check that shared preferences,
 * SettingsManager, row images and labels, posted notifications and started services and activities
 * stay in step. Most tests write preferences before building the activity, since the screen shows
 * what it reads at setup, and then act through clicks or dialogs. The private helpers at the end
 * read views by index, assert whole groups of state at once, and step the tutorial pager by hand.
 */
package com.calrevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calrevel.applock.config.SettingsManager;
import com.calrevel.applock.fragment.FragmentMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest extends AppTestBase {

    @Test
    public void mainScreenStartsServiceOnlyWhenLockOn() {
        // With the lock on by default, setup starts AppLockService and posts one notification.
        FragmentMainActivity main = main().get();
        assertService(shadowOf(app()).getNextStartedService());
        assertLock(main, true, 1);

        // The pref is written before a second activity is built so that its setup sees the lock
        // off; the first activity is left as it was.
        prefs().edit().putBoolean("closelock", false).commit();
        main = main().get();
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(R.drawable.btn_off, image(main, 0));
        assertEquals(app().getString(R.string.off), text(main.findViewById(R.id.textOnOff)));
    }

    @Test
    public void lockRowStopsAndStartsService() {
        FragmentMainActivity main = main().get();
        // Clears the start made at setup, so the next lookup sees only what the clicks below
        // start.
        shadowOf(app()).clearStartedServices();
        row(main, 0).performClick();
        // Clicking row 0 while locked stops the service and removes its notification, so the count
        // drops to 0.
        assertService(shadowOf(app()).getNextStoppedService());
        assertLock(main, false, 0);

        row(main, 0).performClick();
        assertService(shadowOf(app()).getNextStartedService());
        assertLock(main, true, 1);

        // With notifications off, turning the lock on starts the service alone.
        row(main, 2).performClick();
        // The first click turns the lock off and the second turns it back on, now with
        // notifications off, so the count stays 0.
        row(main, 0).performClick();
        row(main, 0).performClick();
        assertService(shadowOf(app()).getNextStartedService());
        assertLock(main, true, 0);
    }

    @Test
    public void toggleRowsFlipPrefAndImage() {
        ActivityController<FragmentMainActivity> controller = main();
        FragmentMainActivity main = controller.get();
        // Parallel arrays: the row index, its pref key and the default the screen assumes when the
        // key is unset.
        int[] rows = {1, 2, 5, 6};
        String[] keys = {"screenlock", "notification", "pathvisiable", "vibrate"};
        boolean[] defaults = {true, true, true, false};
        for (int i = 0; i < rows.length; i++) {
            // Checks default, flipped, default, clicking once after each check; the third click
            // leaves each pref flipped from its default.
            for (boolean value : new boolean[] {defaults[i], !defaults[i], defaults[i]}) {
                assertEquals(keys[i], value, prefs().getBoolean(keys[i], defaults[i]));
                assertEquals(keys[i], value ? R.drawable.btn_on : R.drawable.btn_off,
                        image(main, rows[i]));
                // Row 2 is the notification toggle, so the notification count follows it: 1 when
                // on, 0 when off.
                if (rows[i] == 2) {
                    assertEquals(value ? 1 : 0, shadowOf(app().getSystemService(
                            NotificationManager.class)).size());
                }
                row(main, rows[i]).performClick();
            }
        }
        // A change made on another screen shows on resume.
        prefs().edit().putBoolean("vibrate", true).commit();
        controller.pause().resume();
        assertEquals(R.drawable.btn_on, image(main, 6));
    }

    @Test
    public void lockTypeDialogStoresTypeAndLabel() {
        // A stored pattern exists before setup, yet the label still reads digital_lock.
        prefs().edit().putString("picpwd", "0124").commit();
        FragmentMainActivity main = main().get();
        assertType(main, R.string.digital_lock);
        // Picking the type already in force keeps its label.
        pickLockType(main, 0);
        // Position 0 is the digital lock; its choice is stored as changelock true.
        assertTrue(prefs().getBoolean("changelock", false));
        assertType(main, R.string.digital_lock);

        pickLockType(main, 1);
        assertFalse(prefs().getBoolean("changelock", true));
        assertType(main, R.string.pic_lock);
        // With a pattern already stored, choosing the pattern lock opens no screen.
        assertNull(nextStarted());

        // Without a pattern the pattern screen opens; until one is drawn the PIN stays in force.
        prefs().edit().remove("picpwd").commit();
        pickLockType(main, 1);
        // With no pattern stored, picking position 1 starts PicPwdActivity and leaves changelock
        // true.
        assertEquals(PicPwdActivity.class.getName(), nextStarted());
        assertType(main, R.string.digital_lock);
        assertTrue(prefs().getBoolean("changelock", false));
    }

    @Test
    public void safetyRowOpensSetupOrShowsAnswer() {
        FragmentMainActivity main = main().get();
        // With no safety question stored, row 7 opens SafeQuestions with islock false.
        row(main, 7).performClick();
        Intent setup = shadowOf(app()).getNextStartedActivity();
        assertEquals(SafeQuestions.class.getName(), setup.getComponent().getClassName());
        assertFalse(setup.getBooleanExtra("islock", true));

        // safeques is an index into R.array.answers; 2 selects the third question.
        prefs().edit().putInt("safeques", 2).putString("safeans", "rice").commit();
        row(main, 7).performClick();
        assertNull(nextStarted());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app().getResources().getStringArray(R.array.answers)[2],
                text(dialog.findViewById(R.id.ansdialog_question)));
        assertEquals("rice", text(dialog.findViewById(R.id.ansdialog_ans)));
        // The dialog button dismisses the dialog.
        dialog.findViewById(R.id.dialog_btn).performClick();
        assertFalse(dialog.isShowing());

        // Saving an answer from settings keeps the stored PIN.
        prefs().edit().putString("pwd", "1234").commit();
        // Relaunches the intent captured above, so the screen runs with islock false.
        Activity questions = start(setup).get();
        ((EditText) questions.findViewById(R.id.activity_start_safe_ansinput)).setText("soup");
        questions.findViewById(R.id.activity_start_safe_ok).performClick();
        assertEquals("soup", prefs().getString("safeans", null));
        assertEquals("1234", prefs().getString("pwd", null));
    }

    @Test
    public void tutorialPagesForwardBackAndCloses() {
        FragmentMainActivity main = main().get();
        row(main, 8).performClick();
        TutorialActivity tutorial = (TutorialActivity) start(
                shadowOf(app()).getNextStartedActivity()).get();
        // The pager is read straight from the activity's field.
        ViewPager pager = tutorial.pager;
        assertPage(tutorial, 0);

        View next = tutorial.findViewById(R.id.next_button);
        next.performClick();
        // The page change is animated, so the scroll is stepped to its end before the next check.
        settle(pager);
        assertPage(tutorial, 1);

        tutorial.findViewById(R.id.prev_button).performClick();
        // The current item is checked before settling; settling afterwards finishes the scroll so
        // the swipe starts from rest.
        assertPage(tutorial, 0);
        settle(pager);

        swipeLeft(pager);
        settle(pager);
        assertPage(tutorial, 1);

        next.performClick();
        settle(pager);
        assertPage(tutorial, 2);
        // On the last page the next button's label changes to the close text.
        assertEquals(app().getString(R.string.tutorial_close),
                text(next));
        assertFalse(tutorial.isFinishing());
        next.performClick();
        assertTrue(tutorial.isFinishing());
    }

    @Test
    public void lockErrorOpensUsageAccessOrToasts() {
        FragmentMainActivity main = main().get();
        // Row 11 opens LockErrorActivity.
        row(main, 11).performClick();
        LockErrorActivity error = (LockErrorActivity) start(
                shadowOf(app()).getNextStartedActivity()).get();
        // Robolectric only throws ActivityNotFoundException for unresolved intents when asked to.
        shadowOf(app()).checkActivities(true);
        error.findViewById(R.id.setbutton).performClick();
        // The usage access intent has no match here, so no activity is recorded and a toast shows
        // message3.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertEquals(app().getString(R.string.setting_lock_error_message3),
                ShadowToast.getTextOfLatestToast());

        // Resetting makes the null check below refer only to the second click.
        ShadowToast.reset();
        ComponentName screen = new ComponentName("com.android.settings", "UsageAccess");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(screen);
        IntentFilter filter = new IntentFilter(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // startActivity adds CATEGORY_DEFAULT to implicit intents, so the filter must carry it for
        // the intent to resolve.
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(screen, filter);
        error.findViewById(R.id.setbutton).performClick();
        assertEquals(Settings.ACTION_USAGE_ACCESS_SETTINGS,
                shadowOf(app()).getNextStartedActivity().getAction());
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    private static ActivityController<FragmentMainActivity> main() {
        // setup() takes the activity through create, start and resume, so the screen is built and
        // shown.
        return Robolectric.buildActivity(FragmentMainActivity.class).setup();
    }

    private static ViewGroup row(Activity activity, int index) {
        // Rows are the direct children of setting_father, so indexes follow layout order, e.g. 0
        // is the lock switch and 3 the lock type.
        return (ViewGroup) ((ViewGroup) activity.findViewById(R.id.setting_father))
                .getChildAt(index);
    }

    /** The resource id behind a row's first ImageView, or 0. */
    private static int image(Activity activity, int index) {
        ViewGroup row = row(activity, index);
        for (int i = 0; i < row.getChildCount(); i++) {
            if (row.getChildAt(i) instanceof ImageView) {
                Drawable drawable = ((ImageView) row.getChildAt(i)).getDrawable();
                // The shadow gives the resource id the drawable was loaded from; a row with no
                // drawable yields 0.
                return drawable == null ? 0 : shadowOf(drawable).getCreatedFromResId();
            }
        }
        return 0;
    }

    private static void assertService(Intent intent) {
        assertEquals(AppLockService.class.getName(), intent.getComponent().getClassName());
    }

    private static void assertLock(Activity main, boolean on, int notifications) {
        // Reads with a default of true, so an unset pref counts as the lock on.
        assertEquals(on, prefs().getBoolean("closelock", true));
        assertEquals(on, SettingsManager.getInstance(app()).isLockEnabled());
        assertEquals(on ? R.drawable.btn_on : R.drawable.btn_off, image(main, 0));
        assertEquals(app().getString(on ? R.string.on : R.string.off),
                text(main.findViewById(R.id.textOnOff)));
        // Counts the notifications currently posted, e.g. 1 while the lock and notifications are
        // both on.
        assertEquals(notifications, shadowOf(app().getSystemService(NotificationManager.class))
                .size());
    }

    private static void assertType(Activity main, int type) {
        // The second child of row 3 shows "current:" followed by the type name.
        assertEquals(app().getString(R.string.current) + ":" + app().getString(type),
                text(row(main, 3).getChildAt(1)));
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private static void pickLockType(Activity main, int position) {
        row(main, 3).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = dialog.findViewById(R.id.dialog_listView);
        // A view built by the adapter is passed with the position as id, so the list's item-click
        // listener fires as it would on a tap.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // Each pick closes the dialog.
        assertFalse(dialog.isShowing());
    }

    private static void assertPage(TutorialActivity tutorial, int page) {
        // Both arrays are indexed by page, 0 to 2.
        int[] headers = {R.string.tutorial_header1, R.string.tutorial_header2,
                R.string.tutorial_header3};
        int[] dots = {R.drawable.indicator01, R.drawable.indicator02, R.drawable.indicator03};
        assertEquals(page, tutorial.pager.getCurrentItem());
        assertEquals(tutorial.getString(headers[page]), text(tutorial.findViewById(R.id.title)));
        // Page 0 hides the back button with INVISIBLE.
        assertEquals(page == 0 ? View.INVISIBLE : View.VISIBLE,
                tutorial.findViewById(R.id.prev_button).getVisibility());
        assertEquals(dots[page], shadowOf(((ImageView) tutorial.findViewById(R.id.indicator))
                .getDrawable()).getCreatedFromResId());
    }

    /** Robolectric draws no frames, so the pager's scroll animation is stepped by hand. */
    private static void settle(ViewPager pager) {
        // Moving the looper's clock a second on runs posted callbacks before computeScroll moves
        // the pager to the scroller's current position.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        pager.computeScroll();
        pager.computeScroll();
        idle();
    }

    private static void swipeLeft(View pager) {
        long down = SystemClock.uptimeMillis();
        // Sends nine events 10 ms apart: a down at 0.9 of the width, seven moves, and an up at 0.1
        // of the width (0.9 - 0.1 × 8).
        for (int i = 0; i <= 8; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == 8 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            MotionEvent event = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action,
                    pager.getWidth() * (0.9f - 0.1f * i), pager.getHeight() / 2f, 0);
            pager.dispatchTouchEvent(event);
            // Each event is recycled once dispatched, since obtain() takes it from a shared pool.
            event.recycle();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }
}
