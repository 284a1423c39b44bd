package com.baijiahulian.maodou.course.question.view

// 答题监听
interface EvaluationActionListener {
    // 停止测评
    fun stopEvaluate()
}
