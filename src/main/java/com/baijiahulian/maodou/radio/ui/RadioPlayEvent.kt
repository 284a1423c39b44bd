/*
 * Event that carries a radio playback action as an Int code.
 */
package com.baijiahulian.maodou.radio.ui

class RadioPlayEvent(val action: Int)
