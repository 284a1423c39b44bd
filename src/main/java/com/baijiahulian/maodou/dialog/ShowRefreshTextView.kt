/*
 * Carries one flag; the scan dialog shows its timeout tip when true.
 */
package com.baijiahulian.maodou.dialog

class ShowRefreshTextView(val isShow: Boolean)
