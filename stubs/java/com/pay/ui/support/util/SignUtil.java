/*
 * Stand-in for the TV store pay SDK's signer (not served anywhere): md5 (hex) of the text; and
 * the app's version name.
 */
package com.pay.ui.support.util;

import android.content.Context;
import android.content.pm.PackageManager;

import com.ju.lib.sign.RequestSigner;

public final class SignUtil {
    public static String sign(String text) {
        return RequestSigner.sign(text, "");
    }

    public static String versionName(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
