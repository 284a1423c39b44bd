package com.baijiahulian.maodou.course.data

/** One card of the poem-and-painting map: its painting (a package uuid), its line of poem, the position of the right card; a card found right is no longer clickable */
class PoetryAndPaintMapBean(private val image: String, private val content: String, private val right: Int, var isClickable: Boolean = true) {
    fun imageUrl() = image
    fun text() = content
    fun rightPosition() = right
}
