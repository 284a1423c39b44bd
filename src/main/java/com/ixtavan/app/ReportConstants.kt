/*
 * Sends analytics events to GrowingIO after writing each one to the debug log, and builds the
 * JSONObject payloads those events carry from a key-value map.
 */
package com.ixtavan.app

import com.ixtavan.ei.common.logging.FileLogger
import com.growingio.android.sdk.collection.GrowingIO
import org.json.JSONObject

class ReportConstants {

    companion object {
        fun report(event: String, json: JSONObject?) {
            FileLogger.debug("Report===>", "event : $event  json : ${json?.toString()}")
            // A null payload goes out as a bare event with no properties; otherwise the object's
            // properties are sent along with the event.
            if (json == null) GrowingIO.getInstance().track(event) else GrowingIO.getInstance().track(event, json)
        }

        fun createJSONObject(keyAndValue: Map<String, Any>): JSONObject {
            val json = JSONObject()
            keyAndValue.entries.forEach {
                // Entries are copied in the map's iteration order, and a Map holds each key once,
                // so no put overwrites an earlier one.
                json.put(it.key, it.value)
            }
            return json
        }

        /** The names callers use for report and createJSONObject */
        fun reportEvent(event: String, json: JSONObject?) = report(event, json)
        fun trackEvent(event: String, json: JSONObject?) = report(event, json)
        fun toJsonString(keyAndValue: Map<String, Any>) = createJSONObject(keyAndValue)
        fun getProperty(keyAndValue: Map<String, Any>) = createJSONObject(keyAndValue)
        fun buildParams(keyAndValue: Map<String, Any>) = createJSONObject(keyAndValue)
        fun paramsOf(keyAndValue: Map<String, Any>) = createJSONObject(keyAndValue)
    }
}
