package com.baijiahulian.maodou.course.model

/** One option of a choice: its picture, text and audio (resource uuids) and its index */
class ChoiceOption(var image: String = "", var text: String = "", var audio: String = "", var index: Int = 0)
