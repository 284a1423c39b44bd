/*
 * Adds two Rx helpers: one runs upstream work on the io scheduler and delivers items on the main
 * thread, and the other registers a disposable in a composite.
 */
package com.ixtavan.ei.common.animation

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

/**
 * 简化订阅线程为统一的IO线程和主线程
 */
fun <T> Observable<T>.ioToMain(): Observable<T> {
    return this.observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
}

/**
 * 将订阅添加到CompositeDisposable中统一管理
 */
fun Disposable.addTo(d: CompositeDisposable) {
    d.add(this)
}
