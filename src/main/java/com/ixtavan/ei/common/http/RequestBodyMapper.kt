package com.ixtavan.ei.common.http

import okhttp3.RequestBody

/**
 * Form fields as the text parts of a multipart request; the parts are RequestHelper's.
 */
object RequestBodyMapper {

    fun toRequestBodies(params: Map<String, String>): Map<String, RequestBody> = RequestHelper.buildParts(params)
}
