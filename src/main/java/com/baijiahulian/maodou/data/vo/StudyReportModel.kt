package com.baijiahulian.maodou.data.vo

/** A course's study report id, the id the web report opens */
class StudyReportModel(val reportId: Int = 0)
