/*
 * Downloads, unpacks, caches and loads course packages, and passes other course calls straight
 * through to the repository. A download ends in handleResource, which unzips the archive, deletes
 * it, caches a CourseResource and records the path, version and time in CourseManager. loadCourse
 * reads that cache, or falls back to the recorded path. It then fetches session statuses for the
 * resource's course id and turns the result into a CourseSession list. sessionType and sessionList
 * are plain mutable fields that other classes set.
 */
package com.baijiahulian.maodou.course.viewmodel

import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.ixtavan.ei.common.retry.RetryCountFunction
import com.ixtavan.ei.download.DownloadUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.course.CourseSessionUtil
import com.baijiahulian.maodou.course.data.CourseBaseInfo
import com.baijiahulian.maodou.course.data.CourseSession
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.course.question2.CourseCache
import com.baijiahulian.maodou.course.resource.CourseResource
import com.baijiahulian.maodou.data.api.VodResponse
import com.baijiahulian.maodou.data.repo.ICourseDataRepo
import com.baijiahulian.maodou.data.vo.ConsumeTicketResponse
import com.baijiahulian.maodou.data.vo.CourseStatus
import com.baijiahulian.maodou.data.vo.fetchTeacherVideo
import com.baijiahulian.maodou.utils.FileUtils
import com.baijiahulian.maodou.utils.ZipUtils
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.Callable

class CourseViewModel(private val courseDataRepo: ICourseDataRepo) : BaseViewModel() {

    companion object {
        private val TAG = "CourseViewModel"

        /**
         * Parsed from a string once, when the companion object is first loaded.
         */
        val REVIEW_CLASS = "18".toInt()
    }

    fun getVodAuth(aliVideoId: String): Observable<VodResponse> {
        return courseDataRepo.getVodAuth(aliVideoId)
    }

    fun downloadResource(courseBaseInfo: CourseBaseInfo): Observable<DownloadUtil.DownloadState> {
        val outputPath = courseBaseInfo.coursePath
        // Every ".zip" is removed, so "/x/a.zip" is unzipped into "/x/a".
        val unZipPath = courseBaseInfo.coursePath.replace(".zip", "")
        val fileName = courseBaseInfo.name
        val downloadUrl = courseBaseInfo.courseUrl
        val version = courseBaseInfo.courseVersion
        // doOnComplete runs handleResource before the subscriber's onComplete. The files are
        // therefore unpacked and registered by the time the subscriber sees completion, and
        // anything handleResource throws reaches it as an error.
        return DownloadUtil.downloadFile(downloadUrl, outputPath)
                .retryWhen(RetryCountFunction(20))
                .doOnComplete {
                    FileLogger.debug("CourseActivity", "handleResource 222")
                    handleResource(outputPath, unZipPath, fileName, version)
                }
    }


    fun verifySession(courseId: Int): Observable<HashMap<String, CourseStatus>> {
        // The user id is taken from the current AuthManager instance, and the result maps string
        // keys to CourseStatus values.
        return courseDataRepo.verifySession(AuthManager.getInstance().uid, courseId.toInt())
    }

    /**
     * Unzipping has to come first, because the extracted folder path is what gets cached and
     * recorded. The recorded path and version are what checkCourse and CourseFileLoader read back
     * later.
     */
    fun handleResource(zipPath: String, destPath: String, name: String, version: Long) {
        val coursePath = unZipRecourse(zipPath, destPath)
        cacheCourse(name, coursePath)
        CourseManager.setCoursePath(name, coursePath)
        CourseManager.setCourseVersion(name, version)
        CourseManager.updateCourseDownloadTime(name, System.currentTimeMillis())
    }

    private fun unZipRecourse(zipPath: String, destPath: String): String {
        val file = File(zipPath)
        FileLogger.debug("unZipRecourse", "unZipRecourse start")
        ZipUtils.unzip(file, destPath)
        // The archive is deleted once extraction returns, so a later reload has to use the
        // unpacked folder.
        file.delete()
        FileLogger.debug("unZipRecourse", "unZipRecourse end $destPath")
        // Takes the first entry listed in destPath, so the archive is expected to hold a single
        // top-level folder.
        return File(destPath).listFiles()[0].absolutePath
    }

    private fun cacheCourse(name: String, savePath: String) {
        val courseResource = CourseResource(savePath)
        CourseManager.addCache(name, courseResource)
    }

    fun checkCourse(name: String, newVersion: Long): Boolean{
        // When the check fails, the stored course directory is deleted. That clears the way for a
        // fresh download.
        val ret = CourseManager.checkVersion(name, newVersion)
        if (!ret) {
            var path = CourseManager.getCoursePath(name)
            FileUtils.delete(path)
        }
        return ret
    }
    fun isDownloading(courseBaseInfo: CourseBaseInfo): Boolean {
        return DownloadUtil.isDownloading(courseBaseInfo.courseUrl)
    }

    fun getDownloadingTask(courseBaseInfo: CourseBaseInfo): Observable<DownloadUtil.DownloadState>? {
        return DownloadUtil.getDownloadingTask(courseBaseInfo.courseUrl)
    }

    // Rethrows so the load error reaches the stream's subscriber
    private fun onLoadError(name: String) {
        throw Throwable("loaderror_$name")
    }


    fun loadCourse(name: String): Observable<List<CourseSession>> {
        FileLogger.debug(TAG, "先从内存加载 :$name")

        // A memory cache hit is emitted as is. On a miss, the file load is deferred until
        // subscription by fromCallable.
        var observer = CourseManager.getCourseFromCache(name)?.let { Observable.just(it) }
                ?: run {
                    FileLogger.debug(TAG, "从文件加载 :$name")
                    Observable.fromCallable(CourseFileLoader(name)).doOnError {
                        FileLogger.debug(TAG, "onLoadError :")
                        // Throwing inside doOnError makes RxJava emit a combined error that holds
                        // both the original failure and the loaderror_<name> throwable.
                        onLoadError(name)
                    }
                }

        // Each loaded resource triggers one verifySession call for its course id, and the returned
        // status map is converted into the session list.
        return observer.flatMap {
            verifySession(it.courseModel.courseId).map { courseStatusMap ->
                getCourseSession(it, courseStatusMap)
            }
        }


    }

    /**
     * Requires a recorded course path; otherwise the !! throws and the error flows into
     * loadCourse's doOnError. On success it caches the resource, so the next loadCourse call skips
     * the file system.
     */
    private class CourseFileLoader(private val name: String): Callable<CourseResource> {
        override fun call(): CourseResource {
            return loadResourceFromFile()
        }

        fun loadResourceFromFile(): CourseResource {
            val coursePath = CourseManager.getCoursePath(name)
            FileLogger.debug(TAG, "从文件加载 coursePath :$coursePath")
            val courseResource = CourseResource(coursePath!!)
            FileLogger.debug(TAG, "从文件加载 courseResource:$courseResource")
            CourseManager.addCache(name, courseResource)
            return courseResource
        }
    }


    fun checkGameCenter() {
        courseDataRepo.checkGameCenter()
    }

    /**
     * Builds one CourseSession per course info entry, with its id turned into a string and every
     * one of its session ids preloaded. Course 7 with sessions 1 and 2 becomes ("7", name,
     * sessionIds [1, 2]) before the statuses from the map are applied.
     */
    fun getCourseSession(resource: CourseResource, courseStatusMap: Map<String, CourseStatus>): List<CourseSession> {
        val courses = resource.courseModel.courseInfoList.map {
            val courseStatus = CourseStatus()
            it.sessions.forEach {
                courseStatus.sessionIds.add(it.sessionId)
            }
            CourseSession(it.courseId.toString(), it.sessionName, courseStatus)
        }.toMutableList()
        CourseSessionUtil.updateSessionStatus(courses, courseStatusMap)
        return courses
    }

    fun fetchTeacherVideo(uid: String, courseId: Int): Observable<fetchTeacherVideo> {
        return courseDataRepo.fetchTeacherVideo(uid, courseId)
    }

    fun clickCustomize(uid: String): Observable<ConsumeTicketResponse> {
        return courseDataRepo.clickCustomize(uid)
    }

    fun checkBubble() {

    }

    fun checkWrite() {

    }

    fun clearCache() {
        // Clears CourseCache, a different object from the CourseManager cache that loadCourse
        // reads.
        CourseCache.clearCache()
    }

    fun reportComeInCourse(courseId: Int): Observable<Any> {
        return courseDataRepo.reportComeInCourse(courseId)
    }


    /** The type of the course card a session plays (REVIEW_CLASS for a review), and its sessions */
    var sessionType = 0
    /**
     * Starts empty, so readers need no null check before the list is assigned.
     */
    var sessionList: List<com.baijiahulian.maodou.course.resource.Session> = emptyList()
}
