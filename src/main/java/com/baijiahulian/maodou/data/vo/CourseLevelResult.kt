package com.baijiahulian.maodou.data.vo

/**
 * The course levels, and the course introduction.
 */
class CourseLevelResult
