package com.baijiahulian.maodou.ui

/**
 * The way to pay chosen in PayDialogFragment: 1 WeChat, 2 Alipay.
 */
class TypeEvent(val payType: Int)
