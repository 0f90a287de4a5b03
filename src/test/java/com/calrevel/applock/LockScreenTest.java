/*
 * Drives the lock screens through PIN and pattern entry and checks what each outcome leaves
 * behind. That means the screen started next, the package the application marks current and
 * unlocked, the failure count and lockout time in preferences, failure records in AppDatabase, and
 * photos in the files directory. Each test seeds preferences, then launches the launcher or starts
 * LockAppActivity, CheckPwdActivity or AppLockActivity with a "nowPackage" extra naming the
 * guarded app. Lockout timing is driven either by advancing the paused main-looper clock or by
 * rewriting the saved "lft" time between pause and resume.
 */
package com.calrevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Looper;

import com.calrevel.applock.db.AppDatabase;
import com.calrevel.applock.fragment.FragmentMainActivity;
import com.calrevel.applock.view.PicPwdView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class LockScreenTest extends AppTestBase {
    /**
     * Package name handed to the lock screens as the app they guard; assertions compare it with
     * what the application records.
     */
    private static final String PKG = "com.example.mail";

    private static Intent lockIntent(Class<?> type) {
        return new Intent(app(), type).putExtra("nowPackage", PKG);
    }

    private static PicPwdView picView(Activity activity) {
        // Queued layout work runs first so the view has a size before drawPattern divides it into
        // cells.
        idle();
        return (PicPwdView) activity.findViewById(R.id.pic_view);
    }

    private static int records() {
        // Counts login records via the AppDatabase singleton.
        return AppDatabase.getInstance(app()).getLoginRecords().size();
    }

    private static void assertUnlocked(String pkg) {
        assertEquals(pkg, app().getCurrentPackage());
        assertTrue(app().isUnlocked());
    }

    @Test
    public void rightPinOpensMainScreenOrUnlocksPackage() {
        prefs().edit().putString("pwd", "1234").commit();
        Activity main = launch().get();
        // On the launcher, the right PIN opens the main screen and finishes.
        typeDigits(main, "1234");
        assertEquals(FragmentMainActivity.class.getName(), nextStarted());
        assertTrue(main.isFinishing());

        // On a screen started for a package, the same PIN marks that package current and unlocked
        // and starts no other activity.
        Activity locked = start(lockIntent(LockAppActivity.class)).get();
        typeDigits(locked, "1234");
        assertUnlocked(PKG);
        assertEquals(PKG, app().getPreviousPackage());
        assertNull(nextStarted());
        assertTrue(locked.isFinishing());
    }

    @Test
    public void wrongPinClearsFieldsAndThirdLocksKeypadFor30Seconds() {
        prefs().edit().putString("pwd", "1234").commit();
        ActivityController<?> controller = launch();
        Activity activity = controller.get();
        typeDigits(activity, "1111");
        assertFalse(activity.isFinishing());
        assertEquals("", text(activity, R.id.activity_start_edit01));
        assertEquals("", text(activity, R.id.activity_start_edit04));
        assertEquals(app().getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        assertTrue(activity.findViewById(R.id.activity_start_btn01).isEnabled());
        typeDigits(activity, "11112222");
        assertFalse(activity.findViewById(R.id.activity_start_btn01).isEnabled());
        assertEquals(app().getString(R.string.more_failure), text(activity, R.id.activity_start_titleText));

        // left open, the screen takes input again 30 s after the lockout and the count starts over
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertFalse(activity.findViewById(R.id.activity_start_btn01).isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
        assertTrue(activity.findViewById(R.id.activity_start_btn01).isEnabled());
        assertEquals(app().getString(R.string.input_pwd), text(activity, R.id.activity_start_titleText));
        // A single wrong PIN after the lockout leaves the keypad enabled, showing the count
        // restarted from zero; the next two bring the count back to three.
        typeDigits(activity, "1111");
        assertTrue(activity.findViewById(R.id.activity_start_btn01).isEnabled());
        typeDigits(activity, "11112222");

        // the lockout is saved on pause and still holds on the next resume
        controller.pause().resume();
        assertFalse(activity.findViewById(R.id.activity_start_btn01).isEnabled());
        controller.pause();
        // "lft" holds the lockout start in epoch milliseconds. 20 s ago is still inside the 30 s
        // window, so the keypad stays disabled on resume.
        prefs().edit().putLong("lft", System.currentTimeMillis() - 20000).commit();
        controller.resume();
        assertFalse(activity.findViewById(R.id.activity_start_btn01).isEnabled());

        // 30 s after the lockout the keypad works again and the count starts over
        controller.pause();
        // 31 s ago is past the window, so the resume re-enables the keypad and restores the input
        // title.
        prefs().edit().putLong("lft", System.currentTimeMillis() - 31000).commit();
        controller.resume();
        assertTrue(activity.findViewById(R.id.activity_start_btn01).isEnabled());
        assertEquals(app().getString(R.string.input_pwd), text(activity, R.id.activity_start_titleText));
        typeDigits(activity, "1111");
        assertTrue(activity.findViewById(R.id.activity_start_btn01).isEnabled());
    }

    @Test
    public void rightPatternUnlocksAndClearsWrongTries() {
        // "changelock" false selects the pattern screen. "picpwd" stores the pattern as its cell
        // digits, here cells 0, 1, 2 and then 5.
        prefs().edit().putBoolean("changelock", false).putString("picpwd", "0125").commit();
        ActivityController<?> controller = launch();
        Activity main = controller.get();
        // Two wrong patterns come before the right one, so the test can see success clear the
        // failure count.
        drawPattern(picView(main), 3, 4, 5);
        drawPattern(picView(main), 6, 7, 8, 5);
        drawPattern(picView(main), 0, 1, 2, 5);
        assertEquals(FragmentMainActivity.class.getName(), nextStarted());
        assertTrue(main.isFinishing());
        // The count is read after pause with -1 as the default, so a missing key cannot pass as 0.
        controller.pause();
        assertEquals(0, prefs().getInt("failure_count", -1));

        Activity locked = start(lockIntent(LockAppActivity.class)).get();
        // The right pattern on a screen started for a package unlocks that package and finishes.
        drawPattern(picView(locked), 0, 1, 2, 5);
        assertUnlocked(PKG);
        assertEquals(PKG, app().getPreviousPackage());
        assertTrue(locked.isFinishing());
    }

    @Test
    public void wrongPatternIsCountedAndThirdStopsTouches() {
        prefs().edit().putBoolean("changelock", false).putString("picpwd", "0125").commit();
        Activity activity = launch().get();
        PicPwdView view = picView(activity);
        // Three cells against a four-cell stored pattern count as a failure.
        drawPattern(view, 0, 1, 2);
        assertEquals(app().getString(R.string.failure), ShadowToast.getTextOfLatestToast());
        // The cells stay on screen after the failure instead of being cleared.
        assertEquals(3, view.getIndex().size()); // kept on screen, marked as an error
        drawPattern(view, 6, 7, 8);
        // With default preferences each of the first two failures adds a record.
        assertEquals(2, records());
        // The third failure reaches the limit of three: no record is added, the view's cells are
        // cleared and the lockout text is shown.
        drawPattern(view, 6, 4, 2);
        assertEquals(2, records()); // no record for the try that reaches the limit
        assertTrue(view.getIndex().isEmpty());
        assertEquals(app().getString(R.string.more_failure), text(activity, R.id.tv_old_pwd));
        // During the lockout even the right pattern takes no cells and the screen stays open.
        drawPattern(view, 0, 1, 2, 5);
        assertTrue(view.getIndex().isEmpty());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void failureWithoutCameraIsRecordedWhenSecurityOn() {
        // With "PREF_KEY_SECURITY" off, a wrong PIN adds no record. Once it is on, the next wrong
        // PIN adds one dated in the form yyyy/MM/dd HH:mm.
        prefs().edit().putString("pwd", "1234").putBoolean("PREF_KEY_SECURITY", false).commit();
        Activity activity = start(lockIntent(LockAppActivity.class)).get();
        typeDigits(activity, "1111");
        assertEquals(0, records());
        prefs().edit().putBoolean("PREF_KEY_SECURITY", true).commit();
        typeDigits(activity, "1111");
        assertEquals(1, records());
        assertTrue(AppDatabase.getInstance(app()).getLoginRecords().get(0).date
                .matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
    }

    @Test
    public void failureWithCameraTakesPhotoPastSecurityCount() {
        // Registering a front camera in ShadowCamera makes one available. With
        // "PREF_KEY_SECURITY_COUNT" at 1, the first wrong PIN takes no photo and the second saves
        // a .jpg in the files directory. No login record is written in this case.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
        ShadowCamera.addCameraInfo(0, info);
        prefs().edit().putString("pwd", "1234").putInt("PREF_KEY_SECURITY_COUNT", 1).commit();
        Activity activity = launch().get();
        typeDigits(activity, "1111");
        assertEquals(0, photos().length);
        typeDigits(activity, "2222");
        assertEquals(1, photos().length);
        assertTrue(photos()[0].getName().endsWith(".jpg"));
        assertEquals(0, records());
    }

    private static File[] photos() {
        // listFiles returns null when the directory cannot be listed, and that becomes an empty
        // array here.
        File[] files = app().getFilesDir().listFiles((dir, name) -> name.endsWith(".jpg"));
        return files == null ? new File[0] : files;
    }

    @Test
    public void countLoginsAndRecordCountsOnlyTheSavedMinute() {
        AppDatabase db = AppDatabase.getInstance(app());
        // Two records fall in the minute saved as "lastlogin" and one falls a minute later, so
        // only the two are counted. The call then stores the current minute, so a second call
        // counts none.
        db.addRecord("2020/01/02 03:04", PKG, "", "", "0000");
        db.addRecord("2020/01/02 03:04", PKG, "", "", "0000");
        db.addRecord("2020/01/02 03:05", PKG, "", "", "0000");
        prefs().edit().putString("lastlogin", "2020/01/02 03:04").commit();
        assertEquals(2, AppLockApplication.countLoginsAndRecord(app()));
        assertTrue(prefs().getString("lastlogin", "").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d"));
        // The year check shows the value was replaced by the current time rather than kept.
        assertFalse(prefs().getString("lastlogin", "").startsWith("2020/01/02"));
        assertEquals(0, AppLockApplication.countLoginsAndRecord(app()));
    }

    private static Intent checkIntent() {
        // Class.toString() gives "class " followed by the full name, and that exact string is
        // passed as the "name" extra.
        return lockIntent(CheckPwdActivity.class).putExtra("name", AppLockService.class.toString());
    }

    @Test
    public void checkPwdRightPatternUnlocksPackage() {
        prefs().edit().putBoolean("changelock", false).putString("picpwd", "0125").commit();
        ActivityController<?> controller = start(checkIntent());
        Activity activity = controller.get();
        // A three-cell pattern clears the view.
        drawPattern(picView(activity), 0, 1, 2);
        assertTrue(picView(activity).getIndex().isEmpty());
        // After pause the package is current but still locked.
        controller.pause();
        assertEquals(PKG, app().getCurrentPackage());
        assertFalse(app().isUnlocked());
        controller.resume();
        // The right pattern then finishes the screen, and after pause the package is unlocked.
        drawPattern(picView(activity), 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
        controller.pause();
        assertUnlocked(PKG);
    }

    @Test
    public void checkPwdDuringLockoutRefusesTouchesUntilItEnds() {
        // In PIN mode the lockout finds no digit field on this pattern screen; it still opens.
        prefs().edit().putInt("failure_count", 3).putLong("lft", System.currentTimeMillis())
                .commit();
        assertFalse(start(checkIntent()).get().isFinishing());
        // With pattern mode and a fresh lockout, the right pattern is refused at once and again 20
        // s in.
        prefs().edit().putBoolean("changelock", false).putString("picpwd", "0125")
                .putInt("failure_count", 3).putLong("lft", System.currentTimeMillis()).commit();
        Activity activity = start(checkIntent()).get();
        drawPattern(picView(activity), 0, 1, 2, 5);
        assertFalse(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        drawPattern(picView(activity), 0, 1, 2, 5);
        assertFalse(activity.isFinishing());
        // the checker's callback lets the view take touches once the 30 s have passed
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        // 20 s plus 11 s is past the 30 s lockout, so the right pattern now finishes the screen.
        drawPattern(picView(activity), 0, 1, 2, 5);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void appLockActivityStartsServiceAndClosesOnFinishBroadcast() {
        // A lockout in PIN mode, with no digit field on this pattern screen, still lets it open.
        prefs().edit().putInt("failure_count", 3).putLong("lft", System.currentTimeMillis())
                .commit();
        // Creating AppLockActivity queues a start of AppLockService.
        Activity activity = start(new Intent(app(), AppLockActivity.class)).get();
        assertEquals(AppLockService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertFalse(activity.isFinishing());
        // The broadcast is delivered through the main looper, so idle() must run before the
        // activity is seen finishing.
        app().sendBroadcast(new Intent("com.calrevel.applock.finish"));
        idle();
        assertTrue(activity.isFinishing());
    }
}
