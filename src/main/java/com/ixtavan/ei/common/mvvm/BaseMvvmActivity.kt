/*
 * Base activity that, in onCreate, creates a fresh CompositeDisposable and a ViewModel whose class
 * is read from the subclass's generic argument. It then disposes that container in onDestroy.
 */
package com.ixtavan.ei.common.mvvm

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.GenericClassUtils
import io.reactivex.disposables.CompositeDisposable

abstract class BaseMvvmActivity<VM : BaseViewModel> : BaseActivity() {

    protected lateinit var mViewModel: VM

    lateinit var mDisposable: CompositeDisposable

    /** mDisposable under the name some screens use */
    val compositeDisposable: CompositeDisposable get() = mDisposable

    /**
     * Both lateinit fields are set only here, so subclasses must not touch them before
     * super.onCreate runs.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mDisposable = CompositeDisposable()
        mViewModel = createViewModel()
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable.dispose()
    }

    open fun createViewModel(): VM {
        val clazz = GenericClassUtils.getGenericClass<VM>(javaClass)
        // With no factory the provider's default factory is used; subclasses override
        // getViewModelFactory to supply constructor arguments.
        return if (getViewModelFactory() == null) {
            ViewModelProvider(this).get(clazz)
        } else {
            ViewModelProvider(this, getViewModelFactory()!!).get(clazz)
        }
    }

    open fun getViewModelFactory(): ViewModelProvider.Factory? {
        return null
    }
}
