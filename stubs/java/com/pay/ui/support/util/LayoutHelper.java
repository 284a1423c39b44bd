/* Stand-in for the TV store pay SDK's layout helper (not served anywhere): a box on the 1920x1080 design, scaled. */
package com.pay.ui.support.util;

import android.widget.RelativeLayout;

public final class LayoutHelper {
    public static RelativeLayout.LayoutParams createParams(int x, int y, int width, int height, boolean centered) {
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                Math.round(width * ScreenConfig.scaleX), Math.round(height * ScreenConfig.scaleY));
        params.leftMargin = Math.round(x * ScreenConfig.scaleX);
        params.topMargin = Math.round(y * ScreenConfig.scaleY);
        if (centered) {
            params.addRule(RelativeLayout.CENTER_IN_PARENT);
        }
        return params;
    }
}
