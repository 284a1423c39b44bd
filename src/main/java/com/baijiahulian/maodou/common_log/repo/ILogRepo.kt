/*
 * The log report call behind a repository, emitting the server's reply.
 */
package com.baijiahulian.maodou.common_log.repo

import com.ixtavan.ei.common.http.HttpResponse
import io.reactivex.Observable

interface ILogRepo {
    fun logReport(msg: String, params: String): Observable<HttpResponse<Any>>
}
