package com.ixtavan.ei.common.http

import java.security.MessageDigest

object SignUtils {
    private const val SECRET = "tv-poem-api"

    /**
     * MD5 (lower-case hex) of the parameters sorted by name as name=value joined with &, followed
     * by the app's secret; parameters without a value are left out.
     */
    fun sign(params: Map<String, String?>): String {
        val text = params.filterValues { it != null }.toSortedMap().entries.joinToString("&") { "${it.key}=${it.value}" }
        return MessageDigest.getInstance("MD5").digest((text + SECRET).toByteArray())
            .joinToString("") { "%02x".format(it) }
    }
}
