package com.baijiahulian.maodou.data.vo

/** The teacher's video of a course */
class fetchTeacherVideo(val videoUrl: String = "")
