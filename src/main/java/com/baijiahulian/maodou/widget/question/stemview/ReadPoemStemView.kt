package com.baijiahulian.maodou.widget.question.stemview

import android.animation.Animator
import android.content.Context
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.airbnb.lottie.LottieAnimationView
import com.baijiahulian.maodou.widget.FontTextView

/**
 * The stem of a read-poem question: its picture, the poem line with the characters at the marked
 * positions in the mark colour, the speaker (tap to hear it again) and the score bar.
 */
class ReadPoemStemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    LinearLayout(context, attrs, defStyleAttr) {

    private val stemImageView = ImageView(context)
    private val stemTextView: TextView = FontTextView(context)
    private val voiceView = LottieAnimationView(context)
    private val scoreBar = ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal)
    private var stemText = ""
    private var markColorRes = 0
    private var markIndexes: List<Int> = emptyList()

    init {
        orientation = VERTICAL
        gravity = Gravity.CENTER_HORIZONTAL
        addView(stemImageView, LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f))
        addView(stemTextView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(voiceView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        addView(scoreBar, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT))
        stemTextView.textSize = 32f
        voiceView.setAnimation("lottie_speaker.json")
        scoreBar.max = 100
    }

    fun setStemText(text: String) {
        stemText = text
        showText()
    }

    fun setMarkWordColor(colorRes: Int) {
        markColorRes = colorRes
        showText()
    }

    /** The positions in the text to show in the mark colour; the list is copied */
    fun setMarkIndexes(indexes: List<Int>?) {
        markIndexes = indexes.orEmpty().toList()
        showText()
    }

    private fun showText() {
        val text = SpannableStringBuilder(stemText)
        if (markColorRes != 0) {
            val color = ContextCompat.getColor(context, markColorRes)
            markIndexes.filter { it in stemText.indices }.forEach {
                text.setSpan(ForegroundColorSpan(color), it, it + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        stemTextView.text = text
    }

    fun getStemImageView(): ImageView = stemImageView

    fun getLottieVoiceView(): LottieAnimationView = voiceView

    fun setLottieClickListener(listener: OnClickListener?) = voiceView.setOnClickListener(listener)

    /** Where the speaker's animation stands, 0 to 1 */
    fun setProgress(progress: Float) {
        voiceView.progress = progress
    }

    fun startAnim() = voiceView.playAnimation()

    /** The one listener of the speaker's animation; null for none */
    fun setAnimListener(listener: Animator.AnimatorListener?) {
        voiceView.removeAllAnimatorListeners()
        listener?.let { voiceView.addAnimatorListener(it) }
    }

    fun setScoreProgress(score: Int) {
        scoreBar.progress = score
    }
}
