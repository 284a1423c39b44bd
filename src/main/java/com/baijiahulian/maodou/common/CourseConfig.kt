/*
 * Builds the OSS token URL from the current backend's API base, fixed at first class access.
 */
package com.baijiahulian.maodou.common

import com.ixtavan.ei.common.config.ServerSetting
import com.ixtavan.ei.common.http.BackendEnv

class CourseConfig {
    companion object {

        val STS_SERVER_URL: String = ServerSetting.apply("${BackendEnv.current().apiUrl}/api/feihua/v2/oss/token")
    }
}
