/*
 * Runs PictureBookAction directly on a WebView, with no session screen. The test copies the poem1
 * package to a temp directory, reads the picture book's html from its unpacked web-mobile folder
 * and loads it. It then drives the maodou JavaScript bridge by hand, checking page reports and
 * that the end of the book posts EndShowPictureBookEvent on the default EventBus.
 */
package com.baijiahulian.maodou.course.question.action

import android.app.Activity
import android.view.View
import android.webkit.WebView
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.resource.CourseResource
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.nio.file.Files

@RunWith(RobolectricTestRunner::class)
class PictureBookActionTest {

    /**
     * Counts EndShowPictureBookEvent deliveries; it is registered only around the end call.
     */
    class Ends {
        var count = 0

        @Subscribe
        fun onEnd(event: EndShowPictureBookEvent) {
            count++
        }
    }

    @Test
    fun aPictureBookShowsItsPageFromThePackageAndItsEndIsPosted() {
        val dir = Files.createTempDirectory("poem1").toFile()
        File("stubs/server/course/poem1").copyRecursively(dir)
        // Session 0 of the second course-info entry is the picture-book session in this package.
        val session = CourseResource(dir.absolutePath).courseModel.courseInfoList[1].sessions[0]
        // The page as the player reads it: the unpacked nested zip's web-mobile folder
        val pageDir = ResourcePathCache.getResourceFileAbsolutePath(session.sessionBody.sessionResourceUrl) + "/web-mobile/"
        val html = CourseDataRepo.instance.getHtmlFromFile(pageDir).blockingFirst()
        val webView = WebView(Robolectric.buildActivity(Activity::class.java).setup().get())
        val beats = mutableListOf<Boolean>()
        val action = PictureBookAction(object : WebViewBridgeListener {
            override fun heartBeat(isHearting: Boolean) {
                beats += isHearting
            }
        })

        // Loading makes the WebView visible, gives it html containing endShowPictureBook and
        // reports exactly one heartBeat(true) to the listener.
        action.loadPictureBookV3(webView, "file://$pageDir?appVersion=3.9.03", html, session, Question(), true)
        assertEquals(View.VISIBLE, webView.visibility)
        assertTrue(shadowOf(webView).lastLoadDataWithBaseURL.data.contains("endShowPictureBook"))
        assertEquals(listOf(true), beats)

        val bridge = shadowOf(webView).getJavascriptInterface("maodou") as PictureBookAction.PictureBookBridge
        // reportPage reads the page number from the JSON into currentPage.
        bridge.reportPage("{\"page\":3}")
        assertEquals(3, action.currentPage)
        val ends = Ends()
        EventBus.getDefault().register(ends)
        // The finally block unregisters the counter even if the call throws, so it cannot stay
        // subscribed into later tests.
        try {
            bridge.endShowPictureBook()
        } finally {
            EventBus.getDefault().unregister(ends)
        }
        assertEquals(1, ends.count)
    }
}
