/*
 * Declares the callback StateFrameLayout calls when its network-error view is clicked.
 */
package com.ixtavan.ei.common.base

interface OnNetworkListener {

    fun onNetwork()
}
