/*
 * Base holder for answer list cells whose refresh does nothing; subclasses override it to bind a
 * word and file.
 */
package com.baijiahulian.maodou.widget.question.answerview

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import java.io.File

open class BaseAnswerItemView(itemView: View) : RecyclerView.ViewHolder(itemView) {

    open fun refresh(word:String?, path: File?){

    }

}
