/*
 * A question view calls through this for everything outside its own layout: reporting results and
 * stones, uploading recordings, changing the host's background, getting the next question, and
 * adding or removing question views. Every member is abstract, so a host must implement all of
 * them, including the pairs with and without the V3 suffix.
 */
package com.baijiahulian.maodou.course.question.interfaces

import android.graphics.Rect
import android.graphics.drawable.Drawable
import android.view.View
import com.baijiahulian.maodou.course.resource.Question
import java.io.File

/**
 * What a question view asks of the screen that hosts it (the session, or a question that holds
 * other questions).
 */
interface QuestionListener {
    fun initViewGone(isGone: Boolean)
    fun getRecoveryMode(): Int
    fun onQuestionStart()
    fun onQuestionFinished(qId: Int, qType: Int, star: Int, data: Any?)
    fun questionReport(sessionId: Int, uid: String, questionId: Int, qTypeId: Int, stoneVal: Int, voiceResult: String,
                       voiceUrl: String, requestId: String, score: Int, learnDuration: Long)
    /**
     * Implementations cannot restate this default; a call through the interface that leaves it out
     * passes false.
     */
    fun showMagicStoneLottie(selectErrorNumber: Int, voiceResult: String, voiceUrl: String, requestId: String, score: Int,
                             learnDuration: Long, needChangeMagicStoneLottie: Boolean = false)
    fun uploadFile(file: File)
    /**
     * uploadInterface and externData may be null, and implementations must accept that.
     */
    fun uploadOpus(opusFile: File, videoDuration: String, starVal: Int, evaluateRequestId: String, uploadInterface: UploadOpusInterface?,
                   externData: String?, errorCount: Int, hintCount: Int, score: Int, isNewRecord: Boolean)
    fun loopOpus(requestId: String, loopOpusInterface: LoopOpusInterface)
    fun hasRecordOpus(recordOpusInterface: RecordOpusInterface)
    fun setRootViewBg(drawable: Drawable)
    fun setRootViewBg(resId: Int)
    /**
     * setRootViewBg(Int) already takes a resource id, so the color setter needs its own name to
     * avoid a clashing signature.
     */
    fun setRootViewBgWithColor(color: Int)
    fun getNextQuestion(id: Int): Question
    fun getNextQuestionV3(id: Int): Question
    fun setLastTempBackground(question: Question, needAnim: Boolean)
    fun setLastTempBackgroundV3(question: Question, needAnim: Boolean)
    fun selectRightPlayLottie(position: Rect, listener: LottiePlayListener?)
    /**
     * May return null, so callers must handle a host that has no positions.
     */
    fun getMagicNumPosition(): MutableList<Int>?
    fun questionNeedGuideFocus(need: Boolean)
    fun resetFocusGuideView(focus: View)
    fun createQuestionView(changedSession: Boolean, forceToCreateType: Int)
    fun addQuestionView(delay: Long)
    fun removeQuestionView()
}
