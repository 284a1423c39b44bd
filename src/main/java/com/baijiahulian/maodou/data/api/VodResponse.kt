package com.baijiahulian.maodou.data.api

import com.ixtavan.ei.common.http.HttpResponse

/** vodAuth's answer: the play auth of a VOD video */
class VodResponse : HttpResponse<AuthBean>()

class AuthBean(val playAuth: String = "")
