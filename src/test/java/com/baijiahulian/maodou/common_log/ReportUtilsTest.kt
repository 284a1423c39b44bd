/*
 * Sends two events through ReportUtils.reportWithSelfServer and checks that the local server
 * recorded each with its tag and event name. The second event passed a parameter map, so it should
 * arrive with that map plus the course name set on LogSelfServerConstant.
 */
package com.baijiahulian.maodou.common_log

import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import testutil.idleUntil
import testutil.LocalServerRule

@RunWith(RobolectricTestRunner::class)
class ReportUtilsTest {

    @get:Rule
    val local = LocalServerRule()
    private val server get() = local.server

    @Test
    fun selfServerReportReachesTheServerWithTagEventAndParams() {
        LogSelfServerConstant.COURSE_NAME = "春晓"
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "app_enter_splash")
        ReportUtils.reportWithSelfServer("route_product_detail", "container_loaded_fail", hashMapOf("code" to "404"))

        val events = server.backend.reports.events
        // Reports arrive asynchronously, so the test polls until both are in, then keys them by
        // event so that the checks do not depend on arrival order.
        idleUntil { events.size == 2 }
        val byEvent = events.associateBy { it.event }
        assertEquals("second_course_finish_popup", byEvent.getValue("app_enter_splash").tag)
        val failed = byEvent.getValue("container_loaded_fail")
        assertEquals("route_product_detail", failed.tag)
        assertEquals(mapOf("code" to "404", "course" to "春晓"), failed.params)
    }
}
