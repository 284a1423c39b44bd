package com.ixtavan.ei.common.animation;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.f_2;

import java.lang.reflect.Field;

public class LottieFieldUtil {
    // Sets the boolean field "h" of the object held in the view's field "g" via reflection
    public static void setLottieFlagTrue(LottieAnimationView view) {
        try {
            Field drawableField = LottieAnimationView.class.getDeclaredField("g");
            drawableField.setAccessible(true);
            Object drawable = drawableField.get(view);
            // This check also skips a null value, so an unset field leaves the view unchanged.
            if (drawable instanceof f_2) {
                Field flagField = f_2.class.getDeclaredField("h");
                flagField.setAccessible(true);
                flagField.set(drawable, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
