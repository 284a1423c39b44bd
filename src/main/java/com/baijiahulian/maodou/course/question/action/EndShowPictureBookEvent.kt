/*
 * Declares an empty class with no state; its type alone carries meaning.
 */
package com.baijiahulian.maodou.course.question.action

class EndShowPictureBookEvent()
