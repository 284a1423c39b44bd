package com.ixtavan.ei.common.mvvm

import androidx.lifecycle.ViewModel

/**
 * The base of the app's view models, which BaseMvvmActivity, BaseMvvmFragment and
 * BaseDialogFragment create from their type argument.
 */
open class BaseViewModel : ViewModel()
