package com.ju.component.rights.gamesdk.util;

import android.graphics.Outline;
import android.view.View;
import android.view.ViewOutlineProvider;
import android.widget.ImageView;

/**
 * Image helpers of the game SDK's screens.
 */
public final class ImageUtils {
    /** Clips the view to rounded corners of radius px; style 1 is the only one the screens use */
    public static void setRoundCorner(ImageView view, int style, final int radius) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                outline.setRoundRect(0, 0, view.getWidth(), view.getHeight(), radius);
            }
        });
        view.setClipToOutline(true);
    }
}
