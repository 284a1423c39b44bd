/*
 * Stand-in for AndroidAutoSize's ExternalAdaptManager (not on Maven Central): per-activity
 * adaptation settings for screens the app does not own. The app registers none.
 */
package me.jessyan.autosize.external;

public class ExternalAdaptManager {

    public ExternalAdaptInfo getExternalAdaptInfoOfActivity(Class<?> activityClass) {
        return null;
    }
}
