package com.baijiahulian.maodou.login

import android.os.Bundle
import kotlinx.android.synthetic.main.activity_bind_phone.*

/**
 * The phone binding opened from the speaker's sign-in: the same screen as BindPhoneActivity, with
 * the number the speaker's account gave ("phone") already filled in.
 */
class PoemBindPhoneActivity : BindPhoneActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        inputPhoneNumberEditText.setText(intent.getStringExtra("phone") ?: "")
    }
}
