/*
 * Retrofit declarations for WeChat's two OAuth calls: trading a code for an access token, then
 * reading the user's profile with that token and openid.
 */
package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.user.WXTokenModel
import com.baijiahulian.maodou.data.vo.WXUserInfo
import io.reactivex.Observable
import retrofit2.http.GET
import retrofit2.http.Query

/**
 * WeChat's OAuth calls. ApiInterceptor leaves its host alone (no common parameters, no sign).
 */
interface WXEntryApi {

    /**
     * An absolute URL here overrides Retrofit's base URL, so these calls leave the app's own
     * server.
     */
    @GET("https://api.weixin.example/sns/oauth2/access_token")
    fun getWXAccessToken(@Query("appid") appid: String,
                         @Query("secret") secret: String,
                         @Query("code") code: String,
                         @Query("grant_type") grantType: String): Observable<WXTokenModel>

    @GET("https://api.weixin.example/sns/userinfo")
    fun getWXUserInfo(@Query("access_token") accessToken: String,
                      @Query("openid") openid: String): Observable<WXUserInfo>
}
