package com.ixtavan.ei.user

import com.ixtavan.ei.common.http.HttpResponse

/**
 * The envelope of an SMS sign-in, which the caller unwraps itself.
 */
class LoginResponse : HttpResponse<LoginInfo>()
