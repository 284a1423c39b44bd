/*
 * Declares a stateless class whose instances carry only their type.
 */
package com.baijiahulian.maodou.dialog

class ActivityCourseGuideDialogCloseEvent
