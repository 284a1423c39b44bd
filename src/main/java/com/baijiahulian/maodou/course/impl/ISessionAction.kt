package com.baijiahulian.maodou.course.impl

/** What the session screen does on the child's back key */
interface ISessionAction {
    fun back()
}
