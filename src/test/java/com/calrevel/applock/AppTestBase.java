/*
 * Robolectric helpers shared by the app's activity tests. Before each test, three static singleton
 * fields are nulled by reflection, so a test never reuses the database, camera controller or
 * settings manager of an earlier one. The static helpers start activities, press keypad digits,
 * draw patterns on a PicPwdView and read back which activity the app asked to start. Tests seed
 * the "applockFree" preferences through prefs() before building an activity, so the values are in
 * place when it is created. idle() runs queued main-looper work, such as layout, before a view's
 * size is used.
 */
package com.calrevel.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.calrevel.applock.view.PicPwdView;


import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;

/**
 * Shared set-up: the singletons of an earlier test are dropped, as a new process would start.
 */
public abstract class AppTestBase {

    @Before
    public void resetSingletons() throws Exception {
        clearStatic("com.calrevel.applock.db.AppDatabase", "instance");
        clearStatic("com.calrevel.applock.camera.CameraController", "instance");
        clearStatic("com.calrevel.applock.config.SettingsManager", "instance");
    }

    /**
     * setAccessible lets private fields be written. For a static field the target argument of set
     * is ignored, which is why null works as the first argument.
     */
    private static void clearStatic(String className, String fieldName) throws Exception {
        Field field = Class.forName(className).getDeclaredField(fieldName);
        field.setAccessible(true);
        field.set(null, null);
    }

    static AppLockApplication app() {
        return (AppLockApplication) RuntimeEnvironment.getApplication();
    }

    static SharedPreferences prefs() {
        return app().getSharedPreferences("applockFree", Context.MODE_PRIVATE);
    }

    /** Starts the launcher activity from the manifest's MAIN/LAUNCHER intent. */
    static ActivityController<? extends Activity> launch() {
        // If the package has no launcher component, this returns null and start() throws a
        // NullPointerException on getComponent().
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> start(Intent intent) {
        try {
            // The class is loaded from the component name so the controller is built for the real
            // activity type. setup() takes it through create, start, post-create, resume and
            // visible.
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            // Wraps the checked exception so callers need not declare it; a missing class becomes
            // a test failure.
            throw new AssertionError(e);
        }
    }

    static void idle() {
        // Runs only the tasks already due on the main looper, without advancing the clock, so
        // delayed posts stay pending until idleFor is used.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the keypad's digit buttons (ids activity_start_btn00..09) in order. */
    static void typeDigits(Activity activity, String digits) {
        for (char digit : digits.toCharArray()) {
            // Ids are resolved by name, for example '7' gives activity_start_btn07. A character
            // that is not a digit names no button and makes the click fail.
            int id = app().getResources().getIdentifier("activity_start_btn0" + digit, "id",
                    app().getPackageName());
            activity.findViewById(id).performClick();
        }
    }

    /** Drags a finger over the cells of a 3 by 3 PicPwdView, in order, and lifts it. */
    static void drawPattern(PicPwdView view, int... cells) {
        // Every event carries the same down time so the view sees one continuous gesture.
        long time = SystemClock.uptimeMillis();
        for (int i = 0; i < cells.length; i++) {
            // Cells are numbered row by row from 0 to 8 and each point is a cell's centre. For
            // cell 5 on a 300 by 300 view: x = (5 % 3 + 0.5) * 300 / 3 = 250, y = (5 / 3 + 0.5) *
            // 300 / 3 = 150. A view not yet laid out has size 0, so every point lands at 0,0.
            float x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3;
            float y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
            touch(view, time, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y);
            // The up event repeats the last point so the finger is lifted on the final cell. An
            // empty cells array sends no events at all.
            if (i == cells.length - 1) {
                touch(view, time, MotionEvent.ACTION_UP, x, y);
            }
        }
    }

    private static void touch(PicPwdView view, long time, int action, float x, float y) {
        // The event time advances with the clock while the down time stays fixed. The event is
        // recycled after dispatch because obtain() takes it from a shared pool.
        MotionEvent event = MotionEvent.obtain(time, SystemClock.uptimeMillis(), action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The class name of the next activity started from the app, or null. */
    static String nextStarted() {
        // getNextStartedActivity removes the intent from the shadow's queue, so successive calls
        // walk through the starts in order.
        Intent intent = shadowOf(app()).getNextStartedActivity();
        return intent == null ? null : intent.getComponent().getClassName();
    }
}
