package com.baijiahulian.maodou.data.vo

/**
 * The backend's answer to whether a session has a work; its callers only need that it came.
 */
class HasOpus
