/*
 * Checks that the cleaning job deletes an older downloaded course only once the app's files
 * directory reaches 80 MB, and that it keeps the course being opened. Two course folders are
 * recorded in CourseManager with download times 0 and 1. The work is enqueued through
 * JobIntentService to confirm that the scheduler targets CleanService. onHandleWork is then called
 * by reflection twice: first with only the small course files, then after an 80 MB file has been
 * added.
 */
package com.baijiahulian.maodou.service

import android.app.job.JobScheduler
import android.content.ComponentName
import android.content.Intent
import android.os.Bundle
import androidx.core.app.JobIntentService
import com.baijiahulian.maodou.course.resource.CourseManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.io.File
import java.io.RandomAccessFile

@RunWith(RobolectricTestRunner::class)
class CleanServiceTest {

    @Test
    fun deletesAnOlderCourseOnceTheFilesHold80Mb() {
        val app = RuntimeEnvironment.getApplication()
        // Two downloaded courses, recorded as CourseViewModel.handleResource records them
        val older = File(app.filesDir, "course/poem1").apply { mkdirs(); resolve("course.json").writeText("{}") }
        val opened = File(app.filesDir, "course/poem2").apply { mkdirs(); resolve("course.json").writeText("{}") }
        // forEachIndexed gives poem1_1 download time 0 and poem2_2 time 1, so poem1_1 is the older
        // course.
        listOf("poem1_1" to older, "poem2_2" to opened).forEachIndexed { i, (name, dir) ->
            CourseManager.setCoursePath(name, dir.path)
            CourseManager.updateCourseDownloadTime(name, i.toLong())
        }
        // Enqueued as CourseActivity does when it opens poem2_2
        val work = Intent(app, CleanService::class.java).putExtra("task_bundle", Bundle().apply { putString("current_course_name", "poem2_2") })
        JobIntentService.enqueueWork(app, CleanService::class.java, 2, work)
        // single() fails unless exactly one job is pending, so this also checks that enqueueWork
        // scheduled one job for CleanService.
        assertEquals(ComponentName(app, CleanService::class.java), app.getSystemService(JobScheduler::class.java).allPendingJobs.single().service)
        // The scheduler's shadow keeps no work items: the work is handed to the service as the job would
        val onHandleWork = CleanService::class.java.getDeclaredMethod("onHandleWork", Intent::class.java).apply { isAccessible = true }

        // Each pass sets up a fresh service; with only two small course.json files the total stays
        // far below 80 MB, so nothing is removed.
        onHandleWork.invoke(Robolectric.setupService(CleanService::class.java), work)
        assertTrue(older.exists())

        // setLength extends the file to 80 shl 20 = 83,886,080 bytes without writing data, which
        // brings the directory's total to at least 80 MB.
        RandomAccessFile(File(app.filesDir, "big.bin"), "rw").use { it.setLength(80L shl 20) }
        onHandleWork.invoke(Robolectric.setupService(CleanService::class.java), work)
        assertFalse(older.exists())
        // The deleted course's recorded path is cleared to an empty string.
        assertEquals("", CourseManager.getCoursePath("poem1_1"))
        assertTrue(opened.exists())
    }
}
