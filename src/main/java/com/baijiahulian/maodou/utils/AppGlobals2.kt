package com.baijiahulian.maodou.utils

import android.text.SpannableStringBuilder
import com.baijiahulian.maodou.course.data.PoemScore

class AppGlobals2 {

    /**
     * Process-wide state; every field returns to these defaults when the app process restarts.
     */
    companion object {

        var buyLink = ""//购买链接
        var teacherVideoUrl = ""//老师视频地址
        var parentVideoUrl = ""//家长会视频地址, played after the study report's preview
        var parentBuyVideoUrl = ""//家长会购课视频地址

        var courseTitle = ""//课程标题
        var courseTitleWithOutCourseId = "" //不包含courseId的标题
        @JvmName("courseTitleWithOutCourseIdOf") fun getCourseTitleWithOutCourseId() = courseTitleWithOutCourseId

        //AI检测结果
        var readPoemResult:SpannableStringBuilder = SpannableStringBuilder()//AI检测结果
        /**
         * LinkedHashMap keeps scores in insertion order when iterated.
         */
        var readPoemPoetry = LinkedHashMap<Int,PoemScore>()//AI检测成绩

        //课程版本
        var courseVersion = 0L

        var magicStoneUpToLimit = false  // 魔法石超过上限

        //魔法石个数
        var magicStoneNumber = 0
    }
}
