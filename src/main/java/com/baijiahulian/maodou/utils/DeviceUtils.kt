package com.baijiahulian.maodou.utils

import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.MainApplication

class DeviceUtils {
    companion object{
        fun needReport() :Boolean{
            val channel = com.h.a.a.g_2.a(MainApplication.instance)
            FileLogger.d("DeviceUtils","WalleChannelReader.getChannel(MainApplication.instance)  $channel")
            // Always true; the channel read above is only logged, never used in the decision.
            return true
        }
    }
}
