/*
 * Keeps one lazily created shared repository whose method fetches a page of works through WorksApi
 * and passes the Observable through ApiTransformer.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendService
import com.baijiahulian.maodou.data.api.WorksApi
import com.baijiahulian.maodou.data.vo.Works
import io.reactivex.Observable

class WorksRepo: IWorksRepo {

    companion object {
        val instance: IWorksRepo by lazy { WorksRepo() }
    }


    /**
     * This is built on first use, so BackendService.instance must be ready before the first
     * getWorksList call.
     */
    private val worksApi by lazy {
        BackendService.instance.createService(WorksApi::class.java)
    }

    override fun getWorksList(uid: String, pageNo: Int): Observable<Works> {
        return worksApi.getWorksList(uid, pageNo)
                .compose(ApiTransformer())

    }

}
