package com.baijiahulian.maodou.data.vo

import java.io.Serializable

/**
 * A course offer handed to the dialogs under "can_buy_bean": the course to claim and its page,
 * and the pop-up that offers it (its picture, voice, video or lottie, button and where it leads).
 */
class CanBuy(
    val id: Int = 0,
    val url: String = "",
    val mediaType: Int = 0,
    val targetType: Int = 0,
    val route: String = "",
    val voiceUrl: String = "",
    val entranceMode: String = "",
    val imgUrl: String = "",
    val imageUrl: String = "",
    val videoUrl: String = "",
    val lottieUrl: String = "",
    val buttonText: String = "",
    val linkUrl: String = "",
    val activityId: Int = 0,
    val courseInfo: CourseInfo? = null
) : Serializable {

    /** The course an activity's pop-up leads to */
    class CourseInfo(
        val courseId: Int = 0,
        val weekId: Int = 0,
        val version: Long = 0,
        val title: String = "",
        val sessionName: String = "",
        val url: String = ""
    ) : Serializable
}
