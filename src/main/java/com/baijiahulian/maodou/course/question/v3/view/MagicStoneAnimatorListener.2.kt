package com.baijiahulian.maodou.course.question.v3.view

import android.animation.Animator
import android.view.View
import android.widget.ImageView
import com.airbnb.lottie.LottieAnimationView
import com.ixtavan.ei.common.base.BaseActivity
import com.ixtavan.ei.common.logging.FileLogger
import com.baijiahulian.maodou.ResourceIds
import com.baijiahulian.maodou.utils.AppGlobals2
import me.jessyan.autosize.utils.AutoSizeUtils

/**
 * Hides the guide focus view while the magic stone animation runs and restores it when the
 * animation ends.
 */
class MagicStoneAnimatorListener(val voiceView: QVoiceView) : Animator.AnimatorListener {

    override fun onAnimationRepeat(animation: Animator?) {
    }

    override fun onAnimationEnd(animation: Animator?) {
        FileLogger.debug("QVoiceView", "magicStoneView onAnimationEnd() called")
        (voiceView.context as BaseActivity).showGudieFocusView()
        // This 50 dp offset is reset to 0 by MagicStoneEndRunnable one second later.
        voiceView.findViewById<LottieAnimationView>(ResourceIds.ViewIds.magicStoneViewQues).translationY =
                AutoSizeUtils.dp2px(voiceView.context, 50F).toFloat()
        voiceView.questionHandler?.postDelayed(MagicStoneEndRunnable(this), 1000)
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animator: Animator?) {
        FileLogger.debug("QVoiceView", "onAnimationStart")
        (voiceView.context as BaseActivity).hideGudieFocusView()
        // At the limit, the limit image shows and the add image stays hidden; otherwise the add
        // pulse is scheduled 4000 ms after start.
        if (AppGlobals2.instance.isMagicStoneUpToLimit()) {
            voiceView.findViewById<ImageView>(ResourceIds.ViewIds.magicStoneLimitQues).visibility = View.VISIBLE
            voiceView.findViewById<ImageView>(ResourceIds.ViewIds.magicStoneAddQues).visibility = View.GONE
        } else {
            voiceView.findViewById<ImageView>(ResourceIds.ViewIds.magicStoneLimitQues).visibility = View.GONE
            voiceView.questionHandler?.postDelayed(MagicStoneStartRunnable(this), 4000)
        }
    }

}
