/*
 * Runs media jobs sent as intents: onHandleWork reads the "bundle" extra, chooses a job by its
 * "task" string and calls a wrapper that runs a suspend function under runBlocking. The read-poem
 * line job and the small-stage job both delay one audio clip with FFMpegUtil and lay it over a
 * video. The whole read-poem job mixes several audio files, lays them over one video, records the
 * outcome in videoFinishedMap, posts MixVideoEvent and then uploads the result. uploadFile puts a
 * file into OSS and waits for it to finish; on success it reports the OSS key to the server, and
 * when that report succeeds it deletes the local file and the record cache folders. Report
 * subscriptions are collected in a CompositeDisposable that onDestroy disposes.
 */
package com.baijiahulian.maodou.course.service

import android.content.Intent
import androidx.core.app.CommonJobIntentService
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.NetWorkUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.common.ReportConstants
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.data.repo.CourseDataRepo
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.baijiahulian.maodou.camera.utils.FFMpegUtil.SynthesisCallback
import com.baijiahulian.maodou.utils.FileUploadManager
import com.baijiahulian.maodou.utils.FileUtils.RecordFileCache
import io.reactivex.disposables.CompositeDisposable
import kotlinx.coroutines.runBlocking
import org.greenrobot.eventbus.EventBus
import java.io.File
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

/**
 * 媒体文件处理 Service
 *
 * 负责视频、音频的拼接、上传等任务
 * */
class MediaTaskService : CommonJobIntentService() {

    /**
     * Collects the report subscriptions made in uploadFile; onDestroy disposes them, so report
     * callbacks that have not yet run are dropped.
     */
    private val disposable: CompositeDisposable = CompositeDisposable()

    companion object {
        const val TAG = "MediaTaskService"

        // 任务
        const val TASK_MIX_AUDIO = "mix_audio"
        // TASK_MIX_VIDEO, TASK_READ_POEM and TASK_READ_POEM_ITEM are private, so senders outside
        // this class can only use their string values.
        private const val TASK_MIX_VIDEO = "mix_video"
        const val TASK_CUT = "cut"
        private const val TASK_READ_POEM = "read_poem"
        private const val TASK_READ_POEM_ITEM = "read_poem_item"
        const val TASK_CUT_READ_POEM_ITEM = "cut_read_poem_item"
        const val TASK_MIX_AUDIO_AND_VIDEO_SMALL_STAGE = "mix_audio_and_video_small_stage"

        //拼接的文件的类型
        const val TASK_TYPE_AUDIO = 0     // 音频的类型
        // uploadFile turns each of these types into its own OSS key prefix, for example ops_audio
        // for TASK_TYPE_AUDIO and ops_readpoem_video_mix for TASK_TYPE_READ_POEM.
        const val TASK_TYPE_VIDEO = 1     // 视频和音频拼接的类型
        const val TASK_TYPE_READ_POEM = 2// 朗诵页视频的类型

        // These maps live in the companion object, so they are shared by every service instance
        // for as long as the process lives.
        var sDynamicAudioFinished: MutableMap<Int, Boolean> = mutableMapOf()
        // Keyed by course id, not opus id; doTaskReadPoemSuspend sets an entry to true when the
        // mixed video path is non-empty.
        var videoFinishedMap: MutableMap<Int, Boolean> = mutableMapOf()
        var videoTaskMap: MutableMap<Int, Boolean> = mutableMapOf()

        // The path is per user, <filesDir>/<userId>/upload, so files from different accounts go
        // into separate folders.
        fun getUploadFilePath(): String {
            return MainApplication.instance.filesDir.absolutePath + File.separator +
                    AuthManager.instance.getUserId() + File.separator + "upload"
        }

        // For opusId 42 this gives <filesDir>/<userId>/upload/video/42/. The trailing separator
        // lets callers add a file name directly, as in dir + "audio.wav".
        fun getUploadVideoFilePath(opusId: Int): String {
            return getUploadFilePath() + File.separator + "video" + File.separator + opusId + File.separator
        }
    }

    /**
     * Every wrapper below blocks, through runBlocking or waitUntilFinished, so this call returns
     * only after the whole job is done.
     */
    override fun onHandleWork(intent: Intent) {
        // An intent with no "bundle" extra is ignored without any log.
        val bundle = intent.getBundleExtra("bundle")
        if (bundle != null) {
            // A missing task becomes "", which matches no branch, so nothing runs after the log
            // line.
            val task = bundle.getString("task") ?: ""
            FileLogger.error(TAG, "onHandleIntent: $task")
            when (task) {
                // Null lists from the bundle become empty lists and a null path becomes "", so the
                // suspend code never receives null.
                TASK_READ_POEM -> {
                    val videoPath = bundle.getString("video_path")
                    val videoPathList = bundle.getStringArrayList("video_path_list") //多个视频的路径list
                    val audioPathList = bundle.getStringArrayList("audio_path")
                    val type = bundle.getInt("type")
                    val opusId = bundle.getInt("opus_id", 0)
                    val delayTime = bundle.getDouble("delay_time", 0.0)
                    val videoTotalDuring = bundle.getDouble("video_total_during", 0.0)
                    // In this branch course_id is read as an Int, while TASK_READ_POEM_ITEM and
                    // TASK_MIX_VIDEO read it as a String, so the sender must store the type that
                    // matches the task; Bundle.getInt returns the default 0 when the key holds
                    // another type.
                    val courseId = bundle.getInt("course_id", 0)
                    FileLogger.debug(TAG, "video : $videoPath  list : $videoPathList  audio : $audioPathList ")
                    doTaskReadPoem(
                        videoPathList ?: arrayListOf(),
                        opusId,
                        videoPath ?: "",
                        audioPathList ?: arrayListOf(),
                        delayTime,
                        videoTotalDuring,
                        courseId
                    )
                }
                // Handles one line of the read-poem: video_path_item is the output file,
                // video_path and audio_path are the inputs.
                TASK_READ_POEM_ITEM -> {
                    val videoPath = bundle.getString("video_path")
                    val videoPathItem = bundle.getString("video_path_item")
                    val audioPath = bundle.getString("audio_path")
                    val type = bundle.getInt("type")
                    val courseId = bundle.getString("course_id") ?: "0"
                    val isFirst = bundle.getBoolean("is_first", false)
                    val questionId = bundle.getInt("question_id", 0)
                    val questionType = bundle.getInt("question_type", 0)
                    val opusId = bundle.getInt("opus_id", 0)
                    val delayTime = bundle.getDouble("delay_time", 0.0)
                    val videoDuanDuring =
                        bundle.getDouble("crop_time", 0.0)
                    val videoStartTime = bundle.getDouble("crop_start_time", 0.0)
                    val isLast = bundle.getBoolean("is_last", false)
                    // Arguments are positional, so crop_start_time goes before crop_time here, and
                    // the wrapper then passes them to the suspend function by name.
                    doTaskReadPoemItem(
                        videoPathItem ?: "",
                        opusId,
                        videoPath ?: "",
                        audioPath ?: "",
                        courseId,
                        questionId,
                        questionType,
                        delayTime,
                        videoStartTime,
                        videoDuanDuring,
                        isFirst,
                        isLast
                    )
                }
                TASK_CUT_READ_POEM_ITEM -> {
                    val audioPath = bundle.getString("audio_path") ?: ""
                    val questionId = bundle.getInt("cut_question_id")
                    val questionType = bundle.getInt("cut_question_type")
                    val questionOrder = bundle.getInt("cut_question_order")
                    val audioBeginTime = bundle.getInt("crop_start_time")
                    val audioTimeLength = bundle.getInt("crop_time")
                    val nextPostTime = bundle.getLong("cut_nextpost_time")
                    val productTimestamp = bundle.getLong("cut_timestamp")
                    val outputPath = bundle.getString("output_path") ?: ""
                    val isLast = bundle.getBoolean("is_last")

                }
                TASK_MIX_AUDIO -> {

                }
                // Nothing is mixed in this branch; the existing file at video_path is uploaded
                // under the key chosen by "type".
                TASK_MIX_VIDEO -> {
                    val videoPath = bundle.getString("video_path") ?: ""
                    val courseId = bundle.getString("course_id") ?: ""
                    val opusId = bundle.getInt("opus_id")
                    val uploadFileType = bundle.getInt("type")
                    FileLogger.debug(
                        TAG, "videoPath : $videoPath  opusId: $opusId" +
                                "  uploadFileType : $uploadFileType" +
                                " courseId: $courseId"
                    )
                    uploadFile(videoPath, uploadFileType, opusId, courseId)
                }
                TASK_CUT -> {

                }
                // The callback does nothing, so the only result of this job is the file written to
                // output_path. cut_timestamp is the audio delay passed to FFMpegUtil.delayAudio.
                TASK_MIX_AUDIO_AND_VIDEO_SMALL_STAGE -> {
                    val audioPath = bundle.getString("audio_path") ?: ""
                    val videoPath = bundle.getString("video_path") ?: ""
                    val productTimestamp = bundle.getLong("cut_timestamp")
                    val outputPath = bundle.getString("output_path") ?: ""
                    doTaskReadOnSmallStage(
                        audioPath,
                        videoPath,
                        productTimestamp,
                        outputPath,
                        object : SynthesisCallback {
                            override fun onSuccess(output: String?) {}
                            override fun onFailed() {}
                        }
                    )
                }
            }
        }
    }

    /**
     * 小舞台的音视频合成
     * */
    private fun doTaskReadOnSmallStage(
        audioPath: String,
        videoPath: String,
        productTimeStamp: Long,
        destPath: String,
        callBack: SynthesisCallback
    ) {
        // runBlocking keeps onHandleWork's thread busy until the delay and the mix are both done.
        runBlocking {
            // The wrapper takes the audio path first, but the suspend function takes the video
            // path first, so the order is swapped here on purpose.
            doTaskReadOnSmallStageSuspend(videoPath, audioPath, productTimeStamp, destPath, callBack)
        }
    }

    /**
     * 朗读练习模块
     * */
    private fun doTaskReadPoemItem(
        coverVideoPath: String,
        opusId: Int,
        videoPath: String,
        audioPath: String,
        courseId: String,
        questionId: Int,
        questionType: Int,
        delayTime: Double,
        cropStartTime: Double,
        cropEndTime: Double,
        isFirst: Boolean,
        isLast: Boolean
    ) {
        // cropEndTime carries the bundle's crop_time value and is passed on as cropTime.
        runBlocking {
            doTaskReadPoemItemSuspend(
                coverVideoPath,
                opusId,
                videoPath,
                audioPath,
                courseId,
                questionId,
                questionType,
                delayTime,
                isFirst,
                isLast,
                cropEndTime,
                startTime = cropStartTime
            )
        }
    }

    /**
     * 处理朗读模块的拼接音频，拼接视频
     * */
    private fun doTaskReadPoem(
        videoPathList: List<String>,
        opusId: Int,
        videoPath: String,
        audioPath: List<String>,
        delayTime: Double,
        totalDuring: Double,
        courseId: Int
    ) {
        // Only the opus id, the audio list, the course id and the single video path reach the
        // suspend code.
        runBlocking {
            doTaskReadPoemSuspend(opusId, audioPath, courseId, videoPath)
        }
    }

    /**
     * 上传文件
     * */
    private fun uploadFile(filePath: String?, uploadType: Int, opusId: Int, courseId: String) {
        // This report is sent before any check, so it goes out even when the file turns out to be
        // missing.
        ReportUtils.reportWithSelfServer("second_course_finish_popup", "start_uploading_video")
        val netTypeName = NetWorkUtil.getNetworkTypeName(MainApplication.instance)
        FileLogger.debug(TAG, "uploadFile : $filePath  uploadType : $uploadType  opusId : $opusId  net: $netTypeName")
        // A null or empty path returns before any upload, report or deletion.
        if (filePath.isNullOrEmpty()) {
            return
        }

        if (!File(filePath).exists()) {
            FileLogger.debug(TAG, "uploadFile don't exist")
            return
        }
        var url = ""
        // The key is built from the user id and the opus id; for example, type 2 with opus 7 gives
        // ops_readpoem_video_mix/<userId>/7/video.mp4.
        when (uploadType) {
            TASK_TYPE_AUDIO -> {
                url = "ops_audio/${AuthManager.instance.getUserId()}/${opusId}/audio.wav"
            }
            TASK_TYPE_VIDEO -> {
                url = "ops_video_mix/${AuthManager.instance.getUserId()}/${opusId}/video.mp4"
            }
            TASK_TYPE_READ_POEM -> {
                url =
                    "ops_readpoem_video_mix/${AuthManager.instance.getUserId()}/${opusId}/video.mp4"
            }
        }
        FileLogger.debug(TAG, "url : $url")
        // Only onSuccess sets this flag, and it is read after waitUntilFinished; a failure leaves
        // it false, so the method returns without reporting or deleting anything.
        var result = false
        val uploadTask =
            CourseDataRepo.instance.uploadToOss(
                url,
                filePath,
                object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
                    override fun onSuccess(request: PutObjectRequest?, putResult: PutObjectResult?) {
                        FileLogger.debug(TAG, "uploadFile success opusId : $opusId")
                        result = true
                    }

                    override fun onFailure(
                        request: PutObjectRequest?,
                        clientException: ClientException?,
                        serviceException: ServiceException?
                    ) {
                        FileLogger.debug(TAG, "uploadFile failure opusId : $opusId")
                    }
                }
            )
        // If uploadToOss returns null there is nothing to wait for, and result stays false unless
        // the callback has already run.
        uploadTask?.waitUntilFinished()
        FileLogger.debug(TAG, "waitUntilFinished $result")
        if (!result) {
            return
        }
        // The upload record is removed once the OSS upload succeeds, before the server report, so
        // a failed report does not bring the record back.
        FileUploadManager.instanceDelegate.removeInfoInFileUploadManager(opusId)
        // Tells the server which OSS key holds this opus's media; the success branch does the
        // local cleanup.
        val reportEventDis = CourseDataRepo.instance.reportOssVideo(opusId, url)
            .subscribe(
                {
                    // The file is deleted only after the report succeeds, so after a failed upload
                    // or a failed report the file stays on disk and can be uploaded again.
                    val file = File(filePath)
                    if (file.exists()) {
                        FileLogger.debug(
                            TAG,
                            "视频删除完成 $filePath  $opusId  $url"
                        )
                        file.delete()
                    }
                    // The whole audio and video record cache folders are cleared, not only the
                    // file that was uploaded.
                    RecordFileCache.deleteDir(RecordFileCache.audioDir)
                    FileLogger.debug(TAG, "删除音频文件夹 ${RecordFileCache.audioDir}")
                    RecordFileCache.deleteDir(RecordFileCache.videoDir)
                    FileLogger.debug(TAG, "删除视频文件夹 ${RecordFileCache.videoDir}")
                    FileLogger.debug(TAG, "上报视频完成  $filePath  $opusId  $url")
                    val params = hashMapOf<String, Any>()
                    params["course"] = courseId
                    ReportConstants.report(
                        "upload_work_video_success",
                        ReportConstants.buildParams(params)
                    )
                },
                {
                    // A failed report is only logged; the local file and the cache folders are
                    // kept.
                    FileLogger.error(TAG, "上传视频失败：$it")
                }
            )
        // Added to the shared CompositeDisposable so that onDestroy can cancel it.
        reportEventDis.addTo(disposable)
    }

    /** The small stage's work: the child's audio delayed to its start in the video, laid over it */
    private suspend fun doTaskReadOnSmallStageSuspend(videoPath: String, audioPath: String, productTimeStamp: Long, destPath: String, callBack: SynthesisCallback) {
        // The delayed clip is written next to the output; for a destPath of /x/out.mp4 it becomes
        // /x/out.mp4.clip.wav.
        val clip = "$destPath.clip.wav"
        // suspendCoroutine turns FFMpegUtil's callback into a Boolean: true on onSuccess, false on
        // onFailed.
        val delayed = suspendCoroutine<Boolean> { c ->
            FFMpegUtil.delayAudio(audioPath, productTimeStamp, clip, object : SynthesisCallback {
                override fun onSuccess(output: String?) = c.resume(true)
                override fun onFailed() = c.resume(false)
            })
        }
        // When the delay step fails, the mix is skipped and the caller's onFailed is called.
        if (!delayed) {
            callBack.onFailed()
            return
        }
        // The caller's onSuccess receives whatever string mixVideoAndAudioSuspend returns, using
        // the delayed clip as the audio track.
        callBack.onSuccess(FFMpegUtil.mixVideoAndAudioSuspend(videoPath, clip, destPath))
    }

    /** One line of the video read-poem: the line's audio delayed by its delay, laid over its video */
    private suspend fun doTaskReadPoemItemSuspend(coverVideoPath: String, opusId: Int, videoPath: String, audioPath: String, courseId: String, questionId: Int,
                                                  questionType: Int, delayTime: Double, isFirst: Boolean, isLast: Boolean, cropTime: Double, startTime: Double) {
        // delayTime is in seconds and is turned into milliseconds, so 1.25 becomes 1250. The
        // result is ignored because the callback is empty.
        doTaskReadOnSmallStageSuspend(videoPath, audioPath, (delayTime * 1000).toLong(), coverVideoPath, object : SynthesisCallback {
            override fun onSuccess(output: String?) {}
            override fun onFailed() {}
        })
        // DynamicAudioEvent is posted only for the line marked last, and it is posted whether or
        // not the mix succeeded.
        if (isLast) {
            EventBus.getDefault().post(DynamicAudioEvent(opusId))
        }
    }

    /** The whole video read-poem: the lines' audio mixed, laid over the MV, uploaded as the work's video */
    private suspend fun doTaskReadPoemSuspend(opusId: Int, audioPath: List<String>, courseId: Int, videoPath: String) {
        val dir = getUploadVideoFilePath(opusId)
        // Creates the per-opus upload folder before FFmpeg writes audio.wav and video.mp4 into it.
        File(dir).mkdirs()
        // The path returned by mixAudio becomes the audio input for the video mix.
        val audio = FFMpegUtil.mixAudio(audioPath, dir + "audio.wav")
        val video = FFMpegUtil.mixVideoAndAudioSuspend(videoPath, audio, dir + "video.mp4")
        videoFinishedMap[courseId] = video.isNotEmpty()
        // MixVideoEvent is posted before the upload starts and also when the mix produced nothing.
        EventBus.getDefault().post(MixVideoEvent(opusId))
        // An empty video path makes uploadFile return early, after its start report has been sent.
        uploadFile(video, TASK_TYPE_READ_POEM, opusId, courseId.toString())
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels report subscriptions that are still pending so their callbacks do not run after
        // the service has been destroyed.
        disposable.dispose()
    }
}
