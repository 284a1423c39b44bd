/*
 * Single-method callback interface that hands implementers a boolean flag together with a result
 * string.
 */
package com.google.zxing.util

interface IsHaveQrCodeListener{
    fun isHaveQrCode(isHave: Boolean, result: String)
}
