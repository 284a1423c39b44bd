/*
 * Callback that receives a HasOpus result when fetching a recorded opus succeeds.
 */
package com.baijiahulian.maodou.course.question.interfaces

import com.baijiahulian.maodou.data.vo.HasOpus

interface RecordOpusInterface {

    fun getRecordOpusSuccess(hasOpus :HasOpus) : Unit
}
