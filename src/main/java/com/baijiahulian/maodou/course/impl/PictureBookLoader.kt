package com.baijiahulian.maodou.course.impl

import android.webkit.WebView
import com.baijiahulian.maodou.course.resource.CourseInfo
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session

/**
 * 绘本加载接口
 */
interface PictureBookLoader {

    fun loadPictureBookV3(webView: WebView, courseID: String, resourceName: String, session: Session, question: Question?, needHeart: Boolean)

    /**
     * Default body does nothing, so implementers need not override it and calls are ignored unless
     * they do.
     */
    fun addCourseInfo(data: CourseInfo) {

    }

}
