/*
 * Holds the lock state shared across the process and the analytics tracker set up at start. The
 * foreground package and the unlocked flag are set by the service's monitoring threads through
 * synchronized accessors, while pendingPackage, lockActivity, analytics and tracker are static so
 * that any component can reach them without the instance. countLoginsAndRecord reads the login
 * records from AppDatabase, counts those made at the last stored login time, then stores the
 * current time as the new last login.
 */
package com.calrevel.applock;

import android.content.Context;
import android.content.SharedPreferences;

import com.calrevel.applock.core.LoginRecord;
import com.calrevel.applock.db.AppDatabase;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.brirovia.adlibs.admob.AdmobApplication;

import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.List;

public class AppLockApplication extends AdmobApplication {
    private String currentPackage = "";

    private String previousPackage = "";

    private boolean unlocked = false;

    public static String pendingPackage = "";

    public static GoogleAnalytics analytics;
    public static Tracker tracker;

    public static LockAppActivity lockActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        analytics = GoogleAnalytics.getInstance(this);
        // Hits are batched on the device and sent every 1800 seconds rather than as they occur.
        analytics.setLocalDispatchPeriod(1800);
        tracker = analytics.newTracker("UA-00000000-0");
        tracker.enableExceptionReporting(true);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableAutoActivityTracking(true);
    }

    public void setCurrentPackage(String packageName) {
        // The service's logcat and polling threads call these accessors, so both fields go through
        // this instance's monitor.
        synchronized (this) {
            this.currentPackage = packageName;
        }
    }

    public String getCurrentPackage() {
        synchronized (this) {
            return this.currentPackage;
        }
    }

    public void setUnlocked(boolean unlocked) {
        synchronized (this) {
            this.unlocked = unlocked;
        }
    }

    public boolean isUnlocked() {
        synchronized (this) {
            return this.unlocked;
        }
    }

    public void setPreviousPackage(String preName) {
        this.previousPackage = preName;
    }

    public String getPreviousPackage() {
        return this.previousPackage;
    }

    /**
     * Returns how many stored records carry exactly the saved "lastlogin" stamp, then overwrites
     * that stamp with the current minute. On the first call no stamp exists, so the default
     * "1999/01/01 00:00" is compared.
     */
    public static long countLoginsAndRecord(Context cxt) {

        long count = 0;

        AppDatabase lockStore = AppDatabase.getInstance(cxt);

        List<LoginRecord> loginList = lockStore.getLoginRecords();
        String dateString;
        String date;
        SimpleDateFormat sdfNow;
        Date time;
        SharedPreferences prefs = cxt.getSharedPreferences("applockFree", Context.MODE_PRIVATE);
        dateString = prefs.getString("lastlogin", "1999/01/01 00:00");

        for (int i = 0; i < loginList.size(); i++) {

            date = loginList.get(i).date;

            // The compare is on whole strings, so a record only counts if it uses the same
            // "yyyy/MM/dd HH:mm" form down to the minute.
            if (dateString.compareTo(date) == 0) {
                count++;

            }
        }
        sdfNow = new SimpleDateFormat("yyyy/MM/dd HH:mm");
        time = new Date(System.currentTimeMillis());
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("lastlogin", sdfNow.format(time));
        // commit() writes synchronously, so the new stamp is stored before the count returns.
        editor.commit();

        return count;
    }
}
