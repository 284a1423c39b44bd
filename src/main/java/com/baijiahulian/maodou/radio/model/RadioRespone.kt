package com.baijiahulian.maodou.radio.model

import com.ixtavan.ei.common.http.HttpResponse

/** The answer of the user's radio list (v2 userRadio) */
class RadioRespone : HttpResponse<RadioInfo>()
