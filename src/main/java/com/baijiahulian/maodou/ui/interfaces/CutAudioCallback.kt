package com.baijiahulian.maodou.ui.interfaces

/** Hears how cutting a piece of audio ended */
interface CutAudioCallback {
    fun onSuccess()
    fun onFailed()
}
