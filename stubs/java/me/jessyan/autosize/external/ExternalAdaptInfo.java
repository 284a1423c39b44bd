/*
 * Stand-in for AndroidAutoSize's ExternalAdaptInfo (not on Maven Central).
 */
package me.jessyan.autosize.external;

public class ExternalAdaptInfo {
    private final boolean isBaseOnWidth;

    public ExternalAdaptInfo(boolean isBaseOnWidth) {
        this.isBaseOnWidth = isBaseOnWidth;
    }

    public boolean isBaseOnWidth() {
        return isBaseOnWidth;
    }
}
