/*
 * Loads the levels for the signed-in uid and marks the current one selected before a horizontal
 * CourseLevelAdapter gets them. currentLevel and levels are kept as fields because the click
 * handler needs them later. Tapping another level builds LevelChangeDialogFragment through ARouter
 * with the target, the current level and the list. The activity finishes only when the dialog
 * reports a successful switch.
 */
package com.baijiahulian.maodou.introduction

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.alibaba.android.arouter.launcher.ARouter
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.vo.HomeCourseLevel
import com.baijiahulian.maodou.dialog.LevelChangeDialogFragment
import com.baijiahulian.maodou.level.adapter.CourseLevelAdapter
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.addTo

/**
 * 课程等级: the course levels, the child's own selected; choosing another asks, in the level
 * change dialog, to switch to it, and the screen closes once switched.
 */
class CourseLevelActivity : BaseMvvmActivity<HomeCourseViewModel>() {

    /**
     * Set from the server result, and the click handler compares taps against it.
     */
    private var currentLevel = 0
    private var levels: List<HomeCourseLevel> = ArrayList()

    override fun getLayout() = R.layout.activity_course_level

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactoryHolder.getFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adapter = CourseLevelAdapter(this)
        val list = findViewById<RecyclerView>(R.id.courseLevelRecyclerView)
        list.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        list.adapter = adapter
        adapter.setOnItemClickListener(object : CourseLevelAdapter.OnItemClickListener {
            override fun onClick(level: HomeCourseLevel, position: Int, view: View) {
                // Tapping the level already held does nothing.
                if (level.level != currentLevel) openLevelChange(level)
            }
        })
        mViewModel.getCourseLevel(AuthManager.instance.getUid()).ioToMain()
            .subscribe({ result ->
                currentLevel = result.currentLevel
                levels = result.levels
                // Every item is assigned, not just the match, so only items whose level equals
                // currentLevel end up selected.
                levels.forEach { it.isSelected = it.level == currentLevel }
                adapter.setData(levels)
            }, { FileLogger.debug("CourseLevelActivity", "levels: $it") })
            .addTo(mDisposable)
    }

    private fun openLevelChange(target: HomeCourseLevel) {
        // The list is copied into an ArrayList, a Serializable type the argument can carry. If the
        // route yields no LevelChangeDialogFragment, the safe cast gives null and no dialog is
        // shown.
        val dialog = ARouter.getInstance().build("/dialog/LevelChangeDialogFragment")
            .withInt(LevelChangeDialogFragment.ARG_PARAM_SELECT_LEVEL, target.level)
            .withInt(LevelChangeDialogFragment.ARG_PARAM_CURRENT_LEVEL, currentLevel)
            .withSerializable(LevelChangeDialogFragment.ARG_PARAM_LEVEL_LIST, ArrayList(levels))
            .navigation(this) as? LevelChangeDialogFragment ?: return
        dialog.setSwitchCourseLevelCallBack(object : LevelChangeDialogFragment.SwitchCourseLevelCallBack {
            // On a successful switch this screen closes, returning to the screen it was opened
            // from.
            override fun onSuccess() = finish()
        })
        dialog.show(supportFragmentManager, "LevelChangeDialogFragment")
    }
}
