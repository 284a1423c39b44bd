/*
 * Runs a timed picture-choice question laid over the lesson video, without a board behind it.
 * onAdd turns the regulation into ruleModel and builds the option row. A Timer then polls the
 * video position every 30 ms: at readyTimestamp it sends 10010 and shows the root, and at
 * startTimestamp the countdown begins on the main thread. CountDownHandler drives time() in 100
 * steps, while a tap is scored, reported and celebrated with the magic-stone Lottie.
 * resultRunnable sends 10011 to questionHandler only on its second run; the Lottie end, the
 * countdown end after a tap and MagicStoneHideRunnable all run it.
 */
package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.content.Context
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.util.AttributeSet
import android.view.View
import android.widget.ImageView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.animation.playAnimWithoutSystemScaleValue
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.maodou.ResourceIds.ViewIds
import com.baijiahulian.maodou.course.SessionActivity
import com.baijiahulian.maodou.course.question2.BaseRegulation
import com.baijiahulian.maodou.course.question2.ResourcePathCache
import com.baijiahulian.maodou.course.question.interfaces.IVideoScurbListener
import com.baijiahulian.maodou.course.question.view.BaseQuestionView
import com.baijiahulian.maodou.ui.adapter.V3SelectionAdapter
import com.baijiahulian.maodou.ui.interfaces.OnItemClickListener
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.AppGlobals2
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.utils.IAnimListener
import com.baijiahulian.maodou.widget.question.answerview.CommonChoiceOptionView
import com.google.zxing.R
import me.jessyan.autosize.utils.AutoSizeUtils
import java.lang.ref.WeakReference
import java.util.Timer
import java.util.TimerTask

/**
 * 无板话选课件
 */

class QChoiceNoBoardView : BaseQuestionView, IVideoScurbListener {
    /**
     * Polling timer made by startTimer. cancelTimer cancels it and sets it to null, and startTimer
     * calls cancelTimer first, so two polls never run side by side.
     */
    private var timer: Timer? = null

    /**
     * True from showQuestion until a leaving transferAnim; onActivityResume restarts the video
     * only while it is set.
     */
    private var isShowingQuestion = false

    /**
     * Countdown length in ms, duration * 1000. It is also the first what value fed to
     * CountDownHandler and the divisor for the progress percent.
     */
    private var countTime = 0//毫秒数
    /**
     * Tick length in ms, duration * 10, so a positive duration always gives 100 ticks: duration 5
     * gives 5000 ms in steps of 50 ms.
     */
    private var postInterval = 0//毫秒数
    /**
     * Created in initRecycleView during onAdd. startCountDown reads it, so that must not run
     * before onAdd or the lateinit access throws.
     */
    private lateinit var mSelectionAdapter: V3SelectionAdapter

    constructor(context: Context) : super(context) {
        // The choice root stays hidden until the polling task reaches readyTimestamp; each
        // constructor sets this.
        findViewById<ConstraintLayout>(ViewIds.choiceRootView)!!.visibility = INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        findViewById<ConstraintLayout>(ViewIds.choiceRootView)!!.visibility = INVISIBLE
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        findViewById<ConstraintLayout>(ViewIds.choiceRootView)!!.visibility = INVISIBLE
    }

    /**
     * Stops every scheduled source of callbacks on this view: the polling timer, the tips timer
     * and any queued countdown ticks.
     */
    override fun onActivityDestroy() {
        super.onActivityDestroy()
        cancelTimer()
        cancelTipsTimer()
        countHandler?.removeCallbacksAndMessages(null)
    }

    /**
     * Recreated by each startCountDown; its queue is cleared in time(0) and on activity destroy.
     */
    private var countHandler: Companion.CountDownHandler? = null

    /**
     * Default config until initRuleModel swaps in the parsed regulation. If parsing fails, this
     * value stays and initViewAndData still reads it.
     */
    var ruleModel = BaseRegulation.ChoiceNoBoardConfig()

    /**
     * Only resolves ruleModel.audio to a local file path for playLottieAndAudio; nothing is played
     * here. An empty audio name leaves the earlier path in place, which is null at first.
     */
    private fun playSelectionAudio() {
        ruleModel.audio.also {
            if (it.isNotEmpty()) {
                qChoiceVoiceFilePath = ResourcePathCache.getResourceFile(it)?.absolutePath
            }
        }
    }

    /**
     * Keeps the regulation only when it is a ChoiceNoBoardConfig. Otherwise 10011 is sent to
     * questionHandler while ruleModel keeps its current value.
     */
    private fun initRuleModel(rule: BaseRegulation?) {
        if (rule is BaseRegulation.ChoiceNoBoardConfig) {
            ruleModel = rule
            FileLogger.debug(TAG, "ruleModel--->$ruleModel")
        } else {
            FileLogger.debug(TAG, "规则解析为空,或者类型不匹配直接返回")
            questionHandler?.sendEmptyMessage(10011)
        }
    }

    /**
     * Set by a right tap, or by any tap in gift mode. time(0) uses it to choose between running
     * resultRunnable and asking qListener for its own Lottie.
     */
    private var optionRightClick = false
    /**
     * Counts wrong taps; the star count comes from selectErrorNumber, not from this.
     */
    private var optionErrorClick = 0
    /**
     * Prepares everything the countdown needs: tick timing, the option row pinned to the bottom, a
     * full progress bar, the overlay, the item type and the adapter. ruleModel must already be
     * set, since every value here comes from it.
     */
    private fun initViewAndData() {
        postInterval = ruleModel.duration * 10
        countTime = ruleModel.duration * 1000

        FileLogger.debug(TAG, "现在是没有题板 countTime:$countTime  postInterval:$postInterval")
        findViewById<ConstraintLayout>(ViewIds.choiceRootView).setBackgroundResource(R.color.transparent)
        val optionViewLP =
            findViewById<CommonChoiceOptionView>(ViewIds.optionView).layoutParams as ConstraintLayout.LayoutParams
        optionViewLP.validate()
        // -1 is ConstraintLayout UNSET and 0 is PARENT_ID, so the row drops its top constraint and
        // sits 75 dp above the parent's bottom.
        optionViewLP.topToTop = -1
        optionViewLP.bottomToBottom = 0
        optionViewLP.bottomMargin = AutoSizeUtils.dp2px(context, 75f)
        findViewById<com.baijiahulian.maodou.widget.CountDownProgressBar>(ViewIds.countDownProgressBar).visibility =
            View.VISIBLE
        findViewById<com.baijiahulian.maodou.widget.CountDownProgressBar>(ViewIds.countDownProgressBar).setProgress(
            100
        )
        // Shown and clickable until startCountDown hides it; a scored tap restores this state.
        findViewById<View>(ViewIds.overLayView).visibility = VISIBLE
        findViewById<View>(ViewIds.overLayView).isClickable = true
        // An empty answerText makes every option right (gift mode); otherwise only the option
        // whose data equals answerText is right.
        if (ruleModel.answerText.isEmpty()){
            FileLogger.debug(TAG, "送礼物 没有正确答案")
            itemType = ITEM_GIFT
        }else{
            FileLogger.debug(TAG, "非送礼物 有正确答案")
            itemType = ITEM_CARTOONS
        }
        // transferAnim slides topView and bottomView. Until this line runs both are null, and
        // their slides are skipped.
        topView = findViewById<CommonChoiceOptionView>(ViewIds.optionView)
        bottomView = findViewById<com.baijiahulian.maodou.widget.CountDownProgressBar>(
            ViewIds.countDownProgressBar
        )
        initRecycleView(itemType)
    }

    /**
     * Runs on the main thread, posted from the polling task. It hides the overlay set by
     * initViewAndData and swaps the row to optionImages. It then feeds countTime as the first what
     * value to a new CountDownHandler, which calls time() every postInterval ms.
     */
    private fun startCountDown() {
        FileLogger.debug(
            TAG,
            "startCountDown countTime:$countTime  postInterval:$postInterval"
        )
        findViewById<ConstraintLayout>(ViewIds.choiceRootView).isClickable = true
        findViewById<View>(ViewIds.overLayView).visibility = INVISIBLE
        mSelectionAdapter.setData(ruleModel.optionImages, itemType)
        countHandler = Companion.CountDownHandler(WeakReference(this), postInterval.toLong())
        countHandler?.sendEmptyMessage(countTime)
    }

    /**
     * Called once per tick with i, the ms left. At i <= 0 it stops the ticks, stamps
     * endQuestionTime and settles the result. After a right tap, resultRunnable runs. Without one,
     * qListener.showMagicStoneLottie gets 1 in gift mode and 2 otherwise, plus the elapsed whole
     * seconds (12750 ms gives 12). The bar and the options are then hidden.
     */
    private fun time(i: Int) {
        if (i <= 0) {
            FileLogger.debug(TAG, "倒计时结束")
            // handleMessage still sends one more tick after time() returns. That tick carries what
            // = -50 for a 50 ms tick and is dropped by the temp < 0 check.
            countHandler?.removeCallbacksAndMessages(null)
            endQuestionTime = System.currentTimeMillis()
            if (itemType == ITEM_GIFT){
                if (optionRightClick){
                    resultRunnable.run()
                }else{
                    FileLogger.debug(TAG, "送礼物没选择 给2分")
                    qListener?.showMagicStoneLottie(1, "", "", "", 0,
                        (endQuestionTime -startQuestionTime)/1000)
                }
            }else{
                if (optionRightClick){
                    resultRunnable.run()
                }else{
                    FileLogger.debug(TAG, "一直没有选择正确 1分")
                    qListener?.showMagicStoneLottie(2, "", "", "", 0,
                        (endQuestionTime -startQuestionTime)/1000)
                }
            }

            findViewById<com.baijiahulian.maodou.widget.CountDownProgressBar>(
                ViewIds.countDownProgressBar
            ).setProgress(0)
            findViewById<com.baijiahulian.maodou.widget.CountDownProgressBar>(
                ViewIds.countDownProgressBar
            ).visibility = GONE
            findViewById<View>(ViewIds.optionView).visibility = GONE
            return
        }

        // Integer percent of time left: with countTime 5000, i = 4950 gives 99 and i = 50 gives 1.
        findViewById<com.baijiahulian.maodou.widget.CountDownProgressBar>(
            ViewIds.countDownProgressBar
        ).setProgress(i * 100 / countTime)

        FileLogger.debug(TAG, "倒计时剩余:$i")
    }

    /**
     * Shared gate: each run bumps flag, and only the second run sends 10011 and shows the magic
     * root; later runs do nothing. It is internal so MagicStoneHideRunnable can call it.
     */
    internal var resultRunnable: Runnable = object : Runnable {
        override fun run() {
            flag++
            FileLogger.debug(TAG, "resultRunnable run flag:$flag")
            if (flag == 2) {
                questionHandler?.sendEmptyMessage(10011)
                findViewById<ConstraintLayout>(ViewIds.magicRootViewQues).visibility = VISIBLE
            }
        }
    }

    /**
     * Builds the horizontal option row. It adds spacing decorations chosen by option count, fills
     * the row with unselectImages and installs the tap handler that scores answers.
     */
    private fun initRecycleView(type: Int) {
        mSelectionAdapter = V3SelectionAdapter()
        val mGridLayoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)
        val recyclerView = findViewById<CommonChoiceOptionView>(ViewIds.optionView)
        recyclerView.setLayoutManagerAndAdapter(mGridLayoutManager, mSelectionAdapter)
        val optionList = ruleModel.unselectImages
        // With fewer than 3 options, itemTwo is the required decoration: itemOne (if present) and
        // itemTwo are added, then itemTwo again at the end. With 3 or more options the roles swap.
        // If the required decoration is null, nothing is added; an empty list also adds nothing.
        if (optionList.isNotEmpty()) {
            if (optionList.size < 3) {
                val optionDecoration2 = itemTwo
                optionDecoration2?.let {
                    itemOne?.let { optionDecoration1 -> recyclerView.addItemDecoration(optionDecoration1) }
                    recyclerView.addItemDecoration(optionDecoration2)
                    recyclerView.addItemDecorationAtEnd(optionDecoration2)
                }
            } else {
                val optionDecoration1 = itemOne
                optionDecoration1?.let {
                    itemTwo?.let { optionDecoration2 ->
                        recyclerView.addItemDecoration(optionDecoration2)
                    }
                    recyclerView.addItemDecoration(optionDecoration1)
                    recyclerView.addItemDecorationAtEnd(optionDecoration1)
                }
            }
        }
        // The row first shows unselectImages; startCountDown replaces them with optionImages.
        mSelectionAdapter.setData(ruleModel.unselectImages, type)
        mSelectionAdapter.setOnItemClickListener(object :
            OnItemClickListener {

            override fun onItemClick(view: View, pos: Int, data: Any) {
                // A tap stops any playing audio and the polling timer, but not the countdown,
                // which keeps running until time(0).
                AudioPlayer.stop()
                cancelTimer()
                // Gift mode: any tap counts and always earns 3 stars.
                if (type == ITEM_GIFT) {
                    optionRightClick = true
                    playSelectRightAudio()
                    FileLogger.debug(TAG, "送礼物 用户点击了")
                    view.findViewById<ImageView>(com.baijiahulian.tvmaodou.R.id.bubbleSelectionBg).isSelected = true
                    findViewById<View>(ViewIds.overLayView).visibility = VISIBLE
                    findViewById<View>(ViewIds.overLayView).isClickable = true
                    showMagicStoneLottie(0)
                }
                if (type == ITEM_CARTOONS){
                   // data must be a String; the tap is right when answerText is empty or equals
                   // data.
                   if (data is String && (TextUtils.isEmpty(ruleModel.answerText)||(!TextUtils.isEmpty(ruleModel.answerText)&&data == ruleModel.answerText))){
                       FileLogger.debug(TAG, "回答正确 selectErrorNumber :$selectErrorNumber")
                        playSelectRightAudio()
                       optionRightClick = true
                       view.findViewById<ImageView>(com.baijiahulian.tvmaodou.R.id.cartoonsSelectionBg).isSelected = true
                       findViewById<View>(ViewIds.overLayView).visibility = VISIBLE
                       findViewById<View>(ViewIds.overLayView).isClickable = true
                       // Stars follow the wrong taps made before this one: 0 gives 3, 1 gives 2,
                       // and 2 or more give 1.
                       showMagicStoneLottie(selectErrorNumber)
                   }else{
                       optionErrorClick++
                       FileLogger.debug(TAG, "回答错误 selectErrorNumber :$selectErrorNumber")
                       // The count goes up before the parity check, so the first error (1) plays
                       // Y02_1, the second (2) plays Y02_2, and they alternate after that.
                       selectErrorNumber++
                       if (selectErrorNumber % 2 == 0) {
                           AudioPlayer.play("Y02_2.mp3", 1)
                       } else {
                           AudioPlayer.play("Y02_1.mp3", 1)
                       }

                       // The overlay is left hidden, so another tap can follow a wrong one.
                       AnimUtil.startShakeByViewAnim(view, 10f, 50)
                   }
                }
            }
        })
    }

    private fun playSelectRightAudio() {
        AudioPlayer.play("tone_click_right_character.mp3", 1)
    }

    /**
     * Scores and celebrates a finished answer. count picks the badge, the Lottie asset set, the
     * voice and the stars (0 gives 3, 1 gives 2, anything else gives 1). The stars and elapsed
     * whole seconds are reported at once. The Lottie is then loaded from animName/data.json with
     * images from animName/images.
     */
    private fun showMagicStoneLottie(count: Int) {
        FileLogger.debug(TAG, "showMagicStoneLottie() called")
        var animName: String
        var animAudio: String
        var starCount: Int
        when (count) {
            0 -> {
                findViewById<ImageView>(ViewIds.magicStoneAddQues).setImageResource(com.baijiahulian.tvmaodou.R.drawable.magic_add_three)
                animName = "star/three"
                animAudio = "tone_excellent.mp3"
                starCount = 3
            }
            1 -> {
                findViewById<ImageView>(ViewIds.magicStoneAddQues).setImageResource(com.baijiahulian.tvmaodou.R.drawable.magic_add_two)
                animName = "star/two"
                animAudio = "tone_brilliant.mp3"
                starCount = 2
            }
            else -> {
                findViewById<ImageView>(ViewIds.magicStoneAddQues).setImageResource(com.baijiahulian.tvmaodou.R.drawable.magic_add_one)
                animName = "star/one"
                animAudio = "tone_keep_trying.mp3"
                starCount = 1
            }
        }
        // Overwrites any earlier endQuestionTime, so the reported seconds end at this tap.
        endQuestionTime = System.currentTimeMillis()
        report(
            sessionV3.sessionId,
            AuthManager.instance.uid,
            questionV3.questionId,
            questionV3.qTypeId,
            starCount,
            "",
            "",
            "",
            0,
            (endQuestionTime - startQuestionTime)/1000
        )
        AudioPlayer.play(animAudio, 1)
        if (findViewById<View>(ViewIds.magicStoneBgQues).visibility != VISIBLE) {
            findViewById<View>(ViewIds.magicStoneBgQues).visibility = VISIBLE
        }
        if (findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).visibility != VISIBLE) {
            findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).visibility = VISIBLE
        }
        FileLogger.debug(SessionActivity.TAG, "android 8 以上版本,播放Lottie")
        // With repeatCount 0 the animation plays once, so onAnimationEnd fires.
        findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).repeatCount = 0
        findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).imageAssetsFolder =
            "$animName/images"
        findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).setAnimation("$animName/data.json")

        // A listener is added on each call and removed in onAnimationEnd; MagicStoneHideRunnable
        // also clears all listeners.
        findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).addAnimatorListener(object :
            Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator?) {}
            // After the single play, this restores guide focus, drops this listener and sets
            // translationY to 50 dp. One second later it runs resultRunnable, which is one of the
            // two runs that resultRunnable needs. The context cast requires the host to be a
            // BaseActivity.
            override fun onAnimationEnd(animation: Animator?) {
                FileLogger.debug(TAG, "magicStoneView onAnimationEnd() called")
                (context as BaseActivity).showGudieFocusView()
                findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).removeAnimatorListener(
                    this
                )
                findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues).translationY =
                    AutoSizeUtils.dp2px(
                        context,
                        50f
                    ).toFloat()
                questionHandler?.postDelayed(object : Runnable {
                    override fun run() {
                        resultRunnable.run()
                    }
                }, 1000)
            }

            override fun onAnimationCancel(animation: Animator?) {}
            override fun onAnimationStart(animation: Animator?) {
                //星星缩放动画
                FileLogger.debug(TAG, "onAnimationStart")
                (context as BaseActivity).hideGudieFocusView()
                // At the limit, only the limit badge shows. Otherwise the add badge appears at
                // 1.3x scale 4000 ms after the start, then returns to 1x and hides 500 ms later,
                // so it is seen from 4.0 s to 4.5 s.
                if(AppGlobals2.magicStoneUpToLimit){//法力石数量达上限
                    findViewById<ImageView>(ViewIds.magicStoneLimitQues).visibility =
                        VISIBLE
                    findViewById<ImageView>(ViewIds.magicStoneAddQues).visibility =
                        GONE
                }else{//法力石数量未到上限
                    findViewById<ImageView>(ViewIds.magicStoneLimitQues).visibility = GONE
                    questionHandler?.postDelayed(object : Runnable {
                        override fun run() {
                            findViewById<ImageView>(ViewIds.magicStoneAddQues).visibility =
                                VISIBLE
                            findViewById<ImageView>(ViewIds.magicStoneAddQues).scaleX = 1.3f
                            findViewById<ImageView>(ViewIds.magicStoneAddQues).scaleY = 1.3f

                            questionHandler?.postDelayed(object : Runnable {
                                override fun run() {
                                    findViewById<ImageView>(ViewIds.magicStoneAddQues).scaleX =
                                        1f
                                    findViewById<ImageView>(ViewIds.magicStoneAddQues).scaleY =
                                        1f
                                    findViewById<ImageView>(ViewIds.magicStoneAddQues).visibility =
                                        GONE
                                }
                            }, 500)
                        }
                    }, 4000)
                }

            }
        })
        // Exceptions while starting playback are only printed.
        try {
            findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues)?.let {
                playAnimWithoutSystemScaleValue(
                    it,
                    findViewById<LottieAnimationView>(ViewIds.magicStoneViewQues)
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Only makes v visible.
     */
    private fun addTranslationForView(v: View) {
        v.visibility = View.VISIBLE
    }


    /**
     * Set once by the polling task at readyTimestamp, and gates the startTimestamp check. It is
     * volatile because the Timer thread writes it.
     */
    @Volatile
    private var isReady = false
    /**
     * The posted read writes this on the main thread and the Timer thread reads it; volatile makes
     * each write visible to the next tick.
     */
    @Volatile
    private var currentPosition: Long = 0//当前播放毫秒数

    override fun needTips(): Boolean {
        return false
    }

    /**
     * The video restarts only for a question that is still showing and whose cloud exit has ended.
     */
    override fun onActivityResume() {
        super.onActivityResume()
        FileLogger.debug(TAG, "onActivityResume isShowingQuestion:$isShowingQuestion  cloudExitEnd:$cloudExitEnd")
        if (isShowingQuestion && cloudExitEnd) {
            videoListener?.startPlay()
        }
    }

    override fun onActivityStop() {
        super.onActivityStop()
        FileLogger.debug(TAG, "onActivityStop")
        videoListener?.stopPlay()

    }

    override fun needToPlayEnterAnim(): Boolean {
        if (sessionV3.sessionStyle == 1) {
            return true
        }
        return super.needToPlayEnterAnim()
    }

    /**
     * Leaving clears isShowingQuestion first. Style 1 slides topView in from the top and
     * bottomView from the bottom, leaves the same way and hides the overlay. Other styles slide in
     * from the right and leave as a whole to the left. Only topView's animation, or the whole
     * view's, carries the listener.
     */
    override fun transferAnim(enter: Boolean, listener: IAnimListener?) {
        FileLogger.debug(TAG, "transferAnim enter:$enter ")
        if (!enter) isShowingQuestion = false
        // Entering without an animation reports done at once.
        if (enter && !needToPlayEnterAnim()) {
            listener?.onAnimEnd()
            return
        }
        if (sessionV3.sessionStyle == 1) {
            if (enter) {
                topView?.let { AnimUtil.enterFromTop(it, listener) }
                bottomView?.let { AnimUtil.enterFromBottom(it) }
            } else {
                topView?.let { AnimUtil.leaveFromTop(it, listener) }
                bottomView?.let { AnimUtil.leaveFromBottom(it) }
                findViewById<View>(ViewIds.overLayView).visibility = GONE
            }
        } else {
            if (enter) {
                topView?.let { AnimUtil.enterFromRight(it, listener) }
                bottomView?.let { AnimUtil.enterFromRight(it) }
            } else {
                AnimUtil.leaveFromLeft(this, listener)
            }
        }
    }

    override fun getType(): Int {
        return 102
    }

    override fun getLayoutId(): Int {
        return com.baijiahulian.tvmaodou.R.layout.q_choice_view_layout
    }

    override fun onScrubStart(position: Int) {
    }

    override fun onScrubMove(position: Int) {
    }

    /**
     * Scrubbing back before readyTimestamp restarts polling, but only when the question and
     * session positions are both 0, the case where onAdd leaves polling to cloudExitAnimEnd.
     */
    override fun onScrubStop(position: Int) {
        if (position < ruleModel.readyTimestamp && questionPosition == 0 && sessionPosition == 0) {
            FileLogger.debug(TAG, "onScrubStop")
            startTimer()
        }
    }

    /**
     * Resets the wrong-tap count used for stars and stops polling before the base release.
     */
    override fun releaseQuestion() {
        FileLogger.debug(TAG, "releaseQuestion")
        selectErrorNumber = 0;  //重置答错
        selectErrorNumber = 0;  //重置答错
        cancelTimer()
        super.releaseQuestion()
    }

    /**
     * requestFocus is posted to questionHandler, so it runs after the current message.
     */
    override fun updateViewFocus() {
        FileLogger.debug(TAG, "updateViewFocus")
        qListener?.questionNeedGuideFocus(true)
        questionHandler?.post {
            findViewById<com.baijiahulian.maodou.widget.question.answerview.CommonChoiceOptionView>(
                ViewIds.optionView
            ).requestFocus()
        }
    }

    /**
     * Stops early if verifyActivity fails. startQuestionTime is stamped only while it is still 0,
     * so showing the question again keeps the first start for the elapsed seconds. Clearing
     * questionHandler drops any callbacks still queued on it.
     */
    override fun showQuestion() {
        super.showQuestion()
        FileLogger.debug(TAG, "showQuestion")
        if (!verifyActivity()) return
        if(startQuestionTime==0L) startQuestionTime = System.currentTimeMillis()
        isShowingQuestion = true
        questionHandler?.removeCallbacksAndMessages(null)
        videoListener?.useController(false)
        videoListener?.hideLock()
        findViewById<com.baijiahulian.maodou.widget.question.answerview.CommonChoiceOptionView>(ViewIds.optionView).visibility =
            VISIBLE
        // Only resolves the prompt audio path; playing it is left to playLottieAndAudio.
        playSelectionAudio()
    }

    override fun needToApplyTheme(): Boolean {
        return sessionV3.sessionStyle == 3
    }

    /**
     * Order matters: ruleModel must be parsed before initViewAndData reads it. Every question
     * except the first (qPosition 0 and sPosition 0 or less) starts polling here; the first waits
     * for cloudExitAnimEnd or onScrubStop.
     */
    override fun onAdd(qPosition: Int, sPosition: Int, delayTime: Long) {
        super.onAdd(qPosition, sPosition, delayTime)
        FileLogger.debug(TAG, "onAdd qP:$qPosition sP:$sPosition delay:$delayTime")
        cloudExitEnd = true//云动画退场结束
        initRuleModel(regulation)
        initViewAndData()
        if (!(qPosition == 0 && sPosition <= 0)) {
            FileLogger.debug(TAG, "qPosition != 0 || sPosition > 0")
            startTimer()
        }
    }

    override fun cloudEnterAnimEnd() {}

    /**
     * Starts polling once the cloud exit finishes. startTimer cancels any timer already running,
     * so a second start does not double the polling.
     */
    override fun cloudExitAnimEnd() {
        FileLogger.debug(TAG, "cloudExitAnimEnd() called")
        cloudExitEnd = true
        startTimer()
    }

    override fun onRemoved() {
        cancelTimer()
    }

    private fun cancelTimer() {
        FileLogger.debug(TAG, "cancelTimer() called")
        timer?.cancel()
        timer = null
    }

    /**
     * Polls every 30 ms from a background Timer, starting at once. Each timestamp matches inside
     * an open ±100 ms window: readyTimestamp 12000 matches positions 11901 to 12099. The ready
     * match happens once and sends 10010. The start match is checked only after ready; it cancels
     * this task and posts startCountDown. With both timestamps at 0, the task cancels at once and
     * only sends 10010.
     */
    private fun startTimer() {
        FileLogger.debug(TAG, "startTimer() called")
        cancelTimer()
        timer = Timer()
        timer!!.schedule(object : TimerTask() {
            override fun run() {
                // The player is read on the main thread (it refuses others); the check below sees the last value read
                post { currentPosition = videoListener?.getCurrentPosition() ?: 0 }
                if (!isReady && ruleModel.readyTimestamp != 0L) {
                    FileLogger.debug(TAG, "choice start timer readyTimeStamp ${ruleModel.readyTimestamp} current : ${currentPosition}")
                    if (currentPosition > ruleModel.readyTimestamp.toInt() - 100
                        && currentPosition < ruleModel.readyTimestamp.toInt() + 100
                    ) {
                        FileLogger.debug(TAG, "will to ready question")
                        isReady = true
                        // View changes are posted because this code runs on the Timer thread.
                        post { findViewById<ConstraintLayout>(ViewIds.choiceRootView).visibility = VISIBLE }
                        questionHandler?.sendEmptyMessage(10010)
                    }
                }
                if (isReady && ruleModel.startTimestamp != 0L) {
                    FileLogger.debug(TAG, "choice start timer showTimeStamp ${ruleModel.startTimestamp} current : ${currentPosition}")
                    if (currentPosition > ruleModel.startTimestamp.toInt() - 100
                        && currentPosition < ruleModel.startTimestamp.toInt() + 100
                    ) {
                        FileLogger.debug(TAG, "will to start question")
                        // This is TimerTask.cancel: it stops this task, while the timer field
                        // stays set until cancelTimer runs.
                        cancel()
                        post { startCountDown() }
                    }
                }
                if(ruleModel.readyTimestamp == 0L && ruleModel.startTimestamp == 0L){
                    FileLogger.debug(TAG, "两个时间戳同时为0")
                    cancel()
                    questionHandler?.sendEmptyMessage(10010)
                }
            }
        }, 0, 30)
    }

    /**
     * Either ITEM_GIFT or ITEM_CARTOONS, chosen in initViewAndData from answerText.
     */
    private var itemType = 0
    private var bottomView: View? = null
    private var topView: View? = null
    /**
     * Counter behind resultRunnable; only the run that brings it to 2 has an effect.
     */
    @Volatile
    private var flag = 0 // 需要两次调用才继续
    /**
     * Local path of ruleModel.audio, set by playSelectionAudio. When it is null or empty,
     * playLottieAndAudio goes straight to the per-option audio.
     */
    private var qChoiceVoiceFilePath: String? = null

    /**
     * Wires the voice Lottie: a tap marks hasClicked, stops the Lottie's animation and the tips
     * timer, then plays the prompt.
     */
    private fun voiceLottieClick(voiceAnimView: LottieAnimationView?) {
        FileLogger.debug(TAG, "题干语音路径 $qChoiceVoiceFilePath")
        voiceAnimView?.setOnClickListener {
            hasClicked = true
            voiceAnimView.cancelAnimation()
            cancelTipsTimer()
            playLottieAndAudio(voiceAnimView)
        }
    }
    /**
     * With a prompt path, the speaker Lottie starts once the audio is prepared. When the audio
     * completes, the Lottie stops with it and the per-option audio runs with
     * ruleModel.selectionInterval. Without a path, the per-option audio starts right away. Both
     * routes are posted on the option view, so they run on the UI thread.
     */
    private fun playLottieAndAudio(voiceAnimView: LottieAnimationView?) {
        if (!qChoiceVoiceFilePath.isNullOrEmpty()) {
            AudioPlayer.play(qChoiceVoiceFilePath!!, 0)
            AudioPlayer.player?.setOnPreparedListener {
                voiceAnimView?.imageAssetsFolder = "images"
                voiceAnimView?.setAnimation("lottie_speaker.json")
                voiceAnimView?.let {
                    playAnimWithoutSystemScaleValue(it, it)
                }
            }
            AudioPlayer.player?.setOnCompletionListener {
                FileLogger.debug(
                    TAG,
                    "OnCompletion() called with qChoiceVoiceFilePath = [$qChoiceVoiceFilePath]"
                )
                AudioPlayer.stop()
                voiceAnimView?.cancelAnimation()
                findViewById<CommonChoiceOptionView>(ViewIds.optionView).post {
                    playSelectionAudioOneByOneV3(
                        findViewById<CommonChoiceOptionView>(ViewIds.optionView).recyclerView,
                        ruleModel.selectionInterval
                    )
                }
            }
        }else{
            findViewById<CommonChoiceOptionView>(ViewIds.optionView).post {
                playSelectionAudioOneByOneV3(
                    findViewById<CommonChoiceOptionView>(ViewIds.optionView).recyclerView,
                    ruleModel.selectionInterval
                )
            }
        }
    }

    companion object {
        const val TAG = "QChoiceNoBoardView"
        /**
         * 选项是字 (图文)
         */
        const val ITEM_WORD = 1

        /**
         * 选项是图 (图片和图片)
         */
        const val ITEM_PICTURE = 2

        /*
         * 选项都是卡通图
         * */
        const val ITEM_CARTOONS = 3

        /*
         * 送礼物
         * */
        const val ITEM_GIFT = 4

        /**
         * Ticks the countdown: each message's what holds the ms left. It calls time(what) and
         * re-sends what - delay after delay ms. A negative what ends the chain, and so does a
         * collected view, since only a WeakReference is held. Handler() binds to the looper of the
         * creating thread, which is the main thread because startCountDown runs through post.
         */
        class CountDownHandler(
            private val weakReference: WeakReference<QChoiceNoBoardView>,
            private var delay: Long
        ) : Handler() {
            override fun handleMessage(msg: Message?) {
                super.handleMessage(msg)
                weakReference?.let {
                    val view: QChoiceNoBoardView? = it.get()
                    if (view != null) {
                        var temp = msg?.what ?: 0
                        FileLogger.debug(TAG,"temp:$temp")
                        if (temp<0) return
                        view.time(temp)
                        val copy = Message.obtain()
                        // With delay 50 the sequence is 5000, 4950, and so on down to 0, then -50,
                        // which the next call drops.
                        copy.what = temp - delay.toInt()
                        sendMessageDelayed(copy, delay)
                    }
                }
            }
        }
    }
}
