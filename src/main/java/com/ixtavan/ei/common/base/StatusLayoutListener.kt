/*
 * Forwards the state manager's show and hide events to the activity's hooks. For id 4, it focuses
 * the netWorkReload view and moves the guide image onto it.
 */
package com.ixtavan.ei.common.base

import android.view.View
import com.ixtavan.ei.common.res.SoundResources

class StatusLayoutListener(private val activity: BaseActivity) : OnShowHideViewListener {
    override fun onShowView(view: View, id: Int) {
        activity.onShowView(view, id)
        if (id == 4){
            view.findViewById<View>(SoundResources.Id.netWorkReload)?.also {
                it?.post {
                    it.requestFocus()
                    activity.resetGuideFocusView(it)
                }
            }
        }
    }

    override fun onHideView(view: View, id: Int) {
        activity.onHideView(view, id)
    }
}
