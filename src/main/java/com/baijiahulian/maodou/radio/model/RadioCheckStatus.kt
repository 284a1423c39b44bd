package com.baijiahulian.maodou.radio.model

/** Whether the user has the radio right (radioType); without it only free items play */
class RadioCheckStatus(val hasRight: Boolean = false)
