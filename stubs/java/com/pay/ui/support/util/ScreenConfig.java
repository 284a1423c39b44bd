/* Stand-in for the TV store pay SDK's screen scale (not served anywhere): the SDK lays out for 1920x1080. */
package com.pay.ui.support.util;

import android.app.Activity;
import android.util.DisplayMetrics;

public final class ScreenConfig {
    static float scaleX = 1f;
    static float scaleY = 1f;

    public static void init(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        scaleX = metrics.widthPixels / 1920f;
        scaleY = metrics.heightPixels / 1080f;
    }
}
