/*
 * Holds teacher contact details that Gson reads from a response: a QR code string, a WeChat ID and
 * introduction lines, all empty by default.
 */
package com.baijiahulian.maodou.data.vo

import com.google.gson.annotations.SerializedName

class CustomServiceResponseInfo(
    /**
     * 微信二维码
     */
    @SerializedName("teacherQrCode")
    val teacherQrCode:String="",
    /**
     * 微信号
     */
    @SerializedName("teacherWechat")
    val teacherWechat:String="",

    /**
     * 老师介绍
     */
    @SerializedName("introductionInfo")
    val introductionInfo:MutableList<String> = ArrayList()
) {

    /**
     * Builds a readable text of all three fields, printing the list through its own toString.
     */
    override fun toString(): String {
        return "CustomServiceResponseInfo(teacherQrCode='$teacherQrCode', teacherWechat='$teacherWechat', introductionInfo=$introductionInfo)"
    }

}
