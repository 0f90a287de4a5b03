/*
 * SQLite store with two tables: the packages to lock, keyed by package name, and one row per
 * recorded unlock event with date, package, picture, note and code. A single helper built on the
 * application context serves all callers. Each method gets the database through the helper, runs
 * one query or insert, and closes its cursor before returning.
 */
package com.calrevel.applock.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.calrevel.applock.core.AppInfo;
import com.calrevel.applock.core.LoginRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The locked packages and the records of failed unlocks.
 */
public class AppDatabase extends SQLiteOpenHelper {
    private static AppDatabase instance;

    private AppDatabase(Context context) {
        // The database file is applock.db at schema version 1. onCreate runs only when the file
        // does not exist yet.
        super(context, "applock.db", null, 1);
    }

    public static synchronized AppDatabase getInstance(Context context) {
        if (instance == null) {
            instance = new AppDatabase(context.getApplicationContext());
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // The primary key on packagename is what lets addPackage ignore a second insert of the
        // same package. records has no key, so identical rows can repeat.
        db.execSQL("CREATE TABLE lockapps (packagename TEXT PRIMARY KEY)");
        db.execSQL("CREATE TABLE records (date TEXT, packagename TEXT, picture TEXT, note TEXT, code TEXT)");
    }

    /**
     * While the version passed to the helper stays 1, this method is never called.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }

    /**
     * A package already in the list stays there once.
     */
    public void addPackage(String packageName) {
        ContentValues values = new ContentValues();
        values.put("packagename", packageName);
        getWritableDatabase().insertWithOnConflict("lockapps", null, values,
                SQLiteDatabase.CONFLICT_IGNORE);
    }

    /**
     * True when a row for the name exists; moveToFirst returns false on an empty result.
     */
    public boolean isLocked(String packageName) {
        Cursor cursor = getReadableDatabase().query("lockapps", null, "packagename = ?",
                new String[] { packageName }, null, null, null);
        boolean locked = cursor.moveToFirst();
        cursor.close();
        return locked;
    }

    /**
     * No ordering is requested, so rows come back in whatever order SQLite returns them. An empty
     * table gives an empty list.
     */
    public ArrayList<AppInfo> getLockedApps() {
        ArrayList<AppInfo> apps = new ArrayList<AppInfo>();
        Cursor cursor = getReadableDatabase().query("lockapps", new String[] { "packagename" },
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            apps.add(new AppInfo(cursor.getString(0)));
        }
        cursor.close();
        return apps;
    }

    /**
     * Null arguments are stored as SQL NULL, since ContentValues accepts null strings.
     */
    public void addRecord(String date, String packageName, String picture, String note, String code) {
        ContentValues values = new ContentValues();
        values.put("date", date);
        values.put("packagename", packageName);
        values.put("picture", picture);
        values.put("note", note);
        values.put("code", code);
        getWritableDatabase().insert("records", null, values);
    }

    /**
     * Only the date column is read. Package, picture, note and code stay in the table but are not
     * returned.
     */
    public List<LoginRecord> getLoginRecords() {
        List<LoginRecord> records = new ArrayList<LoginRecord>();
        Cursor cursor = getReadableDatabase().query("records", new String[] { "date" },
                null, null, null, null, null);
        while (cursor.moveToNext()) {
            records.add(new LoginRecord(cursor.getString(0)));
        }
        cursor.close();
        return records;
    }
}
