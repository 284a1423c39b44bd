package com.baijiahulian.maodou.course.question.v3.view

import android.content.Context

/**
 * 说话题 (115): the voice question whose start fires once only (StartTimerRunnable); a first
 * reading that earns no stone skips the flight and goes straight to the playback
 * (ShowMagicStoneLottieRunnable).
 */
class QVoiceSpeakView(context: Context) : QVoiceView(context) {

    var hasShowQuestion = false

    override fun showStones() {
        if (selectErrorNumber < 2) return super.showStones()
        reportReading()
        ShowMagicStoneLottieRunnable(this).run()
    }
}
