package com.baijiahulian.maodou.utils

import com.ixtavan.lib.logging.EvalLog
import com.baijiahulian.maodou.MainApplication

class ChannelUtils {
    companion object{
        fun checkChannel(channel:String):Boolean{
            val getresult = com.h.a.a.g_2.a(MainApplication.instance)
            EvalLog.logWithTag("ChannelUtils", "checkChannel : $getresult  channel : $channel")
            // Plain string equality, so case and whitespace must match exactly.
            return getresult == channel
        }
    }
}
