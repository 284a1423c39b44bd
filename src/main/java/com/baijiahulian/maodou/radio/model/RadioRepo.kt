/*
 * Fetches radio play lists and the radio type from the backend through a lazily created Retrofit
 * RadioApi. Each response passes through ApiTransformer to yield its payload type. Calls for the
 * current user read the uid from AuthManager at call time, while the type check takes the uid from
 * its caller.
 */
package com.baijiahulian.maodou.radio.model

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendService
import com.ixtavan.ei.user.AuthManager
import io.reactivex.Observable

class RadioRepo : IRadioRepo {

    private val radioApi by lazy { BackendService.getInstance().createService(RadioApi::class.java) }

    /**
     * showType is fixed at 1, so every caller gets the same recommendation view.
     */
    fun getRecommendPlayList(): Observable<RadioPlayListResponse> =
        radioApi.getRecommendPlayList(AuthManager.getInstance().uid,1)
            .compose(ApiTransformer<RadioPlayListResponse>())

    fun getRadioCheckType(uid: String): Observable<RadioCheckStatus> =
        radioApi.getRadioCheckType(uid)
            .compose(ApiTransformer<RadioCheckStatus>())

    /**
     * 获取电台播放列表
     * @return 电台信息
     */
    override fun getRadioPlayList(): Observable<RadioInfo> =
        radioApi.getRadioPlayList(AuthManager.getInstance().uid)
            .compose(ApiTransformer<RadioInfo>())

    companion object {
        val instance by lazy { RadioRepo() }
    }

}
