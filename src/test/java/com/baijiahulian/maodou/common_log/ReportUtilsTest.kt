package com.baijiahulian.maodou.common_log

import android.provider.Settings
import localserver.LocalServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import testutil.idleUntil

@RunWith(RobolectricTestRunner::class)
class ReportUtilsTest {

    private lateinit var server: LocalServer

    @Before
    fun setUp() {
        server = LocalServer.start()
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "5f1e2d3c4b5a6978")
    }

    @After
    fun tearDown() = server.stop()

    @Test
    fun selfServerReportReachesTheServerWithTagEventAndParams() {
        LogSelfServerConstant.COURSE_NAME = "春晓"
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "app_enter_splash")
        ReportUtils.reportWithSelfServer("route_product_detail", "container_loaded_fail", hashMapOf("code" to "404"))

        val events = server.backend.reports.events
        idleUntil { events.size == 2 }
        val byEvent = events.associateBy { it.event }
        assertEquals("second_course_finish_popup", byEvent.getValue("app_enter_splash").tag)
        val failed = byEvent.getValue("container_loaded_fail")
        assertEquals("route_product_detail", failed.tag)
        assertEquals(mapOf("code" to "404", "course" to "春晓"), failed.params)
    }
}
