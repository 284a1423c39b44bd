/*
 * Exposes one method taking a request path; its body does nothing.
 */
package com.baijiahulian.maodou.wxapi

object WeChatSkip {
    fun skipToWeChatMiniProgram(reqPath: String) {
        // 空实现
    }
}
