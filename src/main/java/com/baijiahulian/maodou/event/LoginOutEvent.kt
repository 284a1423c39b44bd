/*
 * Declares an empty class with no fields, so its instances carry no data.
 */
package com.baijiahulian.maodou.event

class LoginOutEvent
