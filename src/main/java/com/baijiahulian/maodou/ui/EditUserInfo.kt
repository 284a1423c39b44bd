/*
 * Declares an empty class with no members, state or behavior.
 */
package com.baijiahulian.maodou.ui

class EditUserInfo
