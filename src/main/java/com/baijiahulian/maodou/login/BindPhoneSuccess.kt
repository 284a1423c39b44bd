/*
 * Empty marker class posted on EventBus once a phone binds.
 */
package com.baijiahulian.maodou.login

class BindPhoneSuccess
