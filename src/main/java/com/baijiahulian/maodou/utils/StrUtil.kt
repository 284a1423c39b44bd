/*
 * String helpers for masking a phone number and for mapping positions in text that contains
 * punctuation.
 */
package com.baijiahulian.maodou.utils

import android.text.TextUtils

object StrUtil {

    /**
     * 隐藏手机号码
     */
    fun hidePhoneNumber(phone: String): String {
        var result: String = phone
        try {
            // Characters 3 to 6 are replaced, e.g. "12345678901" becomes "123xxxx8901". A string
            // shorter than 7 characters throws, and the original is returned.
            result = phone.replaceRange(3, 7, "xxxx")
        } catch (e: Exception) {
        }
        return result
    }

    fun isChinesePunctuation(c: Char): Boolean {
        val ub = Character.UnicodeBlock.of(c)
        return ub === Character.UnicodeBlock.GENERAL_PUNCTUATION
                || ub === Character.UnicodeBlock.CJK_SYMBOLS_AND_PUNCTUATION
                || ub === Character.UnicodeBlock.HALFWIDTH_AND_FULLWIDTH_FORMS
                || ub === Character.UnicodeBlock.CJK_COMPATIBILITY_FORMS
                || ub === Character.UnicodeBlock.VERTICAL_FORMS
                || Character.isSpaceChar(c)
    }

    /**
     * Returns the body position of the index-th non-punctuation character, or -1. For "a，b" with
     * index 1, the comma raises the offset to 1, so 'b' matches at 1 + 1 = 2.
     */
    fun findIndexWithPunctuation(body: String, index: Int): Int {
        if (TextUtils.isEmpty(body)){
            return -1
        }
        var ch : Char
        var punctuation = 0
        for (i in 0 until body.length){
            ch = body[i]
            if (isChinesePunctuation(ch)){
                punctuation++
            }else{
                if ((index + punctuation) == i){
                    return i
                }
            }
        }
        return -1
    }
}
