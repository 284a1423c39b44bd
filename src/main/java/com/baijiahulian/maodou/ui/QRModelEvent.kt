/*
 * Holds one immutable Int, type, set when the object is built.
 */
package com.baijiahulian.maodou.ui

class QRModelEvent(val type: Int)
