package com.baijiahulian.maodou.home2

/**
 * Holds which page the home screen shows.
 */
object HomeNavigator {
    /** The course map, the page the home screen starts on */
    private const val PAGE_COURSE = 0

    private var currentPage = PAGE_COURSE

    fun defaultPage() = PAGE_COURSE

    /** The home screen shows [page] from now on */
    fun open(page: Int) {
        currentPage = page
    }

    /** Leaves a screen for home, on [page] */
    fun navigateHome(page: Int) {
        open(page)
    }

    fun currentTab() = currentPage
}
