/*
 * Abstract activity base combining the MVVM base activity with the SpineApplication interface.
 */
package com.baijiahulian.maodou.spine

import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.mvvm.BaseViewModel

abstract class BaseSpineActivity<VM : BaseViewModel> : BaseMvvmActivity<BaseViewModel>(), SpineApplication {
}
