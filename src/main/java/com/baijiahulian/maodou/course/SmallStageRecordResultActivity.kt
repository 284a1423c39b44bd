/*
 * Shows a child the result of a small-stage recording and then sends the recorded audio onward.
 * Startup reads the question, the delay values and the local file paths from the intent. It also
 * starts an FFmpeg job that writes a delayed copy of the recorded audio. If a mixed result video
 * already exists on disk, one ExoPlayer loops it; otherwise one player loops the MV while a second
 * player starts the raw recording after delayTime, and both restart together on each loop. The
 * finish button waits for the delay job, then uploads the delayed audio to OSS, reports the object
 * key, optionally queues a mix_video job and opens ResultActivity.
 */
package com.baijiahulian.maodou.course

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.View
import androidx.appcompat.widget.AppCompatImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.app.JobIntentService
import androidx.lifecycle.ViewModelProvider
import com.airbnb.lottie.LottieAnimationView
import com.alibaba.android.arouter.launcher.ARouter
import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.PutObjectRequest
import com.alibaba.sdk.android.oss.model.PutObjectResult
import com.ixtavan.ei.common.animation.addTo
import com.ixtavan.ei.common.animation.ioToMain
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.mvvm.BaseMvvmActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.common.logging.NetWorkUtil
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.MainApplication
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.camera.utils.FFMpegUtil
import com.baijiahulian.maodou.common_log.ReportUtils
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.maodou.course.resource.CourseItemType
import com.baijiahulian.maodou.course.resource.CourseModel
import com.baijiahulian.maodou.course.resource.CourseResource
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.CourseManager
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.dialog.BtnOnClickListener
import com.baijiahulian.maodou.dialog.CommonStyleDialogFragment
import com.baijiahulian.maodou.ui.ResultActivity
import com.baijiahulian.maodou.ui.widgets.CustomPlayerView
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.FileUtils.RecordFileCache
import com.baijiahulian.maodou.utils.ViewModelFactoryHolder
import com.baijiahulian.maodou.viewmodel.CourseDataViewModel
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.SimpleExoPlayer
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import io.reactivex.functions.Consumer
import java.io.File
import java.lang.ref.WeakReference
import java.util.HashMap

/**
 * 小舞台录制结果页面
 */
class SmallStageRecordResultActivity : BaseMvvmActivity<CourseDataViewModel>() {

    /**
     * Supplies the shared factory so the base class can build CourseDataViewModel, which
     * uploadAudio later reaches as mViewModel.
     */
    override fun getViewModelFactory(): ViewModelProvider.Factory {
        return ViewModelFactoryHolder.getFactory()
    }

    override fun getLayout(): Int {
        return R.layout.activity_video_record_result
    }

    //音频延迟
    // 音频延迟的状态，0进行中，1成功，2失败
    private var audioDelayStatus = 0
    /**
     * Raw recording in the record directory, named by
     * RecordFileCache.getAudioFileName(questionV3); set in initData, then played by playAudio and
     * used as the delayAudio input.
     */
    private var workAudioPath: File? = null
    /**
     * Output of the FFmpeg delay, <prefix>_clip.wav; it is set before the job starts, so it is
     * non-null even while audioDelayStatus is still 0.
     */
    private var delayAudioFile: File? = null
    /**
     * Delay amount from the question's PRODUCTTIMESTAMP param, passed to FFMpegUtil.delayAudio;
     * also the fallback for delayTime.
     */
    private var productTime: Long = 0

    /**
     * Single player shared by the mixed video and the MV; playMixVideo and playMvVideo build it
     * only when null and reuse it afterwards.
     */
    private var mainPlayer: SimpleExoPlayer? = null
    /**
     * Replaced by a freshly built player on every playAudio call, so each loop starts the
     * recording from the beginning.
     */
    private var audioPlayer: SimpleExoPlayer? = null

    //是否已经有了合成的作品，true为已经生成，false为未生成
    private var hasMixWork = false

    /**
     * Read from the intent extras, then overwritten by session.sessionId in initData; the second
     * value is the one goToResult sends.
     */
    private var sessionId: Int = 0
    private var courseId: Int = 0
    private var opusId: Int = 0
    private var courseModel: CourseResource? = null
    private var resource: CourseModel? = null
    private var session: Session? = null
    private var sessionPosition: Int = 0

    /**
     * Session type from the intent's Session, forwarded to ResultActivity; it stays 0 when the
     * course is not in the cache.
     */
    private var type = 0
    /**
     * Milliseconds between starting the MV and starting the raw recording. initData takes
     * audio_delay_time and falls back to productTime when that extra is absent or 0.
     */
    private var delayTime: Long = 0

    /**
     * Listener attached to mainPlayer. onDestroy tests it to decide whether mainPlayer must be
     * released.
     */
    private var eventListener: VideoEventListener? = null
    /**
     * Set in onStop and cleared in onStart; VideoEventListener returns early while it is true, so
     * a stopped page does not restart playback.
     */
    private var onPageStop = false

    /**
     * Carries the delayed playAudio posts; onDestroy clears every pending post through it.
     */
    private var mainHandler: MainHandler? = null

    /**
     * Question taken from the current_question extra, or an empty Question; its file prefix names
     * the result, clip and audio files.
     */
    private var questionV3: Question = Question()

    //合成作品生成才会用的视频路径
    private var workVideoPath: String = ""
    //mv路径
    private var mvPath: String = ""

    /**
     * Appended to the course title prefix in report params and forwarded to ResultActivity.
     */
    private var courseSessionName: String = ""

    /**
     * Builds the handler before initData, so it exists when onStart posts the delayed audio start.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        findViewById<FontTextView>(ResourceIds.ViewIds.uploadHintTextView).visibility = View.INVISIBLE
        mainHandler = MainHandler(this)
        initData()
        // Disables the button first so repeated taps cannot start a second upload. Every branch
        // except a successful upload enables it again.
        findViewById<AppCompatImageView>(ResourceIds.ViewIds.resultVideoFinishBtn).setOnClickListenerWithEffect {
            findViewById<View>(ResourceIds.ViewIds.resultVideoFinishBtn).isEnabled = false
            FileLogger.debug(TAG, "click to finished delayAudioFile：${delayAudioFile?.absolutePath}")
            // Status 0 means FFmpeg has not finished, so the tap is ignored and no report is sent.
            // Status 1 uploads the clip, and any other status skips the upload.
            when (audioDelayStatus) {
                0 -> {//进行中
                    FileLogger.debug(TAG,"延时音频进行中")
                    findViewById<View>(ResourceIds.ViewIds.resultVideoFinishBtn).isEnabled = true
                    return@setOnClickListenerWithEffect
                }
                1 -> {//延时成功
                    FileLogger.debug(TAG, "延时音频成功")
                    if (delayAudioFile != null && delayAudioFile!!.exists()) {
                        uploadAudio(delayAudioFile!!)
                    } else {
                        FileLogger.debug(TAG, "处理的音频文件不存在")
                    }
                }
                else -> {//延时失败
                    FileLogger.debug(TAG, "延时失败成功")
                    findViewById<View>(ResourceIds.ViewIds.resultVideoFinishBtn).isEnabled = true
                    goToResult()
                }
            }
            val params = HashMap<String,String>()
            // Course key is the title up to its first underscore plus the session name; for
            // example, "abc_2" with "S1" gives "abcS1".
            params["course"] = AppGlobals2.courseTitle.split("_").first() + courseSessionName
            ReportUtils.reportWithSelfServer("second_course_finish_popup","follow_up_results_page_finish",params)
        }

        // onCreate already runs on the main thread, so this posts nothing and plays the tip sound
        // at once.
        runOnUiThread {
            AudioPlayer.play("record_result_tips.mp3",1)
        }

        val params = HashMap<String,String>()
        params["course"] = AppGlobals2.courseTitle.split("_").first() + courseSessionName
        ReportUtils.reportWithSelfServer("second_course_finish_popup","enter_follow_up_results_page",params)

    }

    /**
     * On a start or a return from the background, playback is rebuilt from the beginning. In MV
     * mode the recording is started delayTime ms after the MV, which keeps the two aligned.
     */
    override fun onStart() {
        super.onStart()
        FileLogger.debug(TAG, "onStart is called hasMixWork:$hasMixWork")
        onPageStop = false
        if (hasMixWork) {
            playMixVideo()
        } else {
            playMvVideo()
            mainHandler?.postDelayed({
                playAudio()
            }, delayTime)
        }
    }

    /**
     * playMixVideo only prepares the player, so this is where mixed playback actually starts after
     * onStart.
     */
    override fun onResume() {
        super.onResume()
        FileLogger.debug(TAG, "onResume is called hasMixWork:$hasMixWork")
        if (hasMixWork) {
            mainPlayer?.playWhenReady = true
        } else {
            mainPlayer?.playWhenReady = true
            audioPlayer?.playWhenReady = true
        }
    }

    override fun onStop() {
        super.onStop()
        // Makes VideoEventListener ignore later state changes until onStart sets it back to
        // false.
        onPageStop = true
        // Rewinding both players here keeps them paired at position 0, although onStart
        // re-prepares them anyway.
        mainPlayer?.seekTo(0)
        mainPlayer?.playWhenReady = false
        audioPlayer?.seekTo(0)
        audioPlayer?.playWhenReady = false
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the pending delayed playAudio posts first, so none of them fires after the
        // players are released.
        mainHandler?.removeCallbacksAndMessages(null)
        if (eventListener != null) {
            mainPlayer?.playWhenReady = false
            mainPlayer?.removeListener(eventListener!!)
            mainPlayer?.release()
            eventListener = null
        }
        audioPlayer?.playWhenReady = false
        audioPlayer?.release()
        audioPlayer = null
    }

    override fun onBackPressed() {
        //禁止返回键点击
    }

    companion object {
        const val TAG = "SmallStageRecordResultActivity"

        /**
         * Loops playback. When mainPlayer ends, or drops to idle without an error, it re-prepares
         * the same source and restarts it; in MV mode it also stops the recording and starts it
         * again after delayTime.
         */
        class VideoEventListener(activity: SmallStageRecordResultActivity) : Player.EventListener {
            /**
             * Weak reference so that a player callback arriving late does not keep a destroyed
             * activity alive.
             */
            private val weakReference = WeakReference<SmallStageRecordResultActivity>(activity)

            override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
                FileLogger.debug(TAG, "onPlayerStateChanged $playWhenReady  $playbackState")
                val activity = weakReference.get() ?: return
                // Ignores state changes made by onStop's seekTo and pause, which would otherwise
                // trigger a restart while the page is hidden.
                if (activity.onPageStop) return

                if (playbackState == Player.STATE_ENDED) {
                    FileLogger.debug(TAG, "播放结束 hasMixWork：${weakReference.get()?.hasMixWork}")
                    if (weakReference.get()?.hasMixWork == true) {
                        activity.playMixVideo()
                        activity.mainPlayer?.playWhenReady = true
                    } else {
                        activity.playMvVideo()
                        activity.mainPlayer?.playWhenReady = true

                        // Stops the previous recording right away; the posted playAudio then
                        // builds a new player after delayTime, just as onStart does.
                        activity.audioPlayer?.stop()
                        val position = weakReference.get()
                        position?.apply {
                            mainHandler?.postDelayed({
                                weakReference.get()?.playAudio()
                            }, weakReference.get()!!.delayTime)
                        }

                    }


                } else if (playbackState == Player.STATE_READY) {
                    FileLogger.debug(TAG, "播放开始 hasMixWork：${weakReference.get()?.hasMixWork}")

                } else if (playbackState == Player.STATE_IDLE) {
                    FileLogger.debug(TAG, "playbackState == Player.STATE_IDLE")
                    // An idle state caused by a playback error is left alone; re-preparing would
                    // probably fail again in a loop.
                    if (activity.mainPlayer?.playbackError != null) return

                    if (weakReference.get()?.hasMixWork == true) {
                        activity.playMixVideo()
                        activity.mainPlayer?.playWhenReady = true
                    } else {
                        activity.playMvVideo()
                        activity.mainPlayer?.playWhenReady = true

                        activity.audioPlayer?.stop()
                        val position = weakReference.get()
                        position?.apply {
                            mainHandler?.postDelayed({
                                weakReference.get()?.playAudio()
                            }, weakReference.get()!!.delayTime)
                        }
                    }
                }

            }
        }

        /**
         * Created on the main thread in onCreate, so the no-argument Handler constructor binds it
         * to the main looper. handleMessage does nothing beyond the null check; the activity only
         * uses it for postDelayed.
         */
        class MainHandler(activity: SmallStageRecordResultActivity)
            : Handler() {
            private val weakReference = WeakReference(activity)

            override fun handleMessage(msg: Message) {
                if (weakReference.get() == null) return

            }
        }
    }

    /**
     * 播放音频
     */
    private fun playAudio() {
        FileLogger.debug(TAG, "playAudio is called ")
        // Does nothing when the recording file is missing; the MV then plays with no voice.
        if (workAudioPath == null || !workAudioPath!!.exists()) return
        // Releases the previous instance before replacing it, because every loop calls this again.
        audioPlayer?.release()
        audioPlayer = SimpleExoPlayer.Builder(this).build()
        // Binds the new player to the audio view each time, because the view still holds the
        // released player.
        findViewById<CustomPlayerView>(ResourceIds.ViewIds.resultAudioPlayer).player = audioPlayer
        audioPlayer?.prepare(createMediaSource(workAudioPath!!.absolutePath))
        audioPlayer?.playWhenReady = true
    }

    /**
     * 播放合成的视频
     */
    private fun playMixVideo() {
        FileLogger.debug(TAG, "playMixVideo is called mainPlayer:$mainPlayer")
        // Builds the shared player only once. Any old listener is removed before a new one is
        // added, so exactly one VideoEventListener drives the loop.
        if (mainPlayer == null) {
            mainPlayer = SimpleExoPlayer.Builder(this).build()
            eventListener?.let {
                mainPlayer?.removeListener(it)
            }
            eventListener = VideoEventListener(this)
            mainPlayer?.addListener(eventListener!!)
            findViewById<CustomPlayerView>(ResourceIds.ViewIds.resultPlayer).player = mainPlayer
        }

        FileLogger.debug(TAG, "playMixVideo is called path:$workVideoPath")
        // Prepares workVideoPath, which initData sets only when the mixed file exists.
        // playWhenReady is left to onResume or to the listener.
        mainPlayer?.prepare(createMediaSource(workVideoPath))
    }

    /**
     * 播放mv视频
     */
    private fun playMvVideo() {
        FileLogger.debug(TAG, "playMvVideo is called ")
        // With no MV path nothing is prepared, so the listener never loops and only the delayed
        // recording plays.
        if (TextUtils.isEmpty(mvPath)) {
            FileLogger.debug(TAG, "合成所需的mv为空")
            return
        }

        // Turns the stored MV resource path into a local file through ResourcePathCache.
        val resourceFile = ResourcePathCache.getResourceFile(mvPath)
        if (mainPlayer == null) {
            mainPlayer = SimpleExoPlayer.Builder(this).build()
            eventListener?.let {
                mainPlayer?.removeListener(it)
            }
            eventListener = VideoEventListener(this)
            mainPlayer?.addListener(eventListener!!)
            findViewById<CustomPlayerView>(ResourceIds.ViewIds.resultPlayer).player = mainPlayer
        }

        mainPlayer?.prepare(createMediaSource(resourceFile!!.absolutePath))
        mainPlayer?.playWhenReady = true
    }

    /**
     * Starts the FFmpeg job that delays the recording by productTime ms and writes it to the clip
     * file. initData calls it after setting workAudioPath, because the let block skips when that
     * path is null.
     */
    private fun delayAudio() {
        FileLogger.debug(TAG, "delayAudio is called workAudioPath:${workAudioPath?.absolutePath}")
        workAudioPath?.let {
            delayAudioFile = File(RecordFileCache.getRecordDir(), RecordFileCache.getFilePrefix(questionV3) + "_clip.wav")
            FFMpegUtil.delayAudio(it.absolutePath, productTime, delayAudioFile!!.absolutePath, object : FFMpegUtil.SynthesisCallback {
                // The status is set before the button is enabled, so the next tap reads the final
                // outcome.
                override fun onSuccess(newVideoPath: String?) {
                    FileLogger.debug(TAG, "小舞台语音延迟成功:delayAudioFile:${delayAudioFile!!.absolutePath}")
                    audioDelayStatus = 1
                    // FFmpeg may call back off the main thread, so the button change is posted to
                    // the UI thread.
                    runOnUiThread {
                        findViewById<View>(ResourceIds.ViewIds.resultVideoFinishBtn).isEnabled = true
                    }
                }

                override fun onFailed() {
                    FileLogger.debug(TAG, "小舞台语音延迟失败")
                    // Status 2 makes the finish button skip the upload and go straight to
                    // ResultActivity.
                    audioDelayStatus = 2
                    runOnUiThread {
                        findViewById<View>(ResourceIds.ViewIds.resultVideoFinishBtn).isEnabled = true
                    }
                }

            })
        }
    }

    private fun initData() {
        // A missing or wrong-typed extra yields an empty Question, so the file names are still
        // built from it.
        questionV3 = intent?.getSerializableExtra("current_question") as? Question ?: Question()
        productTime = 0
        // Every param is scanned, so if several have the PRODUCTTIMESTAMP type, the last one's
        // value wins.
        questionV3.params.forEach {
            if (it.type == CourseItemType.PRODUCTTIMESTAMP.value) {
                productTime = it.value.toLong()
                FileLogger.debug(TAG, "productTimeStamp:$productTime")
            }
        }
        opusId = intent?.getIntExtra("opus_id", 0) ?: 0

        //音频延时
        delayTime = intent?.getLongExtra("audio_delay_time", productTime) ?: productTime
        if (delayTime == 0L) {
            delayTime = productTime
        }
        FileLogger.debug(TAG, "delayTime:$delayTime")

        //合成后的作品本地缓存路径
        val mixVideoFile = File(RecordFileCache.getRecordDir(), RecordFileCache.getFilePrefix(questionV3) + "_result.mp4")
        //本地mv路径
        mvPath = intent?.getStringExtra("video_result_mv") ?: ""
        //本地音频路径
        workAudioPath = File(RecordFileCache.getRecordDir(), RecordFileCache.getAudioFileName(questionV3))
        //音频需要延迟，延迟后的音频是delayAudioFile
        delayAudio()

        //已经合成视频，直接播放
        if (mixVideoFile.exists()) {
            hasMixWork = true
            workVideoPath = mixVideoFile.absolutePath
            FileLogger.debug(TAG, "合成作品已经生成 hasMixWork:$hasMixWork workVideoPath:$workVideoPath")
        } else {//未生成合成作品，单独播放音频
            hasMixWork = false
            FileLogger.debug(TAG, "合成作品未生成，单独播放")
            if (workAudioPath != null && workAudioPath!!.exists()) {
                FileLogger.debug(TAG, "音频文件存在 $workAudioPath 播放音频")
            } else {
                FileLogger.debug(TAG, "音频文件不存在 $workAudioPath")
            }
        }

        // Without a cached course, initData returns here; session, type, courseId and sessionId
        // keep their defaults, so goToResult sends zeros.
        courseModel = CourseManager.getCourseFromCache(AppGlobals2.courseTitle)
        if (courseModel == null) return
        resource = courseModel!!.courseModel
        // A plain cast, so a missing session extra throws here instead of leaving session null.
        session = intent.getParcelableExtra("session") as Session
        sessionPosition = intent.getIntExtra("session_position", 0)
        sessionId = intent.getExtras()?.getInt("session_id", 0) ?: 0
        courseSessionName = intent?.getStringExtra("course_session_name") ?: ""
        type = session?.sessionType ?: 0
        courseId = resource?.courseId ?: 0
        sessionId = session?.sessionId ?: 0
        FileLogger.debug(TAG, "courseId : $courseId sessionId : $sessionId opusId $opusId")
    }

    /**
     * A bare absolute path parses to a scheme-less Uri, and DefaultDataSource reads that as a
     * local file.
     */
    private fun createMediaSource(resourcePath: String): ProgressiveMediaSource {
        val resourceUri = Uri.parse(resourcePath)
        return createMediaSource(resourceUri)
    }

    private fun createMediaSource(resourceUri: Uri): ProgressiveMediaSource {
        // Builds a new data source factory for each source; the user agent is derived from the
        // app_name string.
        val dataSourceFactory = DefaultDataSourceFactory(this,
                Util.getUserAgent(this, resources.getString(R.string.app_name)))
        return ProgressiveMediaSource.Factory(dataSourceFactory).createMediaSource(resourceUri)
    }

    /**
     * 上传音频到oss
     */
    private fun uploadAudio(file: File) {
        ReportUtils.reportWithSelfServer("second_course_finish_popup","start_uploading_audio")
        FileLogger.debug(TAG, "uploadToOss : ${file.path}  ${file.length()}  ${file.exists()}")
        FileLogger.debug(TAG, "uploadToOss opusid: $opusId net: ${NetWorkUtil.getNetworkTypeName(MainApplication.instance)}")
        // Key layout is ops_audio/<userId>/<opusId>/small_stage_audio.wav; for example, user 42
        // with opus 7 gives ops_audio/42/7/small_stage_audio.wav.
        val objectKey = "ops_audio/" + AuthManager.getInstance().getUserId() + "/" + this.opusId + "/small_stage_audio.wav"
        // The OSS callbacks are not assumed to run on the main thread, so both branches post their
        // UI work with runOnUiThread.
        mViewModel.uploadToOss(objectKey, file.absolutePath, object : OSSCompletedCallback<PutObjectRequest, PutObjectResult> {
            override fun onSuccess(request: PutObjectRequest?, result: PutObjectResult) {
                ReportUtils.reportWithSelfServer("second_course_finish_popup","upload_work_music_success")
                FileLogger.debug("PutObject", "UploadSuccess")
                FileLogger.debug("ETag", result.eTag)
                FileLogger.debug("RequestId", result.requestId)
                FileLogger.debug(TAG, "音频上传完成，准备上报")
                //上报到服务器
                runOnUiThread {
                    // Tells the server the uploaded object key for this opus. The subscription
                    // goes into mDisposable so it is disposed along with the activity's other
                    // work.
                    val disposable = mViewModel.reportOssAudio(opusId, objectKey)
                            .ioToMain()
                            .subscribe(Consumer {
                                FileLogger.debug(TAG, "音频上报完成，准备上报视频")
                                runOnUiThread {
                                    // Checks the raw recording, not the clip, before queuing the
                                    // mix job. workVideoPath is still empty when no mixed file
                                    // existed at startup.
                                    if (File(RecordFileCache.getRecordDir(), RecordFileCache.getAudioFileName(questionV3)).exists()){
                                        startMediaServiceTask(workVideoPath)
                                    }
                                    goToResult()
                                }
                            },Consumer {
                                FileLogger.debug(TAG, "音频上报异常：$it")
                                // Clears any loading overlay before offering the retry dialog.
                                showHideScoringLoading(false)
                                showUploadFailedDialog()
                            })
                    disposable.addTo(mDisposable)
                }
            }

            // A client exception or a service exception, either of which may be null, ends in the
            // same retry dialog.
            override fun onFailure(request: PutObjectRequest?, clientExcepion: ClientException?, serviceException: ServiceException?) {
                // 请求异常
                clientExcepion?.printStackTrace()
                FileLogger.debug(TAG, "clientExcepion：${clientExcepion?.message}")
                if (serviceException != null) {
                    // 服务异常
                    FileLogger.error("ErrorCode", serviceException.errorCode)
                    FileLogger.error("RequestId", serviceException.requestId)
                    FileLogger.error("HostId", serviceException.hostId)
                    FileLogger.error("RawMessage", serviceException.rawMessage)
                }
                runOnUiThread {
                    showHideScoringLoading(false)
                    showUploadFailedDialog()
                }
            }
        })

    }

    private fun goToResult() {
        FileLogger.debug(TAG, "goToResult")
        // The question count falls back to 0 when the session or its list is null; course_id,
        // week_type and activity_id come straight from this activity's intent.
        startActivity(ResultActivity.getIntent(this,
                sessionPosition,
                sessionId,
                type,
                if (session != null && session?.questionList != null) session!!.questionList.size else 0,
                courseSessionName,
                intent.getIntExtra("course_id", 0),
                intent.getIntExtra("week_type", 0),
                SessionActivity.TAG, intent.getIntExtra("activity_id", 0)))
        // Finishing removes this page, so returning from ResultActivity does not come back here.
        finish()
    }

    private fun showUploadFailedDialog() {
        // Looks up the dialog through the router path, with the upload_fail style.
        val dialog = ARouter.getInstance().build("/dialog/CommonStyleDialogFragment")
                .withString("style", "upload_fail").navigation(this) as CommonStyleDialogFragment
        dialog.setBtnOnClickListener(object : BtnOnClickListener {
            override fun onLeftClick(view: View?) {
                super.onLeftClick(view)
                // The left button only closes the dialog; the finish button stays disabled.
                dialog.dismiss()
            }

            override fun onRightClick(view: View?) {
                super.onRightClick(view)
                // The right button enables the finish button again, so the user can tap it to
                // retry the upload.
                findViewById<AppCompatImageView>(ResourceIds.ViewIds.resultVideoFinishBtn).isEnabled = true
                dialog.dismiss()
            }

        })
        dialog.show(this.getSupportFragmentManager(), "CommonStyleDialogFragment")
    }

    /**
     * Hands the mixed-video task to MediaTaskService; the work continues there after this activity
     * finishes.
     */
    private fun startMediaServiceTask(videoPath: String) {
        FileLogger.debug(TAG, "startMediaServiceTask videoPath:$videoPath")

        val mediaTaskService = Intent(this, MediaTaskService::class.java)
        mediaTaskService.action = "com.baijiahulian.madou.upload"
        val bundle = Bundle()
        bundle.putString("task", "mix_video")
        bundle.putString("video_path", videoPath)
        bundle.putString("course_id", courseId.toString())
        bundle.putInt("type", MediaTaskService.TASK_TYPE_VIDEO)
        bundle.putInt("opus_id", opusId)
        // The service reads every task field from one nested Bundle stored under the bundle key.
        mediaTaskService.putExtra("bundle", bundle)
        // Each call uses job id 1 with JobIntentService, so all such tasks share one job queue.
        JobIntentService.enqueueWork(this, MediaTaskService::class.java, 1, mediaTaskService)
    }

    /**
     * 显示隐藏评估视频加载动画
     */
    private fun showHideScoringLoading(isShow: Boolean, tipResId: Int = R.string.works_scoring) {
        // While shown, the overlay is made focusable and clickable so it absorbs taps meant for
        // the controls underneath. The Lottie animation loads its images from the images assets
        // folder.
        if (isShow) {
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.loadingCl).isFocusable = true
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.loadingCl).isClickable = true
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.loadingCl).visibility = View.VISIBLE

            findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv).setImageAssetsFolder("images")
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv).setAnimation("lottie_loading.json")
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv).playAnimWithoutSystemScaleValue(findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv))
            findViewById<FontTextView>(ResourceIds.ViewIds.loadingTipFtv).text = getString(tipResId)
        } else {
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.loadingCl).isFocusable = false
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.loadingCl).isClickable = false
            // Hiding the overlay also stops its clicks and cancels the animation so it does not
            // keep running unseen.
            findViewById<ConstraintLayout>(ResourceIds.ViewIds.loadingCl).visibility = View.GONE
            findViewById<LottieAnimationView>(ResourceIds.ViewIds.loadingAv).cancelAnimation()
        }
    }
}
