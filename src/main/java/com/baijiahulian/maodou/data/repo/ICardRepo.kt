package com.baijiahulian.maodou.data.repo

import com.baijiahulian.maodou.data.vo.AchieveBadgeData
import com.baijiahulian.maodou.data.vo.AchieveInfoData
import com.baijiahulian.maodou.data.vo.AchievementReportResponse
import io.reactivex.Observable

/**
 * Card 接口
 */
interface ICardRepo {

    /**
     * 获取徽章
     */
    fun getAchieveBadge(uid: String): Observable<AchieveBadgeData>

    /**
     * 获取成就
     */
    fun getAchieveInfo(uid: String): Observable<AchieveInfoData>

    /**
     * 成就通知
     */
    fun achievementReport(uid: String): Observable<AchievementReportResponse>
}
