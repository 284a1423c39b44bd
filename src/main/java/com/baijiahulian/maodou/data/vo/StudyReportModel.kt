package com.baijiahulian.maodou.data.vo

/** A course's study report id */
class StudyReportModel(val reportId: String = "")
