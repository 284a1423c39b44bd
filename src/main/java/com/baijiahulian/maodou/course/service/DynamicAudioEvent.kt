/*
 * Plain event class that carries only an immutable opus id.
 */
package com.baijiahulian.maodou.course.service

class DynamicAudioEvent(val opusId: Int) {
}
