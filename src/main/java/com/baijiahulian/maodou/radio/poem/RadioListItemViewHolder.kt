package com.baijiahulian.maodou.radio.poem

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/** A row of the poem radio's play list */
class RadioListItemViewHolder(view: View) : RecyclerView.ViewHolder(view)

/** The play list's trailing "continue" cell */
class RadioContinueViewHolder(view: View) : RecyclerView.ViewHolder(view)
