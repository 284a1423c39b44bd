/*
 * Gives the radio playlist from the injected repository and keeps a count of push-permission
 * requests in private shared preferences.
 */
package com.baijiahulian.maodou.radio.viewmodel

import android.content.Context
import android.content.SharedPreferences

import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.radio.model.IRadioRepo
import com.baijiahulian.maodou.radio.model.RadioInfo

import io.reactivex.Observable

class RadioViewModel(private val radioRepo: IRadioRepo) : BaseViewModel() {

    private val preferences : SharedPreferences

    init {
        // The preferences file is opened once when the view model is built, through
        // MainApplication.instance, so that instance must be set first.
        preferences = MainApplication.instance.getSharedPreferences("maodou_app_config", Context.MODE_PRIVATE)
    }
    fun getRadioPlayList(): Observable<RadioInfo> {
        return radioRepo.getRadioPlayList()
    }


    // Returns the stored request count and increments it for the next call
    fun getRequestPushPermissionDialog(): Int {
        val currentCount = preferences.getInt("request_push_count", 0)
        // commit writes to disk before it returns, so the next call reads the new value, and the
        // first call ever returns 0.
        preferences.edit().putInt("request_push_count", currentCount + 1).commit();
        return currentCount;

    }
}
