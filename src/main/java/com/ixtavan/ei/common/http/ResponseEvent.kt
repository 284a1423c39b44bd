package com.ixtavan.ei.common.http

/**
 * Posted on the EventBus when a reply carries a pop-up window.
 */
class ResponseEvent(val popWindow: CommonPopWindow)
