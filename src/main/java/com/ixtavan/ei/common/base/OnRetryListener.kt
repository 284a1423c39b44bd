/*
 * Declares the callback StateFrameLayout calls when its empty-data or error view is clicked.
 */
package com.ixtavan.ei.common.base

interface OnRetryListener {

    fun onRetry()
}
