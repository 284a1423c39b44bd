/*
 * Uses reflection to reach into a LottieAnimationView's internal drawable and set a private flag
 * on it. Any reflection failure, such as a renamed field, is printed and swallowed, so the call
 * leaves the view unchanged.
 */
package com.ixtavan.ei.common.animation;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieDrawable;

import java.lang.reflect.Field;

public class LottieFieldUtil {
    // Sets the drawable's ignoreSystemAnimationsDisabled flag via reflection
    public static void setLottieFlagTrue(LottieAnimationView view) {
        try {
            Field drawableField = LottieAnimationView.class.getDeclaredField("lottieDrawable");
            drawableField.setAccessible(true);
            Object drawable = drawableField.get(view);
            // The check also skips a null drawable, since instanceof is false for null.
            if (drawable instanceof LottieDrawable) {
                Field flagField = LottieDrawable.class.getDeclaredField("ignoreSystemAnimationsDisabled");
                flagField.setAccessible(true);
                flagField.set(drawable, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
