/*
 * Sample fragment that supplies its ViewModel through a custom factory built with fixed arguments
 * instead of the default.
 */
package com.ixtavan.ei.common.mvvm

import androidx.lifecycle.ViewModelProvider

class TestFragment : BaseMvvmFragment<TestViewModel>() {

    override fun getLayout(): Int {
        TODO("Not yet implemented")
    }

    override fun getViewModelFactory(): ViewModelProvider.Factory? {
        return ViewModelFactory(1, 1, "")
    }
}
