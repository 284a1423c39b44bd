/*
 * Exposes achievement and badge requests on CardApi as RxJava observables through one lazily
 * created shared instance. Each method forwards the user id to the matching CardApi call.
 */
package com.baijiahulian.maodou.data.repo

import com.ixtavan.ei.common.http.ApiTransformer
import com.ixtavan.ei.common.http.BackendService
import com.baijiahulian.maodou.data.api.CardApi
import com.baijiahulian.maodou.data.vo.AchieveBadgeData
import com.baijiahulian.maodou.data.vo.AchieveInfoData
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.Observable

class CardRepo : ICardRepo {
    private val cardApi: CardApi by lazy {
        BackendService.instance.createService(CardApi::class.java)
    }

    companion object {
        val instance: ICardRepo by lazy { CardRepo() }
    }

    override fun getAchieveBadge(uid: String): Observable<AchieveBadgeData> {
        return cardApi.getAchieveBadge(uid).compose(ApiTransformer())
    }

    override fun getAchieveInfo(uid: String): Observable<AchieveInfoData> {
        return cardApi.getAchieveInfo(uid).compose(ApiTransformer())
    }

    /**
     * Unlike the other two methods, this returns the CardApi observable directly without
     * ApiTransformer, so callers receive AchievementReportResponse exactly as the API emits it.
     */
    override fun achievementReport(uid: String): Observable<AchievementReportResponse> = cardApi.achievementReport(uid)
}
