/*
 * Gates ProfileActivity behind a tap-the-digits check. generateQuestions draws three distinct
 * digits into questionNum and shows them as capital numerals. Each of the nine buttons appends its
 * number to answerNum and calls checkResult, which compares the taps so far against the start of
 * questionNum. A wrong tap shakes the container, and reset then draws a new question; three right
 * taps dismiss the dialog and start ProfileActivity.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ui.ProfileActivity
import com.baijiahulian.maodou.utils.IAnimListener
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.tvmaodou.R
import kotlinx.android.synthetic.main.fragment_verification_poem_dialog.*
import java.util.Random

class VerificationPoemDialogFragment : BaseDialogFragment<BaseViewModel>() {

    companion object {
    }

    /**
     * The nine digit buttons, used both to attach listeners and to restore their look in reset.
     */
    private val viewIdList = arrayListOf<Int>(R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.btn5, R.id.btn6, R.id.btn7, R.id.btn8, R.id.btn9)

    private val numMap = mutableMapOf<Int, String>(1 to "壹", 2 to "贰", 3 to "叁", 4 to "肆", 5 to "伍", 6 to "陆", 7 to "柒", 8 to "捌", 9 to "玖")

    /**
     * Expected digits, in the order they must be tapped.
     */
    private val questionNum = arrayListOf<Int>()

    /**
     * Digits tapped so far for the current question; cleared only by reset.
     */
    private val answerNum = arrayListOf<Int>()

    override fun needFullScreen(): Boolean = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_verification_poem_dialog, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Transparent window background so only the layout's own drawing shows.
        dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        initListener(view)
        generateQuestions()
        AudioPlayer.play("Y16.mp3", 1)
    }

    override fun onPause() {
        super.onPause()
        AudioPlayer.stop()
    }

    // Picks three distinct digits from 1 to 9 and shows them as capital numerals
    private fun generateQuestions() {
        questionNum.clear()
        val r = Random()
        val tempSet = hashSetOf<Int>()
        do {
            // nextInt(9) gives 0..8, so adding 1 yields 1..9; the set drops repeats, so the loop
            // runs until three different values are drawn.
            val temp = r.nextInt(9) + 1
            tempSet.add(temp)
        } while (tempSet.size != 3)
        // The required order is the set's iteration order, not the order the digits were drawn.
        questionNum.addAll(tempSet)
        questionTextView?.text =
                numMap[questionNum[0]] + numMap[questionNum[1]] + numMap[questionNum[2]]
    }

    private fun initListener(view: View) {
        closeImageBtn?.setOnClickListenerWithEffect {
            dismiss()
        }

        viewIdList.forEach {
            val btn = view.findViewById<TextView>(it)
            btn.setOnClickListenerWithoutEffect {
                // The button label itself is the digit entered, so each label must parse as an
                // integer.
                val num = btn.text.toString().toInt()
                answerNum.add(num)
                checkResult(it as TextView)
            }
        }
    }

    private fun checkResult(view: TextView) {
        var checkResult = true
        // Checks the whole prefix on every tap; e.g. question 3,7,1 with taps 3,7,2 passes indices
        // 0 and 1 and fails at 2. Only the tapped button is restyled.
        for (index in 0..answerNum.size - 1) {
            if (questionNum[index] != answerNum[index]) {
                view.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_B04F21))
                view.setBackgroundResource(R.drawable.verification_number_error_bg_poem)
                checkResult = false
                break
            } else {
                view.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_FEF9F4))
                view.setBackgroundResource(R.drawable.verification_number_right_bg_poem)
            }
        }

        if (!checkResult) {
            AnimUtil.startLeftAndRightShake(containerLayout, listener = object : IAnimListener {
                override fun onAnimStart() {
                }

                override fun onAnimEnd() {
                    reset()
                }
            })
        } else if (questionNum.size == answerNum.size) {
            dismiss()
            activity?.let { startActivity(ProfileActivity.newIntent(it)) }
        }
    }

    private fun reset() {
        // Answers are cleared before the new question so earlier taps are not compared against it.
        answerNum.clear()
        generateQuestions()
        viewIdList.forEach {
            view?.findViewById<TextView>(it)?.setBackgroundResource(R.drawable.verification_number_bg_poem)
            view?.findViewById<TextView>(it)?.setTextColor(ContextCompat.getColor(requireContext(), R.color.color_B04F21))
        }
    }
}
