/*
 * Shows a text answer in a list cell: the base refresh runs first, then a text size is picked from
 * the word's length, and the word is set.
 */
package com.baijiahulian.maodou.widget.question.answerview

import android.util.TypedValue
import android.view.View
import com.baijiahulian.maodou.commonview.R
import com.baijiahulian.maodou.widget.FontTextView
import com.baijiahulian.maodou.widget.screen.dp2px
import java.io.File

class AnswerWordItemView(itemView: View) : BaseAnswerItemView(itemView){
    override fun refresh(word: String?, path: File?) {
        super.refresh(word, path)
        // Shorter words get a larger font, sizes are in pixels
        when(word?.length){
            // A null word has a null length and lands in the else branch, taking 32 dp like words
            // of three or more characters.
            2 -> itemView.findViewById<FontTextView>(R.id.wordSelectionText).setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(50f).toFloat())
            1 -> itemView.findViewById<FontTextView>(R.id.wordSelectionText).setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(75f).toFloat())
            else -> itemView.findViewById<FontTextView>(R.id.wordSelectionText).setTextSize(TypedValue.COMPLEX_UNIT_PX, dp2px(32f).toFloat())
        }
        itemView.findViewById<FontTextView>(R.id.wordSelectionText).text = word
    }
}
