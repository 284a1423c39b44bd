package com.baijiahulian.maodou.report

/**
 * The session's event reporting. Its reporters (ReportConstants, ReportUtils) are set up by
 * MainApplication, so there is nothing left to start here.
 */
object ReportManager {
    fun init() {}
}
