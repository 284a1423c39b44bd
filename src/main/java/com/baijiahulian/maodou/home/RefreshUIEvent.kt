package com.baijiahulian.maodou.home

/**
 * 刷新界面事件
 */
class RefreshUIEvent
