/*
 * Sends analytics events to GrowingIO and builds the JSONObject payloads they carry, writing each
 * event to the file log before it is sent. Every alias at the bottom forwards to report or
 * createJSONObject, so a change to those two reaches all callers.
 */
package com.baijiahulian.maodou.common

import com.ixtavan.ei.common.logging.FileLogger
import com.growingio.android.sdk.collection.GrowingIO
import org.json.JSONObject

class ReportConstants {
    companion object {
        fun report(event: String, json: JSONObject?) {
            // With no payload, the template prints "null" for the json part.
            FileLogger.log("Report===>", "event : $event  json : ${json?.toString()}")
            // A null payload goes to the one-argument track, so the event is sent with no
            // properties.
            if (json == null) {
                GrowingIO.getInstance().track(event)
            } else {
                GrowingIO.getInstance().track(event, json)
            }
        }

        fun report(event: String) {
            report(event, null)
        }

        fun createJSONObject(keyAndValue: Map<String, Any?>): JSONObject {
            val jsonObject = JSONObject()
            for ((key, value) in keyAndValue) {
                // JSONObject.put with a null value removes the key, so entries whose value is null
                // are left out of the result.
                jsonObject.put(key, value)
            }
            return jsonObject
        }

        /** The names callers use for report and createJSONObject */
        fun track(event: String, json: JSONObject?) = report(event, json)
        fun sensorsReportEventTrack(event: String, json: JSONObject?) = report(event, json)
        fun trackPage(event: String) = report(event)
        fun toParams(keyAndValue: Map<String, Any?>) = createJSONObject(keyAndValue)
        fun getParams(keyAndValue: Map<String, Any?>) = createJSONObject(keyAndValue)
        fun getMapWithKeyAndValue(keyAndValue: Map<String, Any?>) = createJSONObject(keyAndValue)
        fun params(keyAndValue: Map<String, Any?>) = createJSONObject(keyAndValue)
        fun buildParams(keyAndValue: Map<String, Any?>) = createJSONObject(keyAndValue)
    }
}
