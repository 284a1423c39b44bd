/*
 * Event that carries a duration and a current time as Long values, stored in duringTime and
 * current.
 */
package com.baijiahulian.maodou.radio.ui

class RadioDuringEvent(val duringTime: Long, currentTime: Long) {
    val current: Long = currentTime
}
