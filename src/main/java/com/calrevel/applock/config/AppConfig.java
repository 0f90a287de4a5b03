package com.calrevel.applock.config;

import android.app.Activity;
import android.content.Context;

/**
 * Values shared across screens. currentActivity and context are set by the main screen.
 */
public class AppConfig {
    public static Activity currentActivity;

    public static Context context;

    /** "isfirstpic" before any pattern has been drawn. */
    public static final boolean defaultFirstPic = true;

    /** "picpwd" before any pattern has been drawn; null means no pattern is stored. */
    public static final String defaultPicPwd = null;
}
