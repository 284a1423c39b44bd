package com.baijiahulian.maodou.data.vo

/**
 * The audit switch: above 0 while the channel is under a store's review.
 */
class AuditData {
    private val auditStatus: Int = 0

    fun getAuditStatus() = auditStatus
}
