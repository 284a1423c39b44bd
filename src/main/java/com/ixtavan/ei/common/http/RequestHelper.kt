package com.ixtavan.ei.common.http

import okhttp3.MediaType
import okhttp3.RequestBody

/**
 * The text parts of a multipart request (Retrofit's @PartMap), one for each form field, in the
 * order of the map.
 */
object RequestHelper {

    fun buildParts(params: Map<String, String>): Map<String, RequestBody> {
        val parts = LinkedHashMap<String, RequestBody>()
        for ((name, value) in params) {
            parts[name] = RequestBody.create(MediaType.parse("text/plain"), value)
        }
        return parts
    }
}
