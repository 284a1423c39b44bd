package com.baijiahulian.maodou.data.vo

/**
 * The home screen's course map.
 */
class HomeCourse
