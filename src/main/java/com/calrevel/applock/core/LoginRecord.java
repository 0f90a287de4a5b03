package com.calrevel.applock.core;

/**
 * A failed unlock stored in AppDatabase; date is in the form "yyyy/MM/dd HH:mm".
 */
public class LoginRecord {
    public String date;

    public LoginRecord(String date) {
        this.date = date;
    }
}
