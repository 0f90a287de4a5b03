/*
 * Application subclass that stores a single AdHelper given through setAdHelper; getAdHelper
 * returns null until that setter has been called.
 */
package com.brirovia.adlibs.admob;

import android.app.Application;

public class AdmobApplication extends Application {
    protected AdHelper adHelper;
    @Override
    public void onCreate() {
        super.onCreate();
    }
    public void setAdHelper(AdHelper helper){
        this.adHelper = helper;
    }

    public AdHelper getAdHelper(){
        return this.adHelper;
    }
}
