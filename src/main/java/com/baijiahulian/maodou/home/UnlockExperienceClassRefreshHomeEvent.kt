package com.baijiahulian.maodou.home

/**
 * 解锁体验课刷新首页事件
 */
class UnlockExperienceClassRefreshHomeEvent
