package com.baijiahulian.maodou.radio.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.radio.model.RadioCheckStatus
import com.baijiahulian.maodou.radio.model.RadioPlayListResponse
import com.baijiahulian.maodou.radio.model.RadioRepo
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.user.AuthManager
import io.reactivex.Observable

/**
 * The poem radio's data: the radio right, the list, the remote's keys handed from the activity to
 * the fragment, and the count of notification-permission prompts (shared with RadioViewModel).
 */
class RadioPoemViewModel : BaseViewModel() {

    private val keyOperation = MutableLiveData<RadioKeyOperation>()

    fun checkRadioType(): Observable<RadioCheckStatus> = RadioRepo.instance.getRadioCheckType(AuthManager.getInstance().uid)

    fun getRadioList(): Observable<RadioPlayListResponse> = RadioRepo.instance.getRecommendPlayList()

    fun getKeyOperation(): LiveData<RadioKeyOperation> = keyOperation

    fun handleKeyOperation(operation: RadioKeyOperation) {
        keyOperation.value = operation
    }

    /** The prompts shown so far; each call counts one more */
    fun getCheckPushCount(): Int {
        val preferences = MainApplication.instance.getSharedPreferences("maodou_app_config", Context.MODE_PRIVATE)
        val count = preferences.getInt("request_push_count", 0)
        preferences.edit().putInt("request_push_count", count + 1).commit()
        return count
    }
}
