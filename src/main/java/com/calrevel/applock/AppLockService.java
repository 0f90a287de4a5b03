/*
 * Runs in the background to find which app is in the foreground and to start LockAppActivity over
 * locked packages. onCreate marks the lock as on, registers ScreenReceiver, loads its state, then
 * starts two threads that feed the same decisions: LogcatThread reads activity start and pause
 * events from the logcat events buffer, and MonitorThread polls running processes every 100 ms,
 * falling back to UsageStatsManager. Both read the application's current package and unlocked flag
 * and call lockPackage, which checks the static locked list under a busy flag. The static lastSeen
 * map carries pause times for the relock delay.
 */
package com.calrevel.applock;

import android.app.ActivityManager;
import android.app.Service;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.os.IBinder;

import com.calrevel.applock.core.AppInfo;
import com.calrevel.applock.db.AppDatabase;
import com.calrevel.applock.config.SettingsManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

public class AppLockService extends Service {

    private AppDatabase lockStore;

    /**
     * Replaced as a whole by refreshAppList under the service monitor; lockPackage and
     * containsLockedApp scan it.
     */
    public static ArrayList<AppInfo> appList;

    private Intent lockIntent;

    private SharedPreferences prefs;

    private String ownPackage;

    private List<String> homePackages;

    /**
     * Both thread loops keep running while this is true; onDestroy clears it.
     */
    private boolean running = true;

    /**
     * Ends the inner readLine loop of LogcatThread once cleared; it is tested after each line is
     * read.
     */
    private boolean listening = true;

    private AppLockApplication appInstance;

    private LogcatThread logcatThread;

    private MonitorThread monitorThread;

    /**
     * Maps a package name to the millis when it was last paused, stopped or destroyed as the
     * previous package. A later start of that package is only locked once the relock delay has
     * passed since this time.
     */
    private static Map<String, Long> lastSeen = new Hashtable<String, Long>();

    /**
     * -b events reads the events buffer and -s keeps only the listed activity-manager tags.
     */
    final String logcatCommand = "logcat -b events -s "
            + "am_restart_activity am_resume_activity "
            + "am_create_activity am_pause_activity am_stop_activity am_destory_activity";

    final String logcatClearCommand = "logcat -c -b events";

    int sdkVersion;

    /**
     * While false, MonitorThread blocks in monitorLock.wait() at the top of its loop instead of
     * polling.
     */
    boolean monitoring = true;

    Object monitorLock = new Object();

    /**
     * Set while lockPackage is scanning so a second caller returns at once rather than starting
     * another lock screen.
     */
    private boolean busy = false;

    /**
     * Only the top task (index 0) is used, and initState() must already have set lockStore. Locked
     * packages get LockAppActivity.
     */
    public void checkTopActivity() {
        ActivityManager mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> ti = mAm.getRunningTasks(2);
        String packageName = ti.get(0).topActivity.getPackageName();

        if (lockStore.isLocked(packageName)) {

            // A fresh Intent is built here with only FLAG_ACTIVITY_NEW_TASK, needed to start an
            // activity from a service context, unlike the cached one from getLockIntent.
            Intent intent = new Intent(this, LockAppActivity.class);
            intent.putExtra("name",
                    AppLockService.class.toString());
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("nowPackage", packageName);
            startActivity(intent);

        }

    }

    /**
     * Looks up the application object once and caches it for the threads.
     */
    final AppLockApplication getAppInstance() {
        if (appInstance == null) {
            appInstance = (AppLockApplication) this.getApplication();
        }
        return appInstance;
    }

    public void refreshAppList() {
        synchronized (this) {
            appList = lockStore.getLockedApps();
        }
    }

    public void setBusy(boolean busy) {
        synchronized (this) {
            this.busy = busy;
        }
    }

    public boolean isBusy() {
        synchronized (this) {
            return this.busy;
        }
    }

    /**
     * Test and set of busy happen in one synchronized block, so when both threads arrive together
     * only one scans; the other's request is dropped, not queued. The scan stops at the first
     * matching entry and launches the lock screen unless the package is this app; unlisted
     * packages do nothing. setBusy and isBusy take the same monitor again, which Java allows for
     * the thread that already holds it.
     */
    public void lockPackage(String packageName) {
        synchronized (this) {
            if (isBusy())
                return;
            setBusy(true);
        }
        for (int i = 0; i < appList.size(); i++) {

            if (!packageName.equals(appList.get(i).getPackageName()))
                continue;
            if (!packageName.equals("com.calrevel.applock")) {
                startActivity(this.getLockIntent(packageName));
            }

            break;
        }
        synchronized (this) {
            setBusy(false);
        }
    }

    /**
     * Polls the foreground package and locks it unless the user already unlocked it.
     */
    private class MonitorThread extends Thread {
        @Override
        public void run() {

            String topPackage;
            ActivityManager mAm = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
            String packageName;
            while (running) {

                if (!monitoring) {
                    synchronized (monitorLock) {
                        try {
                            monitorLock.wait();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
                topPackage = null;
                // Above KITKAT_WATCH means Lollipop or later, where the process list is used;
                // older versions read the top task.
                if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
                    List<ActivityManager.RunningAppProcessInfo> appList = mAm
                            .getRunningAppProcesses();
                    for (ActivityManager.RunningAppProcessInfo info : appList) {
                        // The first foreground process wins, and only the first entry of its
                        // pkgList is taken.
                        if (info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                            topPackage = info.pkgList[0];
                            break;
                        }
                    }
                } else {
                    topPackage = mAm.getRunningTasks(1).get(0).topActivity
                            .getPackageName();
                }

                // When no foreground process is found, the newest MOVE_TO_FOREGROUND event from
                // usage stats is tried; with length 0 this is a single query over the last 10
                // seconds.
                if (topPackage == null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    packageName = getForegroundPackage(AppLockService.this, 0);
                    if (packageName != null) {
                        topPackage = packageName;
                    }
                }

                if (topPackage != null) {
                    // Each home package found in initState becomes the current package, so later
                    // tests compare against it.
                    for (String pkg : homePackages) {
                        if (topPackage.equals(pkg)) {
                            getAppInstance().setCurrentPackage(topPackage);
                        }
                    }
                    if (topPackage.equals("com.android.launcher")
                            || topPackage.equals("com.android.launcher2")) {
                        getAppInstance().setCurrentPackage(topPackage);
                    } else if (topPackage.equals(getAppInstance()
                            .getCurrentPackage())
                            && !(topPackage.equals(getAppInstance()
                            .getCurrentPackage()) && !getAppInstance()
                            .isUnlocked())) {
                        // already unlocked
                    } else {
                        lockPackage(topPackage);
                    }
                }
                try {
                    // The 100 ms sleep sets the poll rate to about ten checks per second.
                    Thread.sleep(100);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

            }

        }
    }

    /**
     * Turns activity-manager log lines into lock decisions, using lastSeen for the relock delay.
     */
    private class LogcatThread extends Thread {
        private Process process = null;

        public LogcatThread() {
            try {
                // Clearing the events buffer first, and waiting for that, keeps entries written
                // before the service started from being read as new activity starts. If either
                // exec fails, process stays null and run() ends through the Throwable handler.
                Process clear = Runtime.getRuntime().exec(logcatClearCommand);
                clear.waitFor();
                clear.destroy();
                process = Runtime.getRuntime().exec(logcatCommand);
            } catch (IOException | InterruptedException e) {
                e.printStackTrace();
            }
        }

        /**
         * Each pass of the outer loop wraps the same process stream in a new reader, so after the
         * inner loop ends, reading resumes while running stays true.
         */
        @Override
        public void run() {

            try {

                while (running) {

                    BufferedReader reader = null;
                    String str;
                    String packageName;

                    try {
                        reader = new BufferedReader(new InputStreamReader(
                                process.getInputStream()), 1024);
                        while ((str = reader.readLine()) != null && listening) {

                            if (str.contains("am_resume_activity")
                                    || str.contains("am_restart_activity")
                                    || str.contains("am_create_activity")) {

                                // the package name sits between the last ',' and the last '/'
                                try {
                                    // Takes the text before the last '/', then the part after the
                                    // last ',' in it. Example: "x,1,com.example/.Main" becomes
                                    // "x,1,com.example", then "com.example".
                                    packageName = str.substring(
                                            0,
                                            str.lastIndexOf("/"))
                                            .substring(
                                                    str.substring(
                                                            0,
                                                            str.lastIndexOf("/"))
                                                            .lastIndexOf(",") + 1,
                                                    str.substring(
                                                            0,
                                                            str.lastIndexOf("/"))
                                                            .length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        // The same extraction is tried once more; if it throws
                                        // again the line is skipped.
                                        packageName = str.substring(
                                                0,
                                                str.lastIndexOf("/"))
                                                .substring(
                                                        str.substring(
                                                                0,
                                                                str.lastIndexOf("/"))
                                                                .lastIndexOf(",") + 1,
                                                        str.substring(
                                                                0,
                                                                str.lastIndexOf("/"))
                                                                .length());
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        continue;
                                    }
                                }

                                // Lines are ignored when the lock setting is off or the started
                                // package is this app.
                                if (!SettingsManager.getInstance(AppLockService.this).isLockEnabled() || packageName
                                        .equals(ownPackage))
                                    continue;

                                // A launch carrying the HOME category only records the launcher as
                                // current and never locks.
                                if (str.contains("android.intent.category.HOME")) {
                                    getAppInstance().setCurrentPackage(
                                            packageName);
                                } else if (packageName.equals(getAppInstance()
                                        .getCurrentPackage())
                                        && getAppInstance().isUnlocked()) {
                                    // already unlocked
                                } else {
                                    // With settings lock on, app-details, sub-settings and
                                    // app-list screens start LockAppActivity directly. This skips
                                    // lockPackage's appList check and busy flag; only
                                    // "com.calrevel.applock" is excluded.
                                    if (SettingsManager.getInstance(AppLockService.this).isSettingsLockEnabled()) {
                                        if ((str.contains("InstalledAppDetails") || str
                                                .contains("SubSettings"))
                                                && str.contains(getPackageName())) {
                                            if (!packageName
                                                    .equals("com.calrevel.applock")) {
                                                startActivity(getLockIntent(packageName));
                                            }

                                        } else if ((str
                                                .contains("InstalledAppDetails") || str
                                                .contains("SubSettings"))
                                                && containsLockedApp(str)) {
                                            if (!packageName
                                                    .equals("com.calrevel.applock")) {
                                                startActivity(getLockIntent(packageName));
                                            }
                                        } else if (str
                                                .contains("InstalledAppDetails")
                                                || str.contains("SubSettings")
                                                || str.contains("ManageApplicationsActivity")) {
                                            if (!packageName
                                                    .equals("com.calrevel.applock")) {
                                                startActivity(getLockIntent(packageName));
                                            }

                                        } else if (packageName
                                                .equals("com.android.vending")
                                                && (getAppInstance()
                                                .getCurrentPackage()
                                                .equals(ownPackage) || getAppInstance()
                                                .getCurrentPackage()
                                                .equals(""))) {
                                            // market opened from this app or from nowhere
                                        } else if (
                                                SettingsManager.getInstance(AppLockService.this).isRelockDelayEnabled()
                                                        && lastSeen.containsKey(packageName)) {

                                            if (System.currentTimeMillis()
                                                    - lastSeen.get(packageName) >= SettingsManager
                                                    .getInstance(AppLockService.this)
                                                    .getRelockDelay()) {

                                                lastSeen.remove(packageName);

                                                // Locks unless the package is the current one and
                                                // unlocked, the same rule as MonitorThread.
                                                if (!packageName
                                                        .equals(getAppInstance()
                                                                .getCurrentPackage())
                                                        || packageName
                                                        .equals(getAppInstance()
                                                                .getCurrentPackage())
                                                        && !getAppInstance()
                                                        .isUnlocked()) {
                                                    lockPackage(packageName);
                                                }

                                            }

                                        } else if (!packageName
                                                .equals(getAppInstance()
                                                        .getCurrentPackage())
                                                || packageName
                                                .equals(getAppInstance()
                                                        .getCurrentPackage())
                                                && !getAppInstance()
                                                .isUnlocked()) {
                                            lockPackage(packageName);
                                        }
                                    } else if (packageName
                                            .equals("com.android.vending")
                                            && (getAppInstance()
                                            .getCurrentPackage().equals(
                                                    ownPackage) || getAppInstance()
                                            .getCurrentPackage()
                                            .equals(""))) {
                                        // market opened from this app or from nowhere

                                    }else if (
                                            SettingsManager.getInstance(AppLockService.this).isRelockDelayEnabled()
                                                    && lastSeen.containsKey(packageName)) {

                                        if (System.currentTimeMillis()
                                                - lastSeen.get(packageName) >= SettingsManager
                                                .getInstance(AppLockService.this)
                                                .getRelockDelay()) {

                                            lastSeen.remove(packageName);

                                            if (!packageName
                                                    .equals(getAppInstance()
                                                            .getCurrentPackage())
                                                    || packageName
                                                    .equals(getAppInstance()
                                                            .getCurrentPackage())
                                                    && !getAppInstance()
                                                    .isUnlocked()) {
                                                lockPackage(packageName);
                                            }

                                        }

                                    } else if (!packageName
                                            .equals(getAppInstance()
                                                    .getCurrentPackage())
                                            || packageName
                                            .equals(getAppInstance()
                                                    .getCurrentPackage())
                                            && !getAppInstance().isUnlocked()) {
                                        lockPackage(packageName);
                                    }
                                }

                            } else if (str.contains("am_pause_activity") ||
                                    str.contains("am_stop_activity") ||
                                    str.contains("am_destory_activity")) {

                                // With the relock delay off, stored pause times are dropped so
                                // none of them can suppress a lock later.
                                if (!SettingsManager.getInstance(AppLockService.this).isRelockDelayEnabled()) {

                                    if (lastSeen.size() > 0) {

                                        lastSeen.clear();

                                    }

                                    continue;
                                }

                                try {
                                    packageName = str.substring(
                                            0,
                                            str.lastIndexOf("/"))
                                            .substring(
                                                    str.substring(
                                                            0,
                                                            str.lastIndexOf("/"))
                                                            .lastIndexOf(",") + 1,
                                                    str.substring(
                                                            0,
                                                            str.lastIndexOf("/"))
                                                            .length());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    try {
                                        packageName = str.substring(
                                                0,
                                                str.lastIndexOf("/"))
                                                .substring(
                                                        str.substring(
                                                                0,
                                                                str.lastIndexOf("/"))
                                                                .lastIndexOf(",") + 1,
                                                        str.substring(
                                                                0,
                                                                str.lastIndexOf("/"))
                                                                .length());
                                    } catch (Exception e2) {
                                        e2.printStackTrace();
                                        continue;
                                    }
                                }
                                // Only a pause of the package the application holds as previous is
                                // timestamped; other pauses leave lastSeen unchanged.
                                if (packageName != null
                                        && getAppInstance()
                                        .getPreviousPackage() != null
                                        && packageName
                                        .equals(getAppInstance()
                                                .getPreviousPackage())) {
                                    lastSeen.put(packageName,
                                            System.currentTimeMillis());
                                }
                            }

                        }

                    } catch (IOException e) {
                        // A read error ends this reader only; the outer loop builds a new one if
                        // running is still true.
                        e.printStackTrace();
                    } finally {
                        if (reader != null) {
                            try {
                                reader.close();
                            } catch (IOException e) {
                            }
                        }
                    }

                }
            } catch (Throwable e) {
                // A failure with a live process destroys it and rethrows; when process is null, as
                // after a failed exec in the constructor, the thread just ends.
                if (process != null) {
                    process.destroy();
                    process = null;
                    throw e;
                }
                return;
            }
            // Reached after running turns false; the logcat process is destroyed so it does not
            // outlive the thread.
            if (process != null) {
                process.destroy();
                process = null;
            }

        }
    }

    /**
     * One Intent is built lazily and reused, with "nowPackage" overwritten on each call, so it
     * carries the package of the latest call. FLAG_ACTIVITY_NO_HISTORY keeps the lock screen out
     * of the back stack once the user leaves it.
     */
    public Intent getLockIntent(String packageName) {
        if (lockIntent == null) {
            lockIntent = new Intent(this, LockAppActivity.class);
            lockIntent.putExtra("name",
                    AppLockService.class.toString());
            lockIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                    | Intent.FLAG_ACTIVITY_NO_HISTORY);
        }

        lockIntent.putExtra("nowPackage", packageName);

        return lockIntent;
    }

    /**
     * Tests whether any locked package name occurs anywhere in a log line. It is a substring
     * match, so a locked "com.example" also matches a line naming "com.example.other".
     */
    private boolean containsLockedApp(String title) {

        for (int i = 0; i < appList.size(); i++) {
            if (title.contains(appList.get(i).getPackageName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returning null means clients can start the service but not bind to it.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * initState must run before the threads start, because both read lockStore, appList,
     * ownPackage and homePackages from their first pass.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        // Sets "closelock" to true, the value AppLockActivity and BootReceiver read as "start the
        // service".
        prefs = getSharedPreferences("applockFree", MODE_PRIVATE);
        // The flag is committed synchronously, so it is stored before the threads start.
        SharedPreferences.Editor editor = prefs.edit();
        editor.putBoolean("closelock", true);
        editor.commit();

        registerScreenReceiver();

        initState();

        logcatThread = new LogcatThread();
        logcatThread.start();

        monitorThread = new MonitorThread();
        monitorThread.start();
    }

    /**
     * Fills the fields the threads depend on; appList comes from the database through
     * refreshAppList.
     */
    private void initState() {
        sdkVersion = android.os.Build.VERSION.SDK_INT;

        lockStore = AppDatabase.getInstance(this);

        refreshAppList();

        ownPackage = getPackageName();
        homePackages = this.loadHomePackages();

    }

    /**
     * Collects the package of every activity that answers ACTION_MAIN with CATEGORY_HOME, so a
     * package with several such activities appears more than once.
     */
    private List<String> loadHomePackages() {
        List<String> homePackages = new ArrayList<String>();
        PackageManager pm = getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        List<ResolveInfo> resInfo = pm.queryIntentActivities(intent, 0);
        for (int i = 0; i < resInfo.size(); i++) {
            homePackages.add(resInfo.get(i).activityInfo.packageName);
        }
        return homePackages;
    }

    /**
     * Screen on and off and the two app actions are routed to ScreenReceiver for the life of the
     * service.
     */
    private void registerScreenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction("com.calrevel.applock.more");
        filter.addAction("com.calrevel.applock.rate");
        registerReceiver(screenReceiver, filter);
    }

    /**
     * Created with the service object, so it exists before onCreate registers it.
     */
    private BroadcastReceiver screenReceiver = new ScreenReceiver(this);

    /**
     * The threads are not joined; they end at their next check of running or listening.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unregisterReceiver(screenReceiver);

        listening = false;
        running = false;

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY asks the system to recreate the service after killing it; the start intent
        // is not used, so a null one there does no harm.
        return START_STICKY;
    }

    /**
     * Queries foreground events in windows of 10 s, 100 s and so on, ten times larger each pass,
     * until at least length packages are found or the window passes 100,000,000 ms. Each hit is
     * inserted at the front, so the first element is the last package moved to the foreground.
     * Returns null when none is found.
     */
    public static String getForegroundPackage(Context context, int length) {
        List<String> packages = new ArrayList<String>();
        long ts = System.currentTimeMillis();
        UsageStatsManager usageStatsManager = (UsageStatsManager) context
                .getSystemService(Context.USAGE_STATS_SERVICE);
        long interval = 10000;
        do {
            UsageEvents usageEvents = usageStatsManager.queryEvents(ts
                    - interval, ts);
            while (usageEvents.hasNextEvent()) {
                UsageEvents.Event event = new UsageEvents.Event();
                boolean got = usageEvents.getNextEvent(event);
                if (got
                        && event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    packages.add(0, event.getPackageName());
                }
            }
            // With length 0 the loop test is false after the first pass, so only the 10 s window
            // is queried.
            interval *= 10;
        } while (packages.size() < length && interval <= 10000 * 10000); // maximum 27 hour

        if (packages.size() > 0) {
            return packages.get(0);
        } else {
            return null;
        }
    }
}
