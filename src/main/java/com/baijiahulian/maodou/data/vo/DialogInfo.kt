package com.baijiahulian.maodou.data.vo

/**
 * The pop-up the home screen shows for the current course.
 */
class DialogInfo
