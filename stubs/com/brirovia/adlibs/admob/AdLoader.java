package com.brirovia.adlibs.admob;

import android.content.Context;

/**
 * Stand-in for the ad library's interstitial loader: the real ad service is not part of this
 * build, so build() hands back an AdHelper that shows nothing.
 */
public class AdLoader {
    public AdLoader(Context context, String unitId) {
    }

    public AdHelper build() {
        return new AdHelper();
    }

    public interface Listener {
        void onAdShown();

        void onAdClosed();

        void onAdFailed();
    }
}
