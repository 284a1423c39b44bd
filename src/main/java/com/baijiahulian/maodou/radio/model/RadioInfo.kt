package com.baijiahulian.maodou.radio.model

/** The user's radio list */
class RadioInfo(val list: ArrayList<RadioItemInfo> = arrayListOf())
