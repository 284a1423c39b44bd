package com.ixtavan.ei.common.http.exception

/**
 * A reply whose code is not "0": the backend's code and message.
 */
class ApiException(val code: String, val msg: String) : RuntimeException("$code: $msg")
