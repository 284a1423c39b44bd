package com.baijiahulian.maodou.radio.viewmodel

import android.view.KeyEvent

/**
 * Holds an Int keyCode together with a KeyEvent.
 */
class RadioKeyOperation(val keyCode: Int, val event: KeyEvent)
