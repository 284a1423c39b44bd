/*
 * Sends log reports to the backend by delegating to a LogApi proxy and exposing the call as an
 * Observable.
 */
package com.baijiahulian.maodou.common_log.repo

import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.common.http.HttpResponse
import com.baijiahulian.maodou.common_log.api.LogApi
import io.reactivex.Observable

class LogRepo : ILogRepo {
    companion object {
        /**
         * Built once on first access; lazy's default mode is thread-safe.
         */
        val instance: ILogRepo by lazy { LogRepo() }
    }

    private var logApi = BackendService.instance.createService(LogApi::class.java)

    override fun logReport(msg: String, params: String): Observable<HttpResponse<Any>> {
        return logApi.logReport(msg, params)
    }
}
