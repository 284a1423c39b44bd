/*
 * Declares how to load a picture book into Android's WebView or Tencent's X5 WebView, for a
 * new-format Session or a LegacySession, and how to pass CourseInfo to an implementation.
 */
package com.baijiahulian.maodou.course.impl

import android.webkit.WebView
import com.baijiahulian.maodou.course.data.LegacySession
import com.baijiahulian.maodou.course.resource.CourseInfo
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session

/**
 * 绘本加载接口
 */
interface PictureBookLoader {

    /**
     * Unlike the X5 overload, this takes a course ID and resource name instead of a base URL, plus
     * a needHeart flag.
     */
    fun loadPictureBookV3(webView: WebView, courseID: String, resourceName: String, session: Session, question: Question, needHeart: Boolean)

    /** The same in Tencent's X5 web view */
    fun loadPictureBookV3(webView: com.tencent.smtt.sdk.WebView, baseUrl: String, picturebook: String, session: Session, question: Question)

    /** A session of the old package format, in either web view */
    fun loadPictureBook(webView: com.tencent.smtt.sdk.WebView, baseUrl: String, picturebook: String, session: LegacySession, question: Question)

    fun loadPictureBook(webView: WebView, baseUrl: String, picturebook: String, session: LegacySession, question: Question)

    /**
     * The empty default body lets implementers skip overriding it, and calls then do nothing.
     */
    fun addCourseInfo(data: CourseInfo) {

    }

}
