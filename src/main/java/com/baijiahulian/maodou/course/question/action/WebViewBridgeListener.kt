package com.baijiahulian.maodou.course.question.action

interface WebViewBridgeListener {

    /**
     * 控制“心跳”在true、false状态间转换
     *
     * @param isHearting true:状态为“跳动”
     * false:状态为“不跳动”
     */
    fun heartBeat(isHearting: Boolean)

    /**
     * The delay is in milliseconds: 1000 * 8 = 8000 ms, the 8s noted below.
     */
    companion object {
        /**
         * 8s一次响应
         */
        const val HEART_BEAT_DELAY: Long = 1000 * 8
    }
}
