package com.baijiahulian.maodou.radio.viewmodel

import android.view.KeyEvent

/**
 * Holds an Int keyCoke together with a KeyEvent.
 */
class RadioKeyOperation(val keyCoke: Int, val event: KeyEvent)
