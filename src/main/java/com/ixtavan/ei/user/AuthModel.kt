package com.ixtavan.ei.user

import com.ixtavan.ei.common.storage.BaseModel

/**
 * What AuthManager keeps across starts: the account, its token and how it signed in.
 */
class AuthModel : BaseModel() {
    var appType: Int = 0
    var hostApi: String = ""
    var isShowLevel: Int = 0
    var userInfo: UserInfo? = null
    var wxTokenModel: WXTokenModel? = null
    var phoneNumber: String = ""
    var token: String? = null
    var deviceId: String? = null
}
