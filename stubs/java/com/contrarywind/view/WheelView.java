/*
 * Stand-in for Android-PickerView's WheelView (com.contrarywind:Android-PickerView, not on Maven
 * Central): only the divider types that the picker's builder takes. The stand-in picker draws its
 * wheels with android.widget.NumberPicker, which has no such dividers.
 */
package com.contrarywind.view;

public class WheelView {

    public enum DividerType {
        FILL, WRAP, CIRCLE
    }
}
