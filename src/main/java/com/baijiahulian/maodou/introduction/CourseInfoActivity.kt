/*
 * Loads the course introduction for the signed-in user's uid off the main thread and shows the
 * result on it, filling the level list and one level's text in a single view. Both the initial
 * load and every list click go through showIntroduction, so the text shows whichever happened
 * last. Load errors are only logged, and the subscription is added to mDisposable.
 */
package com.baijiahulian.maodou.introduction

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.data.vo.HomeCourseLevel
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.HomeCourseViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.ixtavan.ei.common.animation.addTo

/**
 * 课程介绍: the levels of the course, the child's own highlighted, and the introduction of the one
 * chosen (at first the child's own).
 */
class CourseInfoActivity : BaseMvvmActivity<HomeCourseViewModel>() {

    private val adapter = CourseInfoAdapter()

    override fun getLayout() = R.layout.activity_course_info

    override fun getViewModelFactory(): ViewModelProvider.Factory = ViewModelFactoryHolder.getFactory()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = findViewById<RecyclerView>(R.id.courseInfoRecyclerView)
        list.layoutManager = LinearLayoutManager(this)
        list.adapter = adapter
        adapter.setOnItemClickListener(object : OnItemClickListener {
            // The clicked item arrives as Any and is cast to HomeCourseLevel, so an item of any
            // other type would throw ClassCastException here.
            override fun onItemClick(clickedView: View, position: Int, any: Any) = showIntroduction(any as HomeCourseLevel)
        })
        // The level shown first is the one matching currentLevel, falling back to the first level;
        // with an empty list nothing is shown and the content view keeps its layout text.
        mViewModel.getCourseIntroduction(AuthManager.instance.getUid()).ioToMain()
            .subscribe({ result ->
                adapter.setData(result.currentLevel, result.levels)
                (result.levels.firstOrNull { it.level == result.currentLevel } ?: result.levels.firstOrNull())?.let { showIntroduction(it) }
            }, { FileLogger.debug("CourseInfoActivity", "introduction: $it") })
            .addTo(mDisposable)
    }

    private fun showIntroduction(level: HomeCourseLevel) {
        // The level's name heads the text, followed by its contents and then its description, with
        // a newline between each joined part.
        findViewById<FontTextView>(R.id.courseInfoContent).text =
            (listOf(level.name) + level.contents + level.description).joinToString("\n")
    }
}
