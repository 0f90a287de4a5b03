/*
 * Robolectric tests of the lock service, which watches which app is in front and starts
 * LockAppActivity for a locked package. Each test puts packages in AppDatabase and sets
 * preferences and the app's unlocked, current or previous package. It then either fakes the
 * foreground process list through the ActivityManager shadow or appends event lines to the file
 * named by LOGCAT_EVENTS, which the service reads as its log. A lock screen is seen as a started
 * activity whose nowPackage extra names the package. The service runs its own threads, so helpers
 * poll with timeouts and sleeps.
 */
package com.calrevel.applock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;

import com.calrevel.applock.db.AppDatabase;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileWriter;
import java.lang.reflect.Field;
import java.util.Collections;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class AppLockServiceTest extends AppTestBase {
    /**
     * Package names that tests put in the lock list, make foreground or log as resumed.
     */
    private static final String MMS = "com.android.mms";
    private static final String CONTACTS = "com.android.contacts";

    /**
     * If the environment variable is unset, new File(null) throws, and every test fails while the
     * class is being constructed.
     */
    private final File events = new File(System.getenv("LOGCAT_EVENTS"));
    private ServiceController<AppLockService> controller;
    private ActivityManager.RunningAppProcessInfo front;

    @Before
    public void setUp() throws Exception {
        // lastSeen is a static map on the service. Emptying it before each test keeps pause times
        // recorded by an earlier test out of this one.
        lastSeen().clear();
        // One background process: MonitorThread finds no foreground package until a test says so.
        front = new ActivityManager.RunningAppProcessInfo("p", 1, new String[] { "com.example.none" });
        // 400 is the background importance. Tests switch it to 100, the foreground level, to put a
        // package in front.
        front.importance = 400;
        shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE))
                .setProcesses(Collections.singletonList(front));
    }

    @After
    public void tearDown() throws Exception {
        // Only startService sets controller, so tests that never start the service skip this
        // teardown.
        if (controller != null) {
            controller.destroy();
            log(""); // lets the log reader leave its blocking read and end
        }
    }

    @SuppressWarnings("unchecked")
    private static Map<String, Long> lastSeen() throws Exception {
        // Reads the private static field by reflection, so renaming the field breaks every test in
        // setUp.
        Field field = AppLockService.class.getDeclaredField("lastSeen");
        field.setAccessible(true);
        return (Map<String, Long>) field.get(null);
    }

    /** Creates the service once its "logcat -c" has emptied the events file. */
    private AppLockService startService() throws Exception {
        // If the file were already empty, the wait below could not show that the clear ran, so one
        // newline is written first.
        try (FileWriter writer = new FileWriter(events)) {
            writer.write("\n");
        }
        controller = Robolectric.buildService(AppLockService.class).create();
        // Polls every 20 ms. Failing after 10 s means the service never emptied the file, and
        // lines appended later could be cleared away.
        for (long end = System.currentTimeMillis() + 10000; events.length() > 0; Thread.sleep(20)) {
            assertTrue("logcat -c did not run", System.currentTimeMillis() < end);
        }
        return controller.get();
    }

    private void log(String... lines) throws Exception {
        // Append mode keeps earlier lines, so the file grows like a live log.
        try (FileWriter writer = new FileWriter(events, true)) {
            for (String line : lines) {
                writer.write(line + "\n");
            }
        }
    }

    private static String resume(String pkg) {
        // A resume line with the package before the slash; resume(MMS) ends in
        // com.android.mms/.Main].
        return "I/am_resume_activity( 123): [0,4321,42," + pkg + "/.Main]";
    }

    /** Waits until the lock screen for pkg is the newest started activity; returns how many lock screens started. */
    private static int locks(String pkg) throws Exception {
        // Waits up to 10 s for the newest started activity to carry pkg as nowPackage.
        for (long end = System.currentTimeMillis() + 10000; ; Thread.sleep(20)) {
            Intent newest = shadowOf(app()).peekNextStartedActivity();
            if (newest != null && pkg.equals(newest.getStringExtra("nowPackage"))) {
                break;
            }
            assertTrue("no lock screen for " + pkg, System.currentTimeMillis() < end);
        }
        // Every started activity still queued, not only the one just seen, must be a lock screen.
        // The count can exceed 1 when the monitor polled several times.
        int count = 0;
        for (String name; (name = nextStarted()) != null; count++) {
            assertEquals(LockAppActivity.class.getName(), name);
        }
        return count;
    }

    /** Lets a running poll finish, drops what it started, then expects nothing more for a while. */
    private static void assertQuiet() throws Exception {
        // The first pause lets a poll already under way start its activity, and those activities
        // are dropped. After that, 500 ms with no new start counts as quiet.
        Thread.sleep(300);
        while (nextStarted() != null) {
        }
        Thread.sleep(500);
        assertNull(nextStarted());
    }

    /**
     * Monitor path: MMS is locked and its process is made foreground, so a lock screen must
     * appear. Once MMS is the current unlocked package, and later once an unlisted package is in
     * front, nothing more may start.
     */
    @Test
    public void monitorLocksLockedForegroundPackageOnly() throws Exception {
        AppDatabase.getInstance(app()).addPackage(MMS);
        front.importance = 100;
        front.pkgList = new String[] { MMS };
        startService();
        assertTrue(locks(MMS) >= 1);
        // unlocked current package
        app().setCurrentPackage(MMS);
        app().setUnlocked(true);
        assertQuiet();
        // unlisted package
        front.pkgList = new String[] { CONTACTS };
        assertQuiet();
    }

    @Test
    public void logcatResumeOfLockedPackageLocksButHomeAndUnlockedDoNot() throws Exception {
        AppDatabase.getInstance(app()).addPackage(MMS);
        AppDatabase.getInstance(app()).addPackage(CONTACTS);
        // Unlocked from the start, so the first lines test the current-package rule rather than
        // the locked state.
        app().setUnlocked(true);
        startService();
        // home line (made current), resume of the unlocked current package, then a locked one
        log("I/am_create_activity( 123): [0,77,1," + MMS
                + "/.Home,android.intent.action.MAIN,android.intent.category.HOME]",
                resume(MMS), resume(CONTACTS));
        // A count of exactly 1 shows that the MMS resume started no lock screen before CONTACTS
        // did.
        assertEquals(1, locks(CONTACTS));
        assertEquals(MMS, app().getCurrentPackage());
        app().setUnlocked(false);
        // Once the unlock is cleared, a resume in another MMS activity locks MMS.
        log("I/am_resume_activity( 123): [0,4321,42,com.android.mms/.ui.ConversationList]");
        assertEquals(1, locks(MMS));
    }

    @Test
    public void relockDelayKeepsAppOpenWithinDelayAndLocksAfter() throws Exception {
        AppDatabase.getInstance(app()).addPackage(MMS);
        AppDatabase.getInstance(app()).addPackage(CONTACTS);
        // Relock delay is on with 60 s, long enough that MMS reopened during this test stays open.
        prefs().edit().putBoolean("relockdelay", true).putLong("relockdelaytime", 60000).commit();
        app().setPreviousPackage(MMS);
        startService();
        log("I/am_pause_activity( 123): [0,4321," + MMS + "/.ui.ConversationList]");
        // Waits until the service has stored the MMS pause time. That stored time, not the test's
        // own clock, is the base for the delay check below.
        for (long end = System.currentTimeMillis() + 10000; !lastSeen().containsKey(MMS); Thread.sleep(20)) {
            assertTrue("pause not recorded", System.currentTimeMillis() < end);
        }
        long paused = lastSeen().get(MMS);
        // MMS reopened within 60 s is not locked, so the single lock screen counted belongs to
        // CONTACTS, and MMS keeps its entry.
        log(resume(MMS), resume(CONTACTS));
        assertEquals(1, locks(CONTACTS));
        assertTrue(lastSeen().containsKey(MMS));

        // The delay is cut to 200 ms, and the test waits until more than 200 ms have passed since
        // the recorded pause. The next MMS resume then falls outside the delay, so it locks and
        // its lastSeen entry is removed.
        prefs().edit().putLong("relockdelaytime", 200).commit();
        while (System.currentTimeMillis() - paused <= 200) {
            Thread.sleep(50);
        }
        log(resume(MMS));
        assertEquals(1, locks(MMS));
        assertFalse(lastSeen().containsKey(MMS));
    }

    @Test
    public void screenOffClearsUnlockOnlyWithScreenlock() throws Exception {
        AppDatabase.getInstance(app()).addPackage(MMS);
        front.importance = 100;
        front.pkgList = new String[] { MMS };
        app().setCurrentPackage(MMS);
        app().setUnlocked(true);
        AppLockService service = startService();
        // Written after the service starts. The receiver reads this preference at each screen-off,
        // so the change applies at once.
        prefs().edit().putBoolean("screenlock", false).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        assertFalse(service.monitoring);
        // With screenlock off, screen-off pauses the monitor but keeps MMS unlocked, so turning
        // the screen back on starts no lock screen.
        assertTrue(app().isUnlocked());
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(service.monitoring);
        assertQuiet();

        prefs().edit().putBoolean("screenlock", true).commit();
        screen(Intent.ACTION_SCREEN_OFF);
        // With screenlock on, the unlock is cleared at screen-off. The paused monitor starts
        // nothing while the screen is off. Screen-on wakes it, and it then locks the foreground
        // MMS.
        assertFalse(app().isUnlocked());
        assertQuiet(); // the monitor is paused
        screen(Intent.ACTION_SCREEN_ON);
        assertTrue(locks(MMS) >= 1);
    }

    private static void screen(String action) throws Exception {
        // Sends the screen action as a broadcast and lets it be delivered before the wait that
        // follows.
        app().sendBroadcast(new Intent(action));
        idle();
        Thread.sleep(300); // the monitor reaches its wait before the screen turns on again
    }

    /**
     * A boot broadcast starts the service and posts one notification only when closelock is true;
     * with closelock false, neither happens.
     */
    @Test
    public void bootStartsServiceAndNotificationOnlyWithLockOn() {
        NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
        prefs().edit().putBoolean("closelock", true).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(AppLockService.class.getName(),
                shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertEquals(1, shadowOf(nm).getAllNotifications().size());

        // Notifications are cleared first, so the second count reflects only the second boot.
        nm.cancelAll();
        prefs().edit().putBoolean("closelock", false).commit();
        app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        // The earlier getNextStartedService call already took the first boot's start off the
        // queue, so null here means the second boot started nothing.
        assertNull(shadowOf(app()).getNextStartedService());
        assertEquals(0, shadowOf(nm).getAllNotifications().size());
    }

    @Test
    public void foregroundPackageIsNewestMoveToForeground() {
        assertNull(AppLockService.getForegroundPackage(app(), 0));
        UsageStatsManager usm = (UsageStatsManager) app().getSystemService(Context.USAGE_STATS_SERVICE);
        long now = System.currentTimeMillis();
        shadowOf(usm).addEvent("old", now - 50000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        assertNull(AppLockService.getForegroundPackage(app(), 0));
        // An event 50 s old is outside the window given by 0 but inside the one given by 1.
        assertEquals("old", AppLockService.getForegroundPackage(app(), 1)); // window widened
        shadowOf(usm).addEvent("a", now - 4000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent("b", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        shadowOf(usm).addEvent("c", now - 1000, UsageEvents.Event.MOVE_TO_BACKGROUND);
        // The newest foreground move wins: b at 2 s ago beats a at 4 s ago. c is newer but is a
        // move to the background, so it is not picked.
        assertEquals("b", AppLockService.getForegroundPackage(app(), 0));
    }
}
