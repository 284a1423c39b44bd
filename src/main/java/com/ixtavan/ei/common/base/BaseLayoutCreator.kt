package com.ixtavan.ei.common.base

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import com.ixtavan.ei.common.res.SoundResources

/**
 * An activity's content view: the baseContainer that its state layout is added to.
 */
object BaseLayoutCreator {

    fun createLayout(inflater: LayoutInflater, activity: Activity): View {
        return LinearLayout(activity).apply {
            id = SoundResources.Id.baseContainer
            orientation = LinearLayout.VERTICAL
        }
    }
}
