/*
 * Drives a course screen to a played card and walks view trees. playCard builds CourseActivity
 * with the extras home would pass and waits through idleUntil for the card to bind. It then waits
 * for the activity to start something and opens that intent as a SessionActivity. views lists a
 * tree depth-first, each parent before its children.
 */
package testutil

import android.content.Intent
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import com.baijiahulian.maodou.course.CourseActivity
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.tvmaodou.R
import localserver.CourseEndpoints
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The stand-in's course package [name] opened as home opens course [courseId], OK on its card [position], then the session it starts */
fun playCard(name: String, courseId: Int, position: Int): SessionActivity {
    val intent = Intent(RuntimeEnvironment.getApplication(), CourseActivity::class.java)
            .putExtra("course_id", courseId).putExtra("course_title", name).putExtra("subject", "mei_flower")
            .putExtra("course_url", CourseEndpoints.packageUrl(name)).putExtra("course_version", 1L)
    val course = Robolectric.buildActivity(CourseActivity::class.java, intent).setup().get()
    val cards = course.findViewById<RecyclerView>(R.id.recyclerView)
    // Cards bind only once the main looper runs, so the holder is null right after setup.
    idleUntil { cards.findViewHolderForAdapterPosition(position) != null }
    cards.findViewHolderForAdapterPosition(position)!!.itemView.performClick()
    var started: Intent? = null
    // nextStartedActivity removes the intent it returns, so the condition captures it as it reads
    // it, since a second read would miss it; on timeout started stays null.
    idleUntil { shadowOf(course).nextStartedActivity?.also { started = it } != null }
    return Robolectric.buildActivity(SessionActivity::class.java, started).setup().get()
}

/** [view] and every view under it */
fun views(view: View): List<View> = listOf(view) + ((view as? ViewGroup)?.let { g -> (0 until g.childCount).flatMap { views(g.getChildAt(it)) } } ?: emptyList())
