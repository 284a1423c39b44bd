package com.baijiahulian.maodou.widget.question.answerview

import android.view.View
import com.ixtavan.ei.common.widget.roundedimageview.RoundedImageView
import com.baijiahulian.maodou.commonview.R
import com.bumptech.glide.Glide
import java.io.File

class AnswerBubbleItemView(itemView: View) : BaseAnswerItemView(itemView){

    override fun refresh(word: String?, path: File?) {
        super.refresh(word, path)
        path?.let {
            // A missing file skips the load, so a reused holder keeps its previous image.
            if (path.exists()){
                Glide.with(itemView.context).load(path).into(itemView.findViewById<RoundedImageView>(R.id.bubbleImage))
            }
        }
    }
}
