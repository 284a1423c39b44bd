/*
 * Stand-in for AndroidAutoSize's CustomAdapt (not on Maven Central): a screen that chooses its own
 * design side and size.
 */
package me.jessyan.autosize.internal;

public interface CustomAdapt {
    boolean isBaseOnWidth();

    float getSizeInDp();
}
