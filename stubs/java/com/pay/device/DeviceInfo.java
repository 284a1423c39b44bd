/* Stand-in for the TV store pay SDK's device info (not served anywhere): Android's own values. */
package com.pay.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import com.device.info.net.util.DeviceInfoUtils;

public final class DeviceInfo {
    public static String deviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String macAddress(Context context) {
        return DeviceInfoUtils.getMacAddress(context);
    }

    public static String brand() {
        return Build.BRAND;
    }

    public static String romModel() {
        return Build.MODEL;
    }
}
