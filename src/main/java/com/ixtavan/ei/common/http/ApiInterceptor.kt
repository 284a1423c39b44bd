/*
 * Rewrites outgoing requests so that backend calls carry shared client parameters, a signature and
 * a user token header. intercept passes requests whose host contains "weixin" through untouched.
 * GET requests get the parameters in the query string and POST form bodies get them as fields. Any
 * other POST only gets the utoken header, and other methods get nothing. Both injection paths
 * refresh uid, did and deviceModel in the one commonParams map held by the interceptor. They
 * collect every parameter sent into a name-value map, pass it to SignUtils.sign, and append the
 * result as the "sign" parameter.
 */
package com.ixtavan.ei.common.http

import com.ixtavan.app.common.Config2
import com.ixtavan.ei.common.logging.FileLogger
import com.ixtavan.ei.user.AuthManager
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Request
import okhttp3.Response

class ApiInterceptor : Interceptor {
    companion object {
        // 签名key的字段
        private const val SIGN = "sign"

        private const val TAG = "ApiInterceptor"

        private const val AUTHORIZATION_HEADER = "Authorization"
    }

    /**
     * Built once from CommonParams.toMap(). The uid, did and deviceModel entries are overwritten
     * on every injection, so values that become available later, such as a logged-in user or
     * device fields, still reach requests.
     */
    private val commonParams = CommonParams.toMap()

    override fun intercept(chain: Interceptor.Chain): Response {
        var request = chain.request()
        if (checkHost(request)) {
            FileLogger.debug(TAG, "intercept: ignored url ${request.url()}")
            return chain.proceed(request)
        }

        when (request.method().toUpperCase()) {
            "GET" -> {
                request = injectParamsIntoUrl(request)
                FileLogger.debug(TAG, "intercept: get url = ${request.url()}")
            }
            "POST" -> {
                // A POST whose body is not a FormBody (including a null body) is not signed and
                // only gets the utoken header.
                request = injectParamsIntoForm(request)
                    ?: newRequestBuilder(request).build()
                FileLogger.debug(TAG, "intercept: post url = ${request.url()}")
            }
            else -> FileLogger.debug(TAG, "intercept: special method url = ${request.url()}" + "  " + "${request.method()}")
        }

        return chain.proceed(request)
    }

    /**
     * url中添加公共参数
     */
    private fun injectParamsIntoUrl(request: Request): Request {
        // 先获取原请求里本身的参数，包含url里面带的
        val originParams = mutableMapOf<String, String?>()
        val oldHttpUrl = request.url()
        for (name in oldHttpUrl.queryParameterNames()) {
            originParams[name] = oldHttpUrl.queryParameter(name)
        }

        val builderHeader = newRequestBuilder(request)
        // 重新构线一个带有新query参数的url
        val newUrlBuilder = oldHttpUrl.newBuilder()
        // 获取uid并更新到 common params
        val uid = AuthManager.instance.userInfo2?.userId ?: ""
        commonParams["uid"] = uid
        commonParams["did"] = CommonParams.deviceId
        commonParams["deviceModel"] = CommonParams.deviceModel

        // Common values replace any same-named query parameter. For example, ?a=1&uid=9 becomes
        // a=1 plus uid set to the current user id, and the signed map holds a, uid and the other
        // common keys.
        for (param in commonParams) {
            newUrlBuilder.removeAllQueryParameters(param.key)
            newUrlBuilder.addQueryParameter(param.key, param.value)
            originParams[param.key] = param.value
        }

        val sign = SignUtils.sign(originParams)
        FileLogger.debug(TAG, "injectParamsIntoUrl sign: $sign")
        newUrlBuilder.addQueryParameter(SIGN, sign)
        // 添加小度的token
        if (AuthManager.instance.channelCheck("xiaodu") && Config2.getXiaoduToken().isNotEmpty()) {
            builderHeader.header(AUTHORIZATION_HEADER, "Bearer ${Config2.getXiaoduToken()}")
            FileLogger.debug(TAG, "add xiaodu token to header")
        }
        builderHeader.url(newUrlBuilder.build())
        return builderHeader.build()
    }

    /**
     * 表单中添加公共参数。如果不是表单类型，直接返回null
     */
    private fun injectParamsIntoForm(request: Request): Request? {
        val oldBody = request.body()
        if (oldBody is FormBody) {
            val builder = FormBody.Builder()
            val originParams = mutableMapOf<String, String>()
            val uid = AuthManager.instance.userInfo2?.userId ?: ""
            // 获取uid并更新到 common params
            commonParams["uid"] = uid
            commonParams["did"] = CommonParams.deviceId
            commonParams["deviceModel"] = CommonParams.deviceModel

            // 添加 common params
            for (param in commonParams) {
                builder.add(param.key, param.value)
                originParams[param.key] = param.value
            }
            // raw
            for (i in 0 until oldBody.size()) {
                // 过滤common里已包含的参数，使用common里的
                if (!commonParams.containsKey(oldBody.name(i))) {
                    builder.addEncoded(oldBody.encodedName(i), oldBody.encodedValue(i))
                    originParams[oldBody.name(i)] = oldBody.value(i)
                }
            }

            val sign = SignUtils.sign(originParams)
            FileLogger.debug(TAG, "injectParamsIntoForm: $sign")
            builder.add(SIGN, sign)

            return newRequestBuilder(request).post(
                builder.build()
            ).build()
        }
        return null
    }

    /**
     * Sets the utoken header from AuthManager's current token, replacing any existing value. Both
     * the GET and the POST paths build from this.
     */
    private fun newRequestBuilder(request: Request): Request.Builder {
        return request.newBuilder().header("utoken", AuthManager.instance.token2)
    }

    private fun checkHost(request: Request): Boolean {
        // 不拦截，不添加参数和签名
        val ignoreHosts = arrayListOf("weixin")
        val host = request.url().host()
        return ignoreHosts.any { host.contains(it) }
    }
}
