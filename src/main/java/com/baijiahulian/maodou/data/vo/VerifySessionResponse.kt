package com.baijiahulian.maodou.data.vo

import com.ixtavan.ei.common.http.HttpResponse

/** verifySession's answer: the state of each session card, by the card's id */
class VerifySessionResponse : HttpResponse<HashMap<String, CourseStatus>>()
