package com.baijiahulian.maodou.camera.viewmodel

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import com.ixtavan.ei.common.mvvm.BaseViewModel

/**
 * The screen's side of the camera: the operations it sends to the camera fragment and the preview
 * state the fragment reports back.
 */
open class BaseCameraViewModel : BaseViewModel() {

    val operationLiveData = MutableLiveData<CameraOperation>()

    private val previewStateData = MutableLiveData<PreviewState>()
    val previewState: LiveData<PreviewState> get() = previewStateData

    fun sendOperation(operation: CameraOperation) = operationLiveData.postValue(operation)

    fun updateState(state: PreviewState) = previewStateData.postValue(state)
}

/** The camera preview's state (1 = previewing, 2 = stopped) and size */
class PreviewState(val status: Int, val previewWidth: Int = 0, val previewHeight: Int = 0)
