package com.baijiahulian.maodou.camera.viewmodel

import androidx.lifecycle.MutableLiveData
import com.ixtavan.ei.common.mvvm.BaseViewModel

/**
 * Joins the screen that records and the camera fragment: the screen sends operations (CameraOperation),
 * the fragment answers with the preview's state. Either side may call from any thread.
 */
open class BaseCameraViewModel : BaseViewModel() {

    val operationLiveData = MutableLiveData<CameraOperation>()

    val previewState = MutableLiveData<PreviewState>()

    fun sendOperation(operation: CameraOperation) {
        operationLiveData.postValue(operation)
    }

    fun updateState(state: PreviewState) {
        previewState.postValue(state)
    }
}
