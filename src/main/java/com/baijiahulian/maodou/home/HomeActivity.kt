/*
 * Declares HomeActivity as a plain class holding only an empty named companion object.
 */
package com.baijiahulian.maodou.home

/**
 * 主页
 */
class HomeActivity {

    companion object Constanst

}
