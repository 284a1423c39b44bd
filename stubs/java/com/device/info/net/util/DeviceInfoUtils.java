/*
 * Stand-in for the vendor device-info library (not served anywhere): the MAC address of the first
 * network interface that has one, "" when none does.
 */
package com.device.info.net.util;

import android.content.Context;

import java.net.NetworkInterface;
import java.util.Collections;

public final class DeviceInfoUtils {
    public static String getMacAddress(Context context) {
        try {
            for (NetworkInterface net : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                byte[] mac = net.getHardwareAddress();
                if (mac != null && mac.length == 6) {
                    return String.format("%02x:%02x:%02x:%02x:%02x:%02x", mac[0], mac[1], mac[2], mac[3], mac[4], mac[5]);
                }
            }
        } catch (Exception ignored) {
        }
        return "";
    }
}
