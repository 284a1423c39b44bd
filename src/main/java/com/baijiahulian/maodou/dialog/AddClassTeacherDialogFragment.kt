package com.baijiahulian.maodou.dialog

/**
 * The class teacher's WeChat code, to add the teacher. A picture pop-up.
 */
class AddClassTeacherDialogFragment : ImgDialogFragment()
