package com.baijiahulian.maodou.widget.question.answerview

import android.view.View
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.commonview.R
import com.bumptech.glide.Glide
import java.io.File

class AnswerBubbleItemView(itemView: View) : BaseAnswerItemView(itemView){

    override fun refresh(word: String?, path: File?) {
        super.refresh(word, path)
        // A null or missing file loads nothing, so a reused holder drops its previous image.
        Glide.with(itemView.context).load(path?.takeIf { it.exists() }).into(itemView.findViewById<RoundedImageView>(R.id.bubbleImage))
    }
}
