/*
 * Reads and logs the Walle channel of the app package, then answers true whatever that channel is.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.MainApplication
import com.meituan.android.walle.WalleChannelReader

class DeviceUtils {
    companion object{
        fun isNeedReport() :Boolean{
            val channel = WalleChannelReader.getChannel(MainApplication.instance)
            FileLogger.d("DeviceUtils","WalleChannelReader.getChannel(MainApplication.instance)  $channel")
            return true
        }
    }
}
