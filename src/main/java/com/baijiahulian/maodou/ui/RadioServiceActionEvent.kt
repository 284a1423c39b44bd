/*
 * Holds one immutable Int, action, fixed at construction; nothing else.
 */
package com.baijiahulian.maodou.ui

class RadioServiceActionEvent(val action: Int)
