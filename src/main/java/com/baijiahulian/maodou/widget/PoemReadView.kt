/*
 * Shows one line of poem text with chosen characters tinted, and when a new line arrives it moves
 * the old line, with its tint, into a second text view that slides in, shrinks and fades. Callers
 * set the text with setContent and then call highlightWords. setContent copies the last built span
 * text into the previous view and clears the current one, so the two calls depend on each other.
 * currentSB carries the highlighted text from one call to the next. Child views are found by id
 * and kept in a cache.
 */
package com.baijiahulian.maodou.widget

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Typeface
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat

import com.baijiahulian.maodou.commonview.R

class PoemReadView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * A color resource id, resolved with ContextCompat for each span, with R.color.color_FFAF38
     * set in init.
     */
    private var markWordColorId: Int = 0
    /**
     * When true, setContent no longer moves text into the previous view; resetContent sets it.
     */
    var justOnlyOneWords: Boolean = false
    private var viewCache: HashMap<Int, View?>? = null

    private var previousContent = ""
    private var currentContent = ""
    private var currentSB = SpannableStringBuilder("")

    init {
        LayoutInflater.from(context).inflate(R.layout.view_poem_read, this)
        markWordColorId = R.color.color_FFAF38
    }

    fun setContent(content: String) {
        previousContent = currentContent
        currentContent = content
        // The first call has an empty previousContent, so nothing moves; on the second call, line
        // one, as highlighted by the last highlightWords, goes to previousTextView.
        if (!TextUtils.isEmpty(previousContent) && !justOnlyOneWords) {
            val previousTextView = getChildView(R.id.previousTextView) as FontTextView
            previousTextView.text = currentSB
            val currentTextView = getChildView(R.id.currentTextView) as FontTextView
            currentTextView.text = ""
            // animatePrevious measures previousContent, which now holds the line just moved.
            animatePrevious(getChildView(R.id.previousTextView) as TextView)
        }
    }

    /**
     * Locked on this view, so calls from several threads rebuild currentSB one at a time.
     */
    @Synchronized
    fun highlightWords(markWordPositions: List<Int>?) {
        // Null positions or empty content show plain text, and currentSB is still replaced, so the
        // next setContent moves unstyled text.
        if (markWordPositions == null || TextUtils.isEmpty(currentContent)) {
            (getChildView(R.id.currentTextView) as FontTextView).text = currentContent
            currentSB = SpannableStringBuilder(currentContent)
        } else {
            currentSB = buildHighlightedText(currentContent, markWordPositions)
            (getChildView(R.id.currentTextView) as FontTextView).text = currentSB
        }
    }

    private fun animatePrevious(textView: TextView) {
        // The view starts shifted right by half the text width and eases back to 0; for example,
        // 200px of text starts 100px over, while the scale eases from 1.5 to 1 and alpha drops to
        // 0.6, all over 250 ms.
        val animator1 = ObjectAnimator.ofFloat(textView, "translationX", (textView.paint.measureText(previousContent) / 2), 0f)
        animator1.interpolator = DecelerateInterpolator()
        animator1.duration = 250

        val animator2 = ObjectAnimator.ofFloat(textView, "scaleX", 1.5f, 1f)
        animator2.interpolator = DecelerateInterpolator()
        animator2.duration = 250

        val animator3 = ObjectAnimator.ofFloat(textView, "alpha", 1f, 0.6f)
        animator3.interpolator = DecelerateInterpolator()
        animator3.duration = 250

        val set = AnimatorSet()
        set.playTogether(animator1, animator2, animator3)
        set.start()
    }

    private fun buildHighlightedText(content: String, markWordPositions: List<Int>?): SpannableStringBuilder {
        val sb = SpannableStringBuilder(content)

        if (markWordPositions == null)
            return sb

        for (position in markWordPositions) {
            // Positions at or past the end are skipped.
            if (position < content.length) {
                // Each span covers the single UTF-16 char at that position.
                sb.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, markWordColorId)),
                        position, position + sb[position].toString().length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
        }
        return sb
    }

    /**
     * Only spans built by later highlightWords calls use the new color.
     */
    fun setMarkWordColor(colorId: Int) {
        this.markWordColorId = colorId
    }

    fun setTypeface(typeface: Typeface) {
        (getChildView(R.id.currentTextView) as FontTextView).typeface = typeface
        (getChildView(R.id.previousTextView) as FontTextView).typeface = typeface
    }

    fun setPreviousVisible(visible: Boolean) {
        if (visible) {
            (getChildView(R.id.previousTextView) as FontTextView).visibility = View.VISIBLE
        } else {
            (getChildView(R.id.previousTextView) as FontTextView).visibility = View.GONE
        }
    }

    /**
     * Also sets the root layout to wrap its content; any exception here is printed and ignored.
     */
    fun resetContent() {
        justOnlyOneWords = true
        (getChildView(R.id.previousTextView) as FontTextView).visibility = View.GONE
        try {
            val layoutParams = (getChildView(R.id.readPoemRootView) as RelativeLayout).layoutParams
            layoutParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT
            layoutParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setCurrentStyle(typeface: Typeface, textSize: Float) {
        (getChildView(R.id.currentTextView) as FontTextView).typeface = typeface
        (getChildView(R.id.currentTextView) as FontTextView).textSize = textSize
    }

    companion object

    /**
     * Stores each lookup by id; a null result is looked up again on the next call.
     */
    fun getChildView(id: Int): View? {
        if (viewCache == null) {
            viewCache = HashMap()
        }
        var view = viewCache!![id]
        if (view == null) {
            view = findViewById(id)
            viewCache!![id] = view
        }
        return view
    }
}
