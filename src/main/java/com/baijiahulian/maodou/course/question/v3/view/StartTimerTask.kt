package com.baijiahulian.maodou.course.question.v3.view

import java.util.TimerTask

class StartTimerTask(val view: QLightInteractionView) : TimerTask() {
    override fun run() {
        //计时器查看播放时间，然后判断是否到了展示题目的时间点
        view.questionHandler?.post(StartTimerCheckRunnable(this))
    }
}
