/*
 * Copies each session's status from a map keyed by session id, changing the sessions in place. Ids
 * missing from the map get null.
 */
package com.baijiahulian.maodou.course

import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.data.vo.CourseStatus

object CourseSessionUtil {
    fun updateSessionStatus(
        courseList: List<CourseSession>,
        courseStatusMap: Map<String, CourseStatus>
    ) {
        FileLogger.debug(
            "CourseSessionUtil",
            "updateSessionStatus is called"
        )
        for (courseSession in courseList) {
            val key = courseSession.id
            val courseStatus = courseStatusMap[key]
            // For id "8", a new CourseStatus is built from true, the map entry's lockState, -1 and
            // the session's own name. Only the lock state is kept from the map.
            if (courseSession.id == "8") {
                courseSession.status =
                    if (courseStatus != null) CourseStatus(true, courseStatus.lockState, -1, courseSession.name) else null
            } else {
                courseSession.status = courseStatus
            }
        }
    }
}
