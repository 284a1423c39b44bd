/*
 * Stand-in for AndroidAutoSize's AutoSizeCompat (not on Maven Central): rewrites the density of
 * the given Resources so that the design size in dp fills the screen's width or height.
 */
package me.jessyan.autosize;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.util.SparseArray;

public final class AutoSizeCompat {

    /** Computed metrics, by design size and side */
    private static final SparseArray<DisplayMetricsInfo> mCache = new SparseArray<>();

    private AutoSizeCompat() {
    }

    public static void autoConvertDensityOfGlobal(Resources resources) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        if (config.isBaseOnWidth()) {
            autoConvertDensity(resources, config.getDesignWidthInDp(), true);
        } else {
            autoConvertDensity(resources, config.getDesignHeightInDp(), false);
        }
    }

    public static void autoConvertDensityBaseOnHeight(Resources resources, float designHeightInDp) {
        autoConvertDensity(resources, designHeightInDp, false);
    }

    public static void autoConvertDensity(Resources resources, float sizeInDp, boolean isBaseOnWidth) {
        AutoSizeConfig config = AutoSizeConfig.getInstance();
        int screenSize = isBaseOnWidth ? config.getScreenWidth() : config.getScreenHeight();
        if (sizeInDp <= 0 || screenSize <= 0 || config.getInitDensity() <= 0) {
            return;
        }
        int key = Math.round(sizeInDp) * 2 + (isBaseOnWidth ? 1 : 0) + screenSize * 10000;
        DisplayMetricsInfo info = mCache.get(key);
        if (info == null) {
            float density = screenSize / sizeInDp;
            float scaledDensity = density * (config.getInitScaledDensity() / config.getInitDensity());
            info = new DisplayMetricsInfo(density, (int) (density * 160), scaledDensity);
            mCache.put(key, info);
        }
        apply(resources.getDisplayMetrics(), info);
        if (config.getApplication() != null) {
            apply(config.getApplication().getResources().getDisplayMetrics(), info);
        }
    }

    /**
     * Only density, densityDpi and scaledDensity change here; AndroidAutoSize also rewrites xdpi
     * for its subunits and the Configuration's screenWidthDp and screenHeightDp.
     */
    private static void apply(DisplayMetrics metrics, DisplayMetricsInfo info) {
        metrics.density = info.getDensity();
        metrics.densityDpi = info.getDensityDpi();
        metrics.scaledDensity = info.getScaledDensity();
    }
}
