/*
 * Plain event class whose single immutable field is an opus id.
 */
package com.baijiahulian.maodou.course.service

class MixVideoEvent(val opusId: Int) {
}
