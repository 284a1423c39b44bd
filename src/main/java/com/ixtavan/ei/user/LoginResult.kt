package com.ixtavan.ei.user

/**
 * A login reply; ApiTransformer passes these on whatever their code.
 */
open class LoginResult
