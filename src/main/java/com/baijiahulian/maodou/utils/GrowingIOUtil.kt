/*
 * Sends an event whose only parameter is value, under the key course, through ReportConstants.
 */
package com.baijiahulian.maodou.utils

import com.baijiahulian.maodou.common.ReportConstants

object GrowingIOUtil {
    fun report(eventName: String, value: String) {
        val params = HashMap<String, String>()
        params["course"] = value
        ReportConstants.report(eventName, ReportConstants.buildParams(params))
    }
}
