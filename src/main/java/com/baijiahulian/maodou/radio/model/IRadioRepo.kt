/*
 * Contract for fetching the radio play list as an RxJava Observable.
 */
package com.baijiahulian.maodou.radio.model

import io.reactivex.Observable

interface IRadioRepo {

    fun getRadioPlayList(): Observable<RadioInfo>

}
