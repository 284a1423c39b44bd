package com.baijiahulian.maodou.data.vo

/**
 * The child's profile, as the profile call returns it.
 */
class UserInfoData
