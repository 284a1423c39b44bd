/*
 * Decides which app IDs count as new-TV channels and gives each app ID a channel code string,
 * falling back to an empty string for unlisted IDs.
 */
package com.ixtavan.app

object ChannelCodes {

    val instance: ChannelCodes get() = this

    /**
     * Only these five exact, case-sensitive IDs return true, so huaweitv gets false despite its
     * code entry.
     */
    fun isNewTvChannel(appId: String) = when (appId) {
        "dangbeitv", "huanwangtv", "kukaitv", "haixintv", "xiaomitv" -> true
        else -> false
    }

    fun isRadioUseNewTv(): Boolean {
        //电台使用新电视方案
        return false
    }

    fun getNewTvChannelCode(appId: String) = when (appId) {
        "dangbeitv" -> "2626139001"
        "huanwangtv" -> "2626140001"
        "kukaitv" -> "2626136001"
        "haixintv" -> "2626101001"
        "huaweitv" -> ""
        "xiaomitv" -> "2626114001"
        "chuangweitv" -> ""
        else -> ""
    }

}
