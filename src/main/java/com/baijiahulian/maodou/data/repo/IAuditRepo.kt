/*
 * Repository side of ConfigApi's audit calls, giving AuditData directly instead of HttpResponse.
 */
package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.AuditData
import io.reactivex.Observable

interface IAuditRepo {
    fun getAuditInfo(deviceinfo: String): Observable<AuditData>

    fun sendPhoneInfoForBaidu(deviceinfo: String): Observable<AuditData>
}
