/*
 * Builds a two-button confirmation dialog. Callers fill a Builder with texts and optional
 * listeners, then call create(). The dialog reads the builder's fields once, in onCreate, to fill
 * dialog_common. A button that has a listener leaves closing to that listener, while a button
 * without one closes the dialog itself.
 */
package com.baijiahulian.maodou.ui.widgets

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.widget.TextView
import com.ixtavan.ei.common.animation.setOnClickListenerWithEffect
import com.baijiahulian.tvmaodou.R

/**
 * A small confirmation dialog: a title, a message and two buttons, negative on the left and
 * positive on the right. The negative one has the focus first, so a stray OK does not confirm.
 */
class CommonDialog private constructor(context: Context, private val builder: Builder) : Dialog(context) {

    interface OnNegativeClickListener {
        fun onClick(dialog: Dialog)
    }

    interface OnPositiveClickListener {
        fun onClick(dialog: Dialog)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_common)
        findViewById<TextView>(R.id.commonDialogTitle).text = builder.title
        findViewById<TextView>(R.id.commonDialogMessage).text = builder.message
        val negative = findViewById<TextView>(R.id.commonDialogNegative)
        negative.text = builder.negativeText
        // When a listener is set, its onClick returns Unit, which is not null, so the elvis never
        // reaches dismiss(). That listener must close the dialog itself if the dialog should go.
        negative.setOnClickListenerWithEffect { builder.negativeListener?.onClick(this) ?: dismiss() }
        val positive = findViewById<TextView>(R.id.commonDialogPositive)
        positive.text = builder.positiveText
        positive.setOnClickListenerWithEffect { builder.positiveListener?.onClick(this) ?: dismiss() }
        negative.requestFocus()
    }

    /**
     * Holds the texts and listeners until create(). Each setter returns the builder so calls
     * chain. A text left unset shows as an empty string, and a listener left unset falls back to
     * dismissing.
     */
    class Builder(private val context: Context) {
        internal var title = ""
        internal var message = ""
        internal var negativeText = ""
        internal var positiveText = ""
        internal var negativeListener: OnNegativeClickListener? = null
        internal var positiveListener: OnPositiveClickListener? = null

        fun setTitle(title: String) = apply { this.title = title }

        fun setMessage(message: String) = apply { this.message = message }

        fun setNegativeText(text: String) = apply { this.negativeText = text }

        fun setPositiveText(text: String) = apply { this.positiveText = text }

        fun setOnNegativeClickListener(listener: OnNegativeClickListener) = apply { this.negativeListener = listener }

        fun setOnPositiveClickListener(listener: OnPositiveClickListener) = apply { this.positiveListener = listener }

        /**
         * The dialog keeps this builder itself rather than copies of its values, so setters called
         * after create() but before the first show() still reach onCreate.
         */
        fun create(): CommonDialog = CommonDialog(context, this)
    }
}
