/*
 * Base for fragments that build their view model in onViewCreated, typed by the subclass's generic
 * argument and optionally created through a factory the subclass supplies. The shared disposable
 * bag is cleared in onDestroy.
 */
package com.ixtavan.ei.common.mvvm

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseFragment
import com.ixtavan.ei.common.logging.GenericClassUtils
import io.reactivex.disposables.CompositeDisposable

abstract class BaseMvvmFragment<VM : BaseViewModel>() : BaseFragment() {
    protected lateinit var mViewModel: VM
    protected var mDisposable = CompositeDisposable()



    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs on each view creation, but ViewModelProvider returns the existing instance
        // while the fragment's store survives, so state is kept across view recreation.
        mViewModel = createViewModel()
    }

    private fun createViewModel(): VM {
        val type = GenericClassUtils.getGenericClass<VM>(this.javaClass)
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(type)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(type)
        }
    }

    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable.clear()
    }
}
