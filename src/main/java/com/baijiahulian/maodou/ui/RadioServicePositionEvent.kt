/*
 * Holds one immutable Long, time, fixed at construction; nothing else.
 */
package com.baijiahulian.maodou.ui

class RadioServicePositionEvent(val time: Long)
