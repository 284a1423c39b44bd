/*
 * Sends each event through ReportConstants and then through ServerReporter under the given tag.
 * Both overloads add the current LogSelfServerConstant.COURSE_NAME as the course parameter for
 * ReportConstants and discard any Throwable, so reporting failures never reach the caller.
 */
package com.baijiahulian.maodou.common_log

import com.ixtavan.app.ReportConstants

class ReportUtils {
    companion object{

        /**
         * 调用打点，自建服务器打点
         */
        fun reportWithSelfServer(tag: String, event: String){
            try {
                val map = HashMap<String, String>()
                map["course"] = LogSelfServerConstant.COURSE_NAME
                ReportConstants.reportEvent(event, ReportConstants.paramsOf(map))
                ServerReporter.getInstance().reportEvent(tag, event)
            } catch (p: Throwable) {
            }
        }

        fun reportWithSelfServer(tag: String, event: String, params: HashMap<String, String>){
            try {
                // A course value the caller already set is kept. Otherwise the caller's own map is
                // changed, and only this overload passes the params on to ServerReporter.
                if (!params.containsKey("course")) {
                    params["course"] = LogSelfServerConstant.COURSE_NAME
                }
                ReportConstants.reportEvent(event, ReportConstants.paramsOf(params))
                ServerReporter.getInstance().reportEvent(tag, event, params)
            } catch (p: Throwable) {
            }
        }
    }
}
