/*
 * Declares an empty class with no fields, constructor parameters or methods.
 */
package com.baijiahulian.maodou.data.vo

class FrameRange
