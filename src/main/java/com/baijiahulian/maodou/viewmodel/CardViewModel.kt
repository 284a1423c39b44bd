/*
 * Forwards the badge, achievement info and achievement report requests to the card repository as
 * Observables, each for AuthManager's current uid.
 */
package com.baijiahulian.maodou.viewmodel

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.repo.ICardRepo
import com.baijiahulian.maodou.data.vo.AchieveBadgeData
import com.baijiahulian.maodou.data.vo.AchieveInfoData
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.Observable

class CardViewModel(private val cardRepo: ICardRepo) : BaseViewModel() {

    fun getAchieveBadge(): Observable<AchieveBadgeData> {
        // The uid is read on every call, so a changed uid is picked up without rebuilding this
        // view model.
        return cardRepo.getAchieveBadge(AuthManager.instance.uid)
    }

    fun getAchieveInfo(): Observable<AchieveInfoData> {
        return cardRepo.getAchieveInfo(AuthManager.instance.uid)
    }

    fun achievementReport(): Observable<AchievementReportResponse> {
        return cardRepo.achievementReport(AuthManager.instance.uid)
    }

}
