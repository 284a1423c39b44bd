package com.baijiahulian.maodou.common_athena.config

import com.ixtavan.ei.common.config.ServerSetting

/**
 * The customer-service (Athena) sites of each backend environment.
 */
enum class AthenaEnv(private val url: String) {
    DEV("https://athena-test.kefu.example"),
    BETA("https://athena-beta.kefu.example"),
    PRODUCT("https://athena.kefu.example");

    val host: String get() = ServerSetting.apply(url)
}
