package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.core.app.JobIntentService
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.resource.Question
import com.baijiahulian.maodou.course.resource.Session
import com.baijiahulian.maodou.course.service.MediaTaskService
import com.baijiahulian.tvmaodou.R
import com.ixtavan.app.RecordUtils
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.user.AuthManager
import java.io.File
import java.util.Timer
import java.util.TimerTask

/**
 * 小舞台跟读 (117; the question of session type 18, which shows it itself after its guide audio):
 * following the stage video, the mascot says the question's audio at the ready point
 * (ShowMaoDouSpeakRunnable), the child's voice is recorded from the start point to the stop point
 * and reported; the session then has it laid over its MV (mixQuestionVideoAndAudio), and the
 * question ends.
 */
class QReadOnSmallStageView(context: Context) : BaseQuestionView(context) {

    var ruleModel = BaseRegulation.ReadOnSmallStageConfig()
    /** 0 before the ready point, 1 before the start point, 2 recording, 3 done */
    private var step = 0
    private var startQuestion = false
    private var timer: Timer? = null
    private val recordFile get() = File(context.cacheDir, "small_stage_${questionV3.qId}.m4a")

    override fun getLayoutId(): Int = R.layout.q_read_on_small_stage_layout

    override fun setSessionAndQuestionV3(session: Session, question: Question) {
        super.setSessionAndQuestionV3(session, question)
        (regulation as? BaseRegulation.ReadOnSmallStageConfig)?.let { ruleModel = it }
    }

    fun isStartQuestion(): Boolean = startQuestion

    override fun showQuestion() {
        super.showQuestion()
        startQuestion = true
        startQuestionTime = System.currentTimeMillis()
        timer = Timer().apply {
            schedule(object : TimerTask() {
                override fun run() {
                    questionHandler?.post { followVideo() }
                }
            }, 0, 30)
        }
    }

    private fun followVideo() {
        val position = videoListener?.getCurrentPosition() ?: 0L
        if (step == 0 && position >= ruleModel.readyTimestamp) {
            step = 1
            ShowMaoDouSpeakRunnable(this).run()
        }
        if (step == 1 && position >= ruleModel.startTimestamp) {
            step = 2
            runCatching { RecordUtils.startRecording(recordFile) }.onFailure { FileLogger.debug(TAG, "record failed ${it.message}") }
        }
        if (step == 2 && position >= ruleModel.stopTimestamp) {
            step = 3
            timer?.cancel()
            runCatching { RecordUtils.stopRecording() }
            endQuestionTime = System.currentTimeMillis()
            report(sessionV3.sessionId, AuthManager.instance.getUserId(), questionV3.qId, questionV3.qTypeId, 3, "",
                    recordFile.absolutePath, "", 0, (endQuestionTime - startQuestionTime) / 1000)
            questionHandler?.obtainMessage(10011, 3, 0)?.sendToTarget()
        }
    }

    /** The video stalls: so does the recording */
    fun pauseRecording() {
        if (step == 2) RecordUtils.pauseRecording()
    }

    fun resumeRecording() {
        if (step == 2) RecordUtils.resumeRecording()
    }

    /** Has the child's recording laid over the session's MV at the product point (MediaTaskService) */
    fun mixQuestionVideoAndAudio(videoPath: String) {
        val bundle = Bundle()
        bundle.putString("task", MediaTaskService.TASK_MIX_AUDIO_AND_VIDEO_SMALL_STAGE)
        bundle.putString("audio_path", recordFile.absolutePath)
        bundle.putString("video_path", videoPath)
        bundle.putLong("cut_timestamp", ruleModel.productTimestamp)
        bundle.putString("output_path", MediaTaskService.getUploadVideoFilePath(sessionV3.opusId) + "small_stage.mp4")
        val intent = Intent(context, MediaTaskService::class.java)
        intent.action = "com.baijiahulian.madou.upload"
        intent.putExtra("bundle", bundle)
        JobIntentService.enqueueWork(context, MediaTaskService::class.java, 1, intent)
    }

    override fun releaseQuestion() {
        super.releaseQuestion()
        timer?.cancel()
        if (step == 2) runCatching { RecordUtils.stopRecording() }
    }

    companion object {
        private const val TAG = "QReadOnSmallStageView"
    }
}
