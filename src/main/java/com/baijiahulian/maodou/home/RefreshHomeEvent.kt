package com.baijiahulian.maodou.home

/**
 * 刷新首页事件
 */
class RefreshHomeEvent
