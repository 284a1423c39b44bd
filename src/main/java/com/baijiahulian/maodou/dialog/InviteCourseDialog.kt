package com.baijiahulian.maodou.dialog

/**
 * Invite a friend to the course: the picture leads to the invitation.
 */
class InviteCourseDialog : TransferIntroductionDialogFragment()
