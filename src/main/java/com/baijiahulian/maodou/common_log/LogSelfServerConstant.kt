package com.baijiahulian.maodou.common_log

class LogSelfServerConstant {
    /**
     * Shared and mutable: reports read it at send time, empty until assigned.
     */
    companion object {
        //log 打点上传的 course name
        var COURSE_NAME = ""
    }
}
