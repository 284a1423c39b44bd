/*
 * Groups fixed WeChat settings in one singleton: debug and release id and secret pairs, mini
 * program ids, and an environment query fragment.
 */
package com.baijiahulian.maodou.wxapi

object WeChatConstants {
    private val appIdDebug = "YOUR_WECHAT_APP_ID_DEBUG"
    private val appSecretDebug = "YOUR_WECHAT_APP_SECRET_DEBUG"
    private val appIdRelease = "YOUR_WECHAT_APP_ID_RELEASE"
    private val appSecretRelease = "YOUR_WECHAT_APP_SECRET_RELEASE"

    // 微信 app id
    val APP_ID = appIdDebug
    /**
     * Like APP_ID, takes the debug value.
     */
    val APP_Secret = appSecretDebug
    private val WX_MINI_Feihuafang_ID = "YOUR_MINI_PROGRAM_ID_1"
    private val WX_MINI_PROGRAM_ORIGINAL_ID = "YOUR_MINI_PROGRAM_ORIGINAL_ID"

    /**
     * Declared var, so any caller can reassign it at runtime, and every later reader sees the new
     * value.
     */
    var WX_MINI_Feihuafang_PICTURE_ID = "YOUR_PICTURE_MINI_PROGRAM_ID_1"

    var WX_MINI_MaoDou_PICTURE_ID = "YOUR_PICTURE_MINI_PROGRAM_ID_2"

    val NOTICE_WECHAT_ENV = "&environment=release"
}
