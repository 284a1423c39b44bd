/* Stand-in for the TV store pay SDK's screen and network helpers (not served anywhere). */
package com.pay.ui.support.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public final class CommonUtil {
    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }

    /** The board's text size (sp) for a screen density */
    public static int baseTextSize(int densityDpi) {
        return densityDpi >= 320 ? 28 : 22;
    }

    public static boolean isNetworkAvailable(Context context) {
        NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return network != null && network.isConnected();
    }
}
