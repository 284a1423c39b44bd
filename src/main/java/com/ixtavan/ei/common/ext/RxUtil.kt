/*
 * Wraps the ioToMain and addTo extensions as plain member functions and returns what the
 * extensions return.
 */
package com.ixtavan.ei.common.ext

import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import io.reactivex.Observable
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable

/** The Rx helpers (ioToMain, addTo) called as plain functions */
object RxUtil {

    /**
     * Same as calling ioToMain on the observable directly.
     */
    fun <T> applySchedulers(observable: Observable<T>): Observable<T> = observable.ioToMain()

    fun addTo(disposable: Disposable, compositeDisposable: CompositeDisposable) = disposable.addTo(compositeDisposable)
}
