/*
 * Stand-in for AndroidAutoSize (me.jessyan:autosize, not on Maven Central): the called members
 * only. The design size comes from the manifest meta-data design_width_in_dp and
 * design_height_in_dp, read by init(), which the app's start calls (the library does it from its
 * own ContentProvider).
 */
package me.jessyan.autosize;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import me.jessyan.autosize.external.ExternalAdaptManager;
import me.jessyan.autosize.utils.ScreenUtils;

public class AutoSizeConfig {

    private static final AutoSizeConfig INSTANCE = new AutoSizeConfig();

    private final ExternalAdaptManager externalAdaptManager = new ExternalAdaptManager();
    private Application application;
    private int designWidthInDp;
    private int designHeightInDp;
    private int screenWidth;
    private int screenHeight;
    /**
     * Fixed to width here; AndroidAutoSize has a setter for it, this stub none.
     */
    private boolean baseOnWidth = true;
    private float initDensity;
    private float initScaledDensity;

    public static AutoSizeConfig getInstance() {
        return INSTANCE;
    }

    /**
     * Unlike AndroidAutoSize's init, this registers no activity lifecycle or configuration
     * callbacks, so no activity is adapted by itself and a rotation leaves the stored screen size
     * as it was.
     */
    public AutoSizeConfig init(Application application) {
        this.application = application;
        try {
            ApplicationInfo info = application.getPackageManager()
                    .getApplicationInfo(application.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            if (metaData != null) {
                designWidthInDp = metaData.getInt("design_width_in_dp", 0);
                designHeightInDp = metaData.getInt("design_height_in_dp", 0);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        int[] size = ScreenUtils.getScreenSize(application);
        screenWidth = size[0];
        screenHeight = size[1];
        initDensity = application.getResources().getDisplayMetrics().density;
        initScaledDensity = application.getResources().getDisplayMetrics().scaledDensity;
        return this;
    }

    public Application getApplication() {
        return application;
    }

    public ExternalAdaptManager getExternalAdaptManager() {
        return externalAdaptManager;
    }

    public int getDesignWidthInDp() {
        return designWidthInDp;
    }

    public int getDesignHeightInDp() {
        return designHeightInDp;
    }

    public boolean isBaseOnWidth() {
        return baseOnWidth;
    }

    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    public int getScreenHeight() {
        return screenHeight;
    }

    public float getInitDensity() {
        return initDensity;
    }

    public float getInitScaledDensity() {
        return initScaledDensity;
    }
}
