package com.ixtavan.app.eventbus

/**
 * 用于开放事件总线事件,解决跨页面通讯问题
 */
class CommonBusEvent(val type: Int) {

}
