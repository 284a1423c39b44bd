/*
 * Sends one log event. reportEvent copies the params, adds the event name, and posts the tag and
 * the JSON through LogRepo on the io scheduler. The call returns at once, and the outcome, success
 * or error, is only written to FileLogger.
 */
package com.baijiahulian.maodou.common_log

import com.baijiahulian.maodou.common_log.repo.LogRepo
import com.google.gson.Gson
import com.ixtavan.ei.common.logging.FileLogger
import io.reactivex.schedulers.Schedulers

/**
 * 自建服务器打点: the tag goes as msg, the event and its params as one JSON object.
 */
class ServerReporter {
    companion object {
        private val reporter: ServerReporter by lazy { ServerReporter() }

        fun getInstance() = reporter
    }

    fun reportEvent(tag: String, event: String, params: Map<String, String> = emptyMap()) {
        // Copying leaves the caller's map untouched; a key "event" in params is overwritten, so
        // {"event":"x","a":"1"} with event "click" sends {"event":"click","a":"1"}.
        val map = HashMap(params)
        map["event"] = event
        LogRepo.instance.logReport(tag, Gson().toJson(map))
                .subscribeOn(Schedulers.io())
                .subscribe({ FileLogger.debug("ServerReporter", "$tag $event : ${it.code}") },
                        { FileLogger.error("ServerReporter", "$tag $event : $it") })
    }
}
