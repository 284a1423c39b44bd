/*
 * Compares the channel that Walle reads from the package of MainApplication.instance with an
 * expected name, and logs both values.
 */
package com.baijiahulian.maodou.utils

import com.ixtavan.lib.logging.EvalLog
import com.baijiahulian.maodou.MainApplication
import com.meituan.android.walle.WalleChannelReader

class ChannelUtils {
    companion object{
        fun checkChannel(channel:String):Boolean{
            val getresult = WalleChannelReader.getChannel(MainApplication.instance)
            EvalLog.logWithTag("ChannelUtils", "checkChannel : $getresult  channel : $channel")
            // This is plain string equality, so a null channel from the reader never matches.
            return getresult == channel
        }
    }
}
