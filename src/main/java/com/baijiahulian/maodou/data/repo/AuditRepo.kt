/*
 * Exposes the audit-config requests as RxJava observables through one lazily created shared
 * instance. Each method forwards the device-info string to its matching ConfigApi call and passes
 * the result through ApiTransformer.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendService
import com.baijiahulian.maodou.data.api.ConfigApi
import com.baijiahulian.maodou.data.vo.AuditData
import io.reactivex.Observable

class AuditRepo : IAuditRepo {
    /**
     * The service is built on first use, not when AuditRepo is constructed.
     */
    private val configApi: ConfigApi by lazy {
        BackendService.instance.createService(ConfigApi::class.java)
    }

    companion object {
        val instance: IAuditRepo by lazy { AuditRepo() }
    }

    override fun getAuditInfo(deviceinfo: String): Observable<AuditData> {
        return configApi.getAuditConfig(deviceinfo).compose(ApiTransformer())
    }

    override fun sendPhoneInfoForBaidu(deviceinfo: String): Observable<AuditData> {
        return configApi.sendPhoneInfoForBaidu(deviceinfo).compose(ApiTransformer())
    }
}
