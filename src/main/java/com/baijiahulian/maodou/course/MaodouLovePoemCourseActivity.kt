package com.baijiahulian.maodou.course

import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.R
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener

/**
 * The course screen in the cards of "毛豆爱诗词": CourseActivity's course, its cards drawn by
 * MaodouLovePoemCourseAdapter in the skin of the `subject` extra ("mei_flower" or the plain one).
 */
class MaodouLovePoemCourseActivity : CourseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A course with no address closes in CourseActivity before its cards are set up
        if (isFinishing) return
        val list = findViewById<RecyclerView>(R.id.recyclerView)
        val cards = list.adapter as CourseAdapter
        val skin = MaodouLovePoemCourseAdapter(intent.getStringExtra("course_title") ?: "", intent.getStringExtra("subject"))
        // The course screen fills and refreshes its cards; the skin shows the same sessions
        cards.registerAdapterDataObserver(object : RecyclerView.AdapterDataObserver() {
            override fun onChanged() = skin.setData(cards.courseList)
        })
        skin.setOnItemClickListener(object : OnItemClickListener {
            override fun onItemClick(clickedView: View, position: Int, any: Any) {
                cards.onItemClickListener?.onItemClick(clickedView, position, any)
            }
        })
        list.adapter = skin
    }
}
