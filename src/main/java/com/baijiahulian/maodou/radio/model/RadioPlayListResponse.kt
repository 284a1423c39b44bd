package com.baijiahulian.maodou.radio.model

/** The poem radio's list (v4 userRadio) */
class RadioPlayListResponse(val list: ArrayList<RadioItemInfo> = arrayListOf())
