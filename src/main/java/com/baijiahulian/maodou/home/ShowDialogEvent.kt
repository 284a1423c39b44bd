package com.baijiahulian.maodou.home

/** Asks for the dialog of [type] about a course: 1 after leaving an experience course, 2 to clear that ask */
class ShowDialogEvent(val type: Int, val courseId: Int)
