/*
 * Stand-in for AndroidAutoSize's AutoSize (not on Maven Central): the Activity form of the density
 * rewrite, handed on to AutoSizeCompat.
 */
package me.jessyan.autosize;

import android.app.Activity;

public final class AutoSize {

    private AutoSize() {
    }

    public static void autoConvertDensity(Activity activity, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeCompat.autoConvertDensity(activity.getResources(), sizeInDp, isBaseOnWidth);
    }
}
