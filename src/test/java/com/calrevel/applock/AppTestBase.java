package com.calrevel.applock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;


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
        Intent intent = app().getPackageManager().getLaunchIntentForPackage(app().getPackageName());
        return start(intent);
    }

    @SuppressWarnings("unchecked")
    static ActivityController<? extends Activity> start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(
                    intent.getComponent().getClassName());
            return Robolectric.buildActivity(type, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }
}
