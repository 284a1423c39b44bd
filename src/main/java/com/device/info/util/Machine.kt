package com.device.info.util

import android.content.Context
import android.os.Build

/**
 * What the device is.
 */
object Machine {

    /** The maker, lowercase, as the pop-ups tell smart speakers ("xiaoai", "xiaodu", "tmall") from TVs */
    @JvmStatic
    fun getManufacturer(context: Context): String = Build.MANUFACTURER.lowercase()
}
