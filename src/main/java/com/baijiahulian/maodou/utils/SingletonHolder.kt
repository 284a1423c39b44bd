package com.baijiahulian.maodou.utils

/** One instance, made from the first argument given to build */
open class SingletonHolder<out T, in A>(private val creator: (A) -> T) {
    @Volatile
    private var instance: T? = null

    fun build(arg: A): T = instance ?: synchronized(this) { instance ?: creator(arg).also { instance = it } }
}
