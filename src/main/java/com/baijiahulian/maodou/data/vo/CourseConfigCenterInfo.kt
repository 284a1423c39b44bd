package com.baijiahulian.maodou.data.vo

/**
 * The account's course settings.
 */
class CourseConfigCenterInfo
