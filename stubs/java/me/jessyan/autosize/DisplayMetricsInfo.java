/*
 * Stand-in for AndroidAutoSize's DisplayMetricsInfo (not on Maven Central): one computed set of
 * display metrics.
 */
package me.jessyan.autosize;

/**
 * Holds one density, dpi and scaled density set, fixed at construction.
 */
public class DisplayMetricsInfo {
    private final float density;
    private final int densityDpi;
    private final float scaledDensity;

    public DisplayMetricsInfo(float density, int densityDpi, float scaledDensity) {
        this.density = density;
        this.densityDpi = densityDpi;
        this.scaledDensity = scaledDensity;
    }

    public float getDensity() {
        return density;
    }

    public int getDensityDpi() {
        return densityDpi;
    }

    public float getScaledDensity() {
        return scaledDensity;
    }

    @Override
    public String toString() {
        return "DisplayMetricsInfo{density=" + density + ", densityDpi=" + densityDpi + ", scaledDensity=" + scaledDensity + '}';
    }
}
