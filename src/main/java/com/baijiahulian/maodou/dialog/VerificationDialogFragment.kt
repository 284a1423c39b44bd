/*
 * Runs a tap-in-order check: it draws three distinct digits, shows them as Chinese numerals, and
 * the user must press the matching number buttons in that order. The digits go into questionNum
 * and each tap into answerNum, and checkResult compares the two lists after every tap. A wrong tap
 * shakes the layout, clears the taps and draws a new question. A full match closes the dialog and
 * opens ProfileActivity. Views are looked up through getCachedView, whose cache is emptied when
 * the view is destroyed.
 */
package com.baijiahulian.maodou.dialog

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.ixtavan.ei.common.animation.setOnClickListenerWithoutEffect
import com.ixtavan.ei.common.mvvm.BaseDialogFragment
import com.ixtavan.ei.common.mvvm.BaseViewModel
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.ui.ProfileActivity
import com.baijiahulian.maodou.utils.AnimUtil
import com.baijiahulian.maodou.utils.AudioPlayer
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.tvmaodou.R
import java.util.HashMap
import java.util.Random

class VerificationDialogFragment : BaseDialogFragment<BaseViewModel>() {

    /**
     * Each button's label is parsed with toInt on tap, so every label must read as a whole number.
     */
    private val viewIdList = arrayListOf(
        R.id.btn1,
        R.id.btn2,
        R.id.btn3,
        R.id.btn4,
        R.id.btn5,
        R.id.btn6,
        R.id.btn7,
        R.id.btn8,
        R.id.btn9
    )

    private val numMap = mutableMapOf(
        1 to "壹",
        2 to "贰",
        3 to "叁",
        4 to "肆",
        5 to "伍",
        6 to "陆",
        7 to "柒",
        8 to "捌",
        9 to "玖"
    )

    /**
     * The target sequence; checkResult compares it index by index against answerNum.
     */
    private val questionNum = arrayListOf<Int>()
    private val answerNum = arrayListOf<Int>()

    companion object {
        fun newInstance(): VerificationDialogFragment {
            return VerificationDialogFragment()
        }
    }


    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {


        return inflater.inflate(R.layout.fragment_verification_dialog, container, false)

    }

    override fun onViewCreated(view: View, bundle: Bundle?) {
        super.onViewCreated(view, bundle)

        // The transparent window background keeps the layout's own background as the only one
        // drawn.
        this.dialog?.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))


        initListener(view)

        generateQuestions()


        AudioPlayer.play("Y16.mp3", 1)


    }

    override fun onPause() {
        super.onPause()
        // Stops the prompt audio started in onViewCreated.
        AudioPlayer.stop()
    }


    private fun generateQuestions() {
        questionNum.clear()

        val random = Random()
        // Each draw is in 1..9, and the set drops repeats, so the loop ends with three distinct
        // values.
        val result = hashSetOf<Int>()//建一个无序且不重复结果集
        do {
            result.add(random.nextInt(9) + 1)//生成的数字范围
        } while (result.size != 3)//当动态添加的数据达到你要的数量时 跳出循环

        // The order comes from HashSet iteration, which for small Integer keys in a default-sized
        // set is ascending: draws of 7, 2, 5 give [2, 5, 7].
        questionNum.addAll(result)

        (getCachedView(ResourceIds.ViewIds.questionTextView) as FontTextView?)?.let {
            it.text = numMap[questionNum[0]] + numMap[questionNum[1]] +
                    numMap[questionNum[2]]
        }


    }


    private fun initListener(view: View) {
        (getCachedView(ResourceIds.ViewIds.closeImageBtn) as ImageView?)?.let {
            it.setOnClickListenerWithEffect {
                dismiss()
            }
        }

        viewIdList.forEach { id ->
            view.findViewById<TextView>(id).let { textView ->
                textView.setOnClickListenerWithoutEffect {
                    // Marks the pressed button; reset restores the normal background on all nine.
                    textView.setBackgroundResource(R.drawable.verification_number_selected_bg)
                    answerNum.add(textView.text.toString().toInt())
                    checkResult()
                }
            }
        }
    }

    private fun checkResult() {
        var isRight = true

        // Only the taps made so far are compared, so a correct partial entry simply waits for more
        // taps.
        for (i in answerNum.indices) {
            if (questionNum[i] != answerNum[i]) {
                isRight = false
                break
            }
        }

        // With target [2, 5, 7] and taps [2, 6], index 1 differs, so the layout shakes and a new
        // question is drawn. Tapping the same button twice always fails, because the three digits
        // are distinct.
        if (!isRight) {
            val containerLayout =
                getCachedView(ResourceIds.ViewIds.containerLayout) as FrameLayout
            AnimUtil.startLeftAndRightShake(containerLayout)
            reset()
        } else {
            // The dialog closes only after all three taps have matched.
            if (questionNum.size == answerNum.size) {
                dismiss()
                activity?.let {
                    startActivity(
                        ProfileActivity.newIntent(
                            it
                        )
                    )
                }

            }
        }

    }

    private fun reset() {
        answerNum.clear()
        generateQuestions()
        for (id in viewIdList) {
            view?.findViewById<View>(id)?.setBackgroundResource(R.drawable.verification_number_bg)
        }
    }

    private var viewCache17: HashMap<Int, View?>? = null

    fun getCachedView(i: Int): View? {
        if (viewCache17 == null) {
            viewCache17 = HashMap()
        }
        // Null results are stored too and are looked up again on the next call; without a fragment
        // view this returns null.
        var v: View? = viewCache17!![i]
        if (v == null) {
            v = view ?: return null
            v = v.findViewById(i)
            viewCache17!!.put(i, v)
        }
        return v
    }

    override fun needFullScreen() = true
    fun clearViewCache() {
        viewCache17?.clear()
    }

    /**
     * Emptying the cache keeps views from the destroyed hierarchy from being handed out later.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        clearViewCache()
    }

}
