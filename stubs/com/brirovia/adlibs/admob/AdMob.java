package com.brirovia.adlibs.admob;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad library's banner: the real ad service is not part of this build, so it
 * shows nothing. A null container is allowed.
 */
public class AdMob {
    public AdMob(Context context) {
    }

    public void set(String unitId) {
    }

    public void buildAd() {
    }

    public void start(LinearLayout container) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void destroy() {
    }
}
