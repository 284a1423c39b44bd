package com.baijiahulian.maodou.ui.transfer_introduction

import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import com.google.zxing.util.QrCodeGenerator
import com.ixtavan.ei.common.http.BackendEnv
import com.ixtavan.ei.user.AuthManager
import com.baijiahulian.tvmaodou.R

/**
 * Invite a friend: a code for the parent's phone that carries the user's id as the inviter, which
 * the friend's order is made with (inviteUid).
 */
class InviteActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_invite)
        val link = "${BackendEnv.getInstance().apiUrl}/invite?inviteUid=${AuthManager.getInstance().uid}"
        findViewById<ImageView>(R.id.inviteQrImg).setImageBitmap(QrCodeGenerator.getQrCodeImage(link, 400, 400))
    }
}
