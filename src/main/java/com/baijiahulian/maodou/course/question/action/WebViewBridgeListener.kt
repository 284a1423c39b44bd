package com.baijiahulian.maodou.course.question.action

interface WebViewBridgeListener {

    /**
     * 控制“心跳”在true、false状态间转换
     *
     * @param isHearting true:状态为“跳动”
     * false:状态为“不跳动”
     */
    fun heartBeat(isHearting: Boolean)

    /** The page asks for its data (a JSON string it passes) */
    fun getBundle(data: String) {}

    /** A game page has ended, with its result */
    fun gameOver(data: String) {}

    /** The page's script has loaded; [function] is the one it offers */
    fun loadJsFinished(function: String) {}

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
